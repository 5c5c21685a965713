/*
 * Holds two Operator references, an int type and a string m, and carries them across an Android
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a handled system message records: who handled it, how, and the remark.
 */
public class ModDataValue implements Parcelable {

    private Operator modifier;
    private Operator user;
    private int type;
    private String m;

    public ModDataValue() {
    }

    public Operator getModifier() {
        return modifier;
    }

    public void setModifier(Operator modifier) {
        this.modifier = modifier;
    }

    public Operator getUser() {
        return user;
    }

    public void setUser(Operator user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    protected ModDataValue(Parcel in) {
        // Reads modifier, user, type and m in exactly the order writeToParcel writes them;
        // reordering either side would read one field's bytes as another's. Operator is loaded
        // with its own class loader, and a null Operator written by writeParcelable comes back as
        // null.
        this.modifier = in.readParcelable(Operator.class.getClassLoader());
        this.user = in.readParcelable(Operator.class.getClassLoader());
        this.type = in.readInt();
        this.m = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.modifier, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.type);
        dest.writeString(this.m);
    }

    public static final Creator<ModDataValue> CREATOR = new Creator<ModDataValue>() {
        @Override
        public ModDataValue createFromParcel(Parcel source) {
            return new ModDataValue(source);
        }

        @Override
        public ModDataValue[] newArray(int size) {
            return new ModDataValue[size];
        }
    };
}
