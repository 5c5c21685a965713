/*
 * Keeps SyncGroupChatResult objects in slots with a parallel ready flag, and reports a slot as
 * ready only when it and every earlier slot are ready.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SyncGroupChatResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupMsgMultiCallback extends ResultCallback<SyncGroupChatResult> {
    private List<SyncGroupChatResult> resultList = new ArrayList<>();
    private List<Boolean> readyList = new ArrayList<>();

    void addResult(SyncGroupChatResult result){
        this.resultList.add(result);
        readyList.add(false);
    }

    void setReady(int index){
        readyList.set(index, true);
    }

    /**
     * A negative index counts as ready, and an index at or past the size counts as not ready;
     * otherwise it scans down to slot 0. Example: flags true, false, true give isReady(2) false.
     */
    boolean isReady(int index){
        if(index < 0){
            return true;
        }else if(readyList.size() <= index){
            return false;
        }
        for(int i=index; i>=0; i--){
            if(!readyList.get(i)){
                return false;
            }
        }
        return true;
    }

    SyncGroupChatResult getResult(int index){
        return resultList.get(index);
    }

}
