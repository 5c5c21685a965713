/*
 * A Parcelable with no fields: writeToParcel writes nothing, the Parcel constructor reads nothing,
 * and CREATOR returns a new empty ModuleMsg.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One system message id in a read-status change.
 */
public class ModuleMsg implements Parcelable {


    public ModuleMsg() {
    }

    protected ModuleMsg(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing zero bytes keeps any later values in a shared Parcel aligned, since the reading
     * constructor consumes none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ModuleMsg> CREATOR = new Creator<ModuleMsg>() {
        @Override
        public ModuleMsg createFromParcel(Parcel source) {
            return new ModuleMsg(source);
        }

        @Override
        public ModuleMsg[] newArray(int size) {
            return new ModuleMsg[size];
        }
    };
}
