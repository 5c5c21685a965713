/*
 * Shows the discussion groups passed in the launching intent's "exist_groups" extra as a list, and
 * lets the user pick one or go on to create a new discussion. onCreate reads that list before
 * initView builds the adapter, and the adapter reads the activity field on each bind. Picking a
 * row either writes the group's id and title into ResendListActivity's static map, when that map
 * exists, or opens the discussion chat through RongIM, then closes the screen. The create row
 * hands off to CreateDiscussionActivity through a weaver URI, and the back paths clear the
 * HrmManager singleton.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.CreateDiscussionActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class CreateDiscussionPluginActivity extends BaseActivity implements View.OnClickListener{


    /**
     * May be null when the extra is absent; the adapter then reports zero rows instead of failing.
     */
    private ArrayList<Conversation> exist_groups;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_plugin);
        setWaterView(false);
        // This must run before initView, because the adapter created there reads this field.
        exist_groups = getIntent().getParcelableArrayListExtra("exist_groups");
        initView();
    }

    private void initView() {

        TextView tip = (TextView)findViewById(R.id.tv_create_tips);
        tip.setText(LanguageUtil.getText(this, "create_chat_tip"));
        TextView tv_create_new_chat = (TextView)findViewById(R.id.tv_create_new_chat);
        tv_create_new_chat.setText(LanguageUtil.getText(this,"create_new_discussion"));
        findViewById(R.id.ll_back2create).setOnClickListener(this);
        RelativeLayout back = (RelativeLayout)findViewById(R.id.top_back);
        back.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(LanguageUtil.getText(this,"select_groupg"));
        // If the top menu manager cannot supply a colour, the error is only logged and the title
        // keeps the colour from the layout.
        try {
            title.setTextColor(TopMenuManager.getManager().getTitleColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        listview = (ListView) findViewById(R.id.listview);
        final GroupAdapter adapter = new GroupAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HrmManager.getManager().clear();
                Conversation item = (Conversation) adapter.getItem(position);
                // A non-null static map means the group id and title are stored there for the
                // caller to use after this screen finishes, and no chat is opened. A null map
                // means the chat is started directly.
                if(ResendListActivity.createDiscussionMap != null){
                    ResendListActivity.createDiscussionMap.put("targetId", item.getTargetId());
                    ResendListActivity.createDiscussionMap.put("conversation_title", item.getConversationTitle());
                    String encrptyType = item.getEncrptyType();//是不是加密群
                    // Only the values "1" and "2" add the encrpty_true flag. Other values,
                    // including null, leave the map without that key.
                    if("1".equals(encrptyType) || "2".equals(encrptyType)){
                        ResendListActivity.createDiscussionMap.put("encrpty_true", "1");
                    }
                }else {
                    RongIM.getInstance().startDiscussionChat(CreateDiscussionPluginActivity.this, item.getTargetId(),item.getConversationTitle());
                }
                // The screen closes on either branch, after HrmManager has been cleared.
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int vi = v.getId();
        if (vi == R.id.top_back) {
            HrmManager.getManager().clear();
            finish();
        } else if (vi == R.id.ll_back2create) {
            // Both lists stay empty here, so each query parameter is sent as the string "[]".
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            
            try {
                String action = "weaver://" + this.getApplicationInfo().processName;
                Uri uri = Uri.parse(action).buildUpon().appendPath("createDiscussion")
                        .appendQueryParameter("ids",ids.toString())
                        .appendQueryParameter("names", names.toString())
                        .appendQueryParameter("server", RongContext.getInstance().getCurrentServiceUrl()).build();
                Intent newIntent = new Intent();
                newIntent.setData(uri);
                // The class is set explicitly, so the URI only carries parameters and does not
                // choose the target screen.
                newIntent.setClass(this, CreateDiscussionActivity.class);
                startActivity(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when building or starting the intent throws, so the picker never
            // stays open after this row is tapped.
            finish();
        }

    }

    @Override
    public void onBackPressed(){
    	super.onBackPressed();
        // System back clears HrmManager, as the top back button and a row pick do. The create row
        // does not clear it.
        HrmManager.getManager().clear();
    }
    class GroupAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return exist_groups != null ? exist_groups.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return exist_groups != null ? exist_groups.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only once
            // per inflated view.
            if(convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else {
                holder = new ViewHolder();
                convertView = View.inflate(CreateDiscussionPluginActivity.this,R.layout.item_create_group,null);
                holder.tv_group_title = (TextView) convertView.findViewById(R.id.conversation_title);
                holder.asyncIcon = (AsyncImageView) convertView.findViewById(R.id.rc_icon);
                holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.group_content);
                convertView.setTag(holder);
            }
            if(exist_groups != null){
                Conversation item = exist_groups.get(position);
                holder.tv_group_title.setText(item.getConversationTitle());
                String draft = item.getDraft();
                // Visibility is set on both branches because a recycled view may still show an
                // earlier row's draft.
                if(StringUtil.isEmpty(draft)){
                    holder.tv_content.setVisibility(View.GONE);
                }else{
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(draft);
                }
                long time1 = item.getSentTime();
                // A sent time of 0 leaves the time text empty in this row view.
                if(time1 != 0){
                    String date = RongDateUtils.getConversationListFormatDate(new Date(time1));
                    holder.time.setText(date);
                }else{
                    // The text is cleared explicitly so a reused view does not keep the previous
                    // row's time.
                    holder.time.setText("");
                }

                StringBuilder uri = new StringBuilder();
                // Builds the service URL plus /api/media/get?media_id= followed by the portrait
                // value. For example, a portrait of 42 ends in media_id=42. The discussion
                // placeholder drawable is passed with it.
                uri.append(RongContext.getInstance().getCurrentServiceUrl()).append("/api/media/get?media_id=")
                        .append(item.getPortraitUrl());
                holder.asyncIcon.setAvatar(uri.toString(), R.drawable.rc_default_discussion_portrait);
            }
            return convertView;
        }
    }

    class ViewHolder{
        TextView tv_group_title,time,tv_content;
        AsyncImageView asyncIcon;
    }
}
