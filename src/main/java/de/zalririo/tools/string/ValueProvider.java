package de.zalririo.tools.string;

/**
* Interface für Variablen-Wert-Provider.
*/
public interface ValueProvider
{
/**
* Liefert null oder den Wert.
*/
public String getValue(String sVariable);
}
