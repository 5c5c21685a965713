// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which no registry serves. There is no
// face engine here: the licence is always refused, and detection ends in a timeout unless a face is given.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
