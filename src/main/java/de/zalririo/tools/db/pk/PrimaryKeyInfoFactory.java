package de.zalririo.tools.db.pk;

import de.zalririo.tools.Util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * factory class that create new primary key info objects on demand
 */
public class PrimaryKeyInfoFactory {
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------

    private static final ResourceBundle rb = ResourceBundle.getBundle(
    		PrimaryKeyInfoFactory.class.getName());

    //--------------------------------------------------------------------------------------------

    /**
     * the name of the xml tag used for primary key definitions
     */
    public static final String PRIMARY_KEY_TAG = "primaryKey";

    //--------------------------------------------------------------------------------------------

    /**
     * creates a new primary key object
     * @param attributes the xml attributes read from 'primaryKey' xml tag
     * @return the newly created primary key object
     * @throws SAXException in case something went amiss
     */
    public static PrimaryKeyInfo createPrimaryKeyInfo(Attributes attributes) throws SAXException {
        PrimaryKeyInfo primaryKeyInfo = null;
        String sClass = null;
        String sType = null;

        // read the xml start tag for the primary key
        for(int i=0; i<attributes.getLength(); i++) {
            String sAttribute = attributes.getQName(i);
            String sValue = attributes.getValue(i);
            if(sAttribute.equals("type")) {
                sType = sValue;
            } else if(sAttribute.equals("class")) {
                sClass = sValue;
            }
        }

        // create the wanted object; default is single primary key
        if((sType != null) && (sType.length() > 0)) {
            if(sType.equals("SINGLE")) {
                primaryKeyInfo = new SinglePrimaryKeyInfo();
            } else if(sType.equals("MULTI")) {
                primaryKeyInfo = new MultiPrimaryKeyInfo();
            } else {
                throw new SAXException(MessageFormat.format(rb.getString("exception.type"), sType));
            }
        } else if((sClass != null) && (sClass.length() > 0)) {
            try {
                Class primaryKeyInfoClass = Class.forName(sClass);
                primaryKeyInfo = (PrimaryKeyInfo)primaryKeyInfoClass.newInstance();
            } catch(ClassNotFoundException ex) {
                throw new SAXException(Util.getLocalizedMessage("exception.classNotFound", sClass), ex);
            } catch(Exception ex) {
                throw new SAXException(Util.getLocalizedMessage("exception.classInstantiation", sClass), ex);
            }
        } else {
            primaryKeyInfo = new SinglePrimaryKeyInfo();
        }

        return primaryKeyInfo;
    }

    //--------------------------------------------------------------------------------------------
}
