/*
 * Adds a picture entry to the chat input's plugin panel. Tapping it opens a full-screen bottom
 * popup with the newest gallery images, the camera, an album picker, a single-image editor and a
 * cancel button. A background query fills a horizontal strip with up to nine recent images.
 * Ticking them fills imagePathList, which sets the main button's label and action and whether
 * editing is allowed. Editing, album picking and the camera all return through onActivityResult
 * under request codes, where the chosen paths are read from Bimp.selectedMap or intent extras,
 * sometimes passed through SelectOnePictureActivity, and then sent to the current conversation
 * with MessageUtils.sendImageMessage.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.util.ActivityUtil;
import weaver.fw.com.common.CameraTool;
import com.talrilia.common.FileUtils;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.ItemPicture;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.AnnotationWithZoneActivity;
import com.talrilia.imkit.activity.SelectOnePictureActivity;
import com.talrilia.imkit.activity.SelectPictureBucketActivity;
import com.talrilia.imkit.widget.HorizontalListView;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 按+号弹出窗口
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

    private static final String TAG = "ImageInputProvider";
    /**
     * Only assigned in obtainPluginDrawable, so the popup and the result handling rely on that
     * method having run before any click.
     */
    private Context context;
    /**
     * Set while the popup's gallery query is in flight and cleared by both the success and the
     * failure callback, so taps made during loading open no second popup.
     */
    private boolean isLoading;
    /**
     * Rebuilt empty each time the popup opens and filled from the query result; ImageAdapter holds
     * the same list, so the isSelected flags flipped by the strip's click listener are what the
     * adapter draws on rebind.
     */
    private List<ItemPicture> pictureList;
    private PopupWindow window;
    private Button shootPic, edit_pic;
    /**
     * Paths the user has ticked in the strip, in tick order; its size decides the shoot button's
     * text and action and whether editing is possible.
     */
    private ArrayList<String> imagePathList;
    ImageView iv_picture_select;
    /**
     * Set by the original-image toggle and passed as the last argument of sendImageMessage when
     * sending from the strip; reset to false on each popup opening.
     */
    public boolean isChecked = false;   //原图

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // Captures the context later used by the popup, and returns the drawable resource id
        // converted to its decimal string.
        this.context = context;
        return "" + R.drawable.rc_ic_picture;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_image);
    }

    /**
     * Each tap goes straight to the multi-image popup, where the isLoading guard ignores taps
     * while a previous opening is still loading.
     */
    @Override
    public void onPluginClick(View view) {
        //多张
        showPopwindow();
    }

    private void showPopwindow() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        pictureList = new ArrayList<>();
        imagePathList = new ArrayList<>();
        isChecked = false;

        // The input view must sit inside an Activity; its context is cast here and later used for
        // the camera permission check.
        final Activity activity = (Activity) getInputView().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.selectpic_popwindow, null);

        // The window fills the screen; a click on the rl_popup layout or on cancel closes it and
        // drops any ticked paths.
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(window);
        }
        window.setFocusable(true);
        //设置点击其他地方，window消失
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // 清除已选中的图片
        Bimp.selectedMap.clear();
        // Clearing both maps on opening means a later request-103 result only reflects picks made
        // after this popup was shown.
        SelectPictureBucketActivity.selectBitmapMap.clear();

        RelativeLayout rl_pop = (RelativeLayout) view.findViewById(R.id.rl_popup);
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                imagePathList.clear();
            }
        });

        final HorizontalListView hListView = (HorizontalListView) view.findViewById(R.id.image_list);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's check icon is changed directly instead of notifying the
                // adapter; the item flag is flipped too, so a rebound row shows the same state.
                final ItemPicture item = pictureList.get(position);
                if (item.isSelected) {
                    ((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.work_center_push_unselect);
                    item.isSelected = false;
                    //移除路径
                    imagePathList.remove(item.imagePath);
                    //如果出现全部取消，就变成初始状态
                    if (imagePathList.size() == 0) {
                        // With nothing ticked the main button goes back to taking a photo;
                        // otherwise its label is send_many filled with the count, so ticking a
                        // third image shows it with 3.
                        shootPic.setText(LanguageUtil.getText(context, "taking_pictures"));
                    } else {
                        //改变发送按钮的文字
                        shootPic.setText(String.format(context.getString(R.string.send_many), imagePathList.size()));
                    }
                } else {
                    ((ImageView) view.findViewById(R.id.check)).setImageResource(R.drawable.work_center_push_select);
                    item.isSelected = true;
                    //添加路径
                    imagePathList.add(item.imagePath);
                    //改变发送按钮的文字
                    shootPic.setText(String.format(context.getString(R.string.send_many), imagePathList.size()));
                }
                // The edit button only looks active for exactly one ticked image, which matches
                // the size check in its own listener; with zero or two or more ticks, tapping edit
                // does nothing.
                if (imagePathList.size() == 1) {
                    edit_pic.setTextColor(context.getResources().getColor(R.color.black_text));
                } else {
                    edit_pic.setTextColor(context.getResources().getColor(R.color.work_center_list_bottom_title));
                }
            }
        });
        edit_pic = (Button) view.findViewById(R.id.edit_pic);
        edit_pic.setText(LanguageUtil.getText(context, "edit"));
        edit_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePathList.size() == 1) {
                    // The picked image is copied into the app's image folder on external storage
                    // and the copy is edited, leaving the gallery file as it was; the static
                    // AnnotationWithZoneActivity.PATH is set to the copy's path before that
                    // activity starts.
                    String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Android/data/" + WeaverApplication.application.getPackageName() + "/image/";
                    AnnotationWithZoneActivity.PATH = basePath + AnnotationWithZoneActivity.getFileName();
                    //先拷贝下来再去编辑
                    FileUtils.copyFile(imagePathList.get(0), AnnotationWithZoneActivity.PATH, basePath);

                    Intent intent = new Intent(context, AnnotationWithZoneActivity.class);
                    intent.putExtra("shouldAddToBitmap", true);
                    intent.putExtra("isFromPicEdit", true);
                    // Shares request code 103 with the album picker, so onActivityResult handles
                    // edit and album results in one branch through Bimp.selectedMap.
                    startActivityForResult(intent, 103);
                }
            }
        });

        shootPic = (Button) view.findViewById(R.id.shoot_pic);

        // 原图标识
        iv_picture_select = (ImageView) view.findViewById(R.id.iv_picture_select);
        iv_picture_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    isChecked = false;
                    iv_picture_select.setImageResource(R.drawable.work_center_push_unselect);
                } else {
                    isChecked = true;
                    iv_picture_select.setImageResource(R.drawable.work_center_push_select);
                }
            }
        });

        shootPic.setOnClickListener(new View.OnClickListener() {
            CameraTool cameraTool;

            @Override
            public void onClick(View v) {
                window.dismiss();
                // With no ticks the button opens the camera only if the CAMERA permission check
                // passes; the denial text is the no_cammer_permission1 template filled with the
                // app name.
                if (imagePathList.size() == 0) {
                    if (!ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA,
                            String.format(LanguageUtil.getText(context, "no_cammer_permission1"), context.getString(R.string.app_name)))) {
                        return;
                    }

                    // 拍照
                    cameraTool = CameraTool.getInstance(context);
                    // CameraTool is a shared instance; this provider is handed to it before
                    // takePicture, and the capture result arrives in onActivityResult under
                    // request code 105 or 106, where the same instance processes it.
                    cameraTool.setImageInputProvider(ImageInputProvider.this);
                    cameraTool.setUseTimeName(true);
                    cameraTool.takePicture();
                } else {
                    // With ticks present, the picked paths are sent at once without a preview,
                    // together with the original-image toggle.
                    MessageUtils.sendImageMessage(imagePathList, getCurrentConversation().getConversationType(),
                            getCurrentConversation().getTargetId(), isChecked);
                }
            }
        });

        Button select_pic = (Button) view.findViewById(R.id.select_pic);
        select_pic.setText(LanguageUtil.getText(context, "select_from_album"));
        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                // 多张照片选择
                Intent intent = new Intent(context, SelectPictureBucketActivity.class);
                intent.putExtra("isFromConversation", true);
                // Album picking reports its choice through Bimp.selectedMap and request code 103
                // rather than through intent extras.
                startActivityForResult(intent, 103);
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText(LanguageUtil.getText(context, "cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                imagePathList.clear();
            }
        });

        // 信息多线程获取
        EMobileTask.doAsync(context, null, null, new Callable<List<ItemPicture>>() {
            @Override
            public List<ItemPicture> call() {

                // Queries only the file path column, with the newest images first by DATE_ADDED.
                List<ItemPicture> list = new ArrayList<>();
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, " " + MediaStore.Images.Media.DATE_ADDED + " desc");
                // A null cursor gives an empty list, so the strip stays empty.
                if (cursor == null) {
                    return list;
                }
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // i starts at 1 and grows only for files that exist and are non-empty, so
                        // after the ninth accepted file i reaches 10 and the loop stops. A
                        // continue in a do-while still jumps to the condition, so a skipped row
                        // moves the cursor on without being counted.
                        int i = 1;
                        do {
                            String url = cursor.getString(columnIndex);
                            File file = new File(url);
                            if (!file.exists() || file.length() <= 0) {
                                continue;
                            }
                            i++;
                            list.add(new ItemPicture(url, false));
                        } while (cursor.moveToNext() && i < 10); //最多取9张
                    }
                } finally {
                    // Closed in finally so that an exception from getColumnIndexOrThrow still
                    // releases the cursor.
                    cursor.close();
                }

                return list;
            }
        }, new Callback<List<ItemPicture>>() {
            @Override
            public void onCallback(List<ItemPicture> pictures) {
                // A null or empty result leaves the strip without an adapter; isLoading is cleared
                // either way so the next tap can open the popup again.
                if (pictures != null && !pictures.isEmpty()) {
                    pictureList.addAll(pictures);
                    ImageAdapter imageAdapter = new ImageAdapter(context, R.layout.pic_select_item, pictureList);
                    hListView.setAdapter(imageAdapter);
                }
                isLoading = false;
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // On failure only the loading flag is reset, and the popup stays open with an
                // empty strip.
                isLoading = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片编辑回调
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            // Request 103 covers both album picking and editing; the selected paths are the keys
            // of Bimp.selectedMap, and its bitmaps are not used here.
            Conversation conversation = getCurrentConversation();
            Map<String, Bitmap> selected = Bimp.selectedMap;
            if (selected != null && selected.size() > 0) {
                if (window != null) {
                    window.dismiss();
                }
                Iterator<Map.Entry<String, Bitmap>> iterator = selected.entrySet().iterator();
                ArrayList<String> Urilist = new ArrayList<>();
                while (iterator.hasNext()) {
                    String path = iterator.next().getKey();
                    Urilist.add(path);
                }
                // The map is cleared after its keys are copied, so a later result cannot send the
                // same paths again.
                Bimp.selectedMap.clear();
                // A single path goes to SelectOnePictureActivity for preview under request code
                // 101; two or more are sent directly, with the original-image flag taken from
                // AppClose rather than from this provider's isChecked.
                if (Urilist.size() == 1) {
                    Intent intentPic = new Intent(context, SelectOnePictureActivity.class);
                    intentPic.putStringArrayListExtra("Urilist", Urilist);
                    startActivityForResult(intentPic, 101);
                } else {
                    boolean isChecked = AppClose.getInstance().isChecked();
                    MessageUtils.sendImageMessage(Urilist, conversation.getConversationType(), conversation.getTargetId(), isChecked);
                }
            }
        } // 单图选择回调
        else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The preview activity returns the final path list and its own original-image choice
            // in extras, which are sent unchanged; data must be non-null in this branch.
            ArrayList<String> imgeList = data.getStringArrayListExtra("Urilist");
            boolean isPictureOriginal = data.getBooleanExtra("isPictureOriginal", false);
            MessageUtils.sendImageMessage(imgeList, getCurrentConversation().getConversationType(),
                    getCurrentConversation().getTargetId(), isPictureOriginal);
        } // 拍照回调，交给单图选择处理图片路径
        else if (resultCode == Activity.RESULT_OK && (requestCode == 105 || requestCode == 106)) {
            // CameraTool has to process the result first so that getCachePath returns the new
            // photo's path; that single path is then previewed the same way as a one-image album
            // pick.
            CameraTool cameraTool = CameraTool.getInstance(context);
            cameraTool.onActivityResult(requestCode, resultCode, data);
            String pathUri = cameraTool.getCachePath();
            // 拿到单图路径
            ArrayList<String> Urilist = new ArrayList<>();
            Urilist.add(pathUri);

            Intent intentPic = new Intent(context, SelectOnePictureActivity.class);
            intentPic.putStringArrayListExtra("Urilist", Urilist);
            startActivityForResult(intentPic, 101);
        }
    }

    /**
     * Caches the two image views of a strip row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        ImageView check;
    }

    /**
     * Binds pictureList to the strip, drawing each thumbnail and its check state.
     */
    private class ImageAdapter extends ArrayAdapter<ItemPicture> {

        private Context context;
        private int resource;

        public ImageAdapter(Context context, int resource, List<ItemPicture> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final ItemPicture item = getItem(position);
            // New rows are inflated without a parent and tagged with a holder; recycled rows reuse
            // the stored holder.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(resource, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The thumbnail loads from a file URI built from the stored path; the check icon is
            // set on every bind so a recycled row never keeps the previous item's state.
            ImageLoader.getInstance().displayImage("file:///" + item.imagePath, holder.image);

            if (item.isSelected) {
                holder.check.setImageResource(R.drawable.work_center_push_select);
            } else {
                holder.check.setImageResource(R.drawable.work_center_push_unselect);
            }

            return convertView;
        }
    }

}
