/*
 * Adds a configurable plugin to the conversation input panel that launches an extension
 * application for the current conversation. Setters supply the name, logo media id, corp and agent
 * ids, and an optional JSON extra before the plugin is used. Logo URLs are built from the current
 * service URL plus "/api/media/get?media_id=". On click, an extra with a non-empty "extend_menu"
 * array becomes a flat, leveled menu in a dialog. Otherwise an "islocal" value of "1" opens a
 * local offline app in WebViewActivity, and anything else opens an H5 extension through
 * FuncUtil.opemH5Extend.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.OperateUtilMenuDialog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.weaverlibrary.R;

public class ExtendInputProvider extends InputProvider.ExtendProvider {
    private Context context;
    String corpid;
    String agentid;
    String extend_name;
    String extend_logo;
    String extend_url;
    /**
     * Optional JSON describing sub-menus and local-app data; when it is empty, a click goes
     * straight to the H5 extension.
     */
    String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ExtendInputProvider(RongContext context) {
        super(context);
        this.context = context;


    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public void setExtend_name(String extend_name) {
        this.extend_name = extend_name;
    }

    public void setExtend_logo(String extend_logo) {
        this.extend_logo = extend_logo;
    }

    public void setExtend_url(String extend_url) {
        this.extend_url = extend_url;
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        return RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + extend_logo;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return extend_name;
    }

    @Override
    public void onPluginClick(View view) {
        try {
            // Falls back to the app's current activity when the fragment has no activity.
            Activity activity = this.getCurrentFragment().getActivity();
            if (activity == null) {
                activity = AppClose.getInstance().getCurrActivity();
            }

            String logo = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + extend_logo;

            if (StringUtil.isNotEmpty(extra)) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(this.extra);
                JSONArray jSONArray = jsonObject.optJSONArray("extend_menu");
                // The plugin's own entry is added first at level 1, carrying the whole extra as
                // its JSON, so choosing it in the menu opens the top-level app. Its name and logo
                // come from the extra, not from the setter fields.
                if (jSONArray != null && jSONArray.length() > 0) {
                    List<SheetItem> menuList = new ArrayList<>();
                    String name_parent = ActivityUtil.getDataFromJson(jsonObject, "extend_name");
                    String logo_parent = ActivityUtil.getDataFromJson(jsonObject, "extend_logo");
                    logo_parent = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + logo_parent;
                    SheetItem itemParent = new SheetItem(logo_parent, name_parent, "#000000", 1);
                    itemParent.setExtra(jsonObject.toString());
                    menuList.add(itemParent);

                    initMenuList(jSONArray, menuList, 2);

                    createMenuPopInConversation(activity, extend_name, menuList);
                    return;
                } else if (isLocalMenu(activity, logo, ActivityUtil.getDataFromJson(jsonObject, "islocal"), extend_name, extra, corpid, agentid))
                    return;

            }

            // Reached when extra is empty, or when it has no menu and is not local. Any exception,
            // including malformed extra JSON, is caught and logged, so the click then does
            // nothing.
            FuncUtil.opemH5Extend(activity, RongContext.getInstance().getCurrentServiceUrl(), corpid, agentid, logo,
                    extend_name, this.getCurrentConversation().getTargetId());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the tree depth-first, appending each item before its children and giving children
     * one level deeper. For example, [A{extend_menu:[B]}, C] at level 2 yields A(2), B(3), C(2)
     * after the level-1 parent. getJSONObject throws JSONException for a non-object entry, which
     * ends the whole click in the caller's catch.
     */
    private void initMenuList(JSONArray jSONArray, List<SheetItem> itemslist, int level) throws JSONException {
        JSONObject extendItem;
        for (int i = 0; i < jSONArray.length(); i++) {
            extendItem = jSONArray.getJSONObject(i);

            String name = ActivityUtil.getDataFromJson(extendItem, "extend_name");
            String logo = ActivityUtil.getDataFromJson(extendItem, "extend_logo");
            logo = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + logo;
            SheetItem mItem = new SheetItem(logo, name, "#000000", level);
            mItem.setExtra(extendItem.toString());
            itemslist.add(mItem);
            JSONArray childrenArray = extendItem.optJSONArray("extend_menu");
            if (childrenArray != null && childrenArray.length() > 0) {
                this.initMenuList(childrenArray, itemslist, level + 1);

            }

        }


    }

    /**
     * Starts WebViewActivity with the "offlineExtendApp" url marker and returns true only when
     * islocal is exactly "1". On false, callers go on to the H5 launch.
     */
    private boolean isLocalMenu(Activity activity, String logo, String islocal, String name, String offlineAppData, String corpId, String appId) {
        if (StringUtil.isNotEmpty(islocal) && islocal.equals("1")) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            (intent).putExtra("title", name);
            (intent).putExtra("offlineAppData", offlineAppData);
            (intent).putExtra("logo", logo);
            (intent).putExtra("url", "offlineExtendApp");
            (intent).putExtra("corpid", corpId);
            (intent).putExtra("agentid", appId);
            (intent).putExtra("localApptype", 1000);
            (intent).putExtra("targetId", getCurrentConversation().getTargetId());
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    private void createMenuPopInConversation(final Activity activity, String menuName, List<SheetItem> itemslist) {
        OperateUtilMenuDialog operatorMenuDialog = new OperateUtilMenuDialog(activity);
        operatorMenuDialog.setTitle(menuName);
        operatorMenuDialog.setItemLayout(R.layout.icon_percentage_dialog);
        operatorMenuDialog.setSheetItems(itemslist, new OperateUtilMenuDialog.OnSheetItemClickListener() {
            public void onClick(SheetItem item) {
                // Each item carries its own JSON, so the same local-or-H5 choice runs again for
                // the selected item.
                String extraParent = item.getExtra();
                if (StringUtil.isNotEmpty(extraParent)) {
                    try {
                        JSONObject jsonObjectParent;
                        jsonObjectParent = new JSONObject(extraParent);
                        String islocal = ActivityUtil.getDataFromJson(jsonObjectParent, "islocal");
                        String name = ActivityUtil.getDataFromJson(jsonObjectParent, "extend_name");
                        String logo = ActivityUtil.getDataFromJson(jsonObjectParent, "extend_logo");
                        logo = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + logo;
                        String agentId = ActivityUtil.getDataFromJson(jsonObjectParent, "agentid");
                        // Items without an agentid use "0" instead of the plugin's agentid field,
                        // while corpid always comes from the plugin.
                        agentId = TextUtils.isEmpty(agentId) ? "0" : agentId;
                        if (isLocalMenu(activity, logo, islocal, name, extraParent, corpid, agentId))
                            return;

                        FuncUtil.opemH5Extend(activity, RongContext.getInstance().getCurrentServiceUrl(), corpid, agentId, logo,
                                name, getCurrentConversation().getTargetId());

                    } catch (JSONException e) {
                        // Malformed item JSON is only logged, so nothing opens for that item.
                        e.printStackTrace();
                    }
                }


            }
        });

        operatorMenuDialog.show();
    }


}
