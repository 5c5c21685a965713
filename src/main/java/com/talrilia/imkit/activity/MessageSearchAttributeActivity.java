/*
 * Collects the filters for a group search and hands them back to the caller. The filters are a
 * keyword, a creator picked through SelectHrmActivity, a group flag, a group type and a start and
 * end creation date. onCreate reads any earlier values from the launching intent and passes them
 * to initView, which fills the widgets and registers this activity as the click listener. onClick
 * then routes every tap. The chosen creator is kept in selectUserMap, which initView,
 * onActivityResult and the creator delete icon all update. search reads the widgets as they stand,
 * returns them under the return_* extras with result code 120, and finishes.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageSearchAttributeActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_group_or_user_name;
    private String search_key;
    private EditText et_group_tag;

    private TextView tv_select_name;
    /**
     * Creator selection as JSON with "id" and "name" keys. It starts empty and is replaced only
     * when the create_name extra parses, and search sends it only while it has at least one key.
     */
    private JSONObject selectUserMap = new JSONObject();
    /**
     * Each delete icon is kept VISIBLE while its field holds a value and INVISIBLE otherwise, so
     * the row keeps its layout space.
     */
    private View iv_dele_group_input;
    private View iv_dele_flag_input;

    /**
     * Option list for the group type; tapping ll_all_group shows or hides it.
     */
    private LinearLayout ll_group;
    /**
     * The localized label shown here is the only record of the chosen group type, and search maps
     * it back to "1", "2" or null.
     */
    private TextView tv_group_type;
    private ImageView iv_group_tag ;
    private TextView tv_data_start;
    private TextView tv_data_end;
    private View iv_dele_start_input;
    private View iv_dele_end_input;
    private ImageView iv_dele_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_search_attri_layout);
        setWaterView(false);
        Intent intent = getIntent();
        search_key = intent.getStringExtra("search_key");
        String create_name = intent.getStringExtra("create_name");
        String group_flag = intent.getStringExtra("group_flag");
        String group_type = intent.getStringExtra("group_type");
        // Timestamps are in epoch milliseconds; 0, which is also the default when the extra is
        // absent, means no date was set.
        long long_temp = intent.getLongExtra("start_temp", 0);
        long end_temp = intent.getLongExtra("end_temp", 0);
        initView(create_name,group_flag,group_type,long_temp,end_temp);
    }

    private void initView(String create_name,String group_flag, String group_type, long long_temp, long end_temp) {
        TextView tv_name_title = (TextView) findViewById(R.id.tv_name_title);
        TextView tv_create_name = (TextView) findViewById(R.id.tv_create_name);
        TextView tv_flag_name = (TextView) findViewById(R.id.tv_flag_name);
        TextView tv_start_name = (TextView) findViewById(R.id.tv_start_name);
        TextView tv_end_name = (TextView) findViewById(R.id.tv_end_name);
        tv_name_title.setText(LanguageUtil.getText(this,"group_or_member"));
        tv_create_name.setText(LanguageUtil.getText(this,"create_name"));
        tv_flag_name.setText(LanguageUtil.getText(this,"set_group_flag1"));
        tv_start_name.setText(LanguageUtil.getText(this,"start_create_time"));
        tv_end_name.setText(LanguageUtil.getText(this,"end_create_time"));

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this,"group_attri_title"));
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(LanguageUtil.getText(this,"search"));
        tv_right.setOnClickListener(this);

        TextView tv_all_tip = (TextView) findViewById(R.id.tv_all_tip);
        tv_all_tip.setText(LanguageUtil.getText(this,"all_group"));
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        TextView tv_my_create = (TextView) findViewById(R.id.tv_my_create);
        TextView tv_my_join = (TextView) findViewById(R.id.tv_my_join);
        tv_all.setText(LanguageUtil.getText(this,"all_group"));
        tv_my_create.setText(LanguageUtil.getText(this,"my_create"));
        tv_my_join.setText(LanguageUtil.getText(this,"my_join"));
        iv_group_tag = (ImageView) findViewById(R.id.iv_group_tag);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        tv_group_type = (TextView) findViewById(R.id.tv_group_type);
        tv_data_end = (TextView) findViewById(R.id.tv_data_end);
        tv_data_start = (TextView) findViewById(R.id.tv_data_start);
        tv_select_name = (TextView) findViewById(R.id.tv_select_name);
        // The same localized hint key is used for the creator and both date fields.
        tv_select_name.setHint(LanguageUtil.getText(this, "choose_tel_or_sms"));
        tv_data_start.setHint(LanguageUtil.getText(this, "choose_tel_or_sms"));
        tv_data_end.setHint(LanguageUtil.getText(this, "choose_tel_or_sms"));
        et_group_or_user_name = (EditText) findViewById(R.id.et_group_or_user_name);
        et_group_tag = (EditText) findViewById(R.id.et_group_tag);
        et_group_or_user_name.setHint(LanguageUtil.getText(this,"please_input"));
        et_group_tag.setHint(LanguageUtil.getText(this,"please_input"));
        // Pressing send or enter on either keyboard starts the search directly.
        setOnEditListener(et_group_tag);
        setOnEditListener(et_group_or_user_name);
        findViewById(R.id.iv_edit_icon).setOnClickListener(this);
        findViewById(R.id.iv_name_icon).setOnClickListener(this);
        iv_dele_group_input = findViewById(R.id.iv_dele_group_input);
        iv_dele_flag_input = findViewById(R.id.iv_dele_flag_input);
        iv_dele_start_input = findViewById(R.id.iv_dele_start_input);
        iv_dele_end_input = findViewById(R.id.iv_dele_end_input);
        iv_dele_user = (ImageView) findViewById(R.id.iv_dele_user);


        // create_name is expected to be JSON text with a "name" field. If the JSONObject
        // constructor throws, the assignment never happens, so selectUserMap stays the empty
        // object and the delete icon stays hidden.
        if(StringUtil.isNotEmpty(create_name)){
            try {
                selectUserMap = new JSONObject(create_name);
                String name =MessageUtils.getDataFromJson(selectUserMap,"name");
                tv_select_name.setText(name);
                iv_dele_user.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                iv_dele_user.setVisibility(View.INVISIBLE);
            }
        }else{
            iv_dele_user.setVisibility(View.INVISIBLE);
        }
        iv_dele_user.setOnClickListener(this);
        iv_dele_group_input.setOnClickListener(this);
        iv_dele_flag_input.setOnClickListener(this);
        iv_dele_start_input.setOnClickListener(this);
        iv_dele_end_input.setOnClickListener(this);
        if(StringUtil.isNotEmpty(group_flag)){
            et_group_tag.setText(group_flag);
            iv_dele_flag_input.setVisibility(View.VISIBLE);
        }else{
            iv_dele_flag_input.setVisibility(View.INVISIBLE);
        }
        // "1" shows my_create and "2" shows my_join. Any other non-empty value leaves the label as
        // the layout set it, while a missing or empty value shows all_group.
        if(StringUtil.isNotEmpty(group_type)){
            if("1".equals(group_type)){
                tv_group_type.setText(LanguageUtil.getText(this,"my_create"));
            }else if("2".equals(group_type)){
                tv_group_type.setText(LanguageUtil.getText(this,"my_join"));
            }
        }else{
            tv_group_type.setText(LanguageUtil.getText(this,"all_group"));
        }
        // getTime formats the date as yyyy-MM-dd in the device's default time zone, which is the
        // same pattern getTimeStamp parses back in search.
        if(long_temp != 0) {
            tv_data_start.setText(getTime(new Date(long_temp)));
            iv_dele_start_input.setVisibility(View.VISIBLE);
        }else{
            iv_dele_start_input.setVisibility(View.INVISIBLE);
        }
        if(end_temp != 0) {
            tv_data_end.setText(getTime(new Date(end_temp)));
            iv_dele_end_input.setVisibility(View.VISIBLE);
        }else{
            iv_dele_end_input.setVisibility(View.INVISIBLE);
        }
        if(StringUtil.isNotEmpty(search_key)){
            et_group_or_user_name.setText(search_key);
            // Puts the cursor after the restored keyword so typing continues at the end.
            et_group_or_user_name.setSelection(search_key.length());
            iv_dele_group_input.setVisibility(View.VISIBLE);
        }else{
            iv_dele_group_input.setVisibility(View.INVISIBLE);
        }

        View ll_all_group = findViewById(R.id.ll_all_group);
        View ll_create_start = findViewById(R.id.ll_create_start);
        View ll_create_end = findViewById(R.id.ll_create_end);
        View ll_create_name = findViewById(R.id.ll_create_name);


        ll_create_name.setOnClickListener(this);

        tv_all.setOnClickListener(this);
        tv_my_create.setOnClickListener(this);
        tv_my_join.setOnClickListener(this);
        ll_all_group.setOnClickListener(this);
        ll_create_end.setOnClickListener(this);
        ll_create_start.setOnClickListener(this);

        // Keeps the flag's delete icon in step with the text. The visibility is only changed when
        // it differs, and clearing the field through setText(null) in onClick also runs this
        // check.
        et_group_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                int visibility = iv_dele_flag_input.getVisibility();
                if(StringUtil.isNotEmpty(key)){
                    if(visibility != View.VISIBLE){
                        iv_dele_flag_input.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(visibility != View.INVISIBLE){
                        iv_dele_flag_input.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same sync for the keyword field and its delete icon.
        et_group_or_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                int visibility = iv_dele_group_input.getVisibility();
                if(StringUtil.isNotEmpty(key)){
                    if(visibility != View.VISIBLE){
                        iv_dele_group_input.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(visibility != View.INVISIBLE){
                        iv_dele_group_input.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each pencil icon focuses its own field, then opens the keyboard after a delay through
        // InputMethod.
        if(id == R.id.iv_edit_icon || id == R.id.iv_name_icon){
            if(id == R.id.iv_name_icon){
                et_group_or_user_name.requestFocus();
            }else{
                et_group_tag.requestFocus();
            }
            InputMethod();
        }else if(id == R.id.iv_dele_group_input || id == R.id.iv_dele_flag_input
                || id == R.id.iv_dele_start_input || id == R.id.iv_dele_end_input
                ){
            if(id == R.id.iv_dele_group_input){
                et_group_or_user_name.setText(null);
                iv_dele_group_input.setVisibility(View.INVISIBLE);
            }else if(id == R.id.iv_dele_flag_input){
                et_group_tag.setText(null);
                iv_dele_flag_input.setVisibility(View.INVISIBLE);
            }else if(id == R.id.iv_dele_start_input){
                // The date fields are plain TextViews with no watcher, so their delete icons have
                // to be hidden by hand here.
                iv_dele_start_input.setVisibility(View.INVISIBLE);
                tv_data_start.setText(null);
            }else{
                iv_dele_end_input.setVisibility(View.INVISIBLE);
                tv_data_end.setText(null);
            }
        }else if(id == R.id.iv_dele_user){
            // Only "id" and "name" are removed. If the JSON came from the intent with other keys,
            // they remain and search still sends the object; otherwise its length drops to 0 and
            // return_create_name is left out.
            selectUserMap.remove("id");
            selectUserMap.remove("name");
            tv_select_name.setText(null);
            iv_dele_user.setVisibility(View.INVISIBLE);
        }else if( id == R.id.ll_create_name){
            // Request code 10086 is the one onActivityResult checks before reading the picked
            // person from HrmManager.
            Intent intent = new Intent(MessageSearchAttributeActivity.this, SelectHrmActivity.class);
            intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
            intent.putExtra("selectedType", "1");
            Uri data = Uri.parse("totalNum");
            data.buildUpon().appendQueryParameter("totalNum", "1").build();
            intent.setData(data);
            intent.putExtra("totalNum", "1");
            startActivityForResult(intent, 10086);
        } else if(id == R.id.ll_all_group){
            // Tapping the row toggles the option list and swaps the arrow to match the new state.
            if(ll_group.getVisibility() == View.VISIBLE){
                ll_group.setVisibility(View.GONE);
                iv_group_tag.setImageResource(R.drawable.doc_right_arrow);
            }else{
                ll_group.setVisibility(View.VISIBLE);
                iv_group_tag.setImageResource(R.drawable.arrow_dow_weaver);
            }
        }else if(id == R.id.ll_create_start){
            // Both date rows share one picker; the TextView passed in decides which field and
            // which delete icon the selection updates.
            showDataTime(tv_data_start);
        }else if(id == R.id.ll_create_end){
            showDataTime(tv_data_end);
        }else if(id == R.id.tv_right){
            search();
        }else if(id == R.id.tv_all){
            // Picking an option only changes the label, and ll_group stays open until the row is
            // tapped again.
            tv_group_type.setText(LanguageUtil.getText(this,"all_group"));
        }else if(id == R.id.tv_my_create){
            tv_group_type.setText(LanguageUtil.getText(this,"my_create"));
        }else if(id == R.id.tv_my_join){
            tv_group_type.setText(LanguageUtil.getText(this,"my_join"));
        }
    }

    private void search(){
        Intent intent = new Intent();
        // The keyword is always sent, even as an empty string.
        intent.putExtra("return_key",et_group_or_user_name.getText().toString());
        if(selectUserMap != null && selectUserMap.length() > 0){
            intent.putExtra("return_create_name",selectUserMap.toString());
        }
        // group_type stays null for all_group or any label that matches neither option, so the
        // caller receives null for return_group_type.
        String group_type = null;
        String group_type_str = tv_group_type.getText().toString();
        // This match relies on LanguageUtil returning the same text it returned when the label was
        // set.
        if(LanguageUtil.getText(this,"my_create").equals(group_type_str)){
            group_type = "1";
        }else if(LanguageUtil.getText(this,"my_join").equals(group_type_str)){
            group_type = "2";
        }
        intent.putExtra("return_group_type",group_type);
        intent.putExtra("return_group_flag",et_group_tag.getText().toString());
        String str_temp_start = tv_data_start.getText().toString();
        String str_temp_end = tv_data_end.getText().toString();
        if(StringUtil.isNotEmpty(str_temp_start)){
            // getTimeStamp gives local midnight at the start of the chosen day.
            intent.putExtra("return_start", getTimeStamp(str_temp_start));
        }
        if(StringUtil.isNotEmpty(str_temp_end)){
            // The end bound is moved to the last whole second of the chosen day: midnight of day D
            // plus 24 × 3,600,000 = 86,400,000 ms, minus 1,000 ms, gives 23:59:59 of D. The
            // arithmetic is done in long because getTimeStamp returns long.
            intent.putExtra("return_end",getTimeStamp(str_temp_end) +24 * 3600000 -1000);
        }
        setResult(120,intent);
        finish();
    }

    /**
     * Runs once after 300 ms on the Timer's own thread, then cancels the timer so its thread ends.
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is already up.
     */
    private void InputMethod(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        },300);
    }

    /**
     * The string normally comes from getTime, so the pattern matches. If parsing fails anyway,
     * date1 keeps its initial value and the current time is returned instead of a date boundary.
     */
    private long getTimeStamp(String str_temp){
        Date date1 = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = simpleDateFormat.parse(str_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }

    /**
     * Hides the keyboard, then opens a year-month-day wheel picker that runs from a fixed lower
     * bound up to today and writes the picked date into the given TextView.
     */
    private void showDataTime(final TextView textView){
        //隐藏输入法
        try {
            // getCurrentFocus() can be null when nothing has focus; the resulting exception is
            // caught, so the picker still opens.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            boolean isOpen = inputMethodManager.isActive();
            if (isOpen) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each part is formatted with a trailing space. Double.parseDouble trims surrounding
        // whitespace, so "MM " such as "07 " parses to 7.0 and then casts to 7.
        Date date_now = new Date(System.currentTimeMillis());
        String year_str = new SimpleDateFormat("yyyy ").format(date_now);
        String month_str = new SimpleDateFormat("MM ").format(date_now);
        String day_str = new SimpleDateFormat("dd ").format(date_now);
        int year = (int) Double.parseDouble(year_str);
        int month = (int) Double.parseDouble(month_str);
        int day = (int) Double.parseDouble(day_str);
        // selectedDate is the current moment, so the wheels open on today.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2015, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so month 7 becomes index 6. Using today as the end bound
        // keeps future dates from being picked.
        endDate.set(year, month-1, day);
        //时间选择器
        String str_year = LanguageUtil.getText(this,"year");
        String str_month = LanguageUtil.getText(this,"month");
        // A localized label of "-" means no label. Otherwise a leading space separates the label
        // from the number, while the day label always gets one.
        if("-".equals(str_year))str_year = "";
        else str_year = " " + str_year;
        if("-".equals(str_month))str_month = "";
        else str_month = " " + str_month;
        String str_day = " " + LanguageUtil.getText(this,"day");
        // On selection the date is written as yyyy-MM-dd and the matching delete icon is shown.
        // Any TextView other than tv_data_start is treated as the end field.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                textView.setText(getTime(date));
                if(textView == tv_data_start){
                    iv_dele_start_input.setVisibility(View.VISIBLE);
                }else{
                    iv_dele_end_input.setVisibility(View.VISIBLE);
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel(str_year, str_month,
                        str_day, "", "", "")
                .isCenterLabel(false)
                        //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.GRAY)
                        //设置分割线的颜色
                .setTextColorCenter(Color.BLACK)
                        //设置选中项的颜色
                .setTextColorOut(Color.LTGRAY)
                        //设置没有被选中项的颜色
                .setContentSize(21)
                .setDate(selectedDate)
                .setLineSpacingMultiplier(1.2f)
                        //设置两横线上下间隔倍数
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    /**
     * Uses the same yyyy-MM-dd pattern getTimeStamp parses, so shown dates turn back into
     * timestamps without loss.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked. The pick is read from the HrmManager singleton, so
        // cancelling simply finds whatever that map holds.
        if (requestCode == 10086) {
            Map<String, Node> map2 = HrmManager.getManager().getData();
            String id=null,account_id=null;
            if(map2 !=null) {
                // Each node with a non-empty name overwrites the label and the map, so with
                // several nodes the last one in the map's iteration order wins. The stored id is
                // the node id, "|", then the "ryudid" preference, which defaults to "", for
                // example "42|" when the preference is unset.
                for(Node node :map2.values()){
                    String name3 =node.name ;
                    if(StringUtil.isNotEmpty(name3)){
                        tv_select_name.setText(name3);
                        iv_dele_user.setVisibility(View.VISIBLE);
                        try{
                            id =node.id;
                            account_id = RongContext.getInstance().sharedPreferences.getString("ryudid","");
                            selectUserMap.put("id",id + "|" + account_id);
                            selectUserMap.put("name",name3);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Clearing the shared map stops this pick from showing up in the next one. It only
                // runs when getData returned a non-null map.
                HrmManager.getManager().clear();
            }
        }
    }

    /**
     * A null EditText is ignored rather than treated as an error.
     */
    private void setOnEditListener(EditText mEditText) {
        if (mEditText == null) {
            return;
        }
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the send action, or on IME_NULL from a hardware enter key. Requiring
                // either no event or ACTION_DOWN means a key's down and up events start only one
                // search, and returning true consumes the action.
                if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) && (event != null && event.getAction() == KeyEvent.ACTION_DOWN || event == null)) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

}
