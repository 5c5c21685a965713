/*
 * Shows the signed-in user's saved signature templates in a grid and lets the user either pick one
 * to return to the caller or switch to an edit mode to delete several at once. On create, and
 * again after the add-signature screen returns OK, the template list is fetched from the server.
 * For each entry whose file paths stay inside the sign folder, the image and path files are
 * downloaded unless they are already on disk. Every finished file posts a message to a handler,
 * which rebuilds and sorts the list once all files are counted. Grid position 0 is always a null
 * placeholder for the add-signature item, so templates start at position 1. normalMode,
 * selectedIndex, allChecked and the adapter's checked set together drive the right button, the
 * delete button and the select-all icon.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.pub.UserSignTemplate;
import com.nj.wellsign.sdk.core.view.ConfirmDialog;
import sdk.net.http.client.request.callback.FileDownloadCallback;
import sdk.net.http.client.request.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class SDKOSignManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backButton, rightButton, chooseAllText,deleteButton;
    private LinearLayout editLayout;
    private GridView signGrid;
    private SignTemplateAdapter adapter;
    /**
     * Backs the grid and is handed to the adapter. Index 0 holds a null placeholder for the add
     * item, so a list of size 4 holds three templates. It is rebuilt from templateMap after the
     * downloads finish.
     */
    private List<UserSignTemplate> templates = new ArrayList<>(16);
    /**
     * Grid position of the chosen template in pick mode, or -1 for none. Because of the
     * placeholder it is also the index into templates.
     */
    private int selectedIndex = -1;
    private boolean normalMode = true;//true: pick a signature, false: edit (delete) mode
    /**
     * Mirrors the select-all icon. It is set when the checked count equals templates.size() - 1,
     * that is, when every real template is checked.
     */
    private boolean allChecked = false;
    private TextView userNotifyText;
    /**
     * Random id created in initViews for each screen instance. It is forwarded to the
     * add-signature screen and sent back with every cancel result.
     */
    private UUID uuid;
    private ImageView chooseAllImage;
    private Activity activity;
    /**
     * Optional id from the launching intent, echoed back with a confirmed signature only when it
     * is non-empty.
     */
    private String fileId;
    /**
     * Folder holding the template files: the root dir plus the user id when a sign user is set,
     * followed by addsigndata.
     */
    private String signDataDir;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one used when the add-signature screen is opened from grid
        // position 0. Only a successful return triggers a full reload from the server.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            loadTemplates();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a cancel that still carries the screen's uuid, so the caller can
        // match the result.
        Intent intent = new Intent();
        intent.putExtra("extra_uuid", uuid.toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right) {
            if (normalMode) {
                if (rightButton.getText().equals("ší«ň«Ü")) {//confirm the selected signature
                    // The button is disabled before finishing so further taps are ignored.
                    // selectedIndex is not -1 here, because this label is only set while an item
                    // is selected.
                    rightButton.setEnabled(false);
                    UserSignTemplate template = templates.get(selectedIndex);
                    Intent intent = new Intent();
                    // The caller receives the template's local image file path, not its id.
                    intent.putExtra("extra_file_uri", template.getImageFilePath());
                    if (!StringUtils.isEmpty(fileId)) {
                        intent.putExtra("extra_file_id", fileId);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Any other label means the button currently offers management, so a tap
                    // enters delete mode: the hint is hidden, the adapter is switched and the edit
                    // bar is shown.
                    userNotifyText.setVisibility(View.GONE);

                    normalMode = false;
                    adapter.setNormalMode(false);
                    rightButton.setText("ňĆľŠÂł");
                    rightButton.setTextColor(getResources().getColor(R.color.black));
                    editLayout.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();
                }
            } else {
                // In edit mode the button cancels. The screen returns to pick mode and all
                // selection state, including the pick selection, is reset so the grid starts
                // clean.
                userNotifyText.setVisibility(View.VISIBLE);

                normalMode = true;
                adapter.setNormalMode(true);
                rightButton.setText(getString(R.string.ws_sign_manager_edit));
                rightButton.setTextColor(getResources().getColor(R.color.black));
                editLayout.setVisibility(View.GONE);
                allChecked = false;
                selectedIndex = -1;
                adapter.selectPosition(-1);
                chooseAllImage.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                deleteButton.setText("ňłáÚÖĄ(" + 0 + ")");
                deleteButton.setEnabled(false);
                deleteButton.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                adapter.clearChecked();
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.tv_back) {
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", uuid.toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (id == R.id.tv_choose_all || id == R.id.img_choose_all) {//select all / none
            // Toggles between none and all checked. After checkAll, the delete label shows the
            // count read from the adapter, and the button is enabled and turned red only in the
            // all-checked branch.
            if (allChecked) {
                allChecked = false;
                chooseAllImage.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                adapter.clearChecked();
                deleteButton.setText("ňłáÚÖĄ(" + 0 + ")");
                deleteButton.setEnabled(false);
                deleteButton.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            } else {
                allChecked = true;
                chooseAllImage.setImageResource(R.mipmap.icon_sign_selected);
                adapter.checkAll();
                int selectedCount = adapter.getCheckedCount();
                deleteButton.setText("ňłáÚÖĄ(" + selectedCount + ")");
                deleteButton.setEnabled(true);
                deleteButton.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.id.tv_delete) {
            // The confirm dialog is shown only when at least one template is checked.
            if (adapter.getCheckedCount() == 0) {
                Toast.makeText(activity, "ŠéĘŠť¬ÚÇëŠőęń╗╗ńŻĽšşżňÉŹ", Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.showConfirm("ňłáÚÖĄšşżňÉŹ´╝č",
                        getResources().getColor(R.color.red_dialog),
                        "šşżňÉŹńŞÇŠŚŽňłáÚÖĄ´╝îň░ćŠŚáŠ│ĽŠüóňĄŹ",
                        "ňĆľŠÂł",
                        getResources().getColor(R.color.black),
                        "ňłáÚÖĄ",
                        getResources().getColor(R.color.red_dialog),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checked templates are copied into this local list, which
                                // shadows the field. The success callback therefore handles
                                // exactly the templates whose ids were sent.
                                List<UserSignTemplate> templates = new ArrayList<>(16);
                                StringBuilder ids = new StringBuilder();
                                for (UserSignTemplate t : adapter.getCheckedTemplates()) {
                                    templates.add(t);
                                    // Ids are joined with a trailing comma; for example, templates
                                    // a and b give "a,b,".
                                    ids.append(t.getTemplateId() + ",");
                                }
                                SignUploader.deleteSignTemplate(ids.toString(), new ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("SDKO", response);
                                        ReturnObject obj = JSON.parseObject(response, ReturnObject.class);
                                        // Only a response with code 0 removes anything. On any
                                        // other code the list and files stay as they were and no
                                        // message is shown.
                                        if (obj != null && obj.getCode() == 0) {

                                            List<String> deleteIds = new ArrayList<>(16);
                                            for (int i = 0; i < templates.size(); i++) {
                                                UserSignTemplate template = templates.get(i);
                                                deleteIds.add(template.getTemplateId());
                                                // Both local files of each template, the path data
                                                // and the image, are deleted before the template is
                                                // dropped from the screen list and the adapter.
                                                String bezierPath = template.getBezierFilePath();
                                                File f1 = new File(bezierPath);
                                                if (f1.exists()) {
                                                    f1.delete();
                                                }
                                                String imgPath = template.getImageFilePath();
                                                File f2 = new File(imgPath);
                                                if (f2.exists()) {
                                                    f2.delete();
                                                }
                                                SDKOSignManageActivity.this.templates.remove(template);
                                                adapter.removeTemplate(template);
                                            }

                                            // After a deletion nothing is checked, so the delete
                                            // button and select-all icon return to their empty
                                            // state. Edit mode itself stays on.
                                            deleteButton.setText("ňłáÚÖĄ(" + 0 + ")");
                                            deleteButton.setEnabled(false);
                                            deleteButton.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                                            allChecked = false;
                                            chooseAllImage.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, Exception e) {
                                        Log.e("SDKO", String.valueOf(e.getMessage()));
                                        // The failure callback posts the toast to the UI thread
                                        // before showing it.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context for dialogs, toasts, the adapter and the callbacks.
        activity = this;
        // Unless AppConfig allows screenshots, FLAG_SECURE keeps the signatures out of screenshots
        // and screen recordings.
        if (!AppConfig.canScreenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_sdko_sign_manage);
        // Views and the adapter must exist before loadTemplates runs, because its callbacks update
        // them.
        initViews();
        loadTemplates();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int indexOfGrid, long id) {
        //the first grid item opens the add-signature screen
        if (indexOfGrid == 0) {
            // In edit mode, tapping the add item does nothing.
            if (normalMode) {
                Intent intent = new Intent(this, WSAddSignActivity.class);
                intent.putExtra("extra_uuid", uuid.toString());
                startActivityForResult(intent, 4);
            }
        } else {
            if (normalMode) {
                if (adapter.getSelectedPosition() == indexOfGrid) {//tapping the selected item again deselects it
                    selectedIndex = -1;
                } else {
                    selectedIndex = indexOfGrid;
                }
                // The clicked flag is set for this redraw and cleared 100 ms later by
                // clearSelectionDelayed.
                adapter.setItemClicked(true);
                adapter.selectPosition(selectedIndex);
                adapter.notifyDataSetChanged();
                clearSelectionDelayed();

                // The right button label follows the selection. With a selection it becomes the
                // confirm label that onClick checks for; with none it returns to the manage label.
                if (selectedIndex == -1) {
                    rightButton.setText("š«íšÉćšşżňÉŹ");
                    rightButton.setTextColor(getResources().getColor(R.color.black));
                } else {
                    rightButton.setText("ší«ň«Ü");
                    rightButton.setTextColor(getResources().getColor(R.color.red_selected));
                }
            } else {//edit mode
                // In edit mode each tap goes through selectPosition, and the checked count is read
                // back from the adapter afterwards, so the delete label shows the adapter's
                // current total.
                selectedIndex = indexOfGrid;
                adapter.setItemClicked(true);
                adapter.selectPosition(selectedIndex);
                adapter.notifyDataSetChanged();
                clearSelectionDelayed();
                int currentSelectedTotal = adapter.getCheckedCount();
                deleteButton.setText("ňłáÚÖĄ(" + currentSelectedTotal + ")");
                if (currentSelectedTotal == 0) {
                    deleteButton.setEnabled(false);
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                } else {
                    deleteButton.setEnabled(true);
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.red_selected));
                }
                // templates.size() - 1 leaves out the placeholder. With the placeholder plus three
                // templates, three checked sets allChecked and the filled icon, while two clears
                // them.
                if (currentSelectedTotal != templates.size() - 1) {
                    allChecked = false;
                    chooseAllImage.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                } else {
                    allChecked = true;
                    chooseAllImage.setImageResource(R.mipmap.icon_sign_selected);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the pick selection to the adapter when the screen comes back to the
        // foreground.
        if (selectedIndex != -1) {
            adapter.selectPosition(selectedIndex);
        }
    }

    private void loadTemplates() {
        // Counters and the map are reset before each fetch, so a reload after adding a signature
        // counts from zero.
        this.succeededCount = 0;
        this.failedCount = 0;
        templateMap.clear();
        // With a sign user, the folder is per user and is also stored in AppConfig.signDir, which
        // downloadTemplates uses to build its file paths.
        if (AppConfig.signUser != null) {
            String path = AppConfig.rootDir + "/" + AppConfig.signUser.getUserId();
            signDataDir = path + "/addsigndata";
            AppConfig.signDir = signDataDir;
        } else {
            String path = AppConfig.rootDir;
            signDataDir = path + "/addsigndata";
        }
        File signDir = new File(signDataDir);
        if (!signDir.exists()) {
            signDir.mkdirs();
        }
        // The loading dialog stays open until the list request fails, returns a non-zero code, or
        // the handler has counted every file.
        Tip.showLoadDialog(activity, "ňŐáŔŻŻńŞş");
        Log.e("SDKO", "šşżňÉŹň╝ÇňžőňŐáŔŻŻ´╝Ü" + System.currentTimeMillis());
        SignUploader.getSignTemplateList(new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure the dialog closes and the grid keeps whatever it showed before.
                Tip.closeLoadDialog();
                Log.e("SDKO", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "šşżňÉŹš╗ôŠŁčňŐáŔŻŻ´╝Ü" + System.currentTimeMillis());
                Log.e("SDKO", response);
                ReturnObject obj = JSON.parseObject(response, ReturnObject.class);
                if (obj != null && obj.getCode() == 0) {
                    // The template array is read from the signTmplList field inside data. A
                    // missing field yields null, which is treated as an empty list, so the local
                    // folder is cleared.
                    JSONArray array = JSONArray.parseArray(JSONObject.parseObject(obj.getData().toString()).getString("signTmplList"));
                    if (array == null) {
                        array = new JSONArray();
                    }
                    Log.e("SDKO", "ńŞ¬ŠĽ░" + array.size());
                    downloadTemplates(array);
                } else {
                    Tip.closeLoadDialog();
                }
            }
        });
    }

    /**
     * Expected number of file results for the current fetch, two per template.
     */
    private int downloadTotal = 0;
    private int failedCount = 0;
    private int succeededCount = 0;
    //counts finished downloads and rebuilds the list once every file has been handled
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            // Runs on the thread whose Looper the Handler was bound to when the activity was
            // constructed, so the counters and the list change on that one thread. A failed file
            // removes its template from the map. A template whose image or path could not be
            // fetched is therefore left out, even if its other file succeeded.
            if (msg.what == AppConfig.MSG_DOWNLOAD_FAILED) {
                failedCount = failedCount + 1;
                String tid = msg.obj.toString();
                templateMap.remove(tid);
            } else if (msg.what == AppConfig.MSG_DOWNLOAD_OK) {
                succeededCount = succeededCount + 1;
            }
            // The list is rebuilt only when successes plus failures reach downloadTotal. For
            // example, three templates give a total of 6; with one failed image, the sixth message
            // finds 5 + 1 and shows the two remaining templates.
            if (downloadTotal == succeededCount + failedCount) {
                Log.e("SDKO", "šşżňÉŹňŤżšëçš╗ôŠŁčńŞőŔŻŻ´╝Ü" + System.currentTimeMillis());
                Tip.closeLoadDialog();
                // HashMap values come out in no set order, so the list is sorted by each
                // template's position in the server array.
                templates.clear();

                for (UserSignTemplate template : templateMap.values()) {
                    templates.add(template);
                }
                Collections.sort(templates, new Comparator<UserSignTemplate>() {
                    @Override
                    public int compare(UserSignTemplate o1, UserSignTemplate o2) {
                        if (o1.getIndex() > o2.getIndex()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return false;
                    }
                });
                // Sorting happens before refreshTemplates inserts the null placeholder, so the
                // comparator never sees null.
                refreshTemplates();
            }
        }
    };

    {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Templates of the current fetch, keyed by tmplId. A repeated id overwrites the earlier entry
     * but still sends two messages, so the count still completes.
     */
    private Map<String, UserSignTemplate> templateMap = new HashMap<>();

    private void downloadTemplates(JSONArray array) {
        Log.e("SDKO", "šşżňÉŹňŤżšëçň╝ÇňžőńŞőŔŻŻ´╝Ü" + System.currentTimeMillis());
        if (array.size() == 0) {//no templates on the server: clear the local folder
            // An empty server list deletes the whole local signature folder and leaves only the
            // add item in the grid.
            FileCopyUtil.deleteFile(new File(AppConfig.signDir));
            Tip.closeLoadDialog();
            templates.clear();
            refreshTemplates();
            return;
        }
        //two files (image and path) per template
        downloadTotal = array.size() * 2;
        // The total is set before any message is sent, and every template below sends two
        // messages, one per file, on each of its paths.
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);

            String imgFile = obj.getString("imgUrl");
            String pathFile = obj.getString("pathUrl");
            String tmplId = obj.getString("tmplId");
            // Local file names are built from tmplId, so each template maps to tmplId.png and
            // tmplId.txt in the sign folder.
            String imageFileName = tmplId + ".png";
            String pathFileName = tmplId + ".txt";

            String imageFilePath = AppConfig.signDir + "/" + imageFileName;
            String pathFilePath = AppConfig.signDir + "/" + pathFileName;

            File signDirFile = new File(AppConfig.signDir);
            // isInsideDir rejects ids that would resolve outside the folder, such as one
            // containing "..". Such a template is never added to the map, and its two failure
            // messages keep the count in step.
            if (!isInsideDir(signDirFile, new File(imageFilePath)) || !isInsideDir(signDirFile, new File(pathFilePath))) {
                Log.e("SDKO", "ńŞőŔŻŻŠľçń╗ÂŠĘíŠŁ┐ňĄ▒Ŕ┤ą");
                for (int n = 0; n < 2; n++) {
                    Message msg = new Message();
                    msg.what = AppConfig.MSG_DOWNLOAD_FAILED;
                    msg.obj = tmplId;
                    handler.sendMessage(msg);
                }
                continue;
            }

            UserSignTemplate template = new UserSignTemplate();
            template.setTemplateId(tmplId);
            // The position in the server array becomes the sort key when the list is rebuilt.
            template.setIndex(i);
            if (AppConfig.signUser != null) {
                template.setSignerId(AppConfig.signUser.getUserId());
            }
            template.setBezierFilePath(pathFilePath);
            template.setImageFilePath(imageFilePath);

            templateMap.put(tmplId, template);

            File im = new File(imageFilePath);
            // A file already on disk counts as a success without a download, so a reload only
            // fetches files not yet stored.
            if (!im.exists()) {
                SignUploader.downloadFile(imgFile, new FileDownloadCallback(AppConfig.signDir, imageFileName) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.e("SDKO", "ńŞőŔŻŻŠľçń╗ÂŠĘíŠŁ┐ňĄ▒Ŕ┤ą:" + e.getMessage());
                        Message msg = new Message();
                        msg.what = AppConfig.MSG_DOWNLOAD_FAILED;
                        msg.obj = tmplId;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(File response) {
                        // A response counts as success only when the returned file exists on disk.
                        if (response != null && response.exists()) {
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_DOWNLOAD_OK;
                            msg.obj = tmplId;
                            handler.sendMessage(msg);
                        } else {
                            Log.e("SDKO", "ńŞőŔŻŻŠľçń╗ÂŠĘíŠŁ┐ňĄ▒Ŕ┤ą");
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_DOWNLOAD_FAILED;
                            msg.obj = tmplId;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            } else {
                Message msg = new Message();
                msg.what = AppConfig.MSG_DOWNLOAD_OK;
                msg.obj = tmplId;
                handler.sendMessage(msg);
            }

            // The path file follows the same rules as the image: skipped if present, otherwise
            // downloaded, with one message either way.
            File pathFile1 = new File(pathFilePath);
            if (!pathFile1.exists()) {
                SignUploader.downloadFile(pathFile, new FileDownloadCallback(AppConfig.signDir, pathFileName) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.e("SDKO", "ńŞőŔŻŻŠľçń╗ÂŠĘíŠŁ┐ňĄ▒Ŕ┤ą:" + e.getMessage());
                        Message msg = new Message();
                        msg.what = AppConfig.MSG_DOWNLOAD_FAILED;
                        msg.obj = tmplId;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(File response) {
                        if (response != null && response.exists()) {
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_DOWNLOAD_OK;
                            msg.obj = tmplId;
                            handler.sendMessage(msg);
                        } else {
                            Log.e("SDKO", "ńŞőŔŻŻŠľçń╗ÂŠĘíŠŁ┐ňĄ▒Ŕ┤ą");
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_DOWNLOAD_FAILED;
                            msg.obj = tmplId;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
            } else {
                Message msg = new Message();
                msg.what = AppConfig.MSG_DOWNLOAD_OK;
                msg.obj = tmplId;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Requiring a separator after
     * the base rejects the folder itself and siblings that share its prefix; for example, base
     * /d/addsigndata rejects /d/addsigndata2/x.png. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //position 0 is the "add signature" item
    private void refreshTemplates() {
        // Called after templates has been filled or cleared. It restores the null placeholder at
        // index 0 before the grid redraws.
        templates.add(0, null);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        rightButton = findViewById(R.id.tv_right);
        rightButton.setOnClickListener(this);
        chooseAllText = findViewById(R.id.tv_choose_all);
        chooseAllText.setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);


        chooseAllImage = findViewById(R.id.img_choose_all);
        chooseAllImage.setOnClickListener(this);
        editLayout = findViewById(R.id.ll_edit_sign);
        editLayout.setVisibility(View.GONE);
        signGrid = findViewById(R.id.gv_sign);

        // Read once at creation and echoed back only with a confirmed signature.
        fileId = getIntent().getStringExtra("extra_file_id");
        uuid = UUID.randomUUID();

        // The placeholder is added before the adapter is created, so the add item shows even
        // before loading finishes.
        templates.add(0, null);
        adapter = new SignTemplateAdapter(activity, templates, true);
        signGrid.setAdapter(adapter);
        signGrid.setOnItemClickListener(this);
        userNotifyText = findViewById(R.id.tv_user_notify);
    }

    public void clearSelectionDelayed() {
        // Posted to the grid's message queue, so the flag is reset on the UI thread 100 ms after
        // the tap.
        signGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setItemClicked(false);
            }
        }, 100);
    }
}
