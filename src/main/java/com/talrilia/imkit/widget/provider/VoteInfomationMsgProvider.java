/*
 * Renders vote notifications as centred, portrait-free notices, driven by a JSON extra whose
 * "notiType" picks the layout: "noti_vote" for a vote invitation and "noti_voteDeadline" for a
 * closing vote, while any other type or unparsable extra hides the content. Tapping the vote text
 * calls setVoteOnClick, which asks the server for the vote's status. It caches the deleted ("0")
 * and finished ("3") codes in a local file named by the vote message id, and then either shows a
 * toast or opens the vote detail page in a web view. newView must run before bindView or a click,
 * because it stores the context both of them use.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = VoteInfomationNotifyMessage.class, showSummaryWithName = false, showProgress = false, showPortrait = false, showWarning = false, centerInHorizontal = true)
public class VoteInfomationMsgProvider extends IContainerItemProvider.MessageProvider<VoteInfomationNotifyMessage> {
    /**
     * Set by newView and read by bindView, the click flow and the toast; it stays null until the
     * first newView.
     */
    private Context context;
    /**
     * Current user id: the stored "current_msg_userId" with "|" plus the stored "ryudid" removed,
     * so "abc|d1" with ryudid "d1" gives "abc". getContentSummary fills it only when it is still
     * empty, so it may come from either method.
     */
    private String userid;

    /**
     * Caches the row's views so bindView can skip findViewById; it is kept as the view's tag.
     */
    class ViewHolder {
        TextView tv_operator;
        TextView tv_whatdo;
        TextView tv_votemsg;
        LinearLayout ll_all_content;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_vote_infomation_notify, null);

        ViewHolder holder = new ViewHolder();
        holder.tv_operator = (TextView) view.findViewById(R.id.tv_operator);
        holder.tv_whatdo = (TextView) view.findViewById(R.id.tv_whatdo);
        holder.tv_votemsg = (TextView) view.findViewById(R.id.tv_votemsg);
        holder.ll_all_content = (LinearLayout) view.findViewById(R.id.ll_all_content);
        // bindView casts this tag back, so only views made here may be passed to it.
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(View v, final int position, final VoteInfomationNotifyMessage content, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Rows are reused, so visibility and listeners left by an earlier bind are reset before
        // the branches below set them again.
        holder.ll_all_content.setVisibility(View.VISIBLE);
        holder.tv_whatdo.setOnClickListener(null);
        holder.tv_votemsg.setOnClickListener(null);
        String exter = content.getExtra();
        String notiType = null;
        String contentVote = null;
        String senderid = null;
        String sharer = null;
        final String extra = content.getExtra();
        String ShareTitle = null;
        try {
            // If parsing fails, every field stays null, notiType matches no branch, and the row is
            // hidden.
            JSONObject jsonObject = new JSONObject(exter);
            notiType = ActivityUtil.getDataFromJson(jsonObject, "notiType");
            contentVote = ActivityUtil.getDataFromJson(jsonObject, "content");
            senderid = ActivityUtil.getDataFromJson(jsonObject, "senderid");
            sharer = ActivityUtil.getDataFromJson(jsonObject, "sharer");
            ShareTitle = ActivityUtil.getDataFromJson(jsonObject, "sharetitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Final copies let the click listeners below capture the parsed values.
        final String senderidNew = senderid;
        final String shareridNew = sharer;
        final String shareTitle = ShareTitle;

        // Recomputed on each bind, so a change of the stored user is picked up.
        userid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), "");

        if ("noti_vote".equals(notiType)) {
            holder.tv_whatdo.setText(context.getString(R.string.vote_in));
            holder.tv_whatdo.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
            holder.tv_operator.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
            holder.tv_votemsg.setTextColor(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color_left));
            // The invitation is addressed to the current user: the operator shows as "you" when
            // that user also sent it, and otherwise as the sender's name from the local database.
            if (userid.equals(shareridNew)) {//发给我的投票邀请信息
                String nameOperator;
                if (userid.equals(senderidNew)) {
                    nameOperator = context.getString(R.string.you);
                } else {
                    nameOperator = SQLTransaction.getInstance().queryNameByID(senderidNew);
                }
                holder.tv_operator.setText(nameOperator);
                holder.tv_votemsg.setText(contentVote);
                holder.tv_votemsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVoteOnClick(extra, message.getTargetId());
                    }
                });
            } else if (userid.equals(senderidNew)) {//我发给其他人的通知
                holder.tv_operator.setText(context.getString(R.string.you));
                holder.tv_votemsg.setText(contentVote);
                holder.tv_votemsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVoteOnClick(extra, message.getTargetId());
                    }
                });
            } else {
                // Invitations that neither involve the current user as sharer nor as sender are
                // not shown.
                holder.ll_all_content.setVisibility(View.GONE);
            }
        } else if ("noti_voteDeadline".equals(notiType)) {
            holder.tv_operator.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
            holder.tv_whatdo.setTextColor(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color_left));
            holder.tv_votemsg.setTextColor(RongContext.getInstance().getResources().getColor(R.color.white));
            holder.tv_operator.setText(context.getString(R.string.tou_piao));
            holder.tv_whatdo.setText(shareTitle);
            holder.tv_votemsg.setText(context.getString(R.string.vote_deadline));

            holder.tv_whatdo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVoteOnClick(extra, message.getTargetId());
                }
            });
        } else {
            holder.ll_all_content.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * True only when the name has no directory part and is not "." or "..". For example, "a/b"
     * fails because File.getName() returns "b". This keeps cache file names inside the cache
     * location.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && new File(name).getName().equals(name) && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The vote id is read from "shareid", which is a different key from the "sharer" used in
     * bindView. sendId is the conversation's target id and later becomes the page's groupid.
     */
    private void setVoteOnClick(String extra, final String sendId) {
        String sharerNew;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            sharerNew = ActivityUtil.getDataFromJson(jsonObject, "shareid");
            final String shareridNew = sharerNew;
            // Runs the status query through EMobileTask with a wait message, then hands the
            // returned status to the success callback.
            EMobileTask.doAsync(context, null, context.getString(R.string.please_wait_a_moment), new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            // The service URL loses its "/client.do" suffix so that the plugin
                            // path hangs off the server root.
                            String voteStatusUrl = RongContext.getInstance().getCurrentServiceUrl().replace("/client.do", "")
                                    + "/mobile/plugin/voting/groupchatvote/validateStatus.jsp?votingid=" + shareridNew;
                            JSONObject jsonObject = OkHttpHelper.getInstance(context).getAndGetJson(voteStatusUrl);
                            // A null response makes the task return null, and because null is
                            // neither "0" nor "3", the success callback opens the detail page.
                            if (jsonObject != null) {
                                String status = ActivityUtil.getDataFromJson(jsonObject, "votestatus");
                                // The status is cached under the message id that MessageUtils maps
                                // from the conversation and vote, so a vote card can later label
                                // itself as deleted or finished.
                                String exeMsgId = MessageUtils.getVoteMessageId(sendId, shareridNew);
                                if ("0".equals(status)) {
                                    // For "0" the id must also be non-empty before it is used as a
                                    // file name, while "3" checks only the name shape.
                                    if (StringUtil.isNotEmpty(exeMsgId) && isPlainFileName(exeMsgId)) {
                                        ObjectToFile.writeObject("0", exeMsgId);
                                    }
                                } else if ("3".equals(status)) {
                                    if (isPlainFileName(exeMsgId)) {
                                        ObjectToFile.writeObject("3", exeMsgId);
                                    }
                                }
                                // Any other status is returned without caching.
                                return status;
                            }
                            return null;
                        }
                    },
                    // 请求成功回调
                    new Callback<String>() {
                        @Override
                        public void onCallback(String result) {
                            // 处理返回结果
                            if ("0".equals(result) || "3".equals(result)) {
                                if ("0".equals(result)) {
                                    Toast.makeText(context, context.getString(R.string.this_vote_is_delete), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Opens the group vote page with the votedetail route after "#"
                                // and the vote id as its parameter.
                                String weburlOld = RongContext.getInstance().getCurrentServiceUrl().replace("/client.do", "")
                                        + "/mobile/plugin/voting/groupchatvote/index.jsp?groupid=" + sendId + "#/votedetail?votingid=" + shareridNew;
                                Intent i = new Intent();
                                String weburl = "";
                                weburl = weburlOld;
                                // The intent targets the global application context, and
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
                                // held context is not an Activity.
                                i.setClass(RongContext.getInstance(), WebViewActivity.class);
                                i.putExtra("url", weburl);
                                i.putExtra("title", context.getString(R.string.vote_infomation));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    },
                    // 请求失败回调
                    new com.ecology.view.task.Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {

                        }
                    }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(VoteInfomationNotifyMessage content) {
        String contenStr;
        String notiType;
        String senderid;
        String sharetitle;
        try {
            JSONObject jsonObject = new JSONObject(content.getExtra());
            contenStr = ActivityUtil.getDataFromJson(jsonObject, "content");
            senderid = ActivityUtil.getDataFromJson(jsonObject, "senderid");
            notiType = ActivityUtil.getDataFromJson(jsonObject, "notiType");
            sharetitle = ActivityUtil.getDataFromJson(jsonObject, "sharetitle");
            // The preview can be built before any bindView, so the user id is derived here when it
            // is empty.
            if (StringUtil.isEmpty(userid)) {
                userid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").replace("|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), "");
            }
            if ("noti_vote".equals(notiType)) {
                if (userid.equals(senderid)) {
                    // When the current user sent the invitation, the preview is "you" plus the
                    // vote wording plus the content. Otherwise the sender's name from the local
                    // database is used, with a space after it.
                    return new SpannableString(RongContext.getInstance().getString(R.string.you) + RongContext.getInstance().getString(R.string.vote_in) + " " + contenStr);
                } else {
                    String nameOperator = SQLTransaction.getInstance().queryNameByID(senderid);
                    return new SpannableString(nameOperator + " " + RongContext.getInstance().getString(R.string.vote_in) + " " + contenStr);
                }
            } else if ("noti_voteDeadline".equals(notiType)) {
                // Deadline preview: the setting label, the vote label, the title, then the
                // deadline wording.
                return new SpannableString(RongContext.getInstance().getString(R.string.setting) + RongContext.getInstance().getString(R.string.tou_piao) + " " + sharetitle + " " + RongContext.getInstance().getString(R.string.vote_deadline));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing fails or notiType is neither known type.
        if (content != null && !TextUtils.isEmpty(content.getMessage())) {
            return new SpannableString(content.getMessage());
        } else {
            return null;
        }
    }

    @Override
    public Spannable getOfflineContentSummary(String... strings) {
        // Uses only the first argument, so at least one string is needed.
        return new SpannableString(strings[0]);
    }

    @Override
    public void onItemClick(View view, int position, VoteInfomationNotifyMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, VoteInfomationNotifyMessage content, UIMessage message) {

    }

    @Override
    public Spannable getReplayContent(VoteInfomationNotifyMessage message) {
        // Vote notifications give no reply preview.
        return null;
    }
}
