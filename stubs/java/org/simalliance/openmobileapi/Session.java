package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * Stand-in for a session with a secure element (a device).
 */
public abstract class Session {
    public abstract Channel openLogicalChannel(byte[] aid) throws IOException;

    public abstract boolean isClosed();

    public abstract void close();
}
