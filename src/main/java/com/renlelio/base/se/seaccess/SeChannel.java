/*
 * Opens and uses one logical channel to a secure element through the Open Mobile API. openChannel
 * gets the connected SEService from the SeHelper and closes any channel and session this object
 * still holds. It then opens a session on the first reader, opens a logical channel for the AID
 * and returns the select response as hex. transmit exchanges hex APDUs over that channel, and
 * closeChannel releases the channel and the session. The channel and session fields are shared by
 * all three calls, so transmit works only after a successful openChannel.
 */
package com.renlelio.base.se.seaccess;

import android.util.Log;

import com.renlelio.base.se.ByteUtil;
import com.renlelio.base.se.LogHelper;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class SeChannel {
    private static final String TAG = "SEChannel-TAG";
    private byte[] aid = null;
    Channel channel = null;
    Session session = null;
    private SeHelper helper = null;

    public SeChannel(SeHelper sehelper) {
        helper = sehelper;
    }

    public String openChannel(String aid) throws SeException {
        try {
            if (null == aid) {
                Log.i(TAG, "ChannelOpen exception occured, param is null!");
                throw new SeException("Invalid param!");
            } else {
                // 判断传入的指令是否使用选择指令，若使用，则解析选择指令得到正确的AID值
                if (aid.substring(2, 4).equalsIgnoreCase("A4")) {
                    // The Lc byte at hex characters 8 to 10 counts AID bytes, and doubling it
                    // gives hex characters. For example, "00A4040008A000000003000000" gives Lc
                    // "08", so len is 16 and the AID is "A000000003000000". An input shorter than
                    // four characters makes substring throw, and that ends up as an SeException.
                    int len = Integer.parseInt(aid.substring(8, 10), 16) * 2;
                    aid = aid.substring(10, 10 + len);
                }
                Log.d(TAG, "AID:" + aid);
                this.aid = ByteUtil.hexToBytes(aid);
                if (null == this.aid) {
                    Log.i(TAG, "Have not set AID value error...");
                    throw new SeException("SEservice AID value is null!");
                }
                SEService seService = helper.getService();
                if (null == seService) {
                    Log.i(TAG, "New SEservice error...");
                    throw new SeException("SEservice is null,you need restart application!");
                }
                if (!seService.isConnected()) {
                    Log.i(TAG, "SEservice is not connected error...");
                    throw new SeException("SEservice is not connected!");
                }
                // 每次建立连接都会先清理一次资源
                if (null != channel && !channel.isClosed()) {
                    channel.close();
                }
                // Both references are cleared even when the object was already closed, so a later
                // failure never leaves an old channel or session behind.
                channel = null;
                if (null != session && !session.isClosed()) {
                    session.close();
                }
                session = null;
                // 获取所有的读卡器
                Log.i(TAG, "Retrieve available readers...");
                Reader[] readers = seService.getReaders();
                if (readers.length < 1) {
                    Log.i(TAG, "Retrieve available readers failed!");
                    throw new SeException("SEservice Retrieve available readers failed!");
                }
                // 获取第一个读卡器下的session
                Log.i(TAG, "Create session from the first reader...");
                // Only reader index 0 is used, and any other readers are ignored.
                session = readers[0].openSession();
                if (null == session) {
                    Log.i(TAG, "Create session from the first reader failed!");
                    throw new SeException("SEservice create session failed!");
                }
                // 打开逻辑通道
                Log.i(TAG, "Create logical channel within the session...");
                Log.i(TAG, "Create logical channel AID:" + ByteUtil.bytesToHex(this.aid, 0));
                channel = session.openLogicalChannel(this.aid);
                if (null == channel) {
                    Log.i(TAG, "Create logical channel within the session failed!");
                    throw new SeException("SEservice Create logical channel within the session failed!");
                } else {
                    // 返回应用ID选择指令的返回结果
                    return getSelectResponse();
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "ChannelOpen exception occured!" + ex.getMessage());
            // The session is closed only when no channel is held. If a channel is still set, from
            // this call or an earlier one, the channel and the session are both kept.
            if (null == channel && null != session) {
                if (!session.isClosed()) {
                    session.close();
                }
                session = null;
            }
            // Every failure, including the SeExceptions thrown above, is rethrown as a new
            // SeException that carries only the message.
            throw new SeException(ex.getMessage());
        }
    }

    public void closeChannel() throws SeException {
        try {
            // channel is cleared only when it was still open, so an already closed Channel object
            // stays referenced.
            if (null != channel && !channel.isClosed()) {
                channel.close();
                channel = null;
            }
            this.aid = null;
            if (null != session && !session.isClosed()) {
                session.close();
            }
            session = null;
        } catch (Exception ex) {
            Log.i(TAG, "channelClose exception occured!" + ex.getMessage());
            throw new SeException(ex.getMessage());
        }
    }

    public String transmit(String apdu) throws SeException {
        String resp = null;
        try {
            // Only a null channel is rejected. A closed channel is passed on, and the API call
            // reports the error.
            if (null == channel) {
                Log.i(TAG, "logical channel is null!");
                throw new SeException("logical channel is null!");
            } else {
                byte[] apduHex = ByteUtil.hexToBytes(apdu);
                byte[] respByte = channel.transmit(apduHex);
                resp = ByteUtil.bytesToHex(respByte, 0);
            }
        } catch (IOException ex) {
            Log.i(TAG, "transmitAPUD IOException occured!" + ex.getMessage());
            throw new SeException(ex.getMessage());
        } catch (Exception ex) {
            Log.i(TAG, "transmitAPUD exception occured!" + ex.getMessage());
            throw new SeException(ex.getMessage());
        }
        // These lines run only after a successful exchange, so the recorded log and logcat show
        // only completed APDU and response pairs.
        LogHelper.d(TAG, channel.toString());
        LogHelper.d(TAG, String.valueOf(channel.hashCode()));
        LogHelper.recordLog(TAG, null, "transmitAPUD send apdu:" + apdu, false);
        LogHelper.recordLog(TAG, null, "transmitAPUD resp:" + resp, false);
        Log.i(TAG, "transmitAPUD send apdu:" + apdu);
        Log.i(TAG, "transmitAPUD resp:" + resp);
        return resp;
    }

    private String getSelectResponse() {
        if (channel == null)
            return null;
        // When the API gives no select response, "9000" (the ISO 7816 success status word) is
        // returned instead, so a successful open always returns a non-null string.
        if (channel.getSelectResponse() == null) {
            return "9000";
        } else {
            return ByteUtil.bytesToHex(channel.getSelectResponse(), 0);
        }
    }

}
