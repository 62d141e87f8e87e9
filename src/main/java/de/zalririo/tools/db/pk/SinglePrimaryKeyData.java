/*
 * Holds a one-column primary key, whose value's text serves as its lock string and whose value
 * drives equality and hashing. setData accepts either a bare value or an array, and keeps only the
 * array's first element.
 */
package de.zalririo.tools.db.pk;

import de.zalririo.tools.Util;

/**
 * class that implements {@link PrimaryKeyData}
 */
public class SinglePrimaryKeyData implements PrimaryKeyData {
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------

	/**
	 * the data
	 */
	protected Object data;

	// -----------------------------------------------------------------------------------------

	/**
	 * returns a key that can be used for locking the primary key
	 * @return a key that can be used for locking the primary key
	 */
	public String getLockKey() {
		// Without a stored value there is no lock key, so null is returned.
		return data != null ? data.toString() : null;
	}

	// -----------------------------------------------------------------------------------------

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		if(data instanceof Object[]) {
			// Only index 0 is kept and any further elements are dropped, so {7} and 7 store the
			// same key.
			this.data = ((Object[])data)[0];
		} else {
			this.data = data;
		}
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SinglePrimaryKeyData) {
			return Util.isEqual(data, ((SinglePrimaryKeyData)obj).data);
		}
		// Any other type, including MultiPrimaryKeyData, is never equal.
		return false;
	}
	
	// -----------------------------------------------------------------------------------------

	@Override
	public int hashCode() {
	    int hash = 7;
	    // For Integer 3 the hash is 67*7+3 = 472, and for null it is 469.
	    hash = 67 * hash + (this.data != null ? this.data.hashCode() : 0);
	    return hash;
	}
	
	// -----------------------------------------------------------------------------------------
}
