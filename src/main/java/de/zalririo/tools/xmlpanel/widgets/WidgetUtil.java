package de.zalririo.tools.xmlpanel.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

/**
 * Utility functions to be used by the widget factory and all the individual classes for widgets.
 * @see de.zalririo.tools.xmlpanel.widgets.WidgetFactory
 * @see de.zalririo.tools.xmlpanel.widgets.Widget
 */
public class WidgetUtil
{
    /**
     * Resource bundle for exception messages.
     */
    private final static ResourceBundle rb = ResourceBundle.getBundle(WidgetUtil.class.getName());




    /**
     * Function to convert a color string (hexadecimal or in RGB notation) into a <code>java.awt.Color</code> object.<br>
     * If anything went wrong the exception thrown tells us that a color is invalidly expected by the calling object.<br>
     * @param sColor Color as a string in hex format ('#FFAABB') or in RGB format ("R G B")
     * @return Color object filled with values delivered through the input string as there is nothing wrong with it
     * @throws SAXException thrown if an error occurred
     */
    public static Color convertColor(String sColor) throws SAXException
    {
        Color color = null;

        if ((sColor != null) && (sColor.length() > 0))
        {
            if (sColor.charAt(0) == '#')
            {
                // try to determine value of the hexadecimal RGB value
                try
                {
                    color = new Color(Integer.parseInt(sColor.substring(1), 16));
                }
                catch (NumberFormatException ex)
                {
                    // create exception message indicating the invalid color string
                    throw new SAXException(MessageFormat.format(rb.getString("exception.noColor"), sColor));
                }
            }
            else
            {
                // try to recognize RGB values
                try
                {
                    StringTokenizer st = new StringTokenizer(sColor);
                    color = new Color(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
                }
                catch (Exception ex)
                {
                    // create exception message indicating the invalid color string
                    throw new SAXException(MessageFormat.format(rb.getString("exception.noColor"), sColor));
                }
            }
        }

        return color;
    }




    /**
     * Function to convert a string representing a boolean variable into a Java <code>boolean</code> value.<br>
     * If anything went wrong the exception thrown tells us that a boolean value is invalidly expected by the calling object.<br>
     * @param sBoolean boolean state as a string ("true" or "false")
     * @return boolean state delivered through the input string as there is nothing wrong with it
     * @throws SAXException thrown if an error occurred
     */
    public static boolean convertBoolean(String sBoolean) throws SAXException
    {
        if (sBoolean.equalsIgnoreCase("true"))
            return true;
        else
        if (sBoolean.equalsIgnoreCase("false"))
            return false;
        else
        // create message indicating the invalid boolean string
        throw new SAXException(MessageFormat.format(rb.getString("exception.noBoolean"), sBoolean));
    }




    /**
     * Function to convert a string representing an integer value into a Java <code>int</code> value.<br>
     * If anything went wrong the exception thrown tells us that an integer value is invalidly expected by the calling object.<br>
     * @param sInt integer state as a string
     * @return integer value delivered through the input string as there is nothing wrong with it
     * @throws SAXException thrown if an error occurred
     */
    public static int convertInt(String sInt) throws SAXException
    {
        try
        {
            return Integer.parseInt(sInt);
        }
        catch (NumberFormatException ex)
        {
            // create message indicating the invalid numeric string
            throw new SAXException(MessageFormat.format(rb.getString("exception.noInt"), sInt));
        }
    }




    /**
     * Function to convert a string representing size (width, height) into a <code>java.awt.Dimension</code> object (width, height).<br>
     * If anything went wrong the exception thrown tells us that a size is invalidly expected by the calling object.<br>
     * @param sSize Size as a string in pixel format ("W H")
     * @return Size object filled with values delivered through the input string as there is nothing wrong with it
     * @throws SAXException thrown if an error occurred
     */
    public static Dimension convertSize(String sSize) throws SAXException
    {
        Dimension dim = null;

        if ((sSize != null) && (sSize.length() > 0))
        {
            // try to determine width and height
            try
            {
                StringTokenizer st = new StringTokenizer(sSize);
                dim = new Dimension(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
            }
            catch (Exception ex)
            {
                // create exception message indicating the invalid size string
                throw new SAXException(MessageFormat.format(rb.getString("exception.noSize"), sSize));
            }
        }

        return dim;
    }




    /**
     * Function to convert a string representing a value into the wrapper class of the Java primitive dictated by the data type.<br>
     * Default data type is <code>String</code>. Should the conversion fail the method just throws out a <code>NumberFormatException</code>.<br>
     * @param sValue string to convert
     * @param nFieldType {@link de.zalririo.tools.db.Database} data type
     * @return wrapper class object storing <code>sValue</code> converted to the number format specified by <code>nFieldType</code>
     */
    public static Object stringToObject(String sValue, byte nFieldType)
    {
        Object objVal = null;

        if ((sValue != null) && (sValue.length() > 0))
        {
            // field types: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double
            switch (nFieldType)
            {
                case 1:
                objVal = new Byte(Byte.parseByte(sValue));
                break;

                case 2:
                objVal = new Short(Short.parseShort(sValue));
                break;

                case 3:
                objVal = new Integer(Integer.parseInt(sValue));
                break;

                case 4:
                objVal = new Long(Long.parseLong(sValue));
                break;

                case 5:
                objVal = new Float(Float.parseFloat(sValue));
                break;

                case 6:
                objVal = new Double(Double.parseDouble(sValue));
                break;

                default:
                // we don't want to modify values of type String so just return given value
                objVal = sValue;
            }
        }

        return objVal;
    }




    /**
     * Function testing for a number format of a string following the rules of the <code>nFieldType</code> given.
     * Default is <code>String</code>, which is always accepted.
     * A comma is treated as a decimal point.<br>
     * @param sValue string to test
     * @param nFieldType {@link de.zalririo.tools.db.Database} data type
     * @return Truth of the statement that <code>sValue</code> does match <code>nFieldType</code>
     */
    public static boolean isValueOk(String sValue, byte nFieldType)
    {
        if ((sValue != null) && (sValue.length() > 0))
        {
            // accept a comma as decimal mark as well
            sValue = sValue.replace(',', '.');

            // type dependent readings are possible
            try
            {
                // field types: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double
                switch (nFieldType)
                {
                    case 1:
                    Byte.parseByte(sValue);
                    break;

                    case 2:
                    Short.parseShort(sValue);
                    break;

                    case 3:
                    Integer.parseInt(sValue);
                    break;

                    case 4:
                    Long.parseLong(sValue);
                    break;

                    case 5:
                    Float.parseFloat(sValue);
                    break;

                    case 6:
                    Double.parseDouble(sValue);
                }
            }
            catch (NumberFormatException ex)
            {
                // the string does not represent a numeric value
                return false;
            }
        }

        // the user either entered nothing or a numeric value
        return true;
    }
}
