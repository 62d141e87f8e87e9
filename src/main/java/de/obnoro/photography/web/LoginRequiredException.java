/*
 * Checked exception with a fixed message, signalling that a login is required.
 */
package de.obnoro.photography.web;

public class LoginRequiredException extends Exception {
    public LoginRequiredException() {
        super("Login required");
    }
}
