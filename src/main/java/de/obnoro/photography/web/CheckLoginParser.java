package de.obnoro.photography.web;

/**
 * Parser checking the result of the login process
 */
public abstract class CheckLoginParser extends AbstractParser {

}
