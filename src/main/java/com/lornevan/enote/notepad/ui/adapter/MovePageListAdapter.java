/*
 * Lists the destination books in the move-page dialog: group rows show names from groupData, and
 * child rows show each BookAttrs' image, name and, when encrypted, a lock icon. The lists are kept
 * as passed in, and a null list counts as empty. The child at the dialog's getGroupPosition and
 * getChildPosition is highlighted light blue and all others are transparent.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.ui.dialog.MovePageDialog;

import java.util.List;

public class MovePageListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<String> groupData;
    private List<List<MovePageDialog.BookAttrs>> childData;
    private MovePageDialog movePageDialog;

    public MovePageListAdapter(Context context, List<String> groupData,
                               List<List<MovePageDialog.BookAttrs>> childData, MovePageDialog movePageDialog) {
        inflater = LayoutInflater.from(context);
        this.groupData = groupData;
        this.childData = childData;
        this.movePageDialog = movePageDialog;
    }

    @Override
    public int getGroupCount() {
        return (null == groupData) ? 0 : groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (null == childData) {
            return 0;
        }

        // A group index past the end of childData throws; a null entry counts as zero children.
        List<MovePageDialog.BookAttrs> item = childData.get(groupPosition);
        return (null == item) ? 0 : item.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return (null == groupData) ? null : groupData.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public MovePageDialog.BookAttrs getChild(int groupPosition, int childPosition) {
        if (null == childData) {
            return null;
        }

        List<MovePageDialog.BookAttrs> childGroup = childData.get(groupPosition);
        // A child index past the end returns null instead of throwing; negative indexes are not
        // checked.
        if (null == childGroup || childPosition > (childGroup.size() - 1)) {
            return null;
        }

        return childGroup.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.move_page_group_list_item, null);
        }

        String groupName = getGroup(groupPosition);
        TextView groupTextView = (TextView) convertView.findViewById(R.id.group_name);
        groupTextView.setText(groupName);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new child view is inflated on every call, ignoring convertView, so no background or
        // lock visibility carries over.
        convertView = inflater.inflate(R.layout.move_page_child_list_item, null);

        MovePageDialog.BookAttrs childData = getChild(groupPosition, childPosition);
        if (null == childData) {
            return convertView;
        }

        ImageView bookImage = (ImageView) convertView.findViewById(R.id.move_page_image);
        bookImage.setBackgroundResource(childData.imageId);

        TextView bookNameTextView = (TextView) convertView.findViewById(R.id.move_page_bookname);
        bookNameTextView.setText(childData.bookName);

        ImageView bookLockImage = (ImageView) convertView.findViewById(R.id.move_page_lock);
        bookLockImage.setVisibility(childData.isEncrypted ? View.VISIBLE : View.INVISIBLE);
        // The highlight reads the dialog's stored positions at bind time, so a new choice shows
        // only once child views are rebuilt.
        if (groupPosition == movePageDialog.getGroupPosition()
                && childPosition == movePageDialog.getChildPosition()) {
            // Fixed light-blue RGB(127, 205, 234) marks the chosen book.
            convertView.setBackgroundColor(Color.rgb(127, 205, 234));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
