package com.garsadex.sdk.base.serverselector;

import com.garsadex.sdk.base.SFSDKType;

/**
 * What server selection found at an input address: the kind of gateway and the address to use.
 */
public class ServerInfo {
    public SFSDKType type;
    public String inputUrl;

    public ServerInfo(SFSDKType type, String inputUrl) {
        this.type = type;
        this.inputUrl = inputUrl;
    }
}
