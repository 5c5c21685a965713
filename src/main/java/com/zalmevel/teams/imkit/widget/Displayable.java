/*
 * Describes a view that shows an image from a Uri or string and carries a tag.
 */
package com.zalmevel.teams.imkit.widget;

import android.net.Uri;

public interface Displayable {
    void setImageURI(Uri uri);

    void setImageURI(String uri);

    void setTag(Object object);

    Object getTag();
}
