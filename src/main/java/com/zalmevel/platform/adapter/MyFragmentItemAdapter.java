/*
 * Builds the rows of the personal page list from ItemInfo entries and runs a different action for
 * each numeric item_type when a row is tapped. The constructor can append a logout row (type 1001)
 * to the caller's own list when the app config asks for it. getView reuses rows through ViewHolder
 * and shows type 0 as a spacer. It loads each icon either from a server-relative path or as a
 * media id, and attaches a click listener that dispatches on item_type. Scanning goes through
 * startScanActivityForResult, which checks the camera permission first and reopens the scanner
 * when a successful result carries no data.
 */
package com.zalmevel.platform.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imageloader.core.DisplayImageOptions;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MessageCollectActivity;
import com.talrilia.imkit.widget.AlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.LinearLayoutRecyclerActivity;
import weaver.fw.com.SettingActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.ItemInfo;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.MyFragment;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * <p>个人信息适配器</p>
 */

public class MyFragmentItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity context;
    private List<ItemInfo> mDatas;
    /**
     * Passed unchanged as the "server" extra when SettingActivity is opened.
     */
    private String server;
    /**
     * Sent as an extra to SettingActivity and handed to LinearLayoutRecyclerActivity.enter for the
     * employee panel row.
     */
    private Menu menu;
    private String udid;
    /**
     * Request code given to AvoidOnResult when ScanningActivity is started; the result callback
     * does not compare it.
     */
    private static final int REQUESTCODE_SCAN = 2222;
    /**
     * Host fragment: its activity becomes context, and its logOut handles the type 1001 row.
     */
    private MyFragment myFragment;

    /**
     * context is read from myFragment.getActivity() once, here, so the fragment must already be
     * attached. The logout row is added to datas itself before the list is stored, so the caller's
     * list grows by one entry at its end; a list of 5 items becomes 6 rows.
     */
    public MyFragmentItemAdapter(MyFragment myFragment, List<ItemInfo> datas, String server, Menu menu) {
        this.myFragment = myFragment;
        this.context = this.myFragment.getActivity();
        this.mInflater = LayoutInflater.from(context);
        // A null config means no logout row is added.
        if (WeaverApplication.config != null && WeaverApplication.config.showLogoutInMyFragment) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.item_icon = "";
            itemInfo.item_name = LanguageUtil.getText(context, "exit_account");
            itemInfo.item_type = 1001;
            datas.add(itemInfo);
        }

        this.mDatas = datas;
        this.server = server;
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ItemInfo getItem(int arg0) {
        return mDatas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is just its position, so ids shift when the list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row is inflated and its holder is stored as the tag; a
        // recycled row reuses that tag, so both branches must keep the same layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_myfragment_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ll_item_myfragment = (RelativeLayout) convertView.findViewById(R.id.ll_item_myfragment);
            viewHolder.iv_item_myfragment = (ImageView) convertView.findViewById(R.id.iv_item_myfragment);
            viewHolder.tv_item_myfragment = (TextView) convertView.findViewById(R.id.tv_item_myfragment);
            viewHolder.iv_item_myfragment_arrow = (ImageView) convertView
                    .findViewById(R.id.iv_item_myfragment_arrow);
            viewHolder.iv_item_myfragment_space = (ImageView) convertView
                    .findViewById(R.id.iv_item_myfragment_space);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener captures this row's item rather than whatever the
        // recycled view last showed.
        final ItemInfo itemInfo = mDatas.get(position);
        // Type 0 is a spacer row that shows only the space image, but it still gets a click
        // listener and an icon load below. Its listener matches no branch, so a tap does nothing.
        if (itemInfo.item_type == 0) {
            viewHolder.iv_item_myfragment.setVisibility(View.GONE);
            viewHolder.tv_item_myfragment.setVisibility(View.GONE);
            viewHolder.iv_item_myfragment_arrow.setVisibility(View.GONE);
            viewHolder.iv_item_myfragment_space.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_item_myfragment.setVisibility(View.VISIBLE);
            viewHolder.tv_item_myfragment.setVisibility(View.VISIBLE);
            viewHolder.iv_item_myfragment_arrow.setVisibility(View.VISIBLE);
            viewHolder.iv_item_myfragment_space.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled row always acts on its current
        // item; item types not listed below are ignored.
        viewHolder.ll_item_myfragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (21 == itemInfo.item_type) {// 切换账号
                    WeaverUtil.switchOverSystemAccount(context, null);

                } else if (1 == itemInfo.item_type) {// 设置
                    try {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.putExtra("menu", menu);
                        intent.putExtra("server", server);
                        ActivityUtils.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (2 == itemInfo.item_type) {//扫一扫
                    //如果没有开启相机权限
                    if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
                        // Without the camera permission a dialog the user cannot dismiss by
                        // tapping outside is shown. Confirming requests CAMERA with code 100 and
                        // cancelling does nothing; the click then returns without scanning either
                        // way, so the user has to tap the row again once permission is granted.
                        final AlertDialog dialog = new AlertDialog(context) ;
                        dialog.builder();
                        dialog.setMsg(LanguageUtil.getText(context, "scanning_camera_tip"));
                        dialog.setTitle(LanguageUtil.getText(context, "tip"));
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(LanguageUtil.getText(context, "app_cancel"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        dialog.setPositiveButton(
                                LanguageUtil.getText(context, "sure"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    // The method repeats the permission check, so it can also be entered from its
                    // own result callback.
                    startScanActivityForResult();

                } else if (3 == itemInfo.item_type) {//员工面板
                    LinearLayoutRecyclerActivity.enter(context, menu);

                } else if (4 == itemInfo.item_type) {//消息收藏
                    ActivityUtils.startActivity(new Intent(context, MessageCollectActivity.class));

                }else if(5 == itemInfo.item_type){// 红包
                    // This row only shows a fixed long toast.
                    Toast.makeText(context,"红包功能停止服务",Toast.LENGTH_LONG).show();

                }else if(10 == itemInfo.item_type){
                    // The item id is appended to the server base address, e.g. id 7 gives base +
                    // "/emp/api/mine/open/7". EMobileTask runs the request with the "opening" text
                    // and routes the result to one of the two callbacks below.
                    final String url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/mine/open/" + itemInfo.item_id;
                    EMobileTask.doAsync(context, null
                            , LanguageUtil.getText(context, "opening")
                            , new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    // Performs the GET and parses the response as JSON.
                                    return OkHttpHelper.getInstance(context).getAndGetJson(url);
                                }
                            }, new Callback<JSONObject>() {
                                @Override
                                public void onCallback(JSONObject jsonObject) {
                                    // A null response falls to the fixed "open failed" short
                                    // toast.
                                    if (jsonObject != null) {
                                        String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                        // errcode "0" means success: the returned tourl is opened
                                        // in WebViewActivity with the row's name as title. tourl
                                        // must be present, since startsWith is called on it.
                                        if ("0".equals(errCode)) {
                                            String jumpToUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                                            boolean isModel = false;
                                            if (jumpToUrl.startsWith("http")) {
                                                isModel = true;
                                            }

                                            Intent intent = new Intent(context, WebViewActivity.class);
                                            intent.putExtra("isFromWebView", false);
                                            intent.putExtra("url", jumpToUrl);
                                            intent.putExtra("title", itemInfo.item_name);

                                            ActivityUtils.startActivity(intent);

                                        } else {
                                            // The shown message joins errmsg and errcode, e.g.
                                            // errmsg "no access" and errcode "40001" give "no
                                            // access:40001".
                                            String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                                            ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException(errMsg));
                                        }
                                    } else {
                                        Toast.makeText(context,"调用接口打开失败",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    // Exceptions thrown by the request are shown through the
                                    // shared exception toast.
                                    ExceptionWorkAndToast.ExceptionToast(context, e);
                                }
                            }, false, true);
                }
                else if (1001 == itemInfo.item_type) {// 退出账号
                    // Logout is handled entirely by the fragment.
                    myFragment.logOut();
                }
            }
        });
        // Type 21 uses a bundled drawable; every other type loads its icon through ImageLoader.
        if (itemInfo.item_type == 21) {
            viewHolder.iv_item_myfragment
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.mine_accounts));
        } else {
            String mine_img_id = "";
            // An icon starting with "/" is a path on the server, e.g. "/img/a.png" gives base +
            // "/img/a.png"; anything else is treated as a media id for the IM service's
            // /api/media/get. item_icon must be non-null because startsWith runs before the
            // emptiness check.
            if (itemInfo.item_icon.startsWith("/")) {
                mine_img_id = WeaverApplication.application.getServerAddressNoEmp() + itemInfo.item_icon;
            } else {
                mine_img_id = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id="
                        + itemInfo.item_icon;
            }
            // An empty icon overrides the URL built above with an empty one.
            if (!StringUtil.isNotEmpty(itemInfo.item_icon)) {
                mine_img_id = "";
            }
            ImageLoader
                    .getInstance()
                    .displayImage(mine_img_id,
                            viewHolder.iv_item_myfragment, createDisplayImageOptions());
            // The logout row gets the bundled exit drawable after the load call; its icon was set
            // to "" in the constructor.
            if (1001 == itemInfo.item_type) {
                viewHolder.iv_item_myfragment
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.exit));
            }
        }

        viewHolder.tv_item_myfragment.setText(itemInfo.item_name);

        return convertView;
    }

    /**
     * Built anew for each bind: no memory cache, disk cache on, and RGB_565 at 2 bytes per pixel.
     * A new Handler is created on the calling thread each time.
     */
    private DisplayImageOptions createDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
                .build();
        return options;
    }

    private class ViewHolder {
        RelativeLayout ll_item_myfragment;
        ImageView iv_item_myfragment;
        TextView tv_item_myfragment;
        ImageView iv_item_myfragment_arrow;
        ImageView iv_item_myfragment_space;
    }

    /**
     * 开启扫码Activity
     */
    private void startScanActivityForResult() {
        // The permission check matches the one in the click handler, so this method can also be
        // called from its own result callback.
        try {


            if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                final com.talrilia.imkit.widget.AlertDialog dialog = new com.talrilia.imkit.widget.AlertDialog(context);
                dialog.builder();
                dialog.setMsg(LanguageUtil.getText(context, "scanning_camera_tip"));
                dialog.setTitle(LanguageUtil.getText(context, "tip"));
                dialog.setCancelable(false);
                dialog.setNegativeButton(LanguageUtil.getText(context, "app_cancel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.setPositiveButton(
                        LanguageUtil.getText(context, "sure"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        });
                dialog.show();
                return;
            }

            Intent intent = new Intent(context, ScanningActivity.class);
            // AvoidOnResult delivers the result to this callback. RESULT_OK with null data
            // relaunches the scanner by recursion, and any other result is ignored.
            new AvoidOnResult(context).startForResult(intent, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if(resultCode==Activity.RESULT_OK && data==null){// 返回成功但没有数据时重新开启扫码
                        startScanActivityForResult();
                    }
                }
            });
        } catch (Exception e) {
            // Failures to start the scan are only printed.
            e.printStackTrace();
        }
    }

}
