/*
 * Shows a searchable list of users built from the user IDs passed in the launching Intent; tapping
 * a row opens that user's person card. onCreate reads the extras, initView wires the views and
 * listeners, and loadData resolves the IDs into name, avatar and userId records. On success, the
 * records go into ResultStore, which always holds the full set, and into listDatas, which holds
 * what is shown. The search watcher rebuilds listDatas from ResultStore on each text change, and
 * the adapter and click handler both read listDatas by position.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class MoreReadDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView list_view;
    private showMemberAdapter adapter;
    /**
     * Full member list that every search filters from. Being static, it is shared by all instances
     * of this activity and outlives any one of them; loadData's success callback clears it before
     * refilling.
     */
    private static ArrayList<Map<String, String>> ResultStore = new ArrayList<>();
    /**
     * Rows currently displayed, always rebuilt from ResultStore either as a filtered subset or as
     * a full copy. The adapter and item-click handler both index into it, so it must change only
     * together with a notifyDataSetChanged.
     */
    private static ArrayList<Map<String, String>> listDatas = new ArrayList<>();
    private EditText search_edit;
    private ImageView delete_btn;
    private Activity activity;
    /**
     * User IDs from the "more_read_detail" extra, handed to the server lookup in loadData.
     */
    private ArrayList<String> dataList;
    private RelativeLayout top_back;
    private View load_view;
    private TextView title;
    private boolean has_read;//true：已读 false：未读

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_read_detail_layout);
        setWaterView(true);
        activity = this;
        Intent intent = this.getIntent();
        dataList = intent.getStringArrayListExtra("more_read_detail");
        has_read = intent.getBooleanExtra("has_read", false);

        initView();
        // initView must run first because the load callbacks write to title, list_view and
        // load_view, which are looked up there.
        loadData();
    }

    private void initView() {
        load_view = findViewById(R.id.load_view);
        top_back = (RelativeLayout) findViewById(R.id.iv_back);
        top_back.setOnClickListener(this);

        search_edit = (EditText) findViewById(R.id.condition_text);
        DiscussionMemberSearchTextWatcher searchTextWatcher = new DiscussionMemberSearchTextWatcher();
        search_edit.addTextChangedListener(searchTextWatcher);

        title = (TextView) findViewById(R.id.tv_title);
        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes listDatas, the filtered list, so after a search a tap opens the
                // card of the row actually shown rather than the entry at that index in
                // ResultStore.
                Map<String, String> map = listDatas.get(position);
                String uid = map.get("userId");
                WeaverUtil.openPersonCard(activity, RongContext.getInstance().getCurrentServiceUrl(), uid, null);
            }
        });
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
    }

    /**
     * Refilters on every text change: a non-empty trimmed query shows only matching names and
     * reveals the clear button, while an empty or all-space query restores every loaded member and
     * hides it.
     */
    private class DiscussionMemberSearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String message = charSequence.toString().trim();
            ArrayList<Map<String, String>> list = new ArrayList<>();
            list = filterByKeyContact(message, ResultStore);
            if (charSequence != null && message.length() > 0) {
                delete_btn.setVisibility(View.VISIBLE);
                if (list != null) {
                    listDatas.clear();
                    listDatas.addAll(list);//把查询到的好友赋给用来展示的数组里
                    // adapter stays null until the load succeeds, so text typed before then
                    // updates listDatas but skips the notify.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                delete_btn.setVisibility(View.INVISIBLE);
                listDatas.clear();
                listDatas.addAll(ResultStore);//把所有好友赋给用来展示的数组里
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Case-sensitive substring match on user_name that keeps list order and reuses the same map
     * objects, e.g. query "an" keeps "Jan" but not "Ann". It returns a new list, which is empty
     * when listdata is null or empty. Each map needs a non-null user_name, or contains throws
     * NullPointerException.
     */
    public static ArrayList<Map<String, String>> filterByKeyContact(String message, ArrayList<Map<String, String>> listdata) {
        ArrayList<Map<String, String>> temp = new ArrayList<>();
        if (listdata != null && listdata.size() > 0) {
            for (Map<String, String> map : listdata) {
                if (map.get("user_name").contains(message)) {
                    temp.add(map);
                }
            }
        }
        return temp;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.delete_btn) {
            // Clearing the text fires onTextChanged with an empty string, which hides this button
            // and restores the full list.
            search_edit.setText("");
        }
    }

    /**
     * Reads rows straight from listDatas, so a refilter needs only notifyDataSetChanged and no new
     * adapter.
     */
    private class showMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when the ListView offers no recycled view, and caches its child
            // views in the tag so scrolling skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.more_read_detail_item, null);
                holder.fontView = convertView.findViewById(R.id.front);
                holder.userinfo_icon = (AsyncImageView) convertView.findViewById(R
                        .id.userinfo_icon);
                holder.tv_name = (TextView) convertView.findViewById(R
                        .id.lastname);
                holder.round_text = (RoundText) convertView.findViewById(R.id.round_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = listDatas.get(position);
            String name = map.get("user_name");//名字
            String avatar = map.get("user_avatar");

            String img_url = "";
            String showColor = "";
            String showName = "";
            try {
                // user_avatar is itself a JSON string. A non-empty media_id becomes a server image
                // URL, e.g. media_id "m1" gives the current service URL plus
                // "/api/media/get?media_id=m1"; otherwise show_color and show_name describe a text
                // badge.
                JSONObject object = new JSONObject(avatar);
                String mediaID = MessageUtils.getDataFromJson(object, "media_id");//图片的mediaId
                if (StringUtil.isNotEmpty(mediaID)) {
                    img_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id="
                            + mediaID;
                } else {
                    showColor = MessageUtils.getDataFromJson(object, "show_color");
                    showName = MessageUtils.getDataFromJson(object, "show_name");
                }
            } catch (Exception e) {
                // A null or malformed avatar string ends up here with img_url and showName still
                // empty, so the row falls back to the name-based badge.
                e.printStackTrace();
            }

            // Exactly one of the image and the badge is made visible on each pass, because a
            // recycled row may still show whichever one its previous item used.
            if(StringUtil.isEmpty(img_url)){
                holder.userinfo_icon.setVisibility(View.GONE);
                holder.round_text.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(showName)) {
                    // Keeps the last two characters, e.g. "ABCDE" becomes "DE". The name label
                    // below still shows the whole name.
                    if (name.length() > 2) {
                        holder.round_text.setText(name.substring(name.length() - 2, name.length()));
                    } else {
                        holder.round_text.setText(name);
                    }
                } else {
                    holder.round_text.setText(showName);
                    holder.round_text.setBackgroundColor(showColor);
                }
            }else{
                holder.userinfo_icon.setVisibility(View.VISIBLE);
                holder.round_text.setVisibility(View.GONE);
                holder.userinfo_icon.setAvatar(img_url, R.drawable.rc_default_portrait);
            }
            holder.tv_name.setText(name);
            return convertView;
        }
    }


    class ViewHolder {
        View fontView;
        AsyncImageView userinfo_icon;
        TextView tv_name;
        RoundText round_text;
    }

    //获取数据，设置adapter
    private void loadData() {
        // The Callable builds the member list, the first Callback receives that returned list, and
        // the second receives an Exception. Both callbacks hide load_view, so the spinner never
        // stays up after either outcome.
        EMobileTask.doAsync(MoreReadDetailActivity.this, null, null,
                new Callable<ArrayList<Map<String, String>>>() {
                    @Override
                    public ArrayList<Map<String, String>> call() throws Exception {
                        ArrayList<Map<String, String>> list = new ArrayList<>();
                        // Resolves dataList into a JSONArray of user objects. Each object's fields
                        // are copied into string maps under the keys that the filter, the adapter
                        // and the click handler read back.
                        JSONArray readInfoArray = ActivityUtil.getUserDataIfNoLocalByServer(activity, dataList);
                        for (int i = 0; i < readInfoArray.length(); i++) {
                            // The try wraps each entry separately, so one unreadable entry is
                            // dropped while the others are still listed.
                            try {
                                Map<String, String> member = new HashMap<>();
                                JSONObject obj = readInfoArray.getJSONObject(i);

                                String name = ActivityUtil.getDataFromJson(obj, "user_name");//显示名称
                                String avatar = ActivityUtil.getDataFromJson(obj, "user_avatar");//头像
                                String userId = ActivityUtil.getDataFromJson(obj, "userId");

                                member.put("user_name", name);
                                member.put("user_avatar", avatar);
                                member.put("userId", userId);
                                list.add(member);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        return list;
                    }
                }, new Callback<ArrayList<Map<String, String>>>() {
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> list) {
                        // Both lists receive the same entries, so the screen starts unfiltered.
                        ResultStore.clear();
                        ResultStore.addAll(list);
                        listDatas.clear();
                        listDatas.addAll(list);
                        // The title count is the full loaded size, e.g. 7 members puts 7 into the
                        // has_read format when the flag is true and into not_read otherwise.
                        if (has_read) {
                            title.setText(String.format(getString(R.string.has_read), listDatas.size()));
                        } else {
                            title.setText(String.format(getString(R.string.not_read), listDatas.size()));
                        }
                        // Created only after data arrives; the null check in the text watcher
                        // covers any typing that happens before this point.
                        adapter = new showMemberAdapter();
                        list_view.setAdapter(adapter);
                        load_view.setVisibility(View.GONE);
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        load_view.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(MoreReadDetailActivity.this, e);
                    }
                });
    }
}
