/*
 * Serializable media entry; equality uses the path (ignoring case) plus addTime, and the natural
 * order puts a newer addTime first.
 */
package com.zalmevel.teams.imkit.model;

import java.io.Serializable;

public class ImageItem implements Serializable,Comparable<ImageItem>{
    public String path;
    public String name;
    public long addTime;
    public long size;
    public long duration;
    public boolean image;
    public boolean checked;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return this.path.equalsIgnoreCase(item.path) && this.addTime == item.addTime;
        } else {
            // A non-ImageItem argument can only match by identity, so the result is false.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Folds path case the same way as equalsIgnoreCase so equal items hash alike.
        int h = 0;
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
            }
        }
        // Folds addTime into an int by XOR-ing its high and low 32 bits, as Long.hashCode does.
        return 31 * h + (int) (addTime ^ (addTime >>> 32));
    }

    @Override
    public int compareTo(ImageItem another) {
        // For addTime 200 against 100 this returns -1, so 200 sorts first; equal times give 0
        // whatever the paths.
        return this.addTime>another.addTime ? -1 : (  this.addTime == another.addTime ? 0 : 1 );
    }
}
