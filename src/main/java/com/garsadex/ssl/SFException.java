/*
 * A checked exception for refused calls; it carries only a message.
 */
package com.garsadex.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
