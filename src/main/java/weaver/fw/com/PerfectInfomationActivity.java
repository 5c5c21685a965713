/*
 * Collects a user's profile details and submits them to the server. The user name is prefilled
 * from the intent's userName extra, and the header colors come from an optional serialized Menu
 * extra. Picking a birthday stores the year, the one-based month and the day in three fields, with
 * year 0 meaning no date chosen. Save first checks that user name and password are non-empty. It
 * then posts the fields in the background to the inherited server address plus
 * /api/passport/update. An errcode of "0" opens MainActivity with that server, any other code
 * shows the returned errmsg, and exceptions go to a toast handler.
 */
package weaver.fw.com;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.weaverlibrary.R;

public class PerfectInfomationActivity extends BaseActivity {
    private TextView userName;
    private TextView nickName;
    private TextView password;
    private TextView gender;
    private TextView email;
    private TextView birthday;
    private TextView loginId;
    private TextView save;
    /**
     * Stays zero until the user picks a date; both the picker's starting date and whether a
     * birthday is sent depend on it.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Set by the background request when errcode is not "0", then read by the result callback to
     * build the toast.
     */
    private String errmsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfect_ayout);
        View v_head = findViewById(R.id.head_layout);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Menu menu = null;
        try {
            // A missing extra leaves menu null, and a wrong type is caught and also leaves it
            // null; the header is then set up with no text color and a 0 background.
            menu = (Menu) getIntent().getSerializableExtra("menu");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(menu!=null){
            initHeadLayoutbg(v_head,tv_title,menu.top_txtcolor,menu.top_bgcolor);
        }else{
            initHeadLayoutbg(v_head,tv_title,null,0);
        }
        tv_title.setText("完善信息");

        loginId = (TextView) findViewById(R.id.loginId);

        userName = (TextView) findViewById(R.id.userName);
        userName.setText(getIntent().getStringExtra("userName"));
        nickName = (TextView) findViewById(R.id.nickName);
        password = (TextView) findViewById(R.id.password);
        gender = (TextView) findViewById(R.id.gender);
        email = (TextView) findViewById(R.id.email);

        birthday = (TextView) findViewById(R.id.birthday);
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so a stored birthMonth of 3 becomes 2 here; with
                // no stored date the dialog opens on today.
                if (birthYear != 0) {
                    calendar.set(birthYear, birthMonth - 1, birthDay);
                }

                new DatePickerDialog(PerfectInfomationActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthYear = year;
                        // Converts back to a one-based month; the label has no zero padding, for
                        // example 1990-3-7.
                        birthMonth = monthOfYear + 1;
                        birthDay = dayOfMonth;
                        birthday.setText(birthYear + "-" + birthMonth + "-" + birthDay);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //save
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two fields are checked; every other field may be empty and is then
                // sent as an empty string.
                if (StringUtil.isEmpty(userName.getText().toString()) || StringUtil.isEmpty(password.getText().toString())) {
                    ActivityUtil.DisplayToast(PerfectInfomationActivity.this, "用户名和密码不能为空");
                    return;
                }
                EMobileTask.doAsync(PerfectInfomationActivity.this, null, "处理中,请稍候", new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String url = server + "/api/passport/update";
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("loginid", loginId.getText().toString());
                        params.put("base_user_name", userName.getText().toString());
                        params.put("base_nick_name", nickName.getText().toString());
                        params.put("password", password.getText().toString());

                        // Only the exact labels 男 and 女 map to gender codes 1 and 2; any other
                        // text leaves the gender key out of the request.
                        if("男".equals(gender.getText().toString())){
                            params.put("gender", "1");
                        }else if("女".equals(gender.getText().toString())){
                            params.put("gender", "2");
                        }
                        params.put("email", email.getText().toString());

                        // The birthday is sent in the same unpadded year-month-day form as the
                        // label, and left out if no date was picked.
                        if(birthYear!=0) params.put("birthday", birthYear+"-"+birthMonth+"-"+birthDay);

                        JSONObject obj = OkHttpHelper.getInstance(PerfectInfomationActivity.this).postJsonAndGetJson(url,
                                params);
                        // Success depends only on the errcode string equalling "0"; any other
                        // value, including null, counts as failure.
                        String errcode = ActivityUtil.getDataFromJson(obj, "errcode");
                        if ("0".equals(errcode)) {
                            return true;

                        } else {
                            errmsg = ActivityUtil.getDataFromJson(obj,"errmsg");
                            return false;
                        }

                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        // MainActivity is started with the server only when the returned value is
                        // true. Otherwise the stored errmsg is shown.
                        if (!Boolean.TRUE.equals(result)) {
                            ActivityUtil.DisplayToast(PerfectInfomationActivity.this, errmsg);
                            return;
                        }
                        Intent intent = new Intent(PerfectInfomationActivity.this, MainActivity.class);
                        intent.putExtra("server",server);
                        startActivity(intent);
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(PerfectInfomationActivity.this,e);
                    }
                }, false, true);

            }
        });
    }
}
