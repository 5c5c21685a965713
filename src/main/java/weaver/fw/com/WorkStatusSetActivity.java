/*
 * Lets the user pick a work status, made of an icon plus a line of text, and save it to the
 * server. onCreate reads the server address, and initView then prefills the icon and text from
 * WeaverApplication.config.contacts. initView wires the listeners and calls initData, which
 * fetches the system and recently used status lists into two StatusAdapter lists. The chosen icon
 * key lives in selectData, which holds at most one entry. A list row click (EmojiItemClick) or an
 * emoji picker result (onActivityResult) replaces that entry, and the clear button empties it.
 * saveStatusData sends that key with the typed text and, on errcode "0", returns both through
 * result code 103 and finishes.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.ScrollListView;
import com.talrilia.imkit.utils.AndroidEmoji;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * One onClick handler serves the icon views, the clear button and the save button, telling them
 * apart by view id.
 */
public class WorkStatusSetActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private TextView select_txt_emoji;
    private TextView tv_com;
    private TextView tv_sys;
    private ImageView iv_clear;
    private ImageView select_emoji;
    private EditText ed_emoji;
    private View tv_right;
    private ListView listview_sys;
    private ScrollListView listview_common;
    /**
     * Base address from the "server" intent extra, used as the prefix for both API calls and icon
     * URLs. Icon URLs switch to getServerAddressNoEmp() when it ends with "/emp", but API calls
     * keep it unchanged.
     */
    private String server;
    /**
     * Current icon key; empty means no icon is chosen. Every writer clears it before adding, so
     * saveStatusData only ever reads index 0.
     */
    private List<String> selectData = new ArrayList<String>();
    /**
     * Loaded once in initView and replayed on whichever preview view shows the new choice;
     * fillAfter keeps the animation's end state after it runs.
     */
    private Animation scaleAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_status_layout);
        setWaterView(true);
        // Must be read before initView, because initView builds icon URLs and calls initData,
        // which both use server.
        server = getIntent().getStringExtra("server");
        context = this;
        initView();
        try {
            // Runs after initView because it writes to ed_emoji, tv_sys and tv_com, which are only
            // assigned there. A failure here is logged and leaves the layout's default texts in
            // place.
            initMultiLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMultiLanguage() throws Exception {
        ((TextView)findViewById(R.id.tev_status_hint)).setText(LanguageUtil.getText(this, "tev_status_hint"));
        ed_emoji.setHint(LanguageUtil.getText(this, "ed_emoji"));
        tv_sys.setText(LanguageUtil.getText(this, "quick_select"));
        tv_com.setText(LanguageUtil.getText(this, "rencent_use"));
    }

    /**
     * 初始化界面
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "work_statue1"));
        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        select_emoji = (ImageView) findViewById(R.id.select_emoji);
        select_emoji.setOnClickListener(this);
        select_txt_emoji = (TextView) findViewById(R.id.select_txt_emoji);
        select_txt_emoji.setOnClickListener(this);

        try{
            // An icon beginning with "/" is treated as a server-relative image path and loaded
            // into select_emoji. Any other value is the emoji character itself and is shown as
            // text. Either way it seeds selectData, so saving without a change resends the current
            // icon.
            if(WeaverApplication.config!=null&&StringUtil.isNotEmpty(WeaverApplication.config.contacts.work_status_icon)){
                String statusCode = WeaverApplication.config.contacts.work_status_icon;
                if(statusCode.startsWith("/")){
                    select_txt_emoji.setVisibility(View.GONE);
                    select_emoji.setVisibility(View.VISIBLE);
                    String tempServer = server;
                    // For a server ending in "/emp", an icon "/x.png" becomes
                    // getServerAddressNoEmp() + "/x.png" instead of server + "/x.png".
                    if(server.endsWith("/emp")){
                        tempServer = WeaverApplication.application.getServerAddressNoEmp();
                    }
                    String url = tempServer+statusCode;
                    GlideUtil.getInstance().load(context,select_emoji,url, R.drawable.emoji_select_empty);
                }else{
                    select_txt_emoji.setVisibility(View.VISIBLE);
                    select_emoji.setVisibility(View.GONE);
                    select_txt_emoji.setText(statusCode);
                }
                selectData.clear();
                selectData.add(statusCode);
            }else{
                // With no configured icon, or on any exception, the image view is shown so there
                // is always a tappable target for opening the picker.
                select_txt_emoji.setVisibility(View.GONE);
                select_emoji.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            select_txt_emoji.setVisibility(View.GONE);
            select_emoji.setVisibility(View.VISIBLE);
        }

        AnimationUtils animationUtils = new AnimationUtils();
        scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_work_status);
        scaleAnim.setFillAfter(true);

        listview_sys = (ListView)findViewById(R.id.listview_sys);
        listview_common = (ScrollListView) findViewById(R.id.listview_common);
        tv_com = (TextView) findViewById(R.id.tv_com);
        tv_sys = (TextView) findViewById(R.id.tv_sys);

        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        ed_emoji = (EditText) findViewById(R.id.ed_emoji);

        // This runs after ed_emoji and iv_clear are looked up, which the block needs. It puts the
        // cursor at the end of any saved text and shows the clear button.
        try{
            if(WeaverApplication.config!=null&&StringUtil.isNotEmpty(WeaverApplication.config.contacts.work_status_text)){
                String work_status_text = WeaverApplication.config.contacts.work_status_text;
                if(StringUtil.isNotEmpty(work_status_text)){
                    ed_emoji.setText(work_status_text);
                    ed_emoji.setSelection(work_status_text.length());
                    iv_clear.setVisibility(View.VISIBLE);

                    // Text without an icon shows the empty placeholder image; selectData stays
                    // empty in this case.
                    if(StringUtil.isEmpty(WeaverApplication.config.contacts.work_status_icon)){
                        select_txt_emoji.setVisibility(View.GONE);
                        select_emoji.setVisibility(View.VISIBLE);
                        select_emoji.setImageResource(R.drawable.emoji_select_empty);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // onTextChanged re-shows the save button, which onActivityResult can hide when the text is
        // empty. afterTextChanged shows the clear button for non-empty text but never hides it.
        ed_emoji.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.toString()!=null){
                    if(tv_right.getVisibility()==View.GONE){
                        tv_right.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable!=null&&StringUtil.isNotEmpty(editable.toString())){
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called last, so the list views and headers that its callback touches are already
        // assigned.
        initData();
    }

    /**
     * Applies a tapped list row: both preview views are blanked first, then the one matching the
     * icon kind is filled and animated. The text box is replaced by the row's text, even if that
     * is empty, and selectData gets the row's icon. icon must not be null because startsWith is
     * called on it.
     */
    private void EmojiItemClick(String icon,String text){
        if(select_emoji!=null){
            select_emoji.setImageDrawable(null);
            select_txt_emoji.setText("");
            if(icon.startsWith("/")){
                select_txt_emoji.setVisibility(View.GONE);
                select_emoji.setVisibility(View.VISIBLE);
                String tempServer = server;
                if(server.endsWith("/emp")){
                    tempServer = WeaverApplication.application.getServerAddressNoEmp();
                }
                String url = tempServer+icon;
                // u1f4b0 is shown as the placeholder while the image loads, unlike the
                // emoji_select_empty placeholder used in initView.
                GlideUtil.getInstance().load(context,select_emoji,url, R.drawable.u1f4b0);
                select_emoji.startAnimation(scaleAnim);
            }else{
                select_txt_emoji.setVisibility(View.VISIBLE);
                select_emoji.setVisibility(View.GONE);
                select_txt_emoji.setText("");
                select_txt_emoji.setText(icon);
                select_txt_emoji.startAnimation(scaleAnim);
            }
        }
        if(ed_emoji!=null){
            ed_emoji.setText(text);
            if(StringUtil.isNotEmpty(text)){
                ed_emoji.setSelection(text.length());
            }
        }
        selectData.clear();
        selectData.add(icon);
    }


    private void initData() {
        // GETs server + "/api/baseuser/workcond/list" inside the Callable and hands the JSON to
        // the first callback. The error callback is empty, so a failed request leaves both lists
        // empty with their headers still visible.
        EMobileTask.doAsync(context, null, getString(R.string.load_ing), new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject object = null;
                String url = server + "/api/baseuser/workcond/list";
                object = OkHttpHelper.getInstance(context).getAndGetJson(url);
                return object;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject object) {
                if(object != null){
                    JSONArray sysList = null;
                    JSONArray commonList = null;
                    // Only errcode "0" fills the arrays. Any other code leaves both null, so both
                    // section headers are hidden.
                    if("0".equals(ActivityUtil.getDataFromJson(object, "errcode"))){
                        sysList = ActivityUtil.getArrDataFromJson(object, "syslist");
                        commonList = ActivityUtil.getArrDataFromJson(object, "commonlist");
                    }
                    if(sysList != null&&sysList.length()>0){
                        StatusAdapter statusAdapter = new StatusAdapter();
                        statusAdapter.setData(sysList);
                        listview_sys.setAdapter(statusAdapter);
                        // The system list gets an explicit height computed from its rows. The
                        // common list is a ScrollListView and is not resized here.
                        setListViewHeightBasedOnChildren(listview_sys);
                    }else{
                        tv_sys.setVisibility(View.GONE);
                    }

                    if(commonList != null&&commonList.length()>0){
                        StatusAdapter statusAdapter = new StatusAdapter();
                        statusAdapter.setData(commonList);
                        listview_common.setAdapter(statusAdapter);
                    }else{
                        tv_com.setVisibility(View.GONE);
                    }

                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception object) {
            }
        }, false, true);

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.select_txt_emoji||view.getId()==R.id.select_emoji){
            Intent intent = new Intent(context, EmojiListActivity.class);
            intent.putExtra("server",server);
            // Request code 101 is the one onActivityResult checks for the picker's answer.
            startActivityForResult(intent, 101);
        }else if(view.getId()==R.id.iv_clear){
            // Resets preview, text and selection together, so a save right after clearing sends an
            // empty icon and empty text.
            iv_clear.setVisibility(View.GONE);
            ed_emoji.setText("");
            select_emoji.setImageResource(R.drawable.emoji_select_empty);
            select_txt_emoji.setText("");
            select_txt_emoji.setVisibility(View.GONE);
            select_emoji.setVisibility(View.VISIBLE);
            selectData.clear();
        }else if(view.getId()==R.id.tv_right){
            saveStatusData();
        }
    }

    private void saveStatusData(){
        // Despite its name, this holds the status text typed in ed_emoji.
        final String email = ed_emoji.getText().toString();
        String emojiKey = null;
        if(!selectData.isEmpty()){
            emojiKey = selectData.get(0);
        }
        if(emojiKey==null){
            emojiKey = "";
        }
        // Both values are passed through Uri.encode. For example, icon "/a b.png" and text "In
        // meeting" give work_cond_icon=%2Fa%20b.png&work_cond_txt=In%20meeting.
        String url = server+"/api/baseuser/workcond/set?work_cond_icon="+Uri.encode(emojiKey)+"&work_cond_txt="+Uri.encode(email);
        final String finalEmojiKey = emojiKey;
        EMobileTask.doAsync(context, null, getString(R.string.load_ing), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean is_ok = false;
                JSONObject object = OkHttpHelper.getInstance(context).getAndGetJson(url);
                // Success means the response's errcode is exactly "0"; any other value makes call
                // return false.
                if("0".equals(ActivityUtil.getDataFromJson(object, "errcode"))){
                    is_ok = true;
                }
                return is_ok;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean object) {
                // On success the caller receives the saved key and text as "status_emoji" and
                // "status_txt" under result code 103. A false result and an exception both show
                // the same failure toast and keep the screen open.
                if(object){
                    Intent intent = new Intent();
                    intent.putExtra("status_emoji", finalEmojiKey);
                    intent.putExtra("status_txt", email);
                    setResult(103, intent);
                    finish();
                }else{
                    Toast.makeText(context,"保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception object) {
                Toast.makeText(context,"保存失败", Toast.LENGTH_SHORT).show();
            }
        }, false, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker answer carrying RESULT_EMOJI is handled. "emoji" is a drawable id used for
        // the preview, and "emojicode" is converted by MessageUtils.getDefaultWorkStatusEmoji into
        // the key that is stored and later saved. Each extra falls back to a default when absent.
        if(requestCode == 101&&resultCode == EmojiListActivity.RESULT_EMOJI){
            int emojiId = data.getIntExtra("emoji", R.drawable.u1f3a4);
            String emojiKey = MessageUtils.getDefaultWorkStatusEmoji(data.getIntExtra("emojicode", AndroidEmoji.getEmojiList().get(0).getCode()));
            selectData.clear();
            selectData.add(emojiKey);
            if(select_emoji!=null){
                select_emoji.setImageDrawable(null);
                select_txt_emoji.setText("");
                select_emoji.setVisibility(View.VISIBLE);
                select_txt_emoji.setVisibility(View.GONE);
                select_emoji.setImageResource(emojiId);
                select_emoji.startAnimation(scaleAnim);
                iv_clear.setVisibility(View.VISIBLE);
            }
            // The text box is left untouched; the save button is hidden when it is empty and shown
            // otherwise.
            if(StringUtil.isEmpty(ed_emoji.getText().toString())){
                tv_right.setVisibility(View.GONE);
            }else{
                tv_right.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a JSONArray of status objects read by the keys work_cond_txt and work_cond_icon. It
     * starts as an empty array, so getCount is 0 until setData is called.
     */
    class StatusAdapter extends BaseAdapter{
        JSONArray data = new JSONArray() ;

        public void setData(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index is out of range or the element is not a JSONObject.
            JSONObject object = null;
            try {
                object = (JSONObject) data.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reused rows keep their ViewHolder in the view tag; new rows are inflated and tagged
            // once.
            if(convertView != null){
                holder =  (ViewHolder)convertView.getTag();
            } else{
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.emojiitem, null);
                holder.emojiicon = (ImageView)convertView.findViewById(R.id.iv_emoji);
                holder.emojitext = (TextView)convertView.findViewById(R.id.emoji_description);
                holder.view_line =  convertView.findViewById(R.id.view_line);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.txt_emoji = (TextView) convertView.findViewById(R.id.txt_emoji);
                convertView.setTag(holder);
            }
            JSONObject object;
            try {
                object = (JSONObject)data.get(i);
                String text = ActivityUtil.getDataFromJson(object, "work_cond_txt");
                final String icon = ActivityUtil.getDataFromJson(object, "work_cond_icon");
                final String status = icon;
                final String statusText = text;
                // Rows follow the same rule as the preview: a "/" icon is loaded as an image, any
                // other non-empty icon is shown as text, and an empty icon shows the key
                // getDefaultWorkStatusEmoji returns for 128512.
                if(icon.startsWith("/")){
                    holder.emojiicon.setVisibility(View.VISIBLE);
                    holder.txt_emoji.setVisibility(View.GONE);
                    String tempServer = server;;
                    if(server.endsWith("/emp")){
                        tempServer = WeaverApplication.application.getServerAddressNoEmp();
                    }

                    String url = tempServer+icon;
                    GlideUtil.getInstance().load(context,holder.emojiicon,url, R.drawable.u1f4b0);
                }else{
                    holder.emojiicon.setVisibility(View.GONE);
                    holder.txt_emoji.setVisibility(View.VISIBLE);
                    if(StringUtil.isNotEmpty(icon)){
                        holder.txt_emoji.setText(icon);
                    }else{
                        String emojiKey = MessageUtils.getDefaultWorkStatusEmoji(128512);
                        holder.txt_emoji.setText(emojiKey);
                    }
                }
                holder.emojitext.setText(text);

                // The separator is hidden only on the final row; with 3 rows, index 2 hides it and
                // indexes 0 and 1 show it.
                if(i==data.length()-1){
                    holder.view_line.setVisibility(View.GONE);
                }else{
                    holder.view_line.setVisibility(View.VISIBLE);
                }

                // The listener is set on every bind, so a recycled row always applies the values
                // of the row it currently shows.
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EmojiItemClick(status,statusText);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView skips repeated findViewById calls on reuse.
     */
    class ViewHolder {
        private ImageView emojiicon;
        private TextView emojitext;
        private View view_line;
        private LinearLayout ll_item;
        private TextView txt_emoji;
    }

    /**
     * 适配ListView的高度。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null)
            return;
        StatusAdapter listAdapter = (StatusAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh row for each measurement, so the list's
            // own rows are not disturbed.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
        listView.setLayoutParams(params);
    }
}
