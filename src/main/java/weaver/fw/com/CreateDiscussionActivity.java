/*
 * Hosts CreateDiscussionFragment, declared in the layout, for creating a group chat, and acts as
 * its RongIM.CreateGroupSettingListener. Clicks to add or remove members open SelectHrmActivity or
 * RemoveMemberForCreateGroupActivity. The chosen people pass through the HrmManager singleton
 * rather than the Intent. onActivityResult routes each result by request code: member results go
 * back to the fragment, and a captured or picked image is uploaded and given to the fragment as
 * the chat icon. finish clears HrmManager.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import weaver.fw.com.common.CameraTool;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.RemoveMemberForCreateGroupActivity;
import com.talrilia.imkit.fragment.CreateDiscussionFragment;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class CreateDiscussionActivity extends BaseActivity implements RongIM.CreateGroupSettingListener {
    private Fragment fr_create_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_discussion_layout);
        setWaterView(false);
        Intent it = getIntent();
        Uri uri = it.getData();
        // The optional "server" query parameter of the launch URI is kept in the inherited server
        // field and forwarded to both member screens.
        if (uri != null) {
            server = uri.getQueryParameter("server");
        }
        setTitle(LanguageUtil.getText(this, "group_chat"), R.id.tv_title);
        // Registering this activity makes RongContext route the fragment's member clicks to the
        // two onCreateGroup methods below.
        RongContext.getInstance().setmCreateGroupSettingListener(this);
        initView();
    }

    private void initView() {
        fr_create_fragment = getSupportFragmentManager().findFragmentById(R.id.fr_create_fragment);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        HrmManager.getManager().clear();
        super.finish();
    }

    /**
     * Replaces HrmManager's data with the current members so the removal screen can read them.
     * Returns true when the click is handled here, and false when the fragment is missing or of
     * another type.
     */
    @Override
    public boolean onCreateGroupRemoveMemberClick(Context context, LinkedHashMap<String, Node> nodeLinkedHashMap) {
        if (fr_create_fragment != null && fr_create_fragment instanceof CreateDiscussionFragment) {
            Intent it = new Intent(this, RemoveMemberForCreateGroupActivity.class);
            HrmManager.getManager().getData().clear();
            HrmManager.getManager().getData().putAll(nodeLinkedHashMap);
            it.putExtra("server", server);
            // 0x7E4 is matched in onActivityResult, which sends the removal result back to the
            // fragment.
            startActivityForResult(it, 0x7E4);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateGroupAddMemberClick(Context context, LinkedHashMap<String, Node> nodeLinkedHashMap) {
        if (fr_create_fragment != null && fr_create_fragment instanceof CreateDiscussionFragment) {
            // The current members are copied into HrmManager only when nothing is selected yet, so
            // earlier choices are not overwritten; the user's own id is skipped. Example: with
            // members {A, me, B} and an empty selection, the selection becomes {A, B}.
            if (HrmManager.getManager().getData().size() == 0) {
                try {
                    // If the config or its contacts entry is missing, the exception is only
                    // printed and the selection stays as it was.
                    String uid = WeaverApplication.config.contacts.userId;
                    for (Node node : nodeLinkedHashMap.values()) {
                        //如果不是自己，则把原来的创建群成员录入选择的人员中
                        if (!node.id.equals(uid)) {
                            HrmManager.getManager().add(node.id, node);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent it = new Intent(this, SelectHrmActivity.class);
            it.putExtra("server", server);
            it.putExtra("selectedType", "2");
            // 10086 matches the branch in onActivityResult that tells the fragment to refresh its
            // members.
            startActivityForResult(it, 10086);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for 0x1FA go to the fragment whatever the result code.
        if (requestCode == 0x1FA) {
            fr_create_fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10086 && resultCode == RESULT_OK) {
            if (fr_create_fragment != null && fr_create_fragment instanceof CreateDiscussionFragment) {
                ((CreateDiscussionFragment) fr_create_fragment).notifyDataFromHrm(null, true);
            }
        } else if (requestCode == 0x7E4 && resultCode == RESULT_OK) {
            if (fr_create_fragment != null) {
                fr_create_fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK && (requestCode == 0x69 || requestCode == PictureConfig.CHOOSE_REQUEST)) {
            String decpath = null;
            File decfile = null;
            // 0x69 is a camera capture, whose file CameraTool keeps at its cache path;
            // CHOOSE_REQUEST is a gallery pick, and only the first selected item is used.
            if (requestCode == 0x69) {
                CameraTool cameraTool = CameraTool.getInstance(this);
                cameraTool.onActivityResult(requestCode, resultCode, data);
                decpath = cameraTool.getCachePath();
                decfile = new File(decpath);
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                decpath = list.get(0).getPath();
                decfile = new File(decpath);
            }
            final String finalDecpath = decpath;
            final File finalDecfile = decfile;
            // The upload runs in a background task; the URL is the current service URL plus the
            // image upload path with from=group.
            EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/upload?type=image&from=group";
                    try {
                        OkHttpHelper.getInstance(CreateDiscussionActivity.this).uploadImage(url, finalDecfile, new DownLoadListener() {
                            @Override
                            public void success(Object data) {
                                JSONObject jsonObject = (JSONObject) data;
                                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                // Only errcode "0" counts as success. The returned media_id and
                                // the local path then go to the fragment on the UI thread as the
                                // chat icon. Failures and progress are ignored, so the icon stays
                                // unchanged.
                                if ("0".equals(errcode)) {
                                    final String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                                    CreateDiscussionActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((CreateDiscussionFragment) fr_create_fragment).updateChatIcon(media_id, finalDecpath, 0);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failed(Exception e2) {

                            }

                            @Override
                            public void onDownLoading(long progress) {

                            }
                        }, new HashMap<String, String>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {

                }
            });

        }
    }
}
