package de.zalririo.jaf.common;

/**
 * Wird geworfen, wenn der angegebene Mandant ungültig ist
 */
public class InvalidCustomerException extends Exception
{
    /**
     * Konstruktor
     */
    public InvalidCustomerException() {
        super();
    }

    /**
     * Konstruktor
     * @param sMessage Meldung
     */
    public InvalidCustomerException(String sMessage) {
        super(sMessage);
    }
}
