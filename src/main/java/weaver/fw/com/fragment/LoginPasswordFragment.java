/*
 * Builds the password login screen and reuses it on later calls. It reads the server base URL from
 * the fragment arguments and shows a captcha image under a fresh key. The login button sends the
 * account, password, key and typed captcha through a background task. On success the access token
 * goes to the HTTP helper, a Contacts record goes into the application config, the config is
 * written to a file and MainActivity opens. On a rejection or exception a message is shown and the
 * captcha reloads under a new key.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.RegisterActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class LoginPasswordFragment extends Fragment {
    private TextView et_usertel;
    private TextView et_password;
    private TextView btn_login;
    private ImageView verty_image;
    private TextView verty_code;
    /**
     * Set by the background call only when errcode is not "0", then read by the failure callback
     * for its toast.
     */
    private String errmsg;
    private View view;
    private String server;
    /**
     * Captcha key sent with the login request; every captcha reload replaces it with a new id from
     * ActivityUtil.getUid() and fetches the image for that id.
     */
    private String udid="";

    public static final Fragment   newInstance(){
        return new LoginPasswordFragment()  ;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across onCreateView calls, and before it is returned again it
        // is detached from its old parent, since a View that still has a parent cannot be added to
        // a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            return view;
        }
        view = inflater.inflate(R.layout.fragment_login, null);
        // The captcha row is only made visible when enable_login_captcha is on; otherwise it keeps
        // the layout's own visibility.
        if (WeaverApplication.config.enable_login_captcha) {
            view.findViewById(R.id.verty_layout).setVisibility(View.VISIBLE);
        }
        // Arguments must be set with a "server" entry; without them getArguments() is null and
        // this line throws. The value is the base URL prefixed to /passport/login and /captcha.
        server=getArguments().getString("server","");
        et_usertel = (TextView) view.findViewById(R.id.et_usertel);
        et_password = (TextView) view.findViewById(R.id.et_password);
        verty_code = (TextView) view.findViewById(R.id.verty_code);
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        /*登录事件捕获，退出activity*/
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                final String url = server + "/passport/login";
                final String loginId = et_usertel.getText().toString();
                final String password = et_password.getText().toString();
                final String captchaText = verty_code.getText().toString();
                EMobileTask.<Boolean>doAsync(activity, null, "登录中", new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        JSONObject object = WeaverUtil.Login(activity, url, loginId, password, udid, captchaText);
                        // Only errcode "0" counts as success; any other value goes to the failure
                        // path with errmsg set.
                        if ("0".equals(ActivityUtil.getDataFromJson(object, "errcode"))) {
                            String access_token = ActivityUtil.getDataFromJson(object, "access_token");
                            OkHttpHelper.getInstance(activity).setAccess_token(access_token);
                            Contacts contacts = new Contacts();
                            contacts.operationLogId = ActivityUtil.getDataFromJson(object, "operationLogId");
                            contacts.gender = ActivityUtil.getDataFromJson(object, "gender");
                            contacts.nickName = ActivityUtil.getDataFromJson(object, "baseNickName");
                            contacts.mobile = ActivityUtil.getDataFromJson(object, "mobile");
                            contacts.avatar = ActivityUtil.getDataFromJson(object, "avatar");
                            contacts.userName = ActivityUtil.getDataFromJson(object, "baseUserName");
                            contacts.userId = ActivityUtil.getDataFromJson(object, "baseUserId");

                            contacts.loginId = loginId;
                            // The typed password is not kept in the profile; only the login id and
                            // server are stored with it.
                            contacts.password = "";
                            contacts.server = server;
                            WeaverApplication.config.contacts = contacts;
                            WeaverApplication.config.msg_token = access_token;
                            WeaverApplication.application.setBaseUserId(contacts.userId);
                            WeaverApplication.application.setCurrentUserName(contacts.userName);
                            // Persists the whole config, including the new contacts and msg_token,
                            // under the name "config" before the task reports success.
                            ObjectToFile.writeObject(activity, WeaverApplication.config, "config", null);
                            return true;
                        }
                        errmsg = ActivityUtil.getDataFromJson(object, "errmsg");
                        return false;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {

                        // Runs after the background call. True means the token and profile are
                        // already saved, so MainActivity starts with the same server and this
                        // activity is finished.
                        if (result) {

                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("server", server);
                            startActivity(intent);
                            activity.finish();
                        } else {
                            ActivityUtil.DisplayToast(activity, errmsg);
                            // After a rejected login a new key is generated and its image loaded,
                            // so the next attempt pairs the typed text with the freshly shown
                            // captcha.
                            udid=ActivityUtil.getUid();
                            String url = server + "/captcha?key=" + udid;
                            Glide.with(LoginPasswordFragment.this).load(url).into(verty_image);
                        }

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(activity, e);
                        // Same captcha refresh as on a rejected login, so a thrown error also
                        // leaves a new image and key.
                        udid=ActivityUtil.getUid();
                        String url = server + "/captcha?key=" + udid;
                        Glide.with(LoginPasswordFragment.this).load(url).into(verty_image);
                    }
                }, false, true);

            }
        });
        // Assigned here, before any click can reach the callbacks that load captcha images into
        // it.
        verty_image = (ImageView) view.findViewById(R.id.verty_image);
        verty_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udid=ActivityUtil.getUid();
                String url = server + "/captcha?key=" + udid;
                Glide.with(LoginPasswordFragment.this).load(url).into(verty_image);
            }
        });
        // First captcha load, done even when the captcha row stays hidden because
        // enable_login_captcha is off.
        udid = ActivityUtil.getUid();
        String url = server + "/captcha?key=" + udid;
        Glide.with(LoginPasswordFragment.this).load(url).into(verty_image);
        // Opens RegisterActivity with 0 and the same server; any exception from that call is only
        // printed.
        view.findViewById(R.id.btn_qtlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RegisterActivity.enter(getActivity(), 0, server);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


}
