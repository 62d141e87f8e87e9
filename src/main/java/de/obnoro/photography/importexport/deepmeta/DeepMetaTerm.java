/*
 * Public-field holder pairing a term's ID with its description text.
 */
package de.obnoro.photography.importexport.deepmeta;

public class DeepMetaTerm {
	public String sID;
	public String sDescription;
}
