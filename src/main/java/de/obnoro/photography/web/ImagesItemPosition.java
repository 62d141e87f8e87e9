/*
 * Keeps the last seen image ID as a position marker next to the inherited position, stored as the
 * property "<prefix>MARKER" and compared numerically where possible.
 */
package de.obnoro.photography.web;

import java.util.Map;

public class ImagesItemPosition extends ItemPosition
{
  private String sID;

  public ImagesItemPosition(String sPrefix)
  {
    super(sPrefix);
  }

  public void setPosition(ItemPosition pos)
  {
    super.setPosition(pos);
    if (pos != null && pos instanceof ImagesItemPosition)
    {
      sID = ((ImagesItemPosition)pos).sID;
    }
  }

  public void reset()
  {
    super.reset();
    sID = null;
  }

  /**
   * An empty MARKER value is accepted but keeps the current ID.
   */
  public boolean setProperty(String sKey, String sValue)
  {
    boolean bResult = false;
    if (super.setProperty(sKey, sValue))
      bResult = true;
    else if (sKey.startsWith(sPrefix))
    {
      String s = sKey.substring(sPrefix.length());
      if (s.equals("MARKER"))
      {
        if (sValue.length() > 0)
          sID = sValue;
        bResult = true;
      }
    }
    return bResult;
  }

  public void getProperties(Map<String, String> data)
  {
    super.getProperties(data);
    if (sID != null)
      data.put(sPrefix + "MARKER", sID);
  }

  /**
   * Compares as numbers when both IDs parse as long, so "9" comes before "10", and falls back to
   * string order otherwise. sID must be non-null.
   */
  public int compareTo(Object o)
  {
    if (o == null)
      throw new NullPointerException("Argument is null");
    if (!(o instanceof String))
      throw new IllegalArgumentException("Argument has to be a String");

    String sOtherID = (String)o;
    if (sID.equals(sOtherID))
      return 0;

    try
    {
      long nID1 = Long.parseLong(sID);
      long nID2 = Long.parseLong(sOtherID);
      return nID1 < nID2 ? -1 : 1;
    }
    catch (NumberFormatException ex)
    {
      return sID.compareTo(sOtherID);
    }
  }

  public boolean isEmpty()
  {
    return (sID == null || sID.length() == 0);
  }

  public String getID()
  {
    return sID;
  }

  public void setID(String sID)
  {
    this.sID = sID;
  }

  public String toString()
  {
    return "ImagesItemPosition{" +
      "sID=" + sID +
      ", " + super.toString() +
      '}';
  }
}
