/*
 * Carries a group with its selected system message type ids and, optionally, the full list of
 * available types. Marshalling writes the group, the type id list and the typed SysType list, in
 * that order, and readFromParcel reads them back in the same order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.SysType;

import java.util.ArrayList;
import java.util.List;

public class SysMsgTypeResult implements Parcelable {
    public Group group;

    public List<Long> types;

    public List<SysType> allTypes;

    /**
     * Leaves allTypes null; writeTypedList then writes it as a null list, and createTypedArrayList
     * reads it back as null.
     */
    public SysMsgTypeResult(Group group, List<Long> types) {
        this.group = group;
        this.types = types;
    }

    public SysMsgTypeResult(Group group, List<Long> types, List<SysType> allTypes) {
        this.group = group;
        this.types = types;
        this.allTypes = allTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        // Longs go through the generic writeList, which tags each element with its type.
        dest.writeList(types);
        dest.writeTypedList(allTypes);
    }

    /**
     * Used only by CREATOR; the fields are filled by readFromParcel.
     */
    protected SysMsgTypeResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SysMsgTypeResult> CREATOR = new Creator<SysMsgTypeResult>() {
        @Override
        public SysMsgTypeResult createFromParcel(Parcel in) {
            return new SysMsgTypeResult(in);
        }

        @Override
        public SysMsgTypeResult[] newArray(int size) {
            return new SysMsgTypeResult[size];
        }
    };

    public void readFromParcel(Parcel in){
        group = in.readParcelable(Group.class.getClassLoader());
        // readList fills a list it is given, so a new list is made first and types is never null
        // after reading, even when it was null before writing.
        types = new ArrayList<>();
        in.readList(types, Long.class.getClassLoader());
        // Typed list rebuilt through SysType.CREATOR; the order matches the last write in
        // writeToParcel.
        allTypes = in.createTypedArrayList(SysType.CREATOR);
    }
}
