/*
 * Shows the notices of one discussion, whose id comes in the "targetId" extra, and lets its
 * creator or an admin post a new one. onCreate builds the views through initView, then initData
 * fetches the notices over XmppClient on a background task and fills NoticeListAdapter on the UI
 * thread. The add button opens NoticeEditPopWinActivity for a result. onActivityResult hands the
 * typed text to setNoticeMessage, which stores it on the server and sends it into the conversation
 * as a NoticeMessage. When that send succeeds, initData runs again to reload the list.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.NoticeEditPopWinActivity;
import com.talrilia.message.NoticeMessage;

import io.reactivex.functions.Consumer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ConversationNoticeListActivty extends BaseActivity{
    private String targetId;
    private Activity activity;
    private RelativeLayout rl_loading;
    private ListView list_view;
    private NoticeListAdapter adapter;
    /**
     * Request code that ties the result from the notice editor back to onActivityResult; the value
     * passed to startActivityForResult and the one checked there must match.
     */
    private static final int NoticeEditPopWin = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_notice_list_activity);
        WaterRelativeLayout root_view = (WaterRelativeLayout) findViewById(R.id.root_view);
        // The watermark is drawn only when both the application config and its watermark data
        // exist; otherwise the root layout is left plain.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            root_view.isWaterOnTop(true);
            root_view.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
        }
        activity = this;
        Intent it = getIntent();
        // targetId must be read before initView and initData run, because both use it: initView
        // looks up the cached discussion and initData requests its notices.
        targetId = it.getStringExtra("targetId");
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        ((TextView)findViewById(R.id.tv_load_tip)).setText(LanguageUtil.getText(this,"data_loading"));
        initView();
        initData();
    }

    /**
     * Shows the loading overlay, then asks the server for this conversation's notices. The
     * Callable only starts the XMPP request and returns null, so the empty success callback runs
     * at once. The overlay is hidden later, by onScuccess or onFailed, or by the error callback if
     * the Callable throws.
     */
    private void initData() {
        rl_loading.setVisibility(View.VISIBLE);
        EMobileTask.doAsync(activity, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                XmppClient.getInstance().getNoticesById(targetId,new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String msgid, Object data) {
                        // The notices are the "groupNoticeList" array of the response object. The
                        // adapter is only touched inside runOnUiThread, because this callback is
                        // not bound to the UI thread.
                        final JSONArray noticelist = ActivityUtil.getArrDataFromJson((JSONObject) data, "groupNoticeList");
                        ConversationNoticeListActivty.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_loading.setVisibility(View.GONE);
                                // initView sets adapter, and onCreate runs it before initData, so
                                // a refresh swaps the array on the list's existing adapter and
                                // notifies it.
                                if(adapter != null){
                                    adapter.setArray(noticelist);
                                }else{
                                    adapter = new NoticeListAdapter();
                                    adapter.setArray(noticelist);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msgid, Object data) {
                        // On failure only the overlay is hidden; the list keeps what it showed
                        // before, which on the first load is the empty array.
                        ConversationNoticeListActivty.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_loading.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                return null;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                rl_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the title, the list and its empty view, and shows the create button only to the
     * discussion's creator or an admin.
     */
    private void initView() {
        TextView tv_tab_name = (TextView) findViewById(R.id.tv_title);
        tv_tab_name.setText(LanguageUtil.getText(activity,"discussion_notice"));
        list_view = (ListView)findViewById(R.id.list_view);
        View rl_empty = findViewById(R.id.rl_empty);
        ((TextView)findViewById(R.id.tv_empty)).setText(LanguageUtil.getText(activity,"has_no_notice"));
        adapter = new NoticeListAdapter();
        // Starting with an empty array lets getCount return zero before the first server reply
        // arrives; with zero rows the list shows rl_empty.
        adapter.setArray(new JSONArray());
        list_view.setAdapter(adapter);
        list_view.setEmptyView(rl_empty);
        ImageView create_activity_header = ((ImageView) findViewById(R.id.create_activity_header));
        // The discussion comes from RongContext's cache; if it is not cached, the button keeps the
        // visibility it has in the layout.
        Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
        if(discussion != null && (MessageUtils.isCurrentUser(discussion.getCreatorId()) || MessageUtils.isManagerUser(discussion.getAdmins()))){
            create_activity_header.setVisibility(View.VISIBLE);
        }
        // The editor is started for a result so that its text comes back through onActivityResult.
        RxBindingUtils.setViewClicks(create_activity_header, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(activity, NoticeEditPopWinActivity.class);
                activity.startActivityForResult(intent,NoticeEditPopWin);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode; a null Intent means nothing is
        // posted.
        if(requestCode == NoticeEditPopWin && data != null){
            String noticContent = data.getStringExtra("inputStr");
            setNoticeMessage(noticContent);
        }
    }

    /**
     * Builds a JSON request with groupId, content and sendId and posts it with setNoticeToServer.
     * On success, the server's "success" field becomes notice_id in the message extra and the
     * notice is sent into the conversation. Once that send succeeds, initData reloads the list. A
     * server failure or a JSON error while building the request shows the "Send_failed" toast.
     */
    private void setNoticeMessage(final String inputStr) {
        try {
            JSONObject json = new JSONObject();
            json.put("groupId",targetId);
            json.put("content",inputStr);
            json.put("sendId",MessageUtils.getCurrentUserIdNotContainsUid());
            XmppClient.getInstance().setNoticeToServer(json, new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String msgid, Object data) {
                    final NoticeMessage noticeMessage = new NoticeMessage();
                    noticeMessage.setContent(inputStr);
                    // If reading the notice id fails, the message is still sent, only without the
                    // extra.
                    try {
                        String noticeId  = MessageUtils.getDataFromJson((JSONObject) data, "success");
                        JSONObject extra = new JSONObject();
                        extra.put("notice_id",  noticeId);
                        noticeMessage.setExtra(extra.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The conversation type is derived from targetId by MessageUtils, so the same
                    // call serves whichever conversation type the id maps to.
                    RongIM.getInstance().sendMessage(MessageUtils.getConversationTypeById(targetId), targetId, noticeMessage, getString(R.string.notice), null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {
                            initData();
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        }
                    }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
                }

                @Override
                public void onFailed(String msgid, Object data) {
                    Toast.makeText(activity, LanguageUtil.getText(activity,"Send_failed"),Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, LanguageUtil.getText(activity,"Send_failed"),Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Caches the three TextViews of a row so a recycled row can skip findViewById.
     */
    class ViewHolder {
        TextView notice_content;
        TextView notice_sent_time;
        TextView notice_create_time;
    }

    /**
     * Each row comes straight from the JSON array the server returned, and each element is read as
     * a JSONObject.
     */
    private class NoticeListAdapter extends BaseAdapter {

        private JSONArray array;

        public void setArray(JSONArray array){
            this.array = array;
        }
        @Override
        public int getCount() {
            // Reads the array length directly; initView sets an empty array before the list gets
            // this adapter.
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return array.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, set when the row was first
            // inflated in the branch below.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.notice_list_item, null);
                holder.notice_content = (TextView) convertView.findViewById(R.id.notice_content);
                holder.notice_sent_time = (TextView) convertView.findViewById(R.id.notice_sent_time);
                holder.notice_create_time = (TextView) convertView.findViewById(R.id.notice_create_time);
                convertView.setTag(holder);
            }
            // Parse or cast errors are only printed, and the row keeps the text it had; for a
            // recycled row that is the previous notice's text.
            try {
                JSONObject object = (JSONObject) array.get(position);
                String noticeid = ActivityUtil.getDataFromJson(object, "noticeid");
                String content = ActivityUtil.getDataFromJson(object, "content");
                String date = ActivityUtil.getDataFromJson(object, "operate_date");
                String sendid = ActivityUtil.getDataFromJson(object, "sendid");
                holder.notice_sent_time.setText(date);
                // The second line reads as the sender name, then the localized "published_in"
                // text, then the date; getNameByRYID turns the sender id into a name.
                holder.notice_create_time.setText(ActivityUtil.getNameByRYID(sendid,null) + " "+ LanguageUtil.getText(activity,"published_in")+"  " + date);
                holder.notice_content.setText(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
