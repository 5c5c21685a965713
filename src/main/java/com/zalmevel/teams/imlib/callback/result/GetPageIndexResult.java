/*
 * Parcelable pair of a page index and a total page count, both ints, written and read in that
 * order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPageIndexResult implements Parcelable {
    private int pageIndex;
    private int totalPage;

    public GetPageIndexResult() {
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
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
        // readFromParcel reads pageIndex first and then totalPage; swapping the order on one side
        // only would swap the values, so pageIndex 2 and totalPage 5 would come back as 5 and 2.
        dest.writeInt(this.pageIndex);
        dest.writeInt(this.totalPage);
    }

    /**
     * Shares readFromParcel with in-place refills.
     */
    protected GetPageIndexResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.pageIndex = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Creator<GetPageIndexResult> CREATOR = new Creator<GetPageIndexResult>() {
        @Override
        public GetPageIndexResult createFromParcel(Parcel source) {
            return new GetPageIndexResult(source);
        }

        @Override
        public GetPageIndexResult[] newArray(int size) {
            return new GetPageIndexResult[size];
        }
    };
}
