/*
 * Lists phone contacts with a letter header on the first row of each first-letter group, search
 * highlighting and a side letter bar. setData stores one list as both the full list and the
 * displayed list. The Filter from getFilter searches the full list, replaces the displayed list,
 * rebuilds the letters and updates the side bar. setLetter should follow setData, because
 * initLetterData reads the full list. getView and the section methods all read the displayed list.
 */
package com.zalmevel.platform.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalmevel.platform.bean.UserInfo;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.WaveSideBarView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * <p>手机联系人列表适配器，支持搜索过滤和字母索引</p>
 */

public class PhoneContactsAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    /**
     * Side letter bar; it can be null, and every use checks for that.
     */
    private WaveSideBarView letterIndexView;
    /**
     * Rows actually shown; the filter replaces it with its result list.
     */
    private List<UserInfo> mResultInfolist = new ArrayList<>();
    /**
     * Full contact list that the filter always searches, so a new query starts from every contact
     * and not from the last result.
     */
    private List<UserInfo> mUserInfoList = new ArrayList<>();
    /**
     * Letters in order of first appearance, with no sorting; it may be the caller's list, which
     * gets mutated.
     */
    private List<String> mLetters = new ArrayList<>();
    /**
     * The query last published by the filter, used to highlight matches in name and phone.
     */
    private String searchKey;

    /**
     * The same list object is stored in both fields; a null argument keeps the previous lists.
     */
    public PhoneContactsAdapter setData(List<UserInfo> data) {
        if (data != null) {
            this.mResultInfolist = data;
            this.mUserInfoList = data;
        }
        return this;
    }

    /**
     * A null letter list keeps the current one; letters found in the full list but missing from it
     * are then appended.
     */
    public PhoneContactsAdapter setLetter(List<String> data, WaveSideBarView letterIndexView) {
        if (data != null) {
            this.mLetters = data;
        }
        this.letterIndexView = letterIndexView;
        initLetterData();
        notifyDataSetChanged();
        return this;
    }

    public List<UserInfo> getUserInfoList() {
        return mUserInfoList;
    }

    public List<UserInfo> getResultUserInfoList() {
        return mResultInfolist;
    }

    @Override
    public Object[] getSections() {
        // No section objects are given; sections here are the char codes of first letters.
        return new Object[0];
    }

    /**
     * section is a char code, e.g. 'B' (66). A linear scan returns the first displayed index whose
     * first letter starts with that char, or -1. Each getFirstLetter must be non-empty.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mResultInfolist.size(); i++) {
            char item_name = mResultInfolist.get(i).getFirstLetter().charAt(0);
            if (item_name == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Returns the char code of the row's first letter, used as its section number.
        return mResultInfolist.get(arg0).getFirstLetter().charAt(0);
    }

    @Override
    public int getCount() {
        return mResultInfolist == null ? 0 : mResultInfolist.size();
    }

    @Override
    public UserInfo getItem(int i) {
        return mResultInfolist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.member_item, viewGroup, false);
            viewHolder.head_text = (RoundText) view.findViewById(R.id.head_text);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            viewHolder.show_letter = (TextView) view.findViewById(R.id.show_letter);
            viewHolder.im_check = (ImageView) view.findViewById(R.id.im_check);
            viewHolder.img_phone = (ImageView) view.findViewById(R.id.img_phone);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        UserInfo info = mResultInfolist.get(position);
        if (!TextUtils.isEmpty(info.getUsername())) {
            viewHolder.tv_name.setText(MessageUtils
                    .matcherSearchTitle(WeaverApplication.application.getResources()
                            .getColor(R.color.pc_login_msg_color), info.getUsername(), searchKey));

            // Avatar text is the whole name when it is shorter than 2 chars, otherwise its last 2
            // chars, e.g. "abcd" gives "cd".
            if (info.getUsername().length() < 2) {
                viewHolder.head_text.setText(info.getUsername());
            } else {
                String s = info.getUsername().substring(info.getUsername().length() - 2,
                        info.getUsername().length());
                viewHolder.head_text.setText(s);
            }

        } else {
            viewHolder.tv_name.setText("");
            viewHolder.head_text.setText("");
        }

        // The phone icon is shown on every row.
        viewHolder.img_phone.setVisibility(View.VISIBLE);
        // An empty number only clears the text; tv_phone keeps whatever visibility its recycled
        // view had.
        if (!TextUtils.isEmpty(info.getPhoneNumber())) {
            viewHolder.tv_phone.setVisibility(View.VISIBLE);
            viewHolder.tv_phone.setText(MessageUtils
                    .matcherSearchTitle(WeaverApplication.application.getResources()
                            .getColor(R.color.pc_login_msg_color), info.getPhoneNumber(),
                            searchKey));
        } else {
            viewHolder.tv_phone.setText("");
        }

        // The header shows only on the first row of a letter group. For letters A, A, B, position
        // 2 maps to 'B', the scan returns 2 and the header shows; position 1 maps to 'A', the scan
        // returns 0 and it stays hidden. This scan runs on every bind.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.show_letter.setVisibility(View.VISIBLE);
            viewHolder.show_letter.setText(info.getFirstLetter());
        } else {
            viewHolder.show_letter.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call.
        Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List finderResultList = new ArrayList();
                // An empty query returns the full list unchanged.
                if (TextUtils.isEmpty(charSequence)) {
                    filterResults.values = mUserInfoList;
                    filterResults.count = mUserInfoList.size();
                    return filterResults;
                }
                // Only the query and the pinyin are lowercased; name and phone are matched as
                // stored. getPinyin must be non-null, since toLowerCase runs before the null
                // check.
                String s = charSequence.toString().toLowerCase();
                for (UserInfo entity : mUserInfoList) {
                    String name = entity.getUsername();
                    String pinyin = entity.getPinyin().toLowerCase();
                    String phone = entity.getPhoneNumber();
                    if ((name != null && name.contains(s)) || (pinyin != null && pinyin.contains(s))
                            || (phone != null && phone.contains(s))) {
                        finderResultList.add(entity);
                    }
                }
                filterResults.values = finderResultList;
                filterResults.count = finderResultList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence s, FilterResults filterResults) {
                // The cast checks the runtime class, so for an empty query the list given to
                // setData must be an ArrayList.
                mResultInfolist = (ArrayList<UserInfo>) filterResults.values;
                // Letters are rebuilt from the results in order. The side bar is hidden when no
                // result is left and otherwise shown with the new letters.
                mLetters.clear();
                searchKey = null;
                for (UserInfo entity : mResultInfolist) {
                    String letter = entity.getFirstLetter();
                    if (!mLetters.contains(letter)) {
                        mLetters.add(letter);
                    }
                }
                if (filterResults.count <= 0 || mLetters.size() <= 0) {
                    if (letterIndexView != null) {
                        letterIndexView.setVisibility(View.GONE);
                    }
                } else {
                    if (letterIndexView != null) {
                        letterIndexView.setVisibility(View.VISIBLE);
                        letterIndexView.setLetters(mLetters);
                    }
                }
                // The query becomes the highlight key just before rows are rebound; an empty query
                // gives "".
                searchKey = s == null ? null : s.toString();
                notifyDataSetChanged();
            }
        };
        return mFilter;
    }

    /**
     * Appends each first letter of the full list not already present, keeping the order of first
     * appearance.
     */
    private void initLetterData() {
        if (mLetters != null && mUserInfoList != null) {
            for (UserInfo entity : mUserInfoList) {
                String letter = entity.getFirstLetter();
                if (!mLetters.contains(letter)) {
                    mLetters.add(letter);
                }
            }
        }
    }

    class ViewHolder {
        RoundText head_text;
        TextView tv_name;
        TextView tv_phone;
        TextView show_letter;
        ImageView im_check;
        ImageView img_phone;
    }
}
