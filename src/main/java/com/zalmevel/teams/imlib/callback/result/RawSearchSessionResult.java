/*
 * Holds a session search response: a request id, a return-message object, a list of matched
 * session items and an int array of paging flags. The fields are written to a Parcel in that order
 * and read back in the same order. Both the protected Parcel constructor that CREATOR calls and
 * readFromParcel repeat the same four reads.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.RetMsg;
import com.zalmevel.teams.imlib.module.SearchSessionItem;

import java.util.List;

public class RawSearchSessionResult implements Parcelable {

    /**
     * {
     * "trans_id":1,							// 请求的id，由请求方制定，通常用于异步回调找到对应的结果
     * "ret": {								    // 返回的错误信息
     * "err_msg": "string",					// 错误信息，supports
     * "err_code": int,						// 错误码，相关对应的错误码参照附录错误码
     * },
     * "datas": [{								 // list of
     * "id": int64, 							  // 会话id, supports
     * "type": int,                            // 会话类型，1为单聊，2为从整, supports
     * "users": [int64],						  // 会话用户，supports
     * "name": string,							  // 会话名称, supports
     * "creator": int64,						  // 群会话创建者id, supports
     * "owners": [int64],						  // 群会话管理员, supports
     * "num": int,								  // 群会话人数, supports
     * "avatar":"string"						  // 群会话头像, supports
     * }],
     * "page_flags": [long, long]					// 分页标志，二元组
     * }
     */

    private int trans_id;
    /**
     * Getters and setters pass these references through unchanged, including a null list or array.
     */
    private RetMsg ret;
    private List<SearchSessionItem> datas;
    /**
     * Stored as an int array; writeIntArray writes the length followed by each element, so two
     * flags take three ints in the parcel.
     */
    private int[] pageFlags;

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

    public List<SearchSessionItem> getDatas() {
        return datas;
    }

    public void setDatas(List<SearchSessionItem> datas) {
        this.datas = datas;
    }

    public int[] getPageFlags() {
        return pageFlags;
    }

    public void setPageFlags(int[] pageFlags) {
        this.pageFlags = pageFlags;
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
        dest.writeIntArray(this.pageFlags);
    }

    public RawSearchSessionResult() {
    }

    /**
     * This constructor does not call readFromParcel but repeats its reads. A field added to
     * writeToParcel therefore has to be read both here and in readFromParcel, or the two ways of
     * reading will disagree.
     */
    protected RawSearchSessionResult(Parcel in) {
        this.trans_id = in.readInt();
        this.ret = in.readParcelable(RetMsg.class.getClassLoader());
        this.datas = in.createTypedArrayList(SearchSessionItem.CREATOR);
        // A null array was written as length -1 and comes back as null here.
        this.pageFlags = in.createIntArray();
    }

    public void readFromParcel(Parcel in) {
        this.trans_id = in.readInt();
        this.ret = in.readParcelable(RetMsg.class.getClassLoader());
        this.datas = in.createTypedArrayList(SearchSessionItem.CREATOR);
        this.pageFlags = in.createIntArray();
    }

    public static final Parcelable.Creator<RawSearchSessionResult> CREATOR = new Parcelable.Creator<RawSearchSessionResult>() {
        @Override
        public RawSearchSessionResult createFromParcel(Parcel source) {
            return new RawSearchSessionResult(source);
        }

        @Override
        public RawSearchSessionResult[] newArray(int size) {
            return new RawSearchSessionResult[size];
        }
    };
}
