/*
 * Checked exception that carries only a message text, with no cause.
 */
package com.renlelio.base.se.seaccess;

public class SeException extends Exception {
    public SeException(String message) {
        super(message);
    }
}
