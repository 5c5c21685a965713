/*
 * Lets a user sign in with a phone number and an SMS code, optionally guarded by an image captcha,
 * against the server URL passed in the fragment arguments. onCreateView builds the view once,
 * loads a captcha image keyed by a freshly generated udid, and wires three clicks: requesting a
 * code, logging in, and opening registration. Both network calls run through EMobileTask.doAsync.
 * The background Callable writes errmsg, status and userName into fields that the UI callback then
 * reads. Each failure callback generates a new udid and reloads the captcha, so the image on
 * screen and the key sent with the next request stay paired.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.PerfectInfomationActivity;
import weaver.fw.com.RegisterActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class PhoneCodeFragment extends Fragment {
    private TextView et_usertel, et_code, verty_code;
    private TextView btn_code, btn_login;
    /**
     * server is read once from the arguments and prefixes every request and captcha URL. status
     * and userName are written by the login Callable and read by its result callback to pick the
     * next screen.
     */
    private String server, status, userName;
    private View view;
    /**
     * Filled by whichever background call failed most recently and toasted by the matching result
     * callback. It is not cleared on success.
     */
    private String errmsg;
    /**
     * Captcha key. The same value goes into the captcha image URL and into the key parameter of
     * sendcode, so it should only change together with a reload of verty_image.
     */
    private String udid = "";
    private ImageView verty_image;

    public PhoneCodeFragment() {
    }

    /**
     * Returns a fragment without arguments. onCreateView reads "server" from getArguments(), so
     * callers must attach a Bundle carrying that key before the view is created.
     */
    public static final Fragment newInstance() {
        return new PhoneCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 已创建过的视图直接复用
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_login_from_phone_code,
                null);
        // The captcha row is made visible only when the config enables register captcha. The
        // captcha image itself is loaded below either way.
        if(WeaverApplication.config.enable_register_captcha)
          view.findViewById(R.id.verty_layout).setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        server = bundle.getString("server", "");

        et_usertel = (TextView) view.findViewById(R.id.et_usertel);
        et_code = (TextView) view.findViewById(R.id.et_code);
        verty_code = (TextView) view.findViewById(R.id.verty_code);

        btn_code = (Button) view.findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    final Activity activity = getActivity();
                    final String phoneNum = et_usertel.getText().toString();
                    final String captchaText = verty_code.getText().toString();
                    // Shows a sending label while the request runs. The result callback replaces
                    // it with a resend label, and the exception callback restores the initial
                    // label.
                    btn_code.setText("发送中");
                    EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // The phone number is URL-encoded. With captcha enabled, the current
                            // udid and the typed captcha text (also encoded) are appended as key
                            // and captchaText.
                            String url = server + "/passport/sendcode?phone="
                                    + URLEncoder.encode(phoneNum, "UTF-8");

                            if(WeaverApplication.config.enable_register_captcha)
                              url += ("&key=" +udid+"&captchaText="+URLEncoder.encode(captchaText, "UTF-8"));

                            JSONObject jsonObject = OkHttpHelper.getInstance(activity).getAndGetJson(
                                    url);
                            // errcode "0" means success. In that case the returned access_token is
                            // handed to the shared OkHttpHelper instance for this activity.
                            String status = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                            if ("0".equals(status)) {
                                //保存返回的 access_token
                                String access_token = ActivityUtil.getDataFromJson(jsonObject, "access_token");
                                OkHttpHelper.getInstance(activity).setAccess_token(access_token);
                                return true;
                            } else {
                                // Set before false is returned so the result callback has a
                                // message to toast.
                                errmsg = ActivityUtil.getDataFromJson(jsonObject,"errmsg");
                            }
                            return false;
                        }
                    }, new Callback<Boolean>() {

                        @Override
                        public void onCallback(Boolean statue) {
                            if (statue)
                                ActivityUtil.DisplayToast(activity, "发送成功");
                            else {
                                ActivityUtil.DisplayToast(activity, errmsg);
                                //发送失败要刷新验证码
                                udid= ActivityUtil.getUid();
                                String url=server + "/captcha?key=" +udid;
                                Glide.with(PhoneCodeFragment.this).load(url).into(verty_image);
                            }
                            // Runs after success and failure alike, so the button always ends with
                            // the resend label once a result arrives.
                            btn_code.setText("再次发送");
                        }

                    }, new Callback<Exception>() {

                        @Override
                        public void onCallback(Exception e) {
                            // On an exception the button returns to its initial label and the
                            // captcha is refreshed, but no toast is shown.
                            btn_code.setText("发送验证码");
                            udid= ActivityUtil.getUid();
                            String url=server + "/captcha?key=" +udid;
                            Glide.with(PhoneCodeFragment.this).load(url).into(verty_image);
                        }

                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inputs are read here, on the click, and passed to the Callable as final
                // locals.
                final String url = server + "/passport/phonelogin";
                final String phone = et_usertel.getText().toString();
                final String code = et_code.getText().toString();
                final Activity activity = getActivity();
                EMobileTask.doAsync(activity, null, "登录中", new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        // The local status holds errcode and decides success. The response's own
                        // "status" field is stored separately in the field of the same name for
                        // the result callback.
                        JSONObject result_data = WeaverUtil.LoginFromPhone(activity, url, phone, code);
                        String status = ActivityUtil.getDataFromJson(result_data, "errcode");
                        PhoneCodeFragment.this.status = ActivityUtil.getDataFromJson(result_data, "status");
                        userName = ActivityUtil.getDataFromJson(result_data, "userName");
                        // On success the token, a Contacts profile built from the response fields,
                        // and the server go into WeaverApplication.config. The base user id and
                        // name are set on the application, and the whole config is then written
                        // out under the name "config".
                        if ("0".equals(status)) {
                            String msg_token = ActivityUtil.getDataFromJson(result_data, "access_token");
                            OkHttpHelper.getInstance(activity).setAccess_token(msg_token);
                            Contacts contacts = new Contacts();
                            contacts.operationLogId = ActivityUtil.getDataFromJson(result_data,
                                    "operationLogId");
                            contacts.gender = ActivityUtil.getDataFromJson(result_data, "gender");
                            contacts.nickName = ActivityUtil.getDataFromJson(result_data,
                                    "base_nick_name");
                            contacts.mobile = ActivityUtil.getDataFromJson(result_data,
                                    "mobile");
                            contacts.avatar = ActivityUtil.getDataFromJson(result_data,
                                    "avatar");
                            contacts.userName = ActivityUtil.getDataFromJson(result_data, "base_user_name");
                            contacts.userId = ActivityUtil.getDataFromJson(result_data,
                                    "base_user_id");
                            contacts.server = server;
                            contacts.work_status_icon = ActivityUtil.getDataFromJson(result_data, "work_cond_icon");
                            contacts.work_status_text = ActivityUtil.getDataFromJson(result_data, "work_cond_txt");
                            contacts.work_status_edit = ActivityUtil.getDataFromJson(result_data, "work_status_edit");
                            WeaverApplication.config.contacts = contacts;
                            WeaverApplication.config.msg_token = msg_token;
                            WeaverApplication.application.setBaseUserId(contacts.userId);
                            WeaverApplication.application.setCurrentUserName(contacts.userName);
                            ObjectToFile.writeObject(activity, WeaverApplication.config, "config",
                                    null);
                            return true;
                        } else {
                            errmsg = ActivityUtil.getDataFromJson(result_data,"errmsg");
                            return false;
                        }
                    }
                }, new Callback<Boolean>() {

                    @Override
                    public void onCallback(Boolean result) {
                        if (result) {
                            // A status of "1" goes straight to MainActivity. Any other value opens
                            // PerfectInfomationActivity with the userName taken from the response.
                            if ("1".equals(status)) {
                                Intent intent = new Intent(activity,MainActivity.class);
                                intent.putExtra("server", server);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity,PerfectInfomationActivity.class);
                                intent.putExtra("server", server);
                                intent.putExtra("userName", userName);
                                startActivity(intent);
                            }
                        } else {
                            ActivityUtil.DisplayToast(activity, errmsg);
                            //登录失败要刷新验证码
                            udid= ActivityUtil.getUid();
                            String url=server + "/captcha?key=" +udid;
                            Glide.with(PhoneCodeFragment.this).load(url).into(verty_image);
                        }

                    }
                }, new Callback<Exception>() {

                    @Override
                    public void onCallback(Exception e) {
                        // Exceptions are toasted through ExceptionWorkAndToast instead of errmsg,
                        // and the captcha is refreshed as it is on a failed login.
                        ExceptionWorkAndToast.ExceptionToast(activity, e);
                        udid= ActivityUtil.getUid();
                        String url=server + "/captcha?key=" +udid;
                        Glide.with(PhoneCodeFragment.this).load(url).into(verty_image);

                    }
                },false,true);

            }
        });
        // Assigned after the click listeners above are registered but before any of them can run,
        // since clicks are delivered only after onCreateView returns.
        verty_image=(ImageView)view.findViewById(R.id.verty_image);
        verty_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                udid= ActivityUtil.getUid();
                String url=server + "/captcha?key=" +udid;
                Glide.with(PhoneCodeFragment.this).load(url).into(verty_image);
            }
        });
        // Initial captcha, with a new udid for each newly created view.
        udid= ActivityUtil.getUid();
        String url=server + "/captcha?key=" +udid;
        Glide.with(this).load(url).into(verty_image);

        view.findViewById(R.id.btn_qtlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens registration with 0 and the same server. Any exception is only
                    // printed.
                    RegisterActivity.enter(getActivity(), 0, server);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

}
