/*
 * Public-field holder for a tag's key, name and a duplicate-free set of term strings.
 */
package de.obnoro.photography.importexport.deepmeta;

import java.util.HashSet;
import java.util.Set;

public class DeepMetaTag {
	public String sKey;
	public String sName;
	public Set<String> termSet = new HashSet<String>();
}
