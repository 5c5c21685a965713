/*
 * Presents the server's languages as an expandable list with a single group, titled with the
 * localised "set_language" text, whose children are the languages by name. A child's tick shows
 * when its lang_tag equals the current language tag from SPUtil, which is read again on every
 * bind.
 */
package weaver.fw.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.weaverlibrary.R;

/** The languages the server offers, in one group; the language in use is marked. */
public class LanguageFromInternetListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<LanguageBean> languages;

    public LanguageFromInternetListAdapter(Context context, List<LanguageBean> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getGroupCount() {
        // With a null or empty list there is no group, so the list view has no group whose
        // children it would count.
        return languages == null || languages.isEmpty() ? 0 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return languages.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The one group's object is the whole language list.
        return languages;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return languages.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and are not stable when the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_language_group)).setText(LanguageUtil.getText(context, "set_language"));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language_child, parent, false);
        }
        LanguageBean bean = languages.get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_language_name)).setText(bean.lang_name);
        // A null lang_tag never matches, so such a language is never marked. INVISIBLE rather than
        // GONE keeps the row's layout the same whether or not it is marked.
        boolean current = bean.lang_tag != null && bean.lang_tag.equals(SPUtil.getInstance(context).getCurrentLanguageTag());
        ((ImageView) convertView.findViewById(R.id.iv_language_selected)).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that a tap on a language reaches the list's child-click
        // handling.
        return true;
    }
}
