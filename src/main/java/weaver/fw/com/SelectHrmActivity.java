/*
 * Hosts a contacts picker and then expands any selected departments into individual users.
 * onCreate reads the launch intent (selection type, single mode, title, menu colour, server and
 * totalNum from extras or the data URI) and adds a ContactsFragment configured through a bundle.
 * HrmManager holds the selection shared by the fragment, this activity and the caller. When a
 * result comes back with RESULT_OK, every selected department node in HrmManager is turned into
 * PersonNode users on a background task and added to HrmManager before the activity finishes with
 * RESULT_OK.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SelectHrmActivity extends BaseActivity {
    /**
     * Starts as "0" but is overwritten by the extra, which is null when the extra is absent; the
     * check below treats null like "0".
     */
    private String selectedType = "0";
	private boolean isSingleMode = false;
    public View head_layout;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_hrm_layout);
		head_layout = findViewById(R.id.head_layout);
		Intent intent = getIntent();
		if (null != intent) {
            selectedType = intent.getStringExtra("selectedType");
	    isSingleMode = intent.getBooleanExtra("isSingleMode",false);
            // A fresh selection starts only for type "0" or a missing type; any other type keeps
            // whatever HrmManager already holds.
            if("0".equals(selectedType) || StringUtil.isEmpty(selectedType)) {
                HrmManager.getManager().clear();
            }
		}
        String totalNum = null;
		String queryServer = null;
		try{
			// Both values come from the intent's data URI; a launch without data throws here, is
			// only logged, and leaves both null.
			queryServer = intent.getData().getQueryParameter("server");
			totalNum = intent.getData().getQueryParameter("totalNum");
		} catch (Exception e) {
				e.printStackTrace();
		}
		// An explicit totalNum extra takes precedence over the URI parameter.
		if (intent.hasExtra("totalNum")) {
			totalNum = intent.getStringExtra("totalNum");
		}
		String title = intent.getStringExtra("title");
		if (StringUtil.isEmpty(title)) {
			title = LanguageUtil.getText(this,"select_contact1");
		}
		Menu menu = (Menu) intent.getSerializableExtra("menu");
		if(null != menu) {
			try{
				// The menu colour tints both the header and the status bar; a failure is only
				// logged, so the default colours remain.
				findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
				setStatusBarColorBg(menu.top_bgcolor);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((RelativeLayout)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backing out discards the picks so the caller sees no leftovers, and reports code
				// 101 rather than RESULT_OK.
				HrmManager.getManager().clear();
				setResult(101);
				finish();
			}
		});

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment;
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putBoolean("isSelectedMode",true);
        bundle.putString("selectedType",selectedType);
	bundle.putBoolean("isSingleMode",isSingleMode);
        // The URI's server is used only when the server field is still empty, so an already set
        // server wins.
        if (StringUtil.isNotEmpty(queryServer) && StringUtil.isEmpty(server)) {
            server = queryServer;
        }
        bundle.putString("server",server);
        bundle.putString("totalNum",totalNum);
        bundle.putSerializable("menu",menu);
        fragment = ContactsFragment.newInstance();
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_layout,fragment);
        // Allows the commit even after state has been saved, at the cost that the add may be lost
        // if that state is restored.
        transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is passed to the superclass unchanged.
		if (Activity.RESULT_OK == resultCode) {
			final Map<String, Node> selectedParentNode = HrmManager.getManager().getSelectedParentNode();
			// With no department selected there is nothing to expand, so the picker returns at
			// once.
			if(selectedParentNode.isEmpty()){
				setResult(Activity.RESULT_OK);
                finish();
                return;
			}
			// expand each selected department into its users
			EMobileTask.doAsync(this, null, LanguageUtil.getText(this,"date_getting"), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (Node node : selectedParentNode.values()) {
						try {
							JSONObject json;
							// Users come from HrmUtil's synced copy only when a config exists,
							// sync is enabled and a sync stamp is set; otherwise the server is
							// queried, e.g. corpid 5 and department 12 give server +
							// "/api/user/client/list?fetch_child=1&corpid=5&department_id=12".
							if(WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
								json = HrmUtil.getInstance().getDownAllUsers(SelectHrmActivity.this, node.id);
							}else{
								String url = server + "/api/user/client/list?fetch_child=1&corpid=" + node.corpid+ "&department_id=" +node.id;
								json = OkHttpHelper.getInstance(SelectHrmActivity.this).getAndGetJsonWithSingleHttpClient(url);
							}

							JSONArray arrData = ActivityUtil.getArrDataFromJson(json, "userlist");
							for (int i = 0; i < arrData.length(); ++i) {
								JSONObject jsonObject = arrData.getJSONObject(i);
								PersonNode person = new PersonNode();
								person.id = ActivityUtil.getDataFromJson(jsonObject, "base_user_id");
								person.parent = node;
								person.name = ActivityUtil.getDataFromJson(jsonObject, "base_user_name");
								// When a main account id is present, the person is keyed and named
								// by that main account, the base name moves to realyShowName, and
								// baseUserName always keeps the base name.
								String mainUserId=ActivityUtil.getDataFromJson(jsonObject, "main_base_user_id");
								if(StringUtil.isNotEmpty(mainUserId)){
									person.id=mainUserId;
									person.realyShowName=person.name;
									person.name=ActivityUtil.getDataFromJson(jsonObject, "main_base_user_name");
								}
								person.isLeaf = true;
								person.corpid = node.corpid;
								person.userId = person.id;
								person.baseUserName = ActivityUtil.getDataFromJson(jsonObject, "base_user_name");
								person.position = ActivityUtil.getDataFromJson(jsonObject, "position");
								String media_id = "";
								String show_color = "";
								String show_name = "";
								try {
									// getJSONObject throws when the avatar is absent; the catch
									// leaves the three avatar fields empty instead of failing the
									// whole department.
									JSONObject avatar = jsonObject.getJSONObject("avatar");
									if(avatar!=null) {
										media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
										// A literal "null" string for the media id is treated as
										// no image.
										if("null".equals(media_id)){
											media_id = "";
										}
										show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
										show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								person.media_id= media_id;
								person.show_color= show_color;
								person.show_name= show_name;
								person.englishName = ActivityUtil.getDataFromJson(jsonObject, "english_name");
								person.telephone = ActivityUtil.getDataFromJson(jsonObject, "telephone");
								// Each user is stored under the same id used for userId, including
								// the main account id when that replaced the base id.
								HrmManager.getManager().add(person.id, person);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// One failing department aborts the loop with false; users already
							// added from earlier departments stay in HrmManager.
							return false;
						}
					}
					return true;
				}
			}, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean result) {
					if (result) {
						// Only on success is the selection state cleared and the picker closed; on
						// false it stays open and shows a toast.
						HrmManager.getManager().clearSelectedAll();
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						ActivityUtil.DisplayToast(SelectHrmActivity.this, LanguageUtil.getText(SelectHrmActivity.this,"request_failed"));
					}
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception result) {
					// An exception from the task shows the same failure toast and also leaves the
					// picker open.
					ActivityUtil.DisplayToast(SelectHrmActivity.this, LanguageUtil.getText(SelectHrmActivity.this,"request_failed"));
				}
			}, false, true);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
