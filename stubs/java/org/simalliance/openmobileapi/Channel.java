package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * Stand-in for a logical channel to a secure element applet (a device).
 */
public abstract class Channel {
    public abstract boolean isClosed();

    public abstract void close();

    public abstract byte[] transmit(byte[] command) throws IOException;

    public abstract byte[] getSelectResponse();
}
