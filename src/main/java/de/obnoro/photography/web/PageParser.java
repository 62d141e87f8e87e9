/*
 * Consumes input one line at a time; implementations may throw any exception.
 */
package de.obnoro.photography.web;

public interface PageParser {

	void parseLine(String sLine) throws Exception;

}
