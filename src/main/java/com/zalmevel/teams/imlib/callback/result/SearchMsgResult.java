/*
 * Holds a message search response: a request id, a return-message object and a list of matched
 * message items, written to a Parcel in that order and rebuilt by CREATOR through readFromParcel.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.RetMsg;
import com.zalmevel.teams.imlib.module.SearchMsgItem;

import java.util.List;

public class SearchMsgResult implements Parcelable {
    /**
     * Starts at 1 for instances made with the no-argument constructor; a parceled instance instead
     * takes whatever value was written, since readFromParcel overwrites it.
     */
    private int trans_id = 1;
    private RetMsg ret;
    private List<SearchMsgItem> datas;

    public SearchMsgResult() {

    }

    public int getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(int trans_id) {
        this.trans_id = trans_id;
    }

    public RetMsg getRet() {
        return ret;
    }

    public void setRet(RetMsg ret) {
        this.ret = ret;
    }

    public List<SearchMsgItem> getDatas() {
        return datas;
    }

    public void setDatas(List<SearchMsgItem> datas) {
        this.datas = datas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.trans_id);
        dest.writeParcelable(this.ret, flags);
        dest.writeTypedList(this.datas);
    }

    protected SearchMsgResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.trans_id = in.readInt();
        // A null ret was written with a null class name and is read back as null. The list is
        // rebuilt with SearchMsgItem.CREATOR, so an empty list stays empty and a null one stays
        // null.
        this.ret = in.readParcelable(RetMsg.class.getClassLoader());
        this.datas = in.createTypedArrayList(SearchMsgItem.CREATOR);
    }

    public static final Parcelable.Creator<SearchMsgResult> CREATOR = new Parcelable.Creator<SearchMsgResult>() {
        @Override
        public SearchMsgResult createFromParcel(Parcel source) {
            return new SearchMsgResult(source);
        }

        @Override
        public SearchMsgResult[] newArray(int size) {
            return new SearchMsgResult[size];
        }
    };
}
