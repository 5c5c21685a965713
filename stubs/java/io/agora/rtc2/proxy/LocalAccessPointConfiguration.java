// Stand-in for the real-time voice and video SDK (io.agora.rtc2). The served AAR (io.agora.rtc:full-sdk:4.2.6) keeps
// its classes in libs/agora-rtc-sdk.jar, which the build does not put on the class path, and its engine needs native
// code that cannot load in the JVM; this plain stand-in keeps the settings and lets the call screens run their own
// path: joining a channel is answered with an error, no other user ever arrives and no media flows.
package io.agora.rtc2.proxy;

import java.util.ArrayList;

public class LocalAccessPointConfiguration {
    public ArrayList<String> ipList;
    public ArrayList<String> domainList;
    public String verifyDomainName;
    public int mode;
}
