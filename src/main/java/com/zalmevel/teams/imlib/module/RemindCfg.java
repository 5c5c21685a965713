/*
 * Wraps a single int code and copies it through an Android Parcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class RemindCfg implements Parcelable{
    public int code;

    /**
     * The only public constructor, so a code must always be supplied; there is no no-argument
     * form.
     */
    public RemindCfg(int code) {
        this.code = code;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
    }
    
    protected RemindCfg(Parcel pra){
        readFromParcel(pra);
    }
    
    /**
     * Public so an existing instance can be refilled; it overwrites code with the parcelled int.
     */
    public void readFromParcel(Parcel pra){
        code = pra.readInt();
    }
    
    public static final Creator<RemindCfg> CREATOR = new Creator<RemindCfg>() {
        @Override
        public RemindCfg createFromParcel(Parcel source) {
            return new RemindCfg(source);
        }

        @Override
        public RemindCfg[] newArray(int size) {
            return new RemindCfg[size];
        }
    };
}
