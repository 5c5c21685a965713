// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.lib;

/** The tunnel's traffic counters; nothing goes through a tunnel that never starts. */
public class TrafficStatistic {
    private long sendPackets;
    private long recvBytes;

    public int syncTrafficStatisticData() {
        return 0;
    }

    public int getSendPacketCount() {
        return (int) sendPackets;
    }

    public long getRecvBytes() {
        return recvBytes;
    }
}
