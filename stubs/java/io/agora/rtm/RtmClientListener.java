// Stand-in for the real-time messaging SDK (io.agora.rtm), a client of a signalling server that cannot be had here
// (the registry does not serve io.agora.rtm:rtm-sdk). Plain stand-in: a login, a channel join, a message or a call
// invitation is answered on the main thread with the failure "not logged in".
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
