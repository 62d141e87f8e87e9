/*
 * Holds a composite primary key as an object array, and derives a comma-joined lock string,
 * element-wise equality and a hash from its elements. setData casts its argument to an array, and
 * getData hands back that same stored array.
 */
package de.zalririo.tools.db.pk;

import java.util.Arrays;

/**
 * class that implements {@link PrimaryKeyData}
 */
public class MultiPrimaryKeyData implements PrimaryKeyData {
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------

	/**
	 * the data
	 */
	protected Object[] data;

	// -----------------------------------------------------------------------------------------

	/**
	 * returns a key that can be used for locking the primary key
	 * @return a key that can be used for locking the primary key
	 */
	public String getLockKey() {
		if(data != null) {
			StringBuilder sb = new StringBuilder();
			for(Object o : data) {
				// Null elements become empty text, so the key {5, null, "a"} gives "5,,a".
				sb.append(o != null ? o.toString(): "").append(",");
			}
			// Removes the comma left after the last element.
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		return null;
	}

	// -----------------------------------------------------------------------------------------

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		 // A non-array argument fails here with a ClassCastException; null is accepted and makes
		 // getLockKey return null.
		 this.data = (Object[])data;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MultiPrimaryKeyData) {
			// Arrays.equals compares element by element with equals, and treats two null arrays as
			// equal.
			return Arrays.equals(data, ((MultiPrimaryKeyData)obj).data);
		}
		// Any other type, including SinglePrimaryKeyData, is never equal.
		return false;
	}
	
	// -----------------------------------------------------------------------------------------

	@Override
	public int hashCode() {
	    int hash = 7;
	    if(data != null) {
	        for(int i=0; i<data.length; i++) {
	        	// For {1, 2} with Integer elements: 17*7+1 = 120, then 17*120+2 = 2042; a null
	        	// element adds 0.
	        	hash = 17 * hash + (data[i] != null ? data[i].hashCode() : 0);
	        }
	    }
	    return hash;
	}
	
	// -----------------------------------------------------------------------------------------
}
