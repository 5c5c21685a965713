/*
 * Shows every image sent in a conversation as a grid grouped under sticky month headers, loading
 * pages from the server as the user scrolls. onCreate works out the ids a request needs and asks
 * for the first page, using the current time as the cursor. requestData runs an async task whose
 * callable waits on a latch until the server callback arrives. On success, initMessageBean appends
 * MessageBean rows to msgDatas, and the adapter is created or refreshed. Reaching the end of the
 * grid sends handler message 1, which requests the next page using the last row's send time. The
 * isfootloading and footHasMoreMessage flags gate loading. Tapping a cell hands a copy of the list
 * to the detail screen.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.widget.StickyGridHeadersGridView;
import com.talrilia.imkit.widget.StickyGridHeadersSimpleAdapter;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ConversationDetailPictureActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DataHolder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 会话图片查看
 */
public class  ConversationSetPictureActivity extends BaseActivity {
    private StickyGridHeadersGridView gridview;
    private GridAdapter gridAdapter;
    /**
     * Height of each grid cell in pixels, set in onCreate to one third of the screen width.
     */
    private int gridHeight;
    private RelativeLayout rl_loading, grid_layout;
    private DisplayMetrics dm;

    private View tv_empty;

    private String targetId;
    private Conversation.ConversationType type;
    /**
     * Conversation target type derived from type and targetId. It is sent with every page request.
     */
    private String xmppTargetType;
    /**
     * Stored user id read from RongContext preferences, or an empty string if none is stored.
     */
    private String ryudid;

    /**
     * Backs the adapter and is only appended to. Section numbers and the next-page cursor are read
     * from it.
     */
    private List<MessageBean> msgDatas = new ArrayList<MessageBean>();

    private int pageSize = 20;
    /**
     * Sent with every request but never changed here. Later pages are selected by the datetime
     * cursor.
     */
    private int pageNumber = 1;
    String chatId = null;
    /**
     * True while a request is in flight. It is set in requestData and cleared in either server
     * callback, and while it is set the scroll listener ignores end-of-list events.
     */
    private boolean isfootloading = false;
    /**
     * Becomes false when a page returns fewer than 20 rows or the request fails, which stops
     * further loads.
     */
    private boolean footHasMoreMessage = true;
    /**
     * The next header section id to hand out. It starts at 1, and each new month title uses up
     * one.
     */
    private int section = 1;
    /**
     * Only the first request shows the full-screen loading panel.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_set_pic_layout);
        WaterRelativeLayout root_view =  (WaterRelativeLayout)findViewById(R.id.root_view);
        // The watermark is applied only when both the config and its watermarkData are present.
        if (WeaverApplication.config!=null&&WeaverApplication.config.watermarkData!=null) {
            root_view.isWaterOnTop(true);
            root_view.setWarterMart(WeaverApplication.config.watermarkData,WeaverApplication.config.watermarkData.enable_all);
        }
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        // If the "type" extra is missing, it defaults to 0 before conversion.
        type = Conversation.ConversationType.setValue(intent.getIntExtra("type", 0));

        xmppTargetType = MessageUtils.getXmppTargetType(type,
                targetId, MessageUtils.GET_ALL_MESSAGE);
        ryudid = RongContext
                .getInstance()
                .sharedPreferences
                .getString("ryudid", "");
        // Private chats take the chat id derived from targetId. Other conversation types use
        // targetId as it is.
        if (type == Conversation.ConversationType.PRIVATE) {
            chatId = MessageUtils.getUseridFormTarget(targetId);
        } else {
            chatId = targetId;
        }
        dm = MessageUtils.getDisplayMetrics(this);
        gridHeight = dm.widthPixels / 3;
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "picture"));
        grid_layout = (RelativeLayout) findViewById(R.id.grid_layout);
        gridview = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        tv_empty=findViewById(R.id.tv_empty);
        TextView tv_no=(TextView)findViewById(R.id.tv_no);
        tv_no.setText(LanguageUtil.getText(this, "no_picture"));
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        TextView tv_load_tip = (TextView) findViewById(R.id.tv_load_tip);
        tv_load_tip.setText(LanguageUtil.getText(this, "data_loading"));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<MessageBean> dataTmep = new ArrayList<MessageBean>();
                // The copy gives the detail screen a snapshot that later page appends to msgDatas
                // cannot change.
                dataTmep.addAll(msgDatas);
                DataHolder.getInstance().setData("detail_picture_id", dataTmep);
                Intent i = new Intent(ConversationSetPictureActivity.this, ConversationDetailPictureActivity.class);
                io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
                // The message carries only the tapped item's content, target and type. The full
                // list goes through DataHolder, and currentIndex tells the detail screen where to
                // start.
                message.setContent(dataTmep.get(position).messageContent);
                message.setTargetId(targetId);
                message.setConversationType(type);
                message.setMessageId(0);
                i.putExtra("message", message);
                i.putExtra("currentIndex", position);
                startActivity(i);

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                if (isfootloading)
                    return;
                // A load starts only when the last item is visible, the new state is not
                // touch-scrolling, and more pages remain.
                if (gridview.getLastVisiblePosition() >= gridAdapter.getCount() - 1) {
                    if (i == SCROLL_STATE_TOUCH_SCROLL)
                        return;
                    if (footHasMoreMessage) {
                        isfootloading = true;
                        // This goes through the handler so the cursor is read from msgDatas on the
                        // handler's thread.
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // The first page uses the current time as its cursor.
        requestData(System.currentTimeMillis());
    }

    private void requestData(final long datetime) {
        isfootloading = true;
        if (isFirst) {
            rl_loading.setVisibility(View.VISIBLE);
        } else {
            rl_loading.setVisibility(View.GONE);

        }
        isFirst = false;
        EMobileTask.doAsyncWithMessage(
                ConversationSetPictureActivity.this,
                null,
                null,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The callable blocks on this latch until either server callback counts it
                        // down, so the async task does not finish before the result has been
                        // handled.
                        final CountDownLatch latch = new CountDownLatch(1);
                        MessageUtils.getMessageDataFromServer(ryudid, targetId, xmppTargetType, chatId, datetime, ImageMessage.class.getAnnotation(MessageTag.class).value(), pageSize, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(List<io.rong.imlib.model.Message> data, String msg) {
                                isfootloading = false;
                                latch.countDown();
                                // A full page of 20 means more may follow. For example, 20 rows
                                // keeps paging on, while 7 rows turns it off.
                                footHasMoreMessage = !(data.size() < 20);
                                if (!data.isEmpty()) {
                                    // Rows are appended before the UI update is posted, so the
                                    // adapter sees them when it refreshes.
                                    initMessageBean(data);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (gridAdapter == null) {
                                                gridAdapter = new GridAdapter();
                                                gridview.setAdapter(gridAdapter);
                                                gridview.setSelection(0);
                                            } else {
                                                gridAdapter.notifyDataSetChanged();
                                            }
                                            rl_loading.setVisibility(View.GONE);
                                            grid_layout.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            grid_layout.setVisibility(View.VISIBLE);
                                            rl_loading.setVisibility(View.GONE);
                                            // An empty page shows the grid with tv_empty as its
                                            // empty view. That view appears only while the adapter
                                            // has no items, so rows already loaded stay visible.
                                            gridview.setEmptyView(tv_empty);
                                        }
                                    });
                                }


                            }

                            @Override
                            public void onFailure(int i) {
                                // A failure ends paging and shows whatever has loaded so far, or
                                // the empty view.
                                footHasMoreMessage = false;
                                isfootloading = false;
                                latch.countDown();
                                if (gridAdapter == null) {
                                    gridAdapter = new GridAdapter();
                                    gridview.setAdapter(gridAdapter);
                                    gridview.setSelection(0);
                                } else {
                                    gridAdapter.notifyDataSetChanged();
                                }
                                gridview.setEmptyView(tv_empty);
                                grid_layout.setVisibility(View.VISIBLE);
                                rl_loading.setVisibility(View.GONE);

                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The result is not used, because the success callback does nothing.
                        return true;
                    }
                },
                new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {

                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception arg) {
                        // When the task throws, the UI gets the same handling as on failure.
                        if (gridAdapter == null) {
                            gridAdapter = new GridAdapter();
                            gridview.setAdapter(gridAdapter);
                            gridview.setSelection(0);
                        } else {
                            gridAdapter.notifyDataSetChanged();
                        }
                        gridview.setEmptyView(tv_empty);
                        grid_layout.setVisibility(View.VISIBLE);
                        rl_loading.setVisibility(View.GONE);
                    }
                },
                false,
                true);
    }

    /**
     * Turns server messages into MessageBean rows with a month title, a media id and a header
     * section. Titles in the current year and month use the "this_month" text. All others are year
     * plus "year" text plus month plus "month" text. If a title contains neither "this" nor 月, it
     * falls back to "M/YYYY". For example, month M of a past year Y becomes "M/Y" when the
     * localized month text lacks 月.
     */
    private void initMessageBean(List<io.rong.imlib.model.Message> data) {
        Calendar ca = Calendar.getInstance();
        int current_year = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added before comparing with the parsed month.
        int current_month = ca.get(Calendar.MONTH) + 1;
        for (io.rong.imlib.model.Message info : data) {
            boolean isNewTitle = true;
            String timeString = "";
            int[] dateArr;
            long dateTime = info.getSentTime();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String sendDate = sdf.format(dateTime);
            dateArr = MessageUtils.getDateArr(sendDate);
            if (current_year == dateArr[0]) {
                if (current_month == dateArr[1]) {
                    timeString = LanguageUtil.getText(this, "this_month");
                } else {
                    timeString = "" + dateArr[0] + LanguageUtil.getText(this, "year")
                            + dateArr[1] + LanguageUtil.getText(this, "month");
                }
            } else {
                timeString = "" + dateArr[0] + LanguageUtil.getText(this, "year")
                        + dateArr[1] + LanguageUtil.getText(this, "month");
            }
            // Removes one trailing "-" left by the localized unit texts.
            if (timeString.endsWith("-")) {
                timeString = timeString.substring(0, timeString.length() - 1);
            }
            if (!timeString.toLowerCase(Locale.ROOT).contains("this") && !timeString.toLowerCase(Locale.ROOT).contains("月"))
                timeString = dateArr[1] + "/" + dateArr[0];
            MessageBean messageBean = new MessageBean();
            messageBean.messageContent = info.getContent();
            messageBean.sendTime = info.getSentTime();
            messageBean.sendUserId = info.getSenderUserId();
            messageBean.titleTag = timeString;
            String imgUrl = null;
            try {
                if (info.getContent() instanceof ImageMessage) {
                    // The image extra is a JSON string whose "imgUrl" field is the media id. The
                    // adapter builds the server URL from it when there is no local thumbnail.
                    imgUrl = ((ImageMessage) info.getContent()).getExtra();
                }
                if (imgUrl != null) {
                    JSONObject jb = new JSONObject(imgUrl);
                    messageBean.imgUrl = ActivityUtil.getDataFromJson(jb, "imgUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A row whose title matches an earlier row reuses that row's section, even across
            // pages. Only the first row with a new title takes the next section number and has
            // isTitle set to true.
            for (MessageBean mode : msgDatas) {
                if (mode.titleTag.equals(timeString)) {
                    isNewTitle = false;
                    messageBean.section = mode.section;
                    break;
                } else {
                    isNewTitle = true;
                }
            }
            if (isNewTitle) {
                messageBean.section = section;
                section++;
            }
            messageBean.isTitle = isNewTitle;
            msgDatas.add(messageBean);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The send time of the last loaded row is the cursor for the next page.
                MessageBean bean = msgDatas.get(msgDatas.size() - 1);
                requestData(bean.sendTime);
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finish so the slide-out animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the right-push transition after the activity finishes.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Serves msgDatas directly. getHeaderId groups cells by section, so consecutive rows from one
     * month sit under one sticky header.
     */
    class GridAdapter extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter {

        @Override
        public int getCount() {
            return msgDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return msgDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Hold hold = new Hold();
            // Each cell is inflated with height gridHeight.
            View inf_1 = View.inflate(ConversationSetPictureActivity.this,
                    R.layout.grid_image_item, null);
            hold.imageView = (ImageView) inf_1.findViewById(R.id.image);
            inf_1.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    gridHeight));
            MessageBean bean = msgDatas.get(i);
            if (bean.messageContent != null) {
                Uri thumUri = ((ImageMessage) bean.messageContent).getThumUri();
                // A thumbnail file that exists on disk is preferred. Otherwise, or when the
                // content is null, the image is fetched from the current service URL with imgUrl
                // as media_id. Every load is 180x180, center-cropped, and shows broken_image on
                // error.
                if (thumUri != null && new File(thumUri.getPath()).exists()) {
                    RequestOptions options = new RequestOptions();
                    options.override(180, 180).error(R.drawable.broken_image).centerCrop();
                    Glide.with(ConversationSetPictureActivity.this)
                            .load(thumUri)
                            .apply(options)
                            .into(hold.imageView);
                } else {
                    String imgHttpPath = RongContext.getInstance()
                            .getCurrentServiceUrl()
                            + "/api/media/get?media_id="
                            + bean.imgUrl;
                    RequestOptions options = new RequestOptions();
                    options.override(180, 180).error(R.drawable.broken_image).centerCrop();
                    Glide.with(ConversationSetPictureActivity.this)
                            .load(imgHttpPath)
                            .apply(options)
                            .into(hold.imageView);
                }
            } else {
                String imgHttpPath = RongContext.getInstance()
                        .getCurrentServiceUrl()
                        + "/api/media/get?media_id="
                        + bean.imgUrl;
                RequestOptions options = new RequestOptions();
                options.override(180, 180).error(R.drawable.broken_image).centerCrop();
                Glide.with(ConversationSetPictureActivity.this)
                        .load(imgHttpPath)
                        .apply(options)
                        .into(hold.imageView);
            }
            return inf_1;
        }


        @Override
        public long getHeaderId(int i) {
            // The header id is the row's section number, so all rows with the same month title
            // share one header.
            return msgDatas.get(i).section;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            // Header views are recycled, with their TextView kept in a Hold set as the tag.
            Hold hold;
            if (view == null) {
                view = View.inflate(ConversationSetPictureActivity.this,
                        R.layout.grid_stick_head, null);
                hold = new Hold();
                hold.tipText = (TextView) view.findViewById(R.id.header);
                view.setTag(hold);
            } else {
                hold = (Hold) view.getTag();
            }
            MessageBean data = msgDatas.get(i);
            hold.tipText.setText(data.titleTag);
            return view;
        }
    }

    /**
     * Holder for a cell's image or a header's text. Only the field for that view type is filled.
     */
    class Hold {
        TextView tipText;
        ImageView imageView;
    }
}
