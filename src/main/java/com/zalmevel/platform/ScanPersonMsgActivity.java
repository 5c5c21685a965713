/*
 * Shows a contact card from a ContactItem passed in the launching Intent, and lets the user dial
 * its numbers, email it, or save it to the device contacts. onCreate binds the views, fills them
 * from the item, and adds one extra row for each entry of a JSON array held in the item's
 * custominfo string. onClick handles taps on the two numbers, the email and the save button. Save
 * checks the write-contacts permission, then opens a two-choice sheet whose callback builds a
 * contacts Intent prefilled from the same item. The data field is set in onCreate before any click
 * can arrive and is not null after that.
 */
package com.zalmevel.platform;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.bean.ContactItem;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.model.SheetItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ScanPersonMsgActivity extends BaseActivity implements View.OnClickListener {

    //..用户名
    private TextView name;
    private TextView dept, post;
    //..三类联系方式: 手机、工作电话、邮箱
    private TextView mobile_num;
    private TextView phone_num;
    private TextView email;
    private TextView organization;//所属组织
    private TextView address;
    /**
     * Contact shown on screen. It is replaced by an empty ContactItem when the Intent carries
     * none, so onClick reads its fields without checking the item itself for null.
     */
    private ContactItem data;
    /**
     * Receives one inflated name/value row for each object in data.custominfo.
     */
    private LinearLayout addcustomlayout;///自定义布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_person_layout);
        Intent intent = getIntent();

        findViewById(R.id.save).setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(intent.getStringExtra("title"));
        // Title colour lookup is guarded; if it throws, the title text is already set and keeps
        // the layout's default colour.
        try {
            tv_title.setTextColor(TopMenuManager.getManager().getTitleColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        addcustomlayout = (LinearLayout) findViewById(R.id.addcustomlayout);
        name = (TextView) findViewById(R.id.name);
        post = (TextView) findViewById(R.id.post);
        dept = (TextView) findViewById(R.id.dept);
        mobile_num = (TextView) findViewById(R.id.mobile_num);
        mobile_num.setOnClickListener(this);
        phone_num = (TextView) findViewById(R.id.phone_num);
        phone_num.setOnClickListener(this);
        email = (TextView) findViewById(R.id.email);
        email.setOnClickListener(this);
        address = (TextView) findViewById(R.id.address);
        organization = (TextView) findViewById(R.id.organization);


        data = (ContactItem) getIntent().getSerializableExtra("data");
        if(data == null){
            data = new ContactItem();
        }

        // An empty name leaves the name view at its layout default.
        if (StringUtil.isNotEmpty(data.lastname)) {
            name.setText(data.lastname);
            String tempStr = data.lastname;
            if (tempStr.length() > 2) {
                tempStr = tempStr.substring(tempStr.length() - 2, tempStr.length());
            }
        }
        // The job-title and department labels are always written; a missing value still shows the
        // label and colon, e.g. "Job title:" with nothing after it.
        if (StringUtil.isNotEmpty(data.jobtitle)) {
            post.setText(this.getString(R.string.job_title) + ":" + data.jobtitle);
        } else {
            post.setText(this.getString(R.string.job_title) + ":");
        }
        if (StringUtil.isNotEmpty(data.dept)) {
            dept.setText(this.getString(R.string.department_text) + ":" + data.dept);
        } else {
            dept.setText(this.getString(R.string.department_text) + ":");
        }
        // Empty contact fields leave their views at the layout defaults instead of writing blank
        // text.
        if (StringUtil.isNotEmpty(data.mobile)) {
            mobile_num.setText(data.mobile);
        }
        if (StringUtil.isNotEmpty(data.telephone)) {
            phone_num.setText(data.telephone);
        }
        if (StringUtil.isNotEmpty(data.email)) {
            email.setText(data.email);
        }
        if (StringUtil.isNotEmpty(data.location)) {
            address.setText(data.location);
        }
        if (StringUtil.isNotEmpty(data.subcom)) {
            organization.setText(data.subcom);
        }


        LayoutInflater inflater = LayoutInflater.from(this);
        // custominfo must be a JSON array of objects with "name" and "value" keys. For example,
        // [{"name":"Room","value":"301"}] adds one row. A parse failure at element i ends the
        // loop; rows 0 to i-1 stay on screen.
        if (data.custominfo != null && data.custominfo.length() != 0) {
            try {
                JSONArray customarray = new JSONArray(data.custominfo);
                for (int i = 0; i < customarray.length(); i++) {
                    JSONObject customitem = customarray.getJSONObject(i);
                    // Inflated with a null parent, so the row's root layout_* attributes are not
                    // applied until addView gives it the container's default params.
                    View customview = inflater.inflate(R.layout.custom_qrcode_layout, null);
                    TextView customname = (TextView) customview.findViewById(R.id.name);
                    TextView customvalue = (TextView) customview.findViewById(R.id.value);
                    customname.setText(ActivityUtil.getDataFromJson(customitem, "name"));
                    customvalue.setText(ActivityUtil.getDataFromJson(customitem, "value"));
                    addcustomlayout.addView(customview);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobile_num) {
            // A null or empty mobile number shows a toast instead of opening the dialer. The
            // telephone branch below does the same and uses the same message.
            if (data.mobile == null || data.mobile.equals("")) {
                ActivityUtil.DisplayToast(this,getResources().getString(R.string.no_cellphone));
            } else {
                Uri number = Uri.parse("tel:" + data.mobile);
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                // The dialer opens only if some app resolves the Intent; otherwise the tap does
                // nothing.
                if (ActivityUtil.isExistIntentCanResponse(intent, this)) {
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.phone_num) {
            if (data.telephone == null || data.telephone.equals("")) {
                ActivityUtil.DisplayToast(this,getResources().getString(R.string.no_cellphone));
            } else {
                Uri number = Uri.parse("tel:" + data.telephone);
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                if (ActivityUtil.isExistIntentCanResponse(intent, this)) {
                    startActivity(intent);
                }
            }

        } else if (v.getId() == R.id.email) {
            if (data.email == null || data.email.equals("")) {
                ActivityUtil.DisplayToast(this,getResources().getString(R.string.no_email));
            } else {
                // ACTION_SENDTO with a mailto: URI sends the address to an email app as the
                // recipient.
                Uri uri = Uri.parse("mailto:" + data.email);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                if (ActivityUtil.isExistIntentCanResponse(intent, this)) {
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.save) {
            // The denial message is the localized text formatted with the app name. A false result
            // ends the handler before the sheet is built.
            boolean result = ActivityUtil.hasPermission(ScanPersonMsgActivity.this, Manifest.permission.WRITE_CONTACTS, String.format(LanguageUtil.getText(ScanPersonMsgActivity.this, "no_address_permission1"), LanguageUtil.getText(this, "app_name")));
            if (!result)
                return;
            //创建对话框
            IosDialog dialog = new IosDialog(ScanPersonMsgActivity.this);
            List<SheetItem> menuItemList = new ArrayList<SheetItem>();
            // The third argument (1 or 2) is the value passed back to onClickItem as which.
            SheetItem item = new SheetItem(getString(R.string.add_new), null, 1);
            SheetItem item2 = new SheetItem(getString(R.string.replace_contacts), null, 2);

            menuItemList.add(item);
            menuItemList.add(item2);
            dialog.setSheetItems(menuItemList, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int which) {
                    try {
                        Intent intent = new Intent();


                        if (which == 1) {
                            // Choice 1 inserts a new contact through the legacy People content
                            // URI.
                            Uri personUri = Contacts.People.CONTENT_URI;
                            intent.setAction(Intent.ACTION_INSERT);
                            intent.setData(personUri);

                        } else if (which == 2) {
                            // Each setType call replaces the previous type, so the Intent is sent
                            // with the raw_contact item type.
                            intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType("vnd.android.cursor.item/person");

                            intent.setType("vnd.android.cursor.item/contact");
                            intent.setType("vnd.android.cursor.item/raw_contact");


                        }

                        // These extras are added for both choices. The telephone number goes in as
                        // the primary work phone and the mobile number as the secondary mobile
                        // phone.
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, data.lastname);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, data.telephone);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, data.mobile);
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, data.email);
                        // The email type is passed as a localized text label, not as a numeric
                        // type constant.
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, LanguageUtil.getText(ScanPersonMsgActivity.this, "address_email"));
                        // The department is stored in the contact's notes.
                        intent.putExtra(ContactsContract.Intents.Insert.NOTES,
                                data.dept);//..部门
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, data.location);
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, data.jobtitle);//..职位
                        // This call has no resolve check. If no app can take the Intent, the
                        // ActivityNotFoundException is caught below and only logged, so the choice
                        // has no visible effect.
                        ScanPersonMsgActivity.this.startActivity(intent);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The sheet opens only after the permission check has passed; the chosen item triggers
            // the callback above.
            dialog.show();


        }
    }
}
