/*
 * Lists the file-attachment messages of one conversation, loaded page by page from the server and
 * grouped under month headings. onCreate resolves the conversation ids and starts the first load;
 * initdata fetches a page on a background task, initMessageBean turns the messages into
 * MessageBean rows appended to msgDatas, and the first reply builds the RecyclerView through
 * initview while later replies only refresh the adapter. Reaching the last row while scrolling
 * posts to the handler, which asks for the next page using the send time of the last loaded row;
 * isfootloading and footHasMoreMessage keep requests from repeating. Tapping or long-pressing a
 * row opens, previews, edits or forwards the file, depending on the RongContext permissions.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RecycleViewListView;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.ItemHeaderDecoration;
import com.talrilia.message.FileMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 会话设置界面-文件Activity
 *
 */
public class ConversationSetFileActivity extends BaseActivity {
    /**
     * All loaded rows in display order. The adapter, the header decoration and the title check in
     * initMessageBean all read this same list, so anything appended to it shows up in all three
     * after the next notify.
     */
    private List<MessageBean> msgDatas = new ArrayList<>();
    private RecycleViewListView listview;
    /**
     * Page size sent to the server, and also the threshold for deciding more pages exist: a reply
     * of 20 or more messages keeps the footer, while a reply of, say, 7 ends paging.
     */
    private int pageSize = 20;
    /**
     * Sent unchanged with every request. Later pages are selected by the stamp argument of
     * initdata instead.
     */
    private int pageNumber = 1;
    private String targetId;
    /**
     * The id sent as the chat id. For a private conversation it is the user id taken from
     * targetId; otherwise it is targetId itself.
     */
    String chatId = null;
    private String xmppTargetType;
    private String ryudid;
    private RelativeLayout rl_loading;

    /**
     * True while a page request is in flight. The scroll listener checks it so that one request is
     * not started again while it runs; the server callbacks clear it.
     */
    private boolean isfootloading = false;
    private View rl_empty;
    /**
     * Starts true so that the first built view gets a footer. It is set from each reply's size,
     * and a failure forces it to false, which stops any further paging.
     */
    private boolean footHasMoreMessage = true;
    /**
     * Created on the activity's thread. What 1 is posted by the scroll listener and loads the next
     * page; other what values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Requires at least one loaded row: the send time of the last row becomes the
                // stamp for the next request.
                MessageBean msg1 = msgDatas.get((msgDatas.size() - 1));
                initdata(msg1.sendTime);
            } else {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_set_file_layout);
        WaterLinelayout root_view = (WaterLinelayout) findViewById(R.id.root_view);
        // The watermark is applied only when both the global config and its watermark data are
        // present.
        if(WeaverApplication.config!=null
                &&WeaverApplication.config.watermarkData!=null){
            root_view.isWaterOnTop(true);
            root_view.setWarterMart(WeaverApplication.config.watermarkData,WeaverApplication.config.watermarkData.enable_all);
        }
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        // The conversation type is derived from the target id alone. It decides both the XMPP
        // target type and how chatId is chosen below.
        Conversation.ConversationType converstaionType = MessageUtils.getConversationTypeById(targetId);
        xmppTargetType = MessageUtils.getXmppTargetType(converstaionType, targetId, MessageUtils.GET_ALL_MESSAGE);
        // The user id is read from the shared preferences, with an empty string when none is
        // stored.
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        if (converstaionType == Conversation.ConversationType.PRIVATE) {
            chatId = MessageUtils.getUseridFormTarget(targetId);
        } else {
            chatId = targetId;
        }
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

        TextView tv_load_tip = findViewById(R.id.tv_load_tip);
        tv_load_tip.setText(LanguageUtil.getText(this, "data_loading"));
        // The first page uses the current time as its stamp.
        initdata(System.currentTimeMillis());
    }


    /**
     * Lets only the first initdata call show the full-screen loading view. Later page loads rely
     * on the list footer instead.
     */
    private boolean isFirst = true;

    /**
     * Fetches one page of attachment messages for the given stamp. It runs the server call inside
     * an EMobileTask callable and blocks that worker on a latch until either onSuccess or
     * onFailure fires, then always returns true. The UI work of every outcome is posted with
     * runOnUiThread.
     */
    private void initdata(final long stamp) {
        isfootloading = true;
        // Shows the spinner on the first call and hides it on every later call, so paging does not
        // cover the list.
        if (isFirst) {
            rl_loading.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {
            rl_loading.setVisibility(View.GONE);
        }

        EMobileTask.doAsyncWithMessage(this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() {

                // A count of one lets the first callback of either kind release the waiting task.
                final CountDownLatch latch = new CountDownLatch(1);
                // The literal type string limits the query to attachment messages. The stamp and
                // page size bound the page the server returns.
                MessageUtils.getMessageDataFromServer(ryudid, targetId, xmppTargetType, chatId, stamp, "FW:attachmentMsg", pageSize, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> data, String obj) {
                        // Clearing the loading flag and releasing the latch happen before the rows
                        // are processed. The task can therefore finish while initMessageBean is
                        // still appending.
                        isfootloading = false;
                        latch.countDown();
                        // The more-pages flag is set before any UI work, because both the footer
                        // choice below and initview read it.
                        if (data.size() >= pageSize) {
                            footHasMoreMessage = true;
                        } else {
                            footHasMoreMessage = false;
                        }
                        // Rows are appended before the UI runnable is posted, so the notify or
                        // initview that follows already sees them.
                        if (!data.isEmpty()) {
                            initMessageBean(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_loading.setVisibility(View.GONE);
                                    // The adapter is null only until initview has run once. The
                                    // first non-empty reply builds the list; later replies only
                                    // change the footer and notify.
                                    if (adapte != null) {

                                        // The footer row is the scroll trigger for the next page,
                                        // so it is kept only while more pages are expected.
                                        if (footHasMoreMessage) {
                                            setFooterView(listview);
                                        } else {
                                            adapte.setFooterView(null);
                                        }
                                        adapte.notifyDataSetChanged();
                                    } else {
                                        initview();
                                    }
                                }
                            });


                        } else {
                            // An empty first reply still builds the view so that the empty tip and
                            // title are shown. Later ones only drop the footer.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_loading.setVisibility(View.GONE);
                                    if (adapte != null) {
                                        adapte.setFooterView(null);
                                        adapte.notifyDataSetChanged();
                                    } else {
                                        initview();
                                    }
                                }
                            });


                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // A failure ends paging for good, because the scroll listener checks this
                        // flag before posting.
                        footHasMoreMessage = false;
                        isfootloading = false;
                        latch.countDown();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_loading.setVisibility(View.GONE);
                                if (adapte != null) {
                                    adapte.setFooterView(null);
                                    adapte.notifyDataSetChanged();
                                } else {
                                    initview();
                                }
                            }
                        });

                    }
                });

                // Blocks the background task until one of the callbacks counts down. If the wait
                // is interrupted, only the stack trace is printed and true is still returned.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is not used: the success callback below is empty, and all UI updates
                // come from the server callbacks.
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Errors from the task itself also clear the spinner and build the view once, so
                // the screen never stays on loading.
                rl_loading.setVisibility(View.GONE);
                if (adapte == null) {
                    initview();
                }
            }
        }, false, true);
    }

    /**
     * The footer view is inflated once and reused across pages.
     */
    private View footer;

    /**
     * Sets the loading text on the footer and attaches it to the adapter if one exists. Attaching
     * it increases getItemCount by one, and that extra last position is what the scroll listener
     * waits to see.
     */
    private void setFooterView(RecyclerView view) {
        if (footer == null) {
            footer = LayoutInflater.from(ConversationSetFileActivity.this).inflate(R.layout.conversation_set_footer, view, false);
        }
        TextView tv_load = footer.findViewById(R.id.tv_load_more);
        tv_load.setText(LanguageUtil.getText(ConversationSetFileActivity.this, "load_ing"));
        if (adapte != null) {

            adapte.setFooterView(footer);
        }
    }


    /**
     * Turns server messages into MessageBean rows and appends them to msgDatas in the order they
     * were received. Each row gets a month group label and a flag saying whether it is the first
     * row with that label.
     */
    private void initMessageBean(List<io.rong.imlib.model.Message> data) {
        Calendar calendar = Calendar.getInstance();
        int nowyear = calendar.get(Calendar.YEAR);
        // One is added because Calendar months start at zero, which makes the value comparable
        // with the month that getDateArr yields in slot 1.
        int nowmonth = calendar.get(Calendar.MONTH) + 1;
        for (io.rong.imlib.model.Message item : data) {
            MessageBean bean = new MessageBean();
            long sendTime = item.getSentTime();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(sendTime);
            // Slot 0 of this array is compared with the current year and slot 1 with the current
            // month. The labels below are built only from these two slots.
            int[] arrDates = MessageUtils.getDateArr(date);

            String typeTitle = null;
            // A message from the current month and year is labelled with the localized this_month
            // text. Every other message gets a year-and-month label built from the localized unit
            // words.
            if (nowyear == arrDates[0]) {
                if (nowmonth == arrDates[1]) {
                    typeTitle = LanguageUtil.getText(ConversationSetFileActivity.this, "this_month");
                } else {
                    typeTitle = arrDates[0] + LanguageUtil.getText(ConversationSetFileActivity.this, "year") + arrDates[1] + LanguageUtil.getText(ConversationSetFileActivity.this, "month");
                }
            } else {
                typeTitle = arrDates[0] + LanguageUtil.getText(ConversationSetFileActivity.this, "year") + arrDates[1] + LanguageUtil.getText(ConversationSetFileActivity.this, "month");
            }
            // A single trailing dash is removed from the built label.
            if (typeTitle.endsWith("-")) {
                typeTitle = typeTitle.substring(0, typeTitle.length() - 1);
            }
            // A label is kept as built only if it contains this (in lowercase) or the character 月.
            // Any other label is replaced by the month and year joined with a slash, month first.
            if (typeTitle.toLowerCase(Locale.ROOT).contains("this")
                    ||  typeTitle.toLowerCase(Locale.ROOT).contains("月")) {
            } else {
                typeTitle = arrDates[1] + "/" + arrDates[0];
            }
            bean.messageContent = item.getContent();
            bean.sendTime = item.getSentTime();
            bean.sendUserId = item.getSenderUserId();
            bean.titleTag = typeTitle;
            // A row is marked as a title only if no earlier row has the same label. With rows
            // arriving in send order, the first row of each month shows the heading. The check
            // scans the whole list for each new row.
            if (msgDatas.size() > 0) {
                boolean isTitle = true;
                for (MessageBean temp : msgDatas) {
                    if (temp.titleTag.equals(typeTitle)) {
                        isTitle = false;
                        break;
                    }
                }
                bean.isTitle = isTitle;
            } else {
                bean.isTitle = true;
            }
            msgDatas.add(bean);
        }
    }

    /**
     * Asks for confirmation before forwarding the file at the given adapter position. No header
     * view is ever set, so adapter positions equal msgDatas indices here.
     */
    private void showResendDialog(int position) {
        final AlertDialog newDialog = new AlertDialog(ConversationSetFileActivity.this).builder();
        newDialog.isMiddleShowEcplise(true);
        // Every row of this list is expected to hold a FileMessage. The message is captured here
        // so that the button handler forwards the same object.
        final FileMessage fileMessage = (FileMessage) msgDatas.get(position).messageContent;
        String content = fileMessage.getContent();
        newDialog.setMsg(LanguageUtil.getText(ConversationSetFileActivity.this,"forwarding") + ":" + content);
        newDialog.setCancelable(true);
        // Confirming opens ResendListActivity with the conversation id and the FileMessage as
        // extras. Any exception from starting it is only printed.
        newDialog.setPositiveButton(LanguageUtil.getText(ConversationSetFileActivity.this, "rc_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(ConversationSetFileActivity.this, ResendListActivity.class);
                    intent.putExtra("disscussTargetid", targetId);
                    intent.putExtra("content_msg", fileMessage);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        newDialog.setNegativeButton(LanguageUtil.getText(ConversationSetFileActivity.this, "no"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        newDialog.show();
    }

    /**
     * Builds the list once, on the UI thread, after the first server outcome. It sets the adapter
     * field that the load callbacks test, so a second call would add the decorations and scroll
     * listener again.
     */
    private void initview() {
        listview = (RecycleViewListView) findViewById(R.id.listview);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(ConversationSetFileActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listview.setLayoutManager(layoutManager);
        listview.setItemAnimator(null);
        // The header decoration gets the live msgDatas list, so month headings follow later
        // appends without being set up again.
        listview.addItemDecoration(new ItemHeaderDecoration(ConversationSetFileActivity.this, msgDatas));
        // The divider height is 10 dp, converted to pixels for this device.
        listview.addItemDecoration(new RecycleViewDivider(
                ConversationSetFileActivity.this, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divder_deep, ActivityUtil.dip2px(ConversationSetFileActivity.this, 10)));

        rl_empty = findViewById(R.id.rl_empty);
        TextView tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText(LanguageUtil.getText(this, "no_files1"));
        adapte = new FileItemAdapter();
        adapte.setOnItemClickLitsener(new ConversationSetFileActivity.ItemLongClistener() {
            @Override
            public void onItemLongClick(View view, int position) {
                showResendDialog(position);
            }


        });
        listview.setAdapter(adapte);
        // With no rows, the empty view with the no_files1 tip is shown in place of the list.
        listview.setEmptyView(rl_empty);


        // The footer choice uses the flag set by the first reply. An error from the task itself
        // leaves it at its initial true.
        if (footHasMoreMessage) {
            setFooterView(listview);
        } else {
            adapte.setFooterView(null);
        }


        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "file"));
        // Paging is triggered from scroll-state changes only, not from every scrolled pixel.
        listview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads the next page only when no load is in flight and the last visible position
                // is the adapter's last one, which is the footer whenever a footer is attached.
                if (!isfootloading && lastVisibleItemPosition == adapte.getItemCount() - 1) {
                    // Waiting until the finger is lifted (idle or settling) keeps one drag from
                    // firing several times. The flag is set here, before the handler runs, to
                    // close the window until initdata sets it again.
                    if (newState != RecyclerView.SCROLL_STATE_DRAGGING && footHasMoreMessage) {
                        isfootloading = true;
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });

    }


    private FileItemAdapter adapte;

    /**
     * Holds the row views. It is also used to wrap the header and footer views, in which case
     * every field stays null.
     */
    class contentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_file_icon;
        private TextView tv_file_name, file_size, file_create;
        private TextView tv_file_tip;
        private TextView tev_pre;

        public contentViewHolder(View itemView) {
            super(itemView);
            // The header and footer views are matched by identity against the activity fields, and
            // their lookups are skipped because those layouts lack the row ids.
            if (itemView == mHeaderView) {
                return;
            }
            if (itemView == mFooterView) {
                return;
            }
            tv_file_tip = (TextView) itemView.findViewById(R.id.tv_file_tip);


            iv_file_icon = (ImageView) itemView
                    .findViewById(R.id.iv_file_icon);
            tv_file_name = (TextView) itemView
                    .findViewById(R.id.tv_file_name);
            file_size = (TextView) itemView.findViewById(R.id.file_size);
            file_create = (TextView) itemView.findViewById(R.id.file_create);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tev_pre = (TextView) itemView.findViewById(R.id.tev_pre);

        }
    }


    /**
     * Shows a two-item sheet offering online preview (1) and online edit (2) for the given file
     * id. It is used only when a file supports both.
     */
    private void showMoreDialog(String downloadId) {
        IosDialog dialog = new IosDialog(this);
        List<SheetItem> list = new ArrayList<SheetItem>();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The third SheetItem argument is the id handed back to onClickItem, so it must match the
        // 1 and 2 tested below.
        list.add(new SheetItem(LanguageUtil.getText(this, "online_preview"), null, 1));
        list.add(new SheetItem(LanguageUtil.getText(this, "online_edit"), null, 2));
        // sheet设置选项
        dialog.setSheetItems(list, new OnSheetMyItemClickListner() {

            @Override
            public void onClickItem(int which) {
                if (which == 1) {
                    MessageUtils.onlineFilePre(ConversationSetFileActivity.this, downloadId, MessageUtils.getConversationTypeById(targetId), targetId);
                } else if (which == 2) {
                    MessageUtils.onlineFileEdit(ConversationSetFileActivity.this, downloadId, MessageUtils.getConversationTypeById(targetId), targetId, true);
                } else {

                }
            }
        });
        dialog.show();
    }

    /**
     * Of these, getItemViewType only ever returns TYPE_FOOTER or TYPE_NORMAL.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的


    /**
     * These live on the activity, not the adapter, so that the view holder constructor can compare
     * against them.
     */
    private View mHeaderView;
    private View mFooterView;

    /**
     * Adapter over msgDatas that adds one extra last position when a footer is attached. Row long
     * presses go to mOnItemClickListener, and clicks on the row and on its preview label are wired
     * in onBindViewHolder.
     */
    class FileItemAdapter extends RecyclerView.Adapter {
        private ConversationSetFileActivity.ItemLongClistener mOnItemClickListener;

        private void setOnItemClickLitsener(ConversationSetFileActivity.ItemLongClistener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public View getHeaderView() {
            return mHeaderView;
        }

        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

        public View getFooterView() {
            return mFooterView;
        }

        /**
         * Also used with null to detach the footer. Both cases send an insert notification for the
         * position just before the current count.
         */
        public void setFooterView(View footerView) {
            mFooterView = footerView;
            notifyItemInserted(getItemCount() - 1);
        }

        /**
         * When a header or footer is attached, the last position is reported as the footer and all
         * other positions as normal rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (mHeaderView == null && mFooterView == null) {
                return TYPE_NORMAL;
            }
            // Example: with 20 rows and a footer, getItemCount is 21, so position 20 is the footer
            // and positions 0 to 19 map to msgDatas.
            if (position == getItemCount() - 1) {
                //最后一个，应该加載Footer
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and footer view holders return before any listener is attached, because
            // their row fields are null.
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                return new contentViewHolder(mHeaderView);
            }
            if (mFooterView != null && viewType == TYPE_FOOTER) {
                return new contentViewHolder(mFooterView);
            }
            // Inflated without a parent, so the item layout does not get its layout params from
            // the RecyclerView.
            View layout = View.inflate(ConversationSetFileActivity.this, R.layout.con_set_file_item, null);
            final contentViewHolder contentViewHolder = new contentViewHolder(layout);
            contentViewHolder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read when the press happens, not when the view was created,
                    // so recycled holders report their current row.
                    int pos = contentViewHolder.getLayoutPosition();

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemLongClick(view, pos);
                    }
                    return true;
                }
            });
            contentViewHolder.tev_pre.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = contentViewHolder.getLayoutPosition();

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemLongClick(view, pos);
                    }
                    return true;
                }
            });

            return contentViewHolder;
        }

        /**
         * Binds only normal rows. It fills the file icon, size, name, month heading, sender and
         * time, and sets the open and preview/edit actions; footer positions are left untouched.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            if (getItemViewType(position) == TYPE_NORMAL) {
                if (holder1 instanceof contentViewHolder) {
                    final contentViewHolder holder = (contentViewHolder) holder1;
                    // The file name comes from the message content, and the extra field is a JSON
                    // string holding fileSize, fileid and msg_id.
                    MessageBean item = msgDatas.get(position);
                    final FileMessage message = (FileMessage) item.messageContent;
                    final String second = message.getContent();
                    final String mFileItem = message.getExtra();

                    // The extension taken from the file name chooses the icon and is checked
                    // against the receive, preview and edit permissions below.
                    final String extension = ActivityUtil.getFileExtension(second);
                    int resoureID = ActivityUtil
                            .getResoureID(extension);
                    holder.iv_file_icon.setImageResource(resoureID);
                    try {
                        // A size that is missing or not a number becomes 0 through
                        // NumberUtils.toLong before it is formatted.
                        JSONObject json = new JSONObject(mFileItem);
                        String fileSize_str = ActivityUtil.getDataFromJson(
                                json, "fileSize");
                        String sizeValue = MessageUtils
                                .formetFileSize(NumberUtils.toLong(fileSize_str));
                        holder.file_size.setText(sizeValue);

                        holder.tv_file_name.setText(second);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the first row of each month shows the heading text. Recycled rows must
                    // hide it again, which is why both branches set the visibility.
                    if (item.isTitle) {
                        holder.tv_file_tip.setVisibility(View.VISIBLE);
                        holder.tv_file_tip.setText(item.titleTag);
                    } else {
                        holder.tv_file_tip.setVisibility(View.GONE);
                    }
                    try {
                        String sendUserId = item.sendUserId;
                        // The sender's name is shown only if the cache returns user info;
                        // otherwise the line shows just the time.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
                        String createTime = getDateFromStamp(item.sendTime);
                        if (userInfo != null) {
                            holder.file_create.setText(userInfo.getName() + " " + createTime);
                        } else {
                            holder.file_create.setText(createTime);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening a file needs file receiving to be enabled and the extension
                            // to be allowed. If either check fails, only the forbid toast is
                            // shown.
                            boolean isFile = RongContext.getInstance().isChatFileReceive();
                            boolean b = RongContext.getInstance().getChatFileReceiveLimitType(extension);
                            if (isFile && b) {
                                //允许下载
                                boolean isCanFilePre = RongContext.getInstance().isCanFilePre(extension);
                                boolean if_forbid_download_preview = RongContext.getInstance().isForbid_download_preview();
                                // A file that can be previewed online is still blocked from
                                // download when the forbid-download-preview setting is on.
                                if (isCanFilePre && if_forbid_download_preview) {
                                    ActivityUtil.DisplayShortToast(ConversationSetFileActivity.this, LanguageUtil.getText(ConversationSetFileActivity.this, "forbid_download_document"));
                                } else {
                                    setMessageItemOnClick(mFileItem, extension, second, message.getFilepath());
                                }

                            } else {
                                ActivityUtil.DisplayShortToast(ConversationSetFileActivity.this, LanguageUtil.getText(ConversationSetFileActivity.this, "forbid_download_document"));
                                return;
                            }
                        }
                    });

                    // These two flags choose both the label and the action of the preview button,
                    // so that label and action always match.
                    final boolean isCanFilePre = RongContext.getInstance().isCanFilePre(extension);
                    final boolean isCanFileEdit = RongContext.getInstance().isCanFileEdit(extension);
                    if (!isCanFilePre && !isCanFileEdit) {
                        holder.tev_pre.setVisibility(View.GONE);
                    } else {
                        holder.tev_pre.setVisibility(View.VISIBLE);
                        // Both abilities show a more label that opens the sheet; with only one,
                        // the label names it and a click runs it directly.
                        if (isCanFilePre && isCanFileEdit) {
                            holder.tev_pre.setText(LanguageUtil.getText(ConversationSetFileActivity.this, "more_operate"));
                        } else if (isCanFilePre) {
                            holder.tev_pre.setText(LanguageUtil.getText(ConversationSetFileActivity.this, "online_preview"));
                        } else if (isCanFileEdit) {
                            holder.tev_pre.setText(LanguageUtil.getText(ConversationSetFileActivity.this, "online_edit"));
                        } else {

                        }
                    }
                    holder.tev_pre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file id stays null if the extra cannot be parsed, and that null
                            // is passed on to the preview, edit or sheet call.
                            String downloadId = null;
                            try {
                                JSONObject json = new JSONObject(mFileItem);
                                downloadId = ActivityUtil.getDataFromJson(json, "fileid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isCanFilePre && isCanFileEdit) {
                                //更多操作
                                showMoreDialog(downloadId);
                            } else if (isCanFilePre) {
                                //在线预览
                                MessageUtils.onlineFilePre(ConversationSetFileActivity.this, downloadId, MessageUtils.getConversationTypeById(targetId), targetId);
                            } else if (isCanFileEdit) {
                                //在线编辑
                                MessageUtils.onlineFileEdit(ConversationSetFileActivity.this, downloadId, MessageUtils.getConversationTypeById(targetId), targetId, true);
                            } else {

                            }
                        }
                    });


                }

            } else if (getItemViewType(position) == TYPE_HEADER) {

            } else {

            }
        }


        /**
         * Counts the rows plus one for each attached extra view. For example, 20 rows with only a
         * footer gives 21.
         */
        @Override
        public int getItemCount() {
            if (mHeaderView == null && mFooterView == null) {
                return msgDatas.size();
            } else if (mHeaderView == null && mFooterView != null) {
                return msgDatas.size() + 1;
            } else if (mHeaderView != null && mFooterView == null) {
                return msgDatas.size() + 1;
            } else {
                return msgDatas.size() + 2;
            }
        }
    }


    /**
     * Long-press callback that passes the adapter position of the pressed row.
     */
    interface ItemLongClistener {
        void onItemLongClick(View view, int pos);
    }

    /**
     * Formats the timestamp to the minute in the device's default time zone.
     */
    private String getDateFromStamp(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(stamp));
    }


    /**
     * Opens a file row: video extensions go to the video player, and everything else goes to
     * FileDownLoadActivity with a download URL built from the file id and the conversation id.
     */
    private void setMessageItemOnClick(String mFileItem, String extension, String
            second, String path) {
        String downloadId = null;
        String msg_id = null;
        try {
            JSONObject json = new JSONObject(mFileItem);
            downloadId = ActivityUtil.getDataFromJson(json, "fileid");
            msg_id = ActivityUtil.getDataFromJson(json, "msg_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file id and msg_id stay null if the extra JSON cannot be parsed. The URL is still
        // built and the activity still starts.
        String url = ActivityUtil.initDownloadFileUrl(downloadId, targetId);
        Intent intent = new Intent(this, FileDownLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The file name is URL-encoded for the downloader, while pdfname and video_name carry the
        // raw name.
        intent.putExtra("filename", java.net.URLEncoder.encode(second));
        intent.putExtra("url", url);
        // The WPS flag is added only when the global config asks for it. It sits on the download
        // intent, which the video branch replaces.
        if (WeaverApplication.config != null && WeaverApplication.config.openMessageOfficeFileByWPSPro) {
            intent.putExtra("openMessageOfficeFileByWPSPro", true);
        }

        // The pdf check is case-sensitive, unlike the video checks. Both pdf and generic files
        // open the same download intent, and pdf only adds its name and a read-mode flag.
        if (extension.equals("pdf")) {
            intent.putExtra("pdfname", second);
            intent.putExtra("isOnlyReadMode", false);
            startActivity(intent);
        } else if (extension.equalsIgnoreCase("mp4")
                || extension.equalsIgnoreCase("avi")
                || extension.equalsIgnoreCase("3gp")) {
            // A new intent replaces the download one, so the encoded filename, the clear-top flag
            // and the WPS flag do not reach the video player.
            intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("videoType", extension);
            intent.putExtra("msg_id", msg_id);
            intent.putExtra("video_name", second);
            // A local path is passed only when the message has a non-empty one.
            if (StringUtil.isNotEmpty(path)) {
                intent.putExtra("video_path", path);
            }
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }
}
