/*
 * Chooses the first or the last item of a parsed page.
 */
package de.obnoro.photography.web;

public enum Position {FIRST, LAST};
