/*
 * Backs a two-level expandable outline of pages, reading group and child rows live from the
 * BrowserModel singleton; a group row is a single page or a group subject whose member pages are
 * its children. Group rows get a check icon, type icon, title or date, page number or range, and a
 * selection background. Child rows get a checkbox, mark icon, a title built from their position, a
 * page number and a background. Editor mode is a static flag set by setCheckBoxStatus and shared
 * by every instance. Two exchangePages overloads forward drags to the model, record a hold
 * position and refresh, and showDropItem clears that position.
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserListAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows store this under list_child_key, while child rows store their child index (0 or
     * more), so a view's tags tell the two kinds apart.
     */
    public static final int CHILD_ITEM_FLAG = -1;

    private final LayoutInflater inflater;
    /**
     * Both group and child views compare this against their group position, so when the held group
     * is hidden its child rows are hidden with it.
     */
    private int holdPosition = -1;// 拖动到的位置
    private boolean showItem;
    private boolean isChanged;
    /**
     * Because it is static, setting it through one adapter changes what every BrowserListAdapter
     * draws.
     */
    private static boolean isEditorMode;
    private final Context context;
    public BrowserListAdapter(Context context) {
        this.context = context;
        inflater =LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return BrowserModel.getInstance().getListChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return BrowserModel.getInstance().getListChildCount(groupPosition);
    }

    @Override
    public PageInfo getGroup(int groupPosition) {
        return BrowserModel.getInstance().getListGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return BrowserModel.getInstance().getListGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.pages_browser_list_group_item,null);
        }
        final PageInfo pageInfo=getGroup(groupPosition);
        if (pageInfo == null) {
            return convertView;
        }

        // The order matters for the background: setupBg runs after setupGroupBg and always sets a
        // colour, so its editor-selection colour is what the row shows.
        changGroupCheckState(convertView, pageInfo,groupPosition);
        setupGroupIcon(convertView, pageInfo,groupPosition);
        setupGroupTitles(convertView, pageInfo);
        setupGroupPageNumber(convertView,pageInfo);
        setupGroupBg(convertView, pageInfo);
        setupBg(convertView,pageInfo,groupPosition);
        // 记录拖动到的位置,控制父元素的显示和隐藏.
        if (isChanged) {
            if ((groupPosition == holdPosition) && !showItem) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        }
        // Both keys are written on every bind so a recycled view never keeps a child index from an
        // earlier use.
        convertView.setTag(R.id.list_group_key, groupPosition);
        convertView.setTag(R.id.list_child_key, CHILD_ITEM_FLAG);

        return convertView;
    }

    /**
     * Outside editor mode the icon is only hidden. In editor mode a single page shows highlight or
     * normal by its selection. For a group subject the model's getChildSelectedSpace result is
     * mapped: 1 gives normal, 2 gives list, and any other value keeps highlight.
     */
    private void changGroupCheckState(View view, PageInfo pageInfo, int groupId) {
        ImageView imageView=(ImageView) view.findViewById(R.id.group_page_select);
        BrowserModel dataController=BrowserModel.getInstance();
        if(isEditorMode){
            imageView.setVisibility(View.VISIBLE);
            int resID=R.drawable.check_remind_highlight;
            if(pageInfo.isGroupSubject()){
                int seleceCount=BrowserModel.getInstance().getChildSelectedSpace(
                        dataController.getSelectedPages(),groupId);
                if(seleceCount==1){
                    resID = R.drawable.check_remind_normal;
                }else if(seleceCount==2){
                    resID = R.drawable.check_remind_list;
                }
            }else{
                boolean isSelected=dataController.isSelected(pageInfo.getPageNumber());
                resID=isSelected?R.drawable.check_remind_highlight:R.drawable.check_remind_normal;
            }
            imageView.setBackgroundResource(resID);
        }else{
            // The background resource set in editor mode stays on the hidden view until editor
            // mode draws it again.
            imageView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.pages_browser_list_child_item,null);
        }
        final PageInfo pageInfo=(PageInfo)getChild(groupPosition,childPosition);
        if (pageInfo == null) {
            return convertView;
        }
        changChildCheckState(convertView,pageInfo.getPageNumber());
        setupChildIcon(convertView, pageInfo);
        setChildTitles(convertView, pageInfo,childPosition,groupPosition);
        setChildPageNumber(convertView, pageInfo);
        // setupChildBg runs after setChildBg and always sets a colour, so the selection-based
        // colour is what the child row shows.
        setChildBg(convertView, pageInfo);
        setupChildBg(convertView, pageInfo,groupPosition);

        // 记录拖动到的位置,控制父元素的显示和隐藏.
        if (isChanged) {
            if ((groupPosition == holdPosition) && !showItem) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        }
        convertView.setTag(R.id.list_group_key, groupPosition);
        convertView.setTag(R.id.list_child_key, childPosition);
        return convertView;
    }

    /**
     * Leaving editor mode also unchecks the box, so a recycled row never shows a stale tick when
     * editor mode returns before rebinding.
     */
    private void changChildCheckState(View view, int pageNo) {
        CheckBox childSelect=(CheckBox)view.findViewById(R.id.child_page_select);
        if(isEditorMode){
            childSelect.setVisibility(View.VISIBLE);
            BrowserModel dataController=BrowserModel.getInstance();
            childSelect.setChecked(dataController.isSelected(pageNo));
        }else{
            childSelect.setChecked(false);
            childSelect.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change whenever a drag reorders the model, so they cannot be
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Affects all instances through the static field and triggers no refresh; callers must rebind
     * for the change to show.
     */
    public void setCheckBoxStatus(boolean isEditorMode){
        BrowserListAdapter.isEditorMode=isEditorMode;
    }

    private void setupGroupIcon(View view, final PageInfo pageInfo,int groupPos) {
        ImageView iconView = (ImageView) view.findViewById(R.id.list_group_icon);

        // Group rows use the model's group-wide mark check; single pages test for a mark of
        // exactly 1, while child rows accept any positive mark.
        if(pageInfo.isGroupSubject()){
            iconView.setBackgroundResource(BrowserModel.getInstance().
                    hasSpecialMarkFromGrid(pageInfo)?R.drawable.list_subject_mark_icon: R.drawable.list_subject_icon);
        }else{
            iconView.setBackgroundResource(pageInfo.getSpecialMark()==1? R.drawable.list_group_mark_icon: R.drawable.list_group_icon);
        }
    }

    /**
     * When a date exists it fills the date field; an empty title moves that date into the title
     * and hides the separate date. With no dates and no title, the title is empty.
     */
    private void setupGroupTitles(View view, PageInfo pageInfo) {
        TextView groupTitle = (TextView) view.findViewById(R.id.group_page_title);
        TextView groupTime = (TextView) view.findViewById(R.id.group_page_date);
        Date pickDate = pageInfo.getPickDate();
        if (pickDate == null) {
            pickDate = pageInfo.getModifyDate();
        }
        String time="";
        if (pickDate != null) {
            time = new SimpleDateFormat("yyyy-MM-dd").format(pickDate);
            groupTime.setText(time);
        }
        String title = pageInfo.getPageTitle();
        if (StringUtils.isEmpty(title)) {
            groupTitle.setText(time);
            groupTime.setVisibility(View.GONE);
        } else {
            groupTitle.setText(title);
            groupTime.setVisibility(View.VISIBLE);
        }
    }

    private void setupGroupPageNumber(View view, PageInfo pageInfo) {
        TextView groupPageNumber = (TextView) view.findViewById(R.id.group_page_number);
        // Single pages show their own number and group subjects their span string such as "3-5",
        // whether expanded or not.
        if (!pageInfo.isGroupSubject()) {
            groupPageNumber.setText(String.valueOf(pageInfo.getPageNumber()));
        } else {
            groupPageNumber.setText(pageInfo.getGroupNumberSpace());
        }
    }

    /**
     * Group subjects are always transparent; a single page gets the current-page colour only when
     * its number equals the model's current page number.
     */
    private void setupGroupBg(View view, PageInfo pageInfo) {
        int currentBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);

        // set current group's background color
        int curPageNumber=BrowserModel.getInstance().getCurrentPageNumber();
        boolean isCurrentPage = pageInfo.getPageNumber() ==curPageNumber;

        if(pageInfo.isGroupSubject()){
            view.setBackgroundColor(Color.TRANSPARENT);
        }else{
            if(isCurrentPage){
                view.setBackgroundColor(currentBgColor);
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    private void setupChildIcon(View view, PageInfo pageInfo) {
        ImageView iconView = (ImageView) view.findViewById(R.id.list_child_icon);
        iconView.setBackgroundResource(pageInfo.getSpecialMark() > 0 ? R.drawable.list_group_mark_icon: R.drawable.list_group_icon);
    }

    private void setChildTitles(View view, PageInfo pageInfo,int position,int groupPosition) {
        TextView childTitle = (TextView) view.findViewById(R.id.child_page_title);
        // The format string gets the one-based child position and the group's child count, e.g.
        // the second of three children passes 2 and 3.
        childTitle.setText(context.getString(R.string.page_title_clild_format,(position+1),getChildrenCount(groupPosition)));
    }

    private void setChildPageNumber(View view, PageInfo pageInfo) {
        TextView pageNumber = (TextView) view.findViewById(R.id.child_page_number);
        pageNumber.setText(String.valueOf(pageInfo.getPageNumber()));
    }

    /**
     * Only an editor-mode selection gives the highlight colour; everything else is transparent.
     */
    private void setupBg(View view,PageInfo pageInfo, int groupPosition){
        int currentBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);
        BrowserModel model=BrowserModel.getInstance();
        boolean isSelected=isEditorMode&&model.isSelected(pageInfo.getPageNumber());
        if(isSelected){
            view.setBackgroundColor(currentBgColor);
        }else{
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Unlike group rows, unselected children fall back to the child background colour instead of
     * transparent.
     */
    private void setupChildBg(View view, PageInfo pageInfo, int groupPosition) {
        int currentBgColor = context.getResources().getColor(R.color.outline_item_current_bg_color);

        BrowserModel model=BrowserModel.getInstance();
        boolean isSelected=isEditorMode&&model.isSelected(pageInfo.getPageNumber());
        if(isSelected){
            view.setBackgroundColor(currentBgColor);
        }else{
            int childBgColor=context.getResources().getColor(R.color.outline_child_item_bg_color);
            view.setBackgroundColor(childBgColor);
        }
    }

    private void setChildBg(View view, PageInfo pageInfo) {
        // set current child's background color
        int curPageNumber=BrowserModel.getInstance().getCurrentPageNumber();
        boolean isCurrentPage=pageInfo.getPageNumber()==curPageNumber;
        if(isCurrentPage){
            view.setBackgroundColor(context.getResources().getColor(R.color.outline_item_current_bg_color));
        }else{
            view.setBackgroundColor(context.getResources().getColor(R.color.outline_child_item_bg_color));
        }
    }

    /**
     * 拖动组内条目
     */
    public void exchangePages(int groupDragFrom, int groupDrop) {
        // Group indexes go to the model, and the drop group becomes the hold position, so it and
        // its children draw invisible after the refresh until showDropItem(true).
        holdPosition = groupDrop;
        BrowserModel.getInstance().draggedChangeListData(groupDragFrom, groupDrop);
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 拖动组间条目
     */
    public void exchangePages(int dragFlage, int groupDragFrom, int childDrop, long groupId) {
        // The first argument, not a group index from the drag, becomes the hold position compared
        // against group positions in both row kinds; the other three go unchanged to the model.
        holdPosition = dragFlage;
        BrowserModel.getInstance().draggedChangeListData(groupDragFrom, childDrop, groupId);
        isChanged = true;
        notifyDataSetChanged();
    }

    public void showDropItem(boolean showItem) {
        // No refresh is triggered, so visibility changes on the next bind.
        holdPosition = -1;
        this.showItem = showItem;
    }
}
