package de.zalririo.jaf.common;

/**
 * Wird geworfen, wenn die Session ungültig oder abgelaufen ist
 */
public class InvalidSessionException extends Exception
{
    /**
     * Konstruktor
     */
    public InvalidSessionException() {
        super();
    }

    /**
     * Konstruktor
     * @param sMessage Meldung
     */
    public InvalidSessionException(String sMessage) {
        super(sMessage);
    }
}
