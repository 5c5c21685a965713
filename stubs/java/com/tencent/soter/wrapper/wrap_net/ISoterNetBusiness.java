package com.tencent.soter.wrapper.wrap_net;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): a request that the app sends to its own
 * server for the SOTER process.
 */
public interface ISoterNetBusiness<Req, Res> {
    void setRequest(Req request);

    void setCallback(ISoterNetCallback<Res> callback);

    void execute();
}
