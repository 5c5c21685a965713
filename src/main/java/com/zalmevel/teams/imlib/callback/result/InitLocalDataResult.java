/*
 * Carries paging information, a page size and a total page count, across a Parcel as two ints in
 * that order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class InitLocalDataResult implements Parcelable {
    /**
     * pageSize	int	页面大小
     * totalPage	int	总页数
     */


    private int pageSize;
    /**
     * Both ints default to 0 for an instance built with the no-argument constructor and left
     * unset.
     */
    private int totalPage;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalPage);
    }

    public InitLocalDataResult() {
    }

    protected InitLocalDataResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads pageSize before totalPage to match writeToParcel. Because it overwrites both fields,
     * an existing instance can be reused to hold a newly read result; for example, a parcel
     * holding 20 then 5 yields pageSize 20 and totalPage 5.
     */
    public void readFromParcel(Parcel in) {
        this.pageSize = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<InitLocalDataResult> CREATOR = new Parcelable.Creator<InitLocalDataResult>() {
        @Override
        public InitLocalDataResult createFromParcel(Parcel source) {
            return new InitLocalDataResult(source);
        }

        @Override
        public InitLocalDataResult[] newArray(int size) {
            return new InitLocalDataResult[size];
        }
    };
}
