/*
 * Drives a contacts screen in a RecyclerView from a shared list of Tenantlist items, where each
 * item's type field picks one of five row kinds: header shortcuts, company entry rows, a
 * recent-contacts title and two styles of person rows. Header taps go to the adapter's own
 * onClick, which dispatches by view id. Company-row taps build intents carrying the same core
 * extras (menu, server, corpid, isSelectedMode, maxSelect, selectedType) and start activities for
 * result. Person rows open a person card when browsing; in selection mode they toggle the node in
 * HrmManager, sometimes only after server checks gated through a ReplaySubject. selectedType and
 * maxSelect are read when a row is tapped, so changing them affects later taps without a rebind.
 */
package weaver.fw.com.adapter.recycler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.ContactsAllPersonActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.OrganizationActivity;
import weaver.fw.com.PhoneContactsActivity;
import weaver.fw.com.ShowMoreHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements View.OnClickListener so that TopHolder can register the adapter itself on its fixed
 * header buttons; onClick then tells those buttons apart by view id.
 */
public class ContactsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Backing list, held by the same reference the caller passed in. Item count and view types
     * come from it, and a successful contact delete removes an entry from it directly.
     */
    List<Tenantlist> tenantlist;
    LayoutInflater mLayoutInflater;
    Activity activity;
    /**
     * Only the twelve-argument constructor sets this. hasPermission shows its dialog only when it
     * is non-null, and a search tap does something only when it is a ContactsFragment.
     */
    private Fragment fragment;
    String server;
    /**
     * When true, each selection toggle is confirmed right away through ActivityUtil.selectHrSure.
     * The short constructor leaves it false.
     */
    private boolean isSingleMode;
    private String title;
    /**
     * Switches every row between picking people (checkboxes, selection extras, request codes) and
     * plain browsing (person cards, long-press delete, other-company entry).
     */
    boolean isSelectedMode;
    private int firstRecentPosition = -1;
    /**
     * The short constructor keeps 500. A person-row tap with selectedType "3" overwrites this
     * field, and the new value then travels in the maxSelect extra of later intents.
     */
    private int maxSelect = 500;
    /**
     * The other-company entry on company rows appears only when this is above zero and the adapter
     * is not in selection mode.
     */
    private int otherCompanyNum;
    private AddressSelectedChangeListener addressSelectedChangeListener;
    private Menu menu;
    /**
     * The values "2", "3" and "4" make a person-row tap wait for server checks before selecting.
     * "3" also counts against the resend conversation list and its own limit.
     */
    public String selectedType = "0";//标识最近转发的选中

    /**
     * Full constructor. It is the only one that sets fragment, isSingleMode and maxSelect.
     */
    public ContactsRecyclerAdapter(Activity activity, Fragment fragment, List<Tenantlist> data, String server, String title, boolean isSelectedMode, boolean isSingleMode, int firstRecentPosition, int otherCompanyNum, Menu menu, AddressSelectedChangeListener addressSelectedChangeListener, int maxSelect) {
        this.activity = activity;
        this.fragment = fragment;
        this.tenantlist = data;
        mLayoutInflater = LayoutInflater.from(activity);
        this.server = server;
        this.title = title;
        this.isSelectedMode = isSelectedMode;
        this.isSingleMode = isSingleMode;
        this.firstRecentPosition = firstRecentPosition;
        this.otherCompanyNum = otherCompanyNum;
        this.addressSelectedChangeListener = addressSelectedChangeListener;
        this.menu = menu;
        this.maxSelect = maxSelect;
    }

    /**
     * Does not refresh any row. The new value is read on the next tap, both in the selection logic
     * and in the selectedType extra.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * Short constructor: fragment stays null, isSingleMode false and maxSelect 500. With a null
     * fragment, hasPermission returns true without a dialog and the search button does nothing.
     */
    public ContactsRecyclerAdapter(Activity activity, List<Tenantlist> data, String server, String title, boolean isSelectedMode, int firstRecentPosition, int otherCompanyNum, Menu menu, AddressSelectedChangeListener addressSelectedChangeListener) {
        this.activity = activity;
        this.tenantlist = data;
        mLayoutInflater = LayoutInflater.from(activity);
        this.server = server;
        this.title = title;
        this.isSelectedMode = isSelectedMode;
        this.firstRecentPosition = firstRecentPosition;
        this.otherCompanyNum = otherCompanyNum;
        this.addressSelectedChangeListener = addressSelectedChangeListener;
        this.menu = menu;
    }

    /**
     * Returns the live backing list, so changes the caller makes are seen by the adapter; the
     * caller must call a notify method afterwards.
     */
    public List<Tenantlist> getDatas() {
        return tenantlist;
    }

    /**
     * The row layout is taken straight from the item's type field; onCreateViewHolder maps each
     * value to a holder.
     */
    @Override
    public int getItemViewType(int position) {
        return tenantlist.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Mapping: 1 is a person row, 2 the header, 3 the recent-contacts title, 4 the newer
        // recent-person row, and any other value a company row. For example, type 0 or 7 inflates
        // item_recycler_contacts and uses Hold.
        if (viewType == 1) {
            return new PersonHolder(mLayoutInflater.inflate(R.layout.item_recycler_contacts_recent, parent, false));
        } else if (viewType == 2) {
            return new TopHolder(mLayoutInflater.inflate(R.layout.address_top_layout, parent, false));
        } else if (viewType == 3) {
            return new RecentHolder(mLayoutInflater.inflate(R.layout.item_recent, parent, false));
        } else if (viewType == 4) {
            return new NewRecentUserHolder(mLayoutInflater.inflate(R.layout.new_recent_user_contacts_item, parent, false));
        } else {
            return new Hold(mLayoutInflater.inflate(R.layout.item_recycler_contacts, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // Dispatch goes by holder class rather than view type. Hold reads tenantlist itself,
        // RecentHolder gets the whole item, and the other holders get only its personNode.
        if (h instanceof Hold) {
            Hold hold = (Hold) h;
            hold.bindView(position);
        } else if (h instanceof PersonHolder) {
            PersonHolder hold = (PersonHolder) h;
            hold.bindView(tenantlist.get(position).personNode, position);
        } else if (h instanceof TopHolder) {
            TopHolder holder = (TopHolder) h;
            holder.bindView(tenantlist.get(position).personNode, position);
        } else if (h instanceof RecentHolder) {
            RecentHolder holder = (RecentHolder) h;
            holder.bindView(tenantlist.get(position), position);
        } else if (h instanceof NewRecentUserHolder) {
            NewRecentUserHolder newRecentUserHolder = (NewRecentUserHolder) h;
            newRecentUserHolder.bindView(tenantlist.get(position).personNode, position);
        }
    }


    /**
     * Company row holding entry points: organization, my department, common group, my
     * subordinates, the rl_recycler_my_sub entry, all colleagues and other companies.
     */
    class Hold extends RecyclerView.ViewHolder {
        RelativeLayout rl_recycler_contacts_organization;
        RelativeLayout rl_recycler_contacts_department;
        View rl_recycler_my_sub;
        RelativeLayout my_subordinate_layout;
        RelativeLayout rl_recycler_contacts_all_person;
        TextView tv_item_recycler_fragment_contacts;
        TextView tv_recycler_contaces_organization;
        TextView tv_recycler_contaces_department;
        TextView tv_recycler_contaces_sub;
        View common_user_layout;//常用组
        View other_company;//其他公司
        TextView other_company_text;//其他公司
        TextView common_use_image_text;
        TextView other_conpany_text;
        TextView subordinate_text;
        View main_company_image;
        View last_line;


        public Hold(View itemView) {
            super(itemView);
            rl_recycler_contacts_organization = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_organization);
            rl_recycler_contacts_department = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_department);
            rl_recycler_my_sub = itemView.findViewById(R.id.rl_recycler_my_sub);
            my_subordinate_layout = (RelativeLayout) itemView.findViewById(R.id.my_subordinate_layout);
            rl_recycler_contacts_all_person = (RelativeLayout) itemView.findViewById(R.id.rl_recycler_contacts_all_person);
            last_line = itemView.findViewById(R.id.last_line);
            other_company = itemView.findViewById(R.id.other_company);
            other_company_text = (TextView) itemView.findViewById(R.id.other_company_text);
            main_company_image = itemView.findViewById(R.id.main_company_image);
            common_user_layout = itemView.findViewById(R.id.common_user_layout);
            tv_recycler_contaces_sub = (TextView) itemView.findViewById(R.id.tv_recycler_contaces_sub);
            tv_recycler_contaces_organization = (TextView) itemView.findViewById(R.id.tv_recycler_contaces_organization);
            tv_recycler_contaces_department = (TextView) itemView.findViewById(R.id.tv_recycler_contaces_department);
            common_use_image_text = (TextView) itemView.findViewById(R.id.common_use_image_text);
            subordinate_text = (TextView) itemView.findViewById(R.id.subordinate_text);
            other_conpany_text = (TextView) itemView.findViewById(R.id.other_conpany_text);

        }

        /**
         * Each optional entry is shown only when WeaverApplication.config is non-null and its own
         * flag is true; a null config hides all five. Labels are set again on every bind from
         * LanguageUtil. Each click listener captures position and reads tenantlist again when
         * tapped.
         */
        public void bindView(final int position) {
            if (WeaverApplication.config != null && WeaverApplication.config.enable_org) {
                rl_recycler_contacts_organization.setVisibility(View.VISIBLE);
            } else {
                rl_recycler_contacts_organization.setVisibility(View.GONE);
            }
            if (WeaverApplication.config != null && WeaverApplication.config.enable_my_dept) {
                rl_recycler_contacts_department.setVisibility(View.VISIBLE);
            } else {
                rl_recycler_contacts_department.setVisibility(View.GONE);
            }
            if (WeaverApplication.config != null && WeaverApplication.config.enable_comm_group) {
                common_user_layout.setVisibility(View.VISIBLE);
            } else {
                common_user_layout.setVisibility(View.GONE);

            }

            if (WeaverApplication.config != null && WeaverApplication.config.enable_my_sub) {
                my_subordinate_layout.setVisibility(View.VISIBLE);
            } else {
                my_subordinate_layout.setVisibility(View.GONE);
            }
            // rl_recycler_my_sub is driven by enable_my_branch, while my_subordinate_layout above
            // is driven by enable_my_sub.
            if (WeaverApplication.config != null && WeaverApplication.config.enable_my_branch) {
                rl_recycler_my_sub.setVisibility(View.VISIBLE);
            } else {
                rl_recycler_my_sub.setVisibility(View.GONE);
            }
            tv_recycler_contaces_sub.setText(LanguageUtil.getText(activity, "my_sub"));
            tv_recycler_contaces_organization.setText(LanguageUtil.getText(activity, "organizational_structures"));
            tv_recycler_contaces_department.setText(LanguageUtil.getText(activity, "my_department"));
            common_use_image_text.setText(LanguageUtil.getText(activity, "common_group"));
            subordinate_text.setText(LanguageUtil.getText(activity, "my_subordinate"));
            other_conpany_text.setText(LanguageUtil.getText(activity, "other_conpany"));


            // This copy is used only for the main-company marker at the end of the method; the
            // click handlers fetch their own copy at tap time.
            Tenantlist tenant = tenantlist.get(position);
            rl_recycler_contacts_organization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tenantlist tenant = tenantlist.get(position);
                    // isOrganization true and isAllPerson false, so OrganizationActivity opens
                    // with isMysub false and the localized organization title as companyName.
                    openOrganizationOrDepartment(server, tenant.getCorpId(), true, tenant.getTenantName(), LanguageUtil.getText(activity, "organizational_structures"), false, maxSelect, false);
                }
            });
            //常用组
            common_user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tenantlist tenant = tenantlist.get(position);
                    // Built by hand instead of through openOrganizationOrDepartment: it adds
                    // isCommonUse true and sends neither isOrganization nor isMysub.
                    Intent intent = new Intent();
                    intent.setClass(activity, OrganizationActivity.class);

                    intent.putExtra("menu", menu);
                    intent.putExtra("server", server);
                    intent.putExtra("corpid", tenant.getCorpId());
                    intent.putExtra("companyName", LanguageUtil.getText(activity, "common_group"));
                    intent.putExtra("isCommonUse", true);
                    intent.putExtra("isSelectedMode", isSelectedMode);
                    intent.putExtra("isSingleMode", isSingleMode);
                    intent.putExtra("maxSelect", maxSelect);
                    intent.putExtra("selectedType", selectedType);
                    // Uses the same request code 10086 as the other entries, so the hosting
                    // activity's onActivityResult receives every entry's result under one code.
                    activity.startActivityForResult(intent, 10086);
                }
            });
            rl_recycler_my_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tenantlist tenant = tenantlist.get(position);
                    // The last argument true becomes the isMysub extra. isOrganization is false,
                    // so OrganizationActivity opens.
                    openOrganizationOrDepartment(server, tenant.getCorpId(), false, tenant.getTenantName(), LanguageUtil.getText(activity, "my_sub"), false, maxSelect, true);

                }
            });
            rl_recycler_contacts_department.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Tenantlist tenant = tenantlist.get(position);
                    // Both flags false: OrganizationActivity opens with isOrganization false and
                    // isMysub false, titled with the department label.
                    openOrganizationOrDepartment(server, tenant.getCorpId(), false, tenant.getTenantName(), LanguageUtil.getText(activity, "my_department"), false, maxSelect, false);
                }
            });
            //我的下属
            my_subordinate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tenantlist tenant = tenantlist.get(position);
                    // Opens ContactsAllPersonActivity directly with isMySubordinate true. Unlike
                    // the shared helper, it sends no isMysub extra.
                    Intent intent = new Intent();
                    intent.setClass(activity, ContactsAllPersonActivity.class);

                    intent.putExtra("menu", menu);
                    intent.putExtra("server", server);
                    intent.putExtra("corpid", tenant.getCorpId());
                    intent.putExtra("isMySubordinate", true);
                    intent.putExtra("isOrganization", false);

                    intent.putExtra("companyName", LanguageUtil.getText(activity, "my_subordinate"));
                    intent.putExtra("isSelectedMode", isSelectedMode);
                    intent.putExtra("isSingleMode", isSingleMode);
                    intent.putExtra("maxSelect", maxSelect);
                    intent.putExtra("selectedType", selectedType);
                    activity.startActivityForResult(intent, 10086);
                }
            });
            rl_recycler_contacts_all_person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tenantlist tenant = tenantlist.get(position);
                    // isAllPerson true routes to ContactsAllPersonActivity; companyName is the
                    // literal string here, not a LanguageUtil lookup.
                    openOrganizationOrDepartment(server, tenant.getCorpId(), false, tenant.getTenantName(), "我的同事", true, maxSelect, false);
                }
            });

            //展示其他公司
            if (!isSelectedMode && otherCompanyNum > 0) {
                // With otherCompanyNum 3, the label becomes the localized other-company text
                // followed by （3).
                other_company_text.setText(LanguageUtil.getText(activity, "other_conpany") + "（" + otherCompanyNum + ")");
                other_company.setVisibility(View.VISIBLE);
                other_company.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started with startActivity, not for result, and only menu is passed,
                        // because this entry is shown only outside selection mode.
                        Intent intent = new Intent(activity, ShowMoreHrmActivity.class);
                        intent.putExtra("menu", menu);
                        activity.startActivity(intent);
                    }
                });
            } else {
                other_company.setVisibility(View.GONE);
            }
            // Set in both branches so that a recycled row never keeps the marker from another
            // company.
            if (tenant.isMainCompany) {
                main_company_image.setVisibility(View.VISIBLE);
            } else {
                main_company_image.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shared launcher for company entries. isAllPerson picks ContactsAllPersonActivity, otherwise
     * OrganizationActivity. The extra named companyName carries departmentName, and mySong becomes
     * isMysub. Callers pass the maxSelect field, which this parameter shadows. Results come back
     * under request code 10086.
     */
    private void openOrganizationOrDepartment(String server, String corpId, Boolean isOrganization, String companyName, String departmentName, boolean isAllPerson, int maxSelect, boolean mySong) {
        Intent intent = new Intent();
        if (isAllPerson) {
            intent.setClass(activity, ContactsAllPersonActivity.class);
        } else {
            intent.setClass(activity, OrganizationActivity.class);
        }
        intent.putExtra("menu", menu);
        intent.putExtra("server", server);
        intent.putExtra("corpid", corpId);
        intent.putExtra("isOrganization", isOrganization);

        intent.putExtra("companyName", departmentName);
        intent.putExtra("isSelectedMode", isSelectedMode);
        intent.putExtra("isSingleMode", isSingleMode);
        intent.putExtra("maxSelect", maxSelect);
        intent.putExtra("isMysub", mySong);
        intent.putExtra("selectedType", selectedType);
        activity.startActivityForResult(intent, 10086);
    }

    @Override
    public int getItemCount() {
        return tenantlist.size();
    }


    /**
     * Header row. The adapter is attached as click listener to phone_contacts, my_group,
     * my_attention, all_people, search_layout and tv_select_group once, at creation, so rebinding
     * never re-registers them.
     */
    class TopHolder extends RecyclerView.ViewHolder {
        private View my_group;
        private TextView condition_text;
        private TextView tv_select_group;
        private View phone_contacts;
        private LinearLayout address_out;
        private View my_attention;
        private View address_layout_bottom;


        private TextView phone_contact_text;
        private TextView my_group_text;
        private TextView my_focus_text;


        public TopHolder(View itemView) {
            super(itemView);
            address_out = (LinearLayout) itemView.findViewById(R.id.address_out);
            address_layout_bottom = itemView.findViewById(R.id.address_layout_bottom);
            phone_contacts = itemView.findViewById(R.id.phone_contacts);
            phone_contacts.setOnClickListener(ContactsRecyclerAdapter.this);
            my_group = itemView.findViewById(R.id.my_group);
            my_group.setOnClickListener(ContactsRecyclerAdapter.this);
            my_attention = itemView.findViewById(R.id.my_attention);
            my_attention.setOnClickListener(ContactsRecyclerAdapter.this);
            itemView.findViewById(R.id.all_people).setOnClickListener(ContactsRecyclerAdapter.this);
            itemView.findViewById(R.id.search_layout).setOnClickListener(ContactsRecyclerAdapter.this);
            tv_select_group = (TextView) itemView.findViewById(R.id.tv_select_group);
            tv_select_group.setOnClickListener(ContactsRecyclerAdapter.this);
            // These labels do not depend on the item, so they are set once here; bindView sets
            // only tv_select_group's text again.
            tv_select_group.setText(LanguageUtil.getText(activity, "select_groupg"));
            condition_text = (TextView) itemView.findViewById(R.id.condition_text);
            condition_text.setHint(LanguageUtil.getText(activity, "search"));


            phone_contact_text = (TextView) itemView.findViewById(R.id.phone_contact_text);
            phone_contact_text.setText(LanguageUtil.getText(activity, "phone_contacts"));
            my_group_text = (TextView) itemView.findViewById(R.id.my_group_text);
            my_group_text.setText(LanguageUtil.getText(activity, "my_group"));
            my_focus_text = (TextView) itemView.findViewById(R.id.my_focus_text);
            my_focus_text.setText(LanguageUtil.getText(activity, "my_attion"));

        }

        /**
         * Order matters: address_out is first set from selection mode, then my_group from
         * configInfo.enable_msg, then config overrides the three shortcuts, and the last block
         * recomputes address_out. Example: in selection mode with only enable_my_group on,
         * address_out is first hidden, but my_group ends up visible, so address_out and its bottom
         * divider are shown again.
         */
        public void bindView(PersonNode node, int position) {
            if (isSelectedMode) {
                tv_select_group.setVisibility(View.VISIBLE);
                tv_select_group.setText(LanguageUtil.getText(activity, "select_groupg"));
                address_out.setVisibility(View.GONE);
            } else {
                tv_select_group.setVisibility(View.GONE);
                address_out.setVisibility(View.VISIBLE);
            }
            // configInfo is read without a null check. When config is non-null, the
            // enable_my_group branch below overwrites the visibility chosen here.
            if (WeaverApplication.application.configInfo.enable_msg) {
                my_group.setVisibility(View.VISIBLE);
            } else {
                my_group.setVisibility(View.GONE);
            }
            if (WeaverApplication.config != null) {
                // Phone contacts never appear in selection mode, even when the config flag allows
                // them.
                if (!isSelectedMode && WeaverApplication.config.enable_mobile_contacts) {
                    phone_contacts.setVisibility(View.VISIBLE);
                } else {
                    phone_contacts.setVisibility(View.GONE);
                }
                if (WeaverApplication.config.enable_my_group) {
                    my_group.setVisibility(View.VISIBLE);
                } else {
                    my_group.setVisibility(View.GONE);
                }
                if (WeaverApplication.config.enable_my_attend) {
                    my_attention.setVisibility(View.VISIBLE);
                } else {
                    my_attention.setVisibility(View.GONE);
                }

            } else {
                // With no config, every shortcut is shown, so the final check below keeps
                // address_out visible.
                address_out.setVisibility(View.VISIBLE);
                phone_contacts.setVisibility(View.VISIBLE);
                my_group.setVisibility(View.VISIBLE);
                my_attention.setVisibility(View.VISIBLE);
            }
            // Hides the whole shortcut block and its divider only when all three shortcuts ended
            // up hidden, so no empty strip is left.
            if (phone_contacts.getVisibility() != View.VISIBLE && my_group.getVisibility() != View.VISIBLE && my_attention.getVisibility() != View.VISIBLE) {
                address_out.setVisibility(View.GONE);
                address_layout_bottom.setVisibility(View.GONE);
            } else {
                address_out.setVisibility(View.VISIBLE);
                address_layout_bottom.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Below Android 6.0 (API 23) it returns true at once. On newer versions it returns false only
     * when the permission is not granted and a fragment is set, after showing ActivityUtil's
     * permission dialog with request code 1001, or when the check throws. In every other case,
     * including a missing permission with a null fragment, it returns true.
     */
    private boolean hasPermission(String permissionName) {

        // Never reassigned; it serves only as the false value for the failure returns.
        boolean flag = false;

        //6.0以下无需判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                if (activity.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {

                    if (fragment != null) {

                        // The tap that triggered this check opens nothing; the user has to tap
                        // again once the permission is granted.
                        ActivityUtil.showPermissionDialog(activity, new String[]{permissionName}, 1001, "systemphone_permission_tip");
                        return flag;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return flag;
            }

        }
        return true;

    }


    /**
     * Matches view ids in order and the first match wins, so tv_select_group taps are handled by
     * the second branch together with my_group.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phone_contacts) {
            if (hasPermission(Manifest.permission.READ_CONTACTS)) {
                PhoneContactsActivity.enter(activity, menu);
            }
        } else if (v.getId() == R.id.my_group || v.getId() == R.id.tv_select_group) {
            Intent intent = new Intent(activity, MyConversationListActivity.class);
            // In selection mode the group list opens for result with request code 112 and the
            // selection extras. When browsing, only menu is sent and no result is expected.
            if (isSelectedMode) {
                intent.putExtra("maxSelect", maxSelect);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("isSelectedMode", true);
                intent.putExtra("selectedType", selectedType);
                intent.putExtra("menu", menu);
                activity.startActivityForResult(intent, 112);
            } else {
                intent.putExtra("menu", menu);
                activity.startActivity(intent);
            }
        } else if (v.getId() == R.id.all_people) {
            try {
                Intent intent = new Intent();
                intent.setClass(activity, ContactsAllPersonActivity.class);

                intent.putExtra("menu", menu);
                intent.putExtra("server", server);
                // The corp id comes from the item at index 1. With fewer than two items, get
                // throws IndexOutOfBoundsException, the catch only prints it, and nothing opens.
                intent.putExtra("corpid", tenantlist.get(1).corpId);
                intent.putExtra("isOrganization", false);

                intent.putExtra("companyName", LanguageUtil.getText(activity, "my_colleague"));
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("maxSelect", maxSelect);
                intent.putExtra("selectedType", selectedType);
                activity.startActivityForResult(intent, 10086);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.my_attention) {
            try {
                Intent intent = new Intent();
                intent.setClass(activity, ContactsAllPersonActivity.class);

                intent.putExtra("menu", menu);
                intent.putExtra("server", server);
                intent.putExtra("corpid", tenantlist.get(1).corpId);
                intent.putExtra("isOrganization", false);

                intent.putExtra("companyName", LanguageUtil.getText(activity, "my_attion"));
                intent.putExtra("isSelectedMode", isSelectedMode);
                // Same target and corp id as the all-people branch; isMyAttention true and the
                // attention title set this entry apart.
                intent.putExtra("isMyAttention", true);
                intent.putExtra("maxSelect", maxSelect);
                intent.putExtra("selectedType", selectedType);
                activity.startActivityForResult(intent, 10086);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.search_layout) {
            // Search is delegated to the hosting fragment; with the short constructor the fragment
            // is null, so this does nothing.
            if (fragment instanceof ContactsFragment) {
                ((ContactsFragment) fragment).showSearch();
            }
        } else if (v.getId() == R.id.tv_select_group) {
            if (isSelectedMode) {
                Intent intent = new Intent(activity, MyConversationListActivity.class);
                intent.putExtra("maxSelect", maxSelect);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("isSelectedMode", true);
                intent.putExtra("menu", menu);
                activity.startActivityForResult(intent, 112);

            }
        }
    }


    /**
     * Person row that shows the recent-contacts title text and has a separate headImage that the
     * shared binder hides for leaf nodes.
     */
    class PersonHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView node_name_view;
        ImageView headImage;
        View person_head;
        AsyncImageView ivHeader;
        RoundText roundText;
        View recent_top;
        TextView recent_contacts_text;
        ImageView checkBox;
        TextView positon;

        public PersonHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            node_name_view = (TextView) itemView.findViewById(R.id.node_name_view);
            headImage = (ImageView) itemView.findViewById(R.id.image);
            person_head = itemView.findViewById(R.id.person_head);
            ivHeader = (AsyncImageView) itemView.findViewById(R.id.asy_image);
            roundText = (RoundText) itemView.findViewById(R.id.head_text);
            recent_top = itemView.findViewById(R.id.recent_top);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            positon = (TextView) itemView.findViewById(R.id.positon);
            recent_contacts_text = (TextView) itemView.findViewById(R.id.recent_contacts_text);
        }

        public void bindView(final PersonNode node, int position) {
            // Passes null for the department view, so the shared binder skips the department line
            // for this layout.
            initNewRecentOrPersonHolderView(recent_contacts_text, itemView, node, position, node_name_view, positon, person_head, roundText, ivHeader, headImage, checkBox, null);
        }
    }

    /**
     * Newer recent-person row: it has a department line but no title text and no headImage.
     */
    class NewRecentUserHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView node_name_view;
        View person_head;
        AsyncImageView ivHeader;
        RoundText roundText;
        ImageView checkBox;
        TextView positon;
        TextView deptmentView;

        public NewRecentUserHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            node_name_view = (TextView) itemView.findViewById(R.id.node_name_view);
            person_head = itemView.findViewById(R.id.person_head);
            ivHeader = (AsyncImageView) itemView.findViewById(R.id.asy_image);
            roundText = (RoundText) itemView.findViewById(R.id.head_text);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            positon = (TextView) itemView.findViewById(R.id.positon);
            deptmentView = (TextView) itemView.findViewById(R.id.deptment);

        }

        public void bindView(final PersonNode node, int position) {
            // Nulls mark the views this layout lacks; the shared binder null-checks exactly
            // recent_contacts_text, headImage and deptmentView, and needs all other views.
            initNewRecentOrPersonHolderView(null, itemView, node, position, node_name_view, positon, person_head, roundText, ivHeader, null, checkBox, deptmentView);
        }
    }

    /**
     * Shared binder for both person-row holders. It sets a new click listener on each bind,
     * replacing the previous one, and the listener captures node and position. Avatars, checkbox
     * state and the long-press delete are set only for leaf nodes.
     */
    private void initNewRecentOrPersonHolderView(TextView recent_contacts_text, View itemView, PersonNode node, int position, TextView node_name_view, TextView positon, View person_head, RoundText roundText, AsyncImageView ivHeader, ImageView headImage, ImageView checkBox, TextView deptmentView) {
        if (recent_contacts_text != null) {
            recent_contacts_text.setText(LanguageUtil.getText(activity, "top_contacts"));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards run in order: a forbidCancle node ignores the tap silently, a node with
                // canSendMsg false shows a toast, and the capacity limit is checked only when
                // adding (the node is not yet checked).
                if (isSelectedMode) {
                    if (node.forbidCancle) {
                        return;
                    }
                    if (!node.canSendMsg) {
                        Toast.makeText(activity, LanguageUtil.getText(activity, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: selectedType "3" with a null config sets maxSelect to 10. With 10
                    // resend conversations already selected, tapping an unchecked node shows the
                    // limit toast ending in 10 and returns. For other types the count comes from
                    // HrmManager and maxSelect is left as it is.
                    int selectedCount = HrmManager.getManager().getSelectCount();
                    if ("3".equals(selectedType)) {
                        if (WeaverApplication.config == null || WeaverApplication.config.resend_max_count <= 0) {
                            maxSelect = 10;
                        } else {
                            maxSelect = WeaverApplication.config.resend_max_count;
                        }
                        selectedCount = RongContext.getInstance().getResendSelectCons().size();
                    }
                    if (!node.isChecked && selectedCount >= maxSelect) {
                        if ("3".equals(selectedType)) {
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(activity, "out_of_send_conversation") + " " + maxSelect + "！");
                        } else {
                            ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "over_max"));
                        }
                        return;
                    }
                    // Acts as a gate: the branches below emit the node only when selection is
                    // allowed, then complete. ReplaySubject replays to late subscribers, so an
                    // emission that happens before subscribe below, as in the synchronous else
                    // branch, or one that arrives later from a server callback, reaches the
                    // observer either way.
                    ReplaySubject<PersonNode> replaySubject = ReplaySubject.create();
                    // Server checks run only when adding a node under types "2", "3" or "4";
                    // unchecking is never delayed. "2" asks getUserDatafromServer, "4" asks
                    // getUserIsInBlackList, and "3" asks the blacklist first and then
                    // getUserDatafromServer.
                    if (!node.isChecked && isSelectedMode && ("2".equals(selectedType) || "3".equals(selectedType) || "4".equals(selectedType))) {
                        {
                            if ("2".equals(selectedType)) {
                                CommonRequest.getUserDatafromServer(activity, node.userId, new CommonRequestCallback<Boolean, Throwable>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        // A false reply completes without emitting, so the node
                                        // stays unchecked and no counts change.
                                        if (aBoolean) {
                                            replaySubject.onNext(node);
                                            replaySubject.onComplete();
                                        } else {
                                            replaySubject.onComplete();

                                        }
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        // A failed request also completes without emitting; the
                                        // throwable's message is shown so the user learns why
                                        // nothing was selected.
                                        replaySubject.onComplete();
                                        ToastUtils.showShort(throwable.getMessage());
                                    }
                                });
                            } else {
                                CommonRequest.getUserIsInBlackList(activity, node.userId, new CommonRequestCallback<Boolean, Throwable>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        // For "4" the blacklist reply decides directly. For "3" a
                                        // successful blacklist reply moves on to the user-data
                                        // request, whose reply decides.
                                        if ("4".equals(selectedType)) {
                                            if (aBoolean) {
                                                replaySubject.onNext(node);
                                                replaySubject.onComplete();
                                            } else {
                                                replaySubject.onComplete();
                                            }
                                        } else {
                                            CommonRequest.getUserDatafromServer(activity, node.userId, new CommonRequestCallback<Boolean, Throwable>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    if (aBoolean) {
                                                        replaySubject.onNext(node);
                                                        replaySubject.onComplete();
                                                    } else {
                                                        replaySubject.onComplete();

                                                    }
                                                }

                                                @Override
                                                public void onFail(Throwable throwable) {
                                                    replaySubject.onComplete();
                                                    ToastUtils.showShort(throwable.getMessage());
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        replaySubject.onComplete();
                                        ToastUtils.showShort(throwable.getMessage());
                                    }
                                });
                            }
                        }
                    } else {
                        // Deselecting, and selecting under any other type, passes straight
                        // through: the node is emitted at once and replayed on subscribe.
                        replaySubject.onNext(node);
                        replaySubject.onComplete();
                    }
                    replaySubject.subscribe(new Observer<PersonNode>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(PersonNode personNode) {

                            // The toggle happens only here, after the gate lets the node through.
                            // notifyItemChanged rebinds this row, which redraws the checkbox icon
                            // from isChecked.
                            node.isChecked = !node.isChecked;
                            notifyItemChanged(position);
                            String sendHrmId = node.id;
                            if (node.isChecked) {
                                // HrmManager is keyed by node.id. For "3" a private conversation
                                // with the same id and the node's name is also added to
                                // RongContext, which raises the resend count used in the limit
                                // check above.
                                HrmManager.getManager().add(sendHrmId, node);
                                if ("3".equals(selectedType)) {
                                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                                    Conversation conversation = new Conversation();
                                    conversation.setConversationType(conversationType);
                                    conversation.setTargetId(sendHrmId);
                                    conversation.setConversationTitle(node.name);
                                    UIConversation con = UIConversation.obtain(conversation, false);
                                    con.setSelect(true);
                                    RongContext.getInstance().addUICon(con);
                                }

                            } else {
                                // For "3", removal passes a private conversation with the same
                                // target id, but no title, to removeUICon.
                                HrmManager.getManager().remove(node.id);
                                if ("3".equals(selectedType)) {
                                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                                    Conversation conversation = new Conversation();
                                    conversation.setConversationType(conversationType);
                                    conversation.setTargetId(sendHrmId);
                                    UIConversation con = UIConversation.obtain(conversation, false);
                                    RongContext.getInstance().removeUICon(con);

                                }
                            }
                            if (addressSelectedChangeListener != null) {
                                // The listener always receives the HrmManager count, even under
                                // "3", where the limit check used the resend conversation count.
                                addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                            }
                            if (isSingleMode) {
                                // In single mode, one successful toggle confirms the selection
                                // immediately, without a separate confirm step.
                                ActivityUtil.selectHrSure(activity);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } else {
                    // Browsing mode: a tap opens the person card for this node against the current
                    // server.
                    WeaverUtil.openPersonCard(activity, server, node);
                }
            }
        });
        String name = node.name;
        // realyShowName replaces the name only in selection mode and only when it is not empty;
        // otherwise node.name is shown.
        node_name_view.setText(isSelectedMode && StringUtil.isNotEmpty(node.realyShowName) ? node.realyShowName : name);
        positon.setText(node.position);
        if (deptmentView != null) {
            if (StringUtil.isNotEmpty(node.department)) {
                deptmentView.setVisibility(View.VISIBLE);
                deptmentView.setText(node.department);
            } else {
                deptmentView.setVisibility(View.GONE);
            }
        }
        // Avatar: when media_id is present, the image loads from the server value followed by
        // /api/media/get?media_id= and the id. Otherwise a RoundText shows show_name on
        // show_color. Each branch hides the other view so that recycled rows do not show both.
        if (node.isLeaf) {
            person_head.setVisibility(View.VISIBLE);
            if (headImage != null) {
                headImage.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(node.media_id)) {
                roundText.setVisibility(View.GONE);
                ivHeader.setVisibility(View.VISIBLE);
                ivHeader.setAvatar(
                        server + "/api/media/get?media_id=" + node.media_id,
                        R.drawable.rc_default_portrait);
            } else {
                roundText.setVisibility(View.VISIBLE);
                ivHeader.setVisibility(View.GONE);
                roundText.setText(node.show_name);
                roundText.setBackgroundColor(node.show_color);
            }
            if (isSelectedMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (node.isChecked) {
                    checkBox.setImageResource(R.drawable.chat_item_select_on);
                } else {
                    checkBox.setImageResource(R.drawable.chat_item_select_off);
                }
                // A forbidCancle node is drawn as checked no matter what isChecked holds, on a
                // grey background. The else branch clears the background, because a recycled row
                // may still carry the grey from another node.
                if (node.forbidCancle) {
                    checkBox.setImageResource(R.drawable.chat_item_select_on);
                    itemView.setBackgroundColor(activity.getResources().getColor(R.color.pop_bg_grey));
                } else {
                    itemView.setBackground(null);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                // Long press exists only outside selection mode and offers a single delete sheet
                // item.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        IosDialog iosDialog = new IosDialog(activity);


                        List<SheetItem> sheetItems = new ArrayList<>();
                        sheetItems.add(new SheetItem(activity.getString(R.string.delete), "#f06985", 1));
                        iosDialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {

                            @Override
                            public void onClickItem(int which) {


                                // The Callable posts the delete request and returns whether it
                                // succeeded. The Boolean callback updates the list or shows
                                // delete_failed, and the exception callback shows the error
                                // through ExceptionWorkAndToast.
                                EMobileTask.doAsync(activity, null, activity.getString(R.string.processing), new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() {
                                        try {
                                            // The body is {"base_user_ids":[id]}, and success
                                            // means errcode "0". Any other errcode, or an
                                            // exception while building or sending the request,
                                            // makes the Callable return false.
                                            String url = WeaverApplication.application.getServerAddress() + "/api/baseuser/contacts/delete";
                                            JSONArray arr = new JSONArray();
                                            arr.put(node.id);
                                            JSONObject jsonObj = new JSONObject();
                                            jsonObj.putOpt("base_user_ids", arr);

                                            JSONObject jsonObject = OkHttpHelper.getInstance(WeaverApplication.application).postJsonObjectAndGetJson(url, jsonObj);
                                            String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");

                                            if ("0".equals(errcode)) {
                                                // The local HrmResourceRecent row is removed only
                                                // after the server confirms. sqlEscapeString wraps
                                                // the id in single quotes and doubles any quote
                                                // inside it.
                                                EM_DBHelper.getEMDBHelper().delete("HrmResourceRecent", "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(node.id)) + "  ");
                                                return true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return false;
                                    }

                                }, new Callback<Boolean>() {

                                    @Override
                                    public void onCallback(Boolean result) {
                                        if (result) {
                                            // Removes the entry at the position captured when the
                                            // row was bound, then rebinds all rows, because the
                                            // positions of every later item shift by one.
                                            tenantlist.remove(position);
                                            notifyDataSetChanged();
                                        } else {
                                            ActivityUtil.DisplayToast(activity, activity.getString(R.string.delete_failed));
                                        }

                                    }

                                }, new Callback<Exception>() {

                                    @Override
                                    public void onCallback(Exception result) {
                                        ExceptionWorkAndToast.ExceptionToast(activity, result);
                                    }

                                }, false, true);

                            }
                        });
                        iosDialog.show();
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire when the finger lifts.
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Title row for recent contacts. Its loading spinner follows the item's showRecentLoading
     * flag, so callers toggle the flag and notify this position to show or hide it.
     */
    class RecentHolder extends RecyclerView.ViewHolder {
        TextView recent_contacts_text;
        RelativeLayout recent_loading;

        public RecentHolder(View itemView) {
            super(itemView);
            recent_contacts_text = (TextView) itemView.findViewById(R.id.recent_contacts_text);
            recent_loading = (RelativeLayout) itemView.findViewById(R.id.recent_loading);
        }

        public void bindView(Tenantlist datum, int position) {
            recent_contacts_text.setText(LanguageUtil.getText(activity, "top_contacts"));
            try {
                if (datum.showRecentLoading) {
                    recent_loading.setVisibility(View.VISIBLE);
                } else {
                    recent_loading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // If reading the flag throws, the spinner is hidden rather than left in the state
                // of a recycled row.
                e.printStackTrace();
                recent_loading.setVisibility(View.GONE);
            }
        }
    }

}
