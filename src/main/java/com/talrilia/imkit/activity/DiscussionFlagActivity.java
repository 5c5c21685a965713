/*
 * A screen for editing the tags on one discussion, whose id comes from the "targetId" intent
 * extra. It sends two requests: one for the discussion's current tags and one for the whole tag
 * catalogue, which uses an empty id. The first fills a flow layout of removable tag chips that
 * ends in an input box. The second fills a selectable tag cloud whose selected positions are kept
 * in set, so the cloud mirrors the chips. Typing filters the catalogue into a search list.
 * Confirming sends the chip texts to the server, or deletes all tags when no chips remain but the
 * discussion had some, and returns the result with code 101.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.base.TextFontUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class DiscussionFlagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the chips in the order they were added, with the input box moved after them each time
     * a chip is added.
     */
    private FlowLayout flagLayout;
    /**
     * Reassigned more than once: while loading, each tag gets a temporary EditText that is passed
     * to addLabel, and initEdittext then replaces it with the real input box.
     */
    private EditText editText;
    private TagFlowLayout allFlagLayout;
    private String targetId;


    /**
     * Tags loaded for this discussion; they preselect the cloud and decide whether confirming with
     * no chips must delete all tags.
     */
    private List<String> label_list = new ArrayList<>();
    /**
     * The catalogue; its indexes are the positions stored in set and used by tagAdapter.
     */
    private List<String> all_label_List = new ArrayList<>();
    private TagAdapter<String> tagAdapter;
    private LinearLayout.LayoutParams params;
    /**
     * labels and labelStates are parallel lists: labelStates.get(i) is true when chip i is armed
     * for deletion (shows " ×" on the delete background). Every add or remove must change both at
     * the same index.
     */
    final List<TextView> labels = new ArrayList<>();
    final List<Boolean> labelStates = new ArrayList<>();
    /**
     * Positions in all_label_List that the cloud shows as selected.
     */
    final Set<Integer> set = new HashSet<>();
    private ListView search_list;
    private TextView tv_all_tip;
    private InputSearchAdapter inputAdapter;
    /**
     * Catalogue entries that match the typed text and are not already chips; this is the backing
     * list of InputSearchAdapter.
     */
    private List<String> searchData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_flag_layout);
        // Read before initData, because the first request and the confirm action both need it.
        targetId = getIntent().getStringExtra("targetId");
        initView();
        initData();
    }

    private void initView() {
        setWaterView(false);
        search_list = (ListView) findViewById(R.id.search_list);
        // The search list stays hidden until text is typed; onTextChanged switches between it and
        // the cloud.
        search_list.setVisibility(View.GONE);
        tv_all_tip = (TextView) findViewById(R.id.tv_all_tip);
        tv_all_tip.setText(LanguageUtil.getText(DiscussionFlagActivity.this, "all_flags1"));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(DiscussionFlagActivity.this, "add_flag1"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(LanguageUtil.getText(DiscussionFlagActivity.this, "sure"));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        flagLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        allFlagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_all);

        /**
         * 文字控件布局属性
         */
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置空隙，相当于Margins
        params.setMargins(20, 25, 20, 25);


        /**
         * 实现光标跟着文字走
         */
        flagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chip area with an empty box disarms any armed chips; with text in
                // the box, it commits the text as a chip.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    tagNormal();
                } else {
                    addLabel(editText);
                }
            }
        });

        inputAdapter = new InputSearchAdapter();
        search_list.setAdapter(inputAdapter);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the chosen text in the box, commits it through addLabel, then selects its
                // first matching catalogue position so the cloud highlights it too.
                String data = searchData.get(position);
                if (editText != null) {
                    editText.setText(data);
                    addLabel(editText);
                    for (int k = 0; k < all_label_List.size(); k++) {
                        if (data.equals((all_label_List.get(k)))) {
                            set.add(k);
                            tagAdapter.setSelectedList(set);
                            break;
                        }
                    }
                    tagAdapter.notifyDataChanged();
                }
            }
        });
    }

    private void initData() {


        // Both requests are asynchronous and their callbacks may arrive in either order. This one
        // ends in initEdittext; the catalogue one ends in initAllLeblLayout, the only place
        // tagAdapter is assigned.
        XmppClient.getInstance().getDiscussionFlag(targetId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String data, Object obj) {
                JSONObject json = (JSONObject) obj;
                String tagValues = MessageUtils.getDataFromJson(json, "tagValues");
                if (StringUtil.isNotEmpty(tagValues)) {
                    // tagValues is parsed as plain text: brackets are stripped, the rest is split
                    // on commas and quotes are removed. For example ["a","b"] becomes "a","b",
                    // which splits into a and b.
                    tagValues = tagValues.replace("[", "");
                    tagValues = tagValues.replace("]", "");
                    String[] labels_arr = tagValues.split(",");
                    for (int i = 0; i < labels_arr.length; i++) {
                        String label = labels_arr[i];
                        if (StringUtil.isNotEmpty(label)) {
                            label = label.replaceAll("\"","");
                            label_list.add(label);
                        }
                    }

                    for (int i = 0; i < label_list.size(); i++) {
                        // Each loaded tag goes through a new EditText so that addLabel builds the
                        // chip and skips duplicates.
                        editText = new EditText(getApplicationContext());
                        editText.setText(label_list.get(i));
                        addLabel(editText);
                    }
                }
                initEdittext();
            }

            @Override
            public void onFailed(String data, Object obj) {

                DisplayToast(LanguageUtil.getText(DiscussionFlagActivity.this, "rc_notice_load_data_fail"));

                // On failure, chips are built from whatever label_list already holds, and the
                // input box is still created so the screen can be edited.
                for (int i = 0; i < label_list.size(); i++) {
                    editText = new EditText(getApplicationContext());
                    editText.setText(label_list.get(i));
                    addLabel(editText);
                }
                initEdittext();
            }
        });

        XmppClient.getInstance().getDiscussionFlag("", new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String data, Object obj) {
                JSONObject json = (JSONObject) obj;
                String tagValues = MessageUtils.getDataFromJson(json, "tagValues");
                if (StringUtil.isNotEmpty(tagValues)) {
                    tagValues = tagValues.replace("[", "");
                    tagValues = tagValues.replace("]", "");
                    String[] labels_arr = tagValues.split(",");
                    for (int i = 0; i < labels_arr.length; i++) {
                        String label = labels_arr[i];
                        // Unlike the discussion's tags, catalogue entries that are exactly two
                        // quote characters are skipped here.
                        if (StringUtil.isNotEmpty(label) && !label.equalsIgnoreCase("\"\"")) {
                            label = label.replaceAll("\"","");
                            all_label_List.add(label);
                        }
                    }
                }
                initAllLeblLayout();
            }

            @Override
            public void onFailed(String data, Object obj) {
                DisplayToast(LanguageUtil.getText(DiscussionFlagActivity.this, "rc_notice_load_data_fail"));
                // On failure the cloud is built from the catalogue list as it stands; if that list
                // is empty, the "all" tip is hidden.
                initAllLeblLayout();
            }
        });

    }


    /**
     * 初始化编辑框
     */
    private void initEdittext() {
        // Added after the loaded chips, so the box comes last in the flow layout; setMinEms(4)
        // keeps an empty box wide enough to tap.
        editText = new EditText(getApplicationContext());
        editText.setMinEms(4);
        editText.setTextSize(14);
        TextFontUtil.setEditTextHintSize(editText, LanguageUtil.getText(DiscussionFlagActivity.this, "add_flag1"));
        TextFontUtil.setTextFont(14, new TextView[]{editText});
        editText.setBackgroundResource(R.drawable.label_add);
        editText.setHintTextColor(Color.parseColor("#b4b4b4"));
        editText.setTextColor(Color.parseColor("#000000"));
        editText.setLayoutParams(params);
        editText.requestFocus();
        flagLayout.addView(editText);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an empty box arms the last chip on the first press and deletes it
                // on the second, through selectOrDeleteFlag. Returning false in every other case
                // lets the box handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (StringUtil.isEmpty(editText.getText().toString()) && labels.size() > 0) {
                            int index = labels.size() - 1;
                            TextView tag_text = labels.get(labels.size() - 1);
                            selectOrDeleteFlag(index, tag_text);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 监听文字改变事件
             * @param s
             * @param start 在s字符串内起始开始位置
             * @param before 被替换的字符数
             * @param count  新输入的字符数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit disarms armed chips, including the setText("") inside addLabel.
                // Non-empty text shows the search list and empty text brings back the cloud.
                tagNormal();
                if (StringUtil.isNotEmpty(s.toString())) {
                    showSearchDataView(s.toString());
                } else {
                    showNoramlView();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // If the inserted text contains an ASCII or full-width comma, the whole insertion
                // is refused. The server value is split on commas, as in initData.
                for (int i = start; i < end; i++) {
                    if (Character.toString(source.charAt(i)).equals(",") ||
                            Character.toString(source.charAt(i)).equals("，")) {//不允许输入逗号
                        return "";
                    }
                }
                // The limits check the text already in the box, before this insertion. A box
                // holding 18 Chinese characters passes (18 is not above 18), so a 19th is accepted
                // and only the next one is refused.
                int destCount = dest.length();// 已输入字符串中的字符数
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");// 匹配中文字符
                Matcher matcher = pattern.matcher(dest);
                if (matcher.matches()) {
                    // 已输入字符为中文字符,最多输入18个字符
                    if (destCount > 18) {
                        return "";
                    }
                } else if (isContainChinese(dest.toString())) {
                    // 已输入字符中包含中文字符,最多输入25个字符
                    if (destCount > 25) {
                        return "";
                    }
                } else {
                    // 已输入字符中无中文字符,最多输入36个字符
                    if (destCount > 36) {
                        return "";
                    }
                }
                // Returning null keeps the inserted text as it is.
                return null;
            }
        };
        editText.setFilters(filters);

    }

    /**
     * find() is true as soon as any one character falls in the range.
     */
    private boolean isContainChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    /**
     * Deletion takes two steps. The first call arms the chip: its text gets " ×" and it turns
     * white on the delete background. The second call removes the chip and the catalogue selection
     * for it.
     */
    private void selectOrDeleteFlag(int index, TextView tag_text) {
        boolean isSelected = labelStates.get(index);
        if (!isSelected) {//如果没被选中
            tag_text.setText(tag_text.getText() + " ×");
            tag_text.setBackgroundResource(R.drawable.label_del);
            tag_text.setTextColor(Color.parseColor("#ffffff"));
            labelStates.set(index, true);//设置为选中状态
        } else {
            // The chip is armed at this point, so its text ends in " ×". For chip "work" the text
            // is "work ×", which delByTest matches against catalogue entry "work".
            delByTest(tag_text.getText().toString());
            flagLayout.removeView(tag_text);
            labels.remove(index);
            labelStates.remove(index);
            // Adds back to set the catalogue positions of the chips that remain after the removal.
            for (int i = 0; i < all_label_List.size(); i++) {
                for (int j = 0; j < labels.size(); j++) {
                    if (all_label_List.get(i).equals(labels.get(j).getText())) {
                        set.add(i);
                    }
                }
            }
            tagAdapter.setSelectedList(set);
            tagAdapter.notifyDataChanged();
        }
    }

    /**
     * 显示所有的标签
     */

    private void initAllLeblLayout() {
        // INVISIBLE rather than GONE, so the tip's space stays in the layout when the catalogue is
        // empty.
        if (all_label_List.isEmpty()) {
            tv_all_tip.setVisibility(View.INVISIBLE);
        } else {
            tv_all_tip.setVisibility(View.VISIBLE);
        }
        tagAdapter = new TagAdapter<String>(all_label_List) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.flag_item,
                        allFlagLayout, false);
                tv.setText(t);
                return tv;
            }
        };
        allFlagLayout.setAdapter(tagAdapter);
        // Preselects each catalogue position whose text is in label_list. With catalogue [a, b, c]
        // and discussion tags [c], set becomes {2}.
        for (int i = 0; i < all_label_List.size(); i++) {//设置默认选中
            for (int j = 0; j < label_list.size(); j++) {
                if (label_list.get(j).equals(all_label_List.get(i))) {
                    set.add(i);
                    break;
                }
            }
        }
        tagAdapter.setSelectedList(set);
        tagAdapter.notifyDataChanged();
        /**
         * 设置点击事件
         */
        allFlagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Clicking a cloud tag toggles its chip: it removes a chip with the same text if
                // there is one, otherwise it adds one through the input box.
                if (labels.size() == 0) {
                    editText.setText(all_label_List.get(position));
                    addLabel(editText);
                } else {
                    List<String> tagNames = new ArrayList<>();
                    for (int i = 0; i < labels.size(); i++) {
                        tagNames.add(labels.get(i).getText().toString());
                    }
                    if (tagNames.contains(all_label_List.get(position))) {
                        // tagNames is a snapshot taken before removal, so the loop reads stable
                        // names while labels and labelStates shrink.
                        for (int i = 0; i < tagNames.size(); i++) {
                            if (all_label_List.get(position).equals(tagNames.get(i))) {
                                flagLayout.removeView(labels.get(i));
                                labels.remove(i);
                                labelStates.remove(i);
                            }
                        }
                    } else {
                        editText.setText(all_label_List.get(position));
                        addLabel(editText);
                    }
                }


                return false;
            }
        });
        allFlagLayout.setOnSelectListener(
                new TagFlowLayout.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        // set is replaced by the selection the cloud itself reports after each
                        // click.
                        set.clear();
                        set.addAll(selectPosSet);
                    }
                });
    }


    /**
     * Case-sensitive substring match over the catalogue, leaving out current chips. Typing "pro"
     * with catalogue [project, prod, home] and chip "prod" leaves [project].
     */
    private void showSearchDataView(String charSequence) {
        searchData.clear();
        List<String> tagview = new ArrayList();
        for (TextView textView : labels) {
            tagview.add(textView.getText().toString());
        }

        for (String tag : all_label_List) {
            if (tag.contains(charSequence) && !tagview.contains(tag)) {
                searchData.add(tag);
            }
        }
        inputAdapter.setKeyword(charSequence);
        inputAdapter.notifyDataSetChanged();
        search_list.setVisibility(View.VISIBLE);
        allFlagLayout.setVisibility(View.GONE);
        tv_all_tip.setVisibility(View.GONE);
    }

    /**
     * Brings back the cloud; the tip comes back only when the catalogue has entries, as in
     * initAllLeblLayout.
     */
    private void showNoramlView() {
        searchData.clear();
        search_list.setVisibility(View.GONE);
        allFlagLayout.setVisibility(View.VISIBLE);
        if (!all_label_List.isEmpty()) {
            tv_all_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标签变为非选中状态
     */
    private void tagNormal() {
        // Only armed chips change: the " ×" suffix is removed, the normal background and blue text
        // come back, and the flag is cleared.
        for (int i = 0; i < labelStates.size(); i++) {
            if (labelStates.get(i) == true) {
                TextView tag_text = labels.get(i);
                tag_text.setText(tag_text.getText().toString().replace(" ×", ""));
                labelStates.set(i, false);
                tag_text.setBackgroundResource(R.drawable.label_normal);
                tag_text.setTextColor(Color.parseColor("#3691EB"));
            }
        }
    }


    /**
     * Reads the text of the box it is given. Empty text changes nothing, and text that equals an
     * existing chip only clears the box. Otherwise it appends a new chip with state false to both
     * parallel lists.
     */
    private boolean addLabel(EditText editText) {
        final String str = editText.getText().toString();
        if (StringUtil.isEmpty(str)) {
            return true;
        }
        boolean isExist = false;
        for (TextView tv : labels) {
            if (tv.getText().toString().equals(str)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            editText.setText("");
            editText.requestFocus();
            return true;
        }
        /**
         * 创建文字显示控件
         */
        final TextView temp = getTag(editText.getText().toString());
        labels.add(temp);
        labelStates.add(false);
        temp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The index is looked up at click time because removing earlier chips moves this
                // chip's position.
                int index = labels.indexOf(temp);
                selectOrDeleteFlag(index, temp);
            }
        });
        TextFontUtil.setTextFont(14, new TextView[]{temp});
        /**
         * 将控件添加到自定义的流式布局中
         */
        flagLayout.addView(temp);
        /**
         * 将光标移动至最后
         */
        editText.bringToFront();
        // Clearing the box triggers onTextChanged, which hides the search list and shows the cloud
        // again.
        editText.setText("");
        editText.requestFocus();
        return true;
    }

    /**
     * Gives chips the same unarmed look that tagNormal restores.
     */
    private TextView getTag(String str) {
        TextView tag = new TextView(getApplicationContext());
        tag.setTextSize(14);
        tag.setBackgroundResource(R.drawable.label_normal);
        tag.setTextColor(Color.parseColor("#3691EB"));
        tag.setText(str);
        tag.setLayoutParams(params);
        return tag;
    }



    /**
     * Expects an armed chip's text; it clears the catalogue position whose name plus " ×" equals
     * that text.
     */
    private void delByTest(String tv_name) {
        for (int i = 0; i < all_label_List.size(); i++) {
            String s = all_label_List.get(i) + " ×";
            if (s.equals(tv_name)) {
                set.remove(i);
            }
        }
        tagAdapter.setSelectedList(set);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            // Disarms chips first so no " ×" suffix is sent to the server.
            if (!labelStates.isEmpty()) {
                tagNormal();
            }
            if (labels != null && !labels.isEmpty()) {
                List<String> datas = new ArrayList<>();
                for (TextView tag : labels) {
                    datas.add(tag.getText().toString());
                }
                if (label_list.isEmpty()) {

                }
                // Sends the chip texts in layout order; on success they go back to the caller
                // under "flag_data" with result code 101.
                XmppClient.getInstance().setFlagsByTargetId(targetId, datas, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String data, Object obj) {
                        DisplayToast(LanguageUtil.getText(DiscussionFlagActivity.this, "group_see_history_set_success"));
                        Intent intent = new Intent();
                        ArrayList<String> dataArrayList = new ArrayList<>();
                        dataArrayList.addAll(datas);
                        intent.putStringArrayListExtra("flag_data", dataArrayList);
                        setResult(101, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String data, Object obj) {
                        DisplayToast(LanguageUtil.getText(DiscussionFlagActivity.this, "group_see_history_set_fail"));
                    }
                });
            } else if (!label_list.isEmpty()) {
                XmppClient.getInstance().deleteDiscussionAllFlags(targetId, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String data, Object obj) {
                        Intent intent = new Intent();
                        ArrayList<String> dataArrayList = new ArrayList<>();
                        intent.putStringArrayListExtra("flag_data", dataArrayList);
                        setResult(101, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String data, Object obj) {
                        DisplayToast(LanguageUtil.getText(DiscussionFlagActivity.this, "group_see_history_set_fail"));
                    }
                });
            } else {
                DisplayToast("请选中标签");
            }
        }
    }

    /**
     * Adapter for the search list over searchData; each row shows its entry with the typed keyword
     * highlighted in blue.
     */
    class InputSearchAdapter extends BaseAdapter {
        private String keyword;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public int getCount() {
            return searchData.size();
        }

        @Override
        public Object getItem(int position) {
            return searchData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder kept in the view's tag, so findViewById
            // runs only for new rows.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(DiscussionFlagActivity.this, R.layout.flag_search_item, null);
                holder.tv_flag = (TextView) convertView.findViewById(R.id.tv_flag);
                convertView.setTag(holder);
            }
            String data = searchData.get(position);
            // Only the first occurrence is wrapped. Pattern.quote makes the keyword literal, and
            // quoteReplacement keeps $ or \ in it from being read as group references. Entry
            // "project" with keyword "pro" becomes <font color="#3691EB">pro</font>ject.
            String one = "<font color=" + "\"" + "#3691EB" + "\">" + keyword + "</font>";
            // 关键字按普通文本匹配，不作为正则表达式
            data = data.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement(one));
            holder.tv_flag.setText(Html.fromHtml(data));

            return convertView;
        }
    }

    /**
     * Caches the row's text view so a recycled row can be updated without a lookup.
     */
    class ViewHolder {
        TextView tv_flag;
    }
}
