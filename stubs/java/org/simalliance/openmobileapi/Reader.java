package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * Stand-in for a secure element reader (a device); none exists on this machine.
 */
public abstract class Reader {
    public abstract Session openSession() throws IOException;
}
