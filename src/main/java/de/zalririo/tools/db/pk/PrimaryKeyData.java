package de.zalririo.tools.db.pk;

import java.io.Serializable;

/**
 * this interface definies the object used for primary key 'data' objects
 */
public interface PrimaryKeyData extends Serializable {

    /**
     * returns a key that can be used for locking the primary key
     * @return a key that can be used for locking the primary key
     */
    public String getLockKey();

    /** @return the data */
    public Object getData();

    /** @param data the data to set */
    public void setData(Object data);

}
