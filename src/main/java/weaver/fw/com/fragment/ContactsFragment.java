/*
 * Contacts tab that lists a leading row of type 2, the main tenant, an optional recent-contacts
 * section and the recent contacts themselves, with keyword and voice search and a configurable top
 * menu that can open web pages, portals, the scanner, chat and pickers. When the isSelectedMode
 * argument is true it works as a picker instead: the choices live in HrmManager, changed() redraws
 * the bottom bar, and the confirm button checks the choices and finishes the host with RESULT_OK.
 * Loading starts in onActivityCreated through LoadData, which builds tenantlists on background
 * threads and binds ContactsRecyclerAdapter on the main thread. tenantlists, firstRecentPosition
 * and isLoading are shared by LoadData, updatRecentData and onResume. Each search result replaces
 * the AddressAdapter of the search list, and cancleSearch copies the checked state from HrmManager
 * back onto the main list.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.Interface.SpeechFinishListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.SystemPhoneActivity;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GetSysContactHelper;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.util.VoiceSearchHelper;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ContactsAllPersonActivity;
import weaver.fw.com.DingActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.PhoneContactsActivity;
import weaver.fw.com.PortalDetailActivity;
import weaver.fw.com.Rx2Utils.AppCommonCallback;
import weaver.fw.com.Rx2Utils.AppRxTask;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.recycler.AddressAdapter;
import weaver.fw.com.adapter.recycler.ContactsRecyclerAdapter;
import weaver.fw.com.bean.DataBean;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 联系人
 */
public class ContactsFragment extends BaseViewPagerFragment implements
		OnClickListener, AddressSelectedChangeListener, SpeechFinishListener {
	/**
	 * Set in onCreateView from getActivity() and used by the listeners and callbacks below, which
	 * can run after the fragment is detached.
	 */
	private Activity activity;
	/**
	 * Request code passed to AvoidOnResult when the scanner is opened from the "-13" top-menu
	 * entry.
	 */
	private final int REQUESTCODE_SCAN = 2222;
	/**
	 * Request code shared by the create-group flows. Because the "-14" menu entry uses the literal
	 * 10086, its result also reaches the create-group branch of onActivityResult.
	 */
	private final int REQUESTCODE_CREATEGROUP = 10086;
	/**
	 * mRecyclerView shows tenantlists. search_recyclerview is shown only while searching, and it
	 * gets a new AddressAdapter for every result.
	 */
	private SwipeMenuRecyclerView mRecyclerView, search_recyclerview;
	private ContactsRecyclerAdapter contactsRecyclerAdapter;
	/**
	 * Built in a fixed order: index 0 is a type 2 row, then tenant rows of type 0, then an
	 * optional type 3 recent-contacts row, then the recent entries starting at
	 * firstRecentPosition. The adapter keeps this same instance, so the list is changed in place
	 * and never replaced.
	 */
	private List<Tenantlist> tenantlists = new ArrayList<>();
	private String server, title,totalNum;
	/**
	 * Index of the first recent entry in tenantlists. A value of -1 means it has not been set yet,
	 * and updatRecentData then treats the current list end as the start.
	 */
	private int firstRecentPosition = -1;
	/**
	 * Number of tenants minus one, from either the server list or the cached list. It is passed to
	 * ContactsRecyclerAdapter.
	 */
	private int otherCompanyNum;
	private TextView left_text, right_text;
	/**
	 * Guards the recent-contacts loads so only one runs at a time. Each path clears it in both its
	 * success and its failure callback.
	 */
	private boolean isLoading;
	/**
	 * Boxed, but always filled from getBoolean with a default of false, so it is never null after
	 * onCreateView.
	 */
	private Boolean isSelectedMode;
	private boolean isSingleMode;
	/**
	 * Selection scenario from the arguments. The code's own comments treat "2" as creating a
	 * discussion group and "3" as forwarding messages, where checked state comes from the resend
	 * conversation list and not from HrmManager.
	 */
	private String selectedType;

	public View head_layout;

	private EditText condition_text;
	private LinearLayout search_loading;

	/**
	 * Stops overlapping searches, but only when address_auto_search is off. With auto-search on,
	 * stale results are dropped by comparing keys instead.
	 */
	private boolean isLoadSerachData;
	private VoiceSearchHelper voiceSearchHelper;
	/**
	 * Recreated on every search result and every time the field is cleared. Swipe clicks on the
	 * search list read their rows from its getDatas().
	 */
	private AddressAdapter serachAddressAdapter;
	public  View rl_search;
	private View content_layout;
	private View empty_result_layout;
	private View voice_search_layout;
	private ImageView voice_animation_img, create, delete_btn,
			mCenterMenuView,mLeftMenuView;
	private TextView serach_cancel;
	private View yuyin_btn;
	/**
	 * Built lazily the first time showCreatePop runs, then reused, so its entries reflect the menu
	 * as it was at that moment.
	 */
	private PopupWindow createPop;
	private DataBean dataBean;
	/**
	 * Only rows of view type 1 get swipe actions. Items are added in a fixed order, and that order
	 * is the menu position the click listeners switch on: 0 sends a message and 1 creates a
	 * discussion.
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
			if (viewType == 1) {
				int width = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
				int height = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
				int padding = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
				// 发消息
				swipeRightMenu.addMenuItem(new SwipeMenuItem(activity)
						.setBackgroundColor(getResources().getColor(R.color.gray5))
						.setImage(R.drawable.work_center_list_send_weixin)
						.setImagePadding(padding)
						.setWidth(width)
						.setHeight(height));
				// 创建讨论组
				swipeRightMenu.addMenuItem(new SwipeMenuItem(activity)
						.setBackgroundColor(getResources().getColor(R.color.gray5))
						.setImage(R.drawable.create_discussion)
						.setImagePadding(padding)
						.setWidth(width)
						.setHeight(height));
			}
		}
	};
	/**
	 * Holds the web fragment most recently placed into webview_fragment_layout by TopMenuClick or
	 * openInWeb. Each use replaces the earlier one.
	 */
	public BaseViewPagerFragment mWebViewFragment;

	public FrameLayout mWebViewFragmentLayout;
	private RelativeLayout mContentRelativelayout;
	private Menu menu;
	private WaterRelativeLayout water_layout;
	/**
	 * The menu map behind the last scan click. It is kept so the scanner result callback can run
	 * TopMenuClick again for the same entry.
	 */
	private HashMap<String,String> lastClickMap;

	/**
	 * Default upper bound for the picker. toInt returns 500 when group_limit does not parse. A
	 * non-empty totalNum argument other than "null" overrides it, and a value that does not parse
	 * becomes 0.
	 */
	private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);

	/**
	 * Creates an instance with no arguments. Callers must call setArguments before the fragment is
	 * attached, because onCreateView reads server, title and the mode flags from the argument
	 * bundle.
	 */
	public static final BaseViewPagerFragment newInstance() {
		BaseViewPagerFragment fragment = new ContactsFragment();
		return fragment;
	}

	/**
	 * Builds the view hierarchy only once per fragment instance. Later calls return the cached
	 * view, so listeners and arguments are read only on the first call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned. Adding it to a new container would otherwise throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.fragment_contacts, null);
		Bundle bundle = getArguments();

		// If there is no argument bundle this line throws, the catch handles it, and menu stays
		// null. Every later top-menu branch then takes the "no menu" path.
		try {
			menu = (Menu) bundle.getSerializable("menu");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			head_layout = view.findViewById(R.id.head_layout);
			if (menu != null) {
				head_layout.setBackgroundColor(menu.top_bgcolor);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mWebViewFragmentLayout = (FrameLayout) view
				.findViewById(R.id.webview_fragment_layout);
		mContentRelativelayout = (RelativeLayout) view.findViewById(R.id.content_relativelayout);
		create = (ImageView) view.findViewById(R.id.create);
		mCenterMenuView = (ImageView) view.findViewById(R.id.cener_image);
		mLeftMenuView = (ImageView) view.findViewById(R.id.left_image);
		//没有顶部菜单时全部隐藏
		if(menu==null||menu.childContactsMenu==null||menu.childContactsMenu.isEmpty()){
			create.setVisibility(View.GONE);
			mCenterMenuView.setVisibility(View.GONE);
			mLeftMenuView.setVisibility(View.GONE);
		}else{
			//当菜单列表中只有1个菜单项时，显示一个图片
			if(menu.childContactsMenu.size() == 1){
				create.setVisibility(View.VISIBLE);
				mCenterMenuView.setVisibility(View.GONE);
				mLeftMenuView.setVisibility(View.GONE);
				final HashMap<String, String> singleMenu = menu.childContactsMenu.get(0);
				// Every icon loads its remote icon_default, with a fallback chosen by
				// getDefaultImage: the QR image for function "-3", otherwise the generic image.
				int resId = getDefaultImage(singleMenu);
				String icon_default = singleMenu.get("icon_default");
				try {
					GlideUtil.getInstance().load(getActivity(), create, icon_default, resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				create.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TopMenuClick(singleMenu);
					}
				});
			}
			//当菜单列表中有2个菜单项时，显示中间和右侧两个图片
			else if(menu.childContactsMenu.size() == 2){
				create.setVisibility(View.VISIBLE);
				mCenterMenuView.setVisibility(View.VISIBLE);
				mLeftMenuView.setVisibility(View.GONE);
				final HashMap<String, String> centerMenu = menu.childContactsMenu.get(0);
				int resId = getDefaultImage(centerMenu);
				GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), resId, true);
				mCenterMenuView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TopMenuClick(centerMenu);
					}
				});
				//右边
				final HashMap<String, String> rightMenu = menu.childContactsMenu.get(1);
				int resId2 = getDefaultImage(rightMenu);
				GlideUtil.getInstance().load(activity, create, rightMenu.get("icon_default"), resId2);
				create.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(rightMenu);
					}
				});
			}
			//当有3个菜单项时，以左、中、右位置依次显示所有图片
			else if(menu.childContactsMenu.size() == 3){
				create.setVisibility(View.VISIBLE);
				mCenterMenuView.setVisibility(View.VISIBLE);
				mLeftMenuView.setVisibility(View.VISIBLE);
				//左边
				final HashMap<String, String> leftMenu = menu.childContactsMenu.get(0);
				int resId = getDefaultImage(leftMenu);
				GlideUtil.getInstance().load(activity, mLeftMenuView, leftMenu.get("icon_default"), resId);
				mLeftMenuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(leftMenu);
					}
				});
				//中间
				final HashMap<String, String> centerMenu = menu.childContactsMenu.get(1);
				int resId2 = getDefaultImage(centerMenu);
				GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), resId2);
				mCenterMenuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(centerMenu);
					}
				});
				//右边
				final HashMap<String, String> rightMenu = menu.childContactsMenu.get(2);
				int resId3 = getDefaultImage(rightMenu);
				GlideUtil.getInstance().load(activity, create, rightMenu.get("icon_default"), resId3);
				create.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(rightMenu);
					}
				});
			}
			//当有4个及以上菜单项时，左、中位置依次显示图片，右侧为“＋”，点击弹出其余菜单项
			else if(menu.childContactsMenu.size() > 3){
				create.setVisibility(View.VISIBLE);
				try{
					GlideUtil.getInstance().load(activity, create, menu.icon_more, R.drawable.add);
				}catch(Exception e){
					e.printStackTrace();
				}
				mCenterMenuView.setVisibility(View.VISIBLE);
				mLeftMenuView.setVisibility(View.VISIBLE);
				//左边
				final HashMap<String, String> leftMenu = menu.childContactsMenu.get(0);
				int resId = getDefaultImage(leftMenu);
				try {
					GlideUtil.getInstance().load(activity, mLeftMenuView, leftMenu.get("icon_default"), resId, true);
				}catch(Exception e){
					e.printStackTrace();
				}
				mLeftMenuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(leftMenu);
					}
				});
				//中间
				final HashMap<String, String> centerMenu = menu.childContactsMenu.get(1);
				int resId2 = getDefaultImage(centerMenu);
				try {
					GlideUtil.getInstance().load(activity, mCenterMenuView, centerMenu.get("icon_default"), resId2, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCenterMenuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TopMenuClick(centerMenu);
					}
				});
				//右边
				create.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCreatePop();
					}
				});
			}
		}

		// Clears the flag so the onResume right after creation does not start updatRecentData
		// while LoadData is still building the list.
		WeaverApplication.mPref.edit().putBoolean("updateRecentData", false).commit();

		Bundle args = getArguments();
		server = args.getString("server", "");
		title = args.getString("title", "");
		totalNum = args.getString("totalNum", "");
		// Same override as in onActivityCreated, which runs it again. For example, totalNum "20"
		// sets maxSelect to 20, and "abc" sets it to 0.
		if(StringUtil.isNotEmpty(totalNum)&&!"null".equalsIgnoreCase(totalNum)){
			maxSelect = NumberUtils.toInt(totalNum, 0);
		}
		isSelectedMode = args.getBoolean("isSelectedMode", false);
		isSingleMode = args.getBoolean("isSingleMode", false);
		selectedType=args.getString("selectedType","");

		// Picker mode hides the normal header and the top-menu icons and shows the bottom confirm
		// bar. initAddresBottom also calls changed(0) to set the first label.
		if (isSelectedMode) {
			view.findViewById(R.id.includ_head).setVisibility(View.GONE);
			view.findViewById(R.id.address_bottom_layout).setVisibility(
					View.VISIBLE);
			initAddresBottom();
			create.setVisibility(View.GONE);
			mCenterMenuView.setVisibility(View.GONE);
			mLeftMenuView.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.includ_head).setVisibility(View.VISIBLE);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(title);
			try {
				// If menu is null this access throws, and the catch sets the title color to black.
				if (StringUtil.isEmpty(menu.top_txtcolor)) {
					tv_title.setTextColor(getResources().getColor(R.color.black));
				} else {
					tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
				}
			} catch (Exception e) {
				e.printStackTrace();
				tv_title.setTextColor(Color.BLACK);
			}

		}

		water_layout = (WaterRelativeLayout) view
				.findViewById(R.id.water_layout);

		// 设置recyclerView
		mRecyclerView = (SwipeMenuRecyclerView) view
				.findViewById(R.id.recycler_fragment_app);
		// Swipe actions are added only in browse mode and only when messaging is enabled in
		// configInfo.
		if (!isSelectedMode) {
			if (WeaverApplication.application.configInfo!=null
					&&WeaverApplication.application.configInfo.enable_msg) {
				mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
				mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
					@Override
					public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
						try {
							// The chat permission is checked before the row is looked up, so
							// without it neither swipe item does anything beyond the toast.
							if(!Constants.create_chat){
								Toast.makeText(activity, LanguageUtil.getText(getActivity(),"no_chat_perssion"), Toast.LENGTH_SHORT).show();
								return;
							}
							int adapterPosition = swipeMenuBridge.getAdapterPosition();
							// getAdapterPosition gives the row within
							// contactsRecyclerAdapter.getDatas(), and that row's personNode is the
							// contact. getPosition below is the index of the menu item, not of the
							// row.
							PersonNode selectedNode= contactsRecyclerAdapter.getDatas().get(adapterPosition).personNode;
							if (!selectedNode.canSendMsg) {
								Toast.makeText(mActivity, LanguageUtil.getText(mActivity,"single_chat_limit"), Toast.LENGTH_SHORT).show();
								return;
							}
							int position = swipeMenuBridge.getPosition();
                            switch (position) {
                                case 0: {
                                    // Contacts without a main_base_user_id open chat under their
                                    // own id and are recorded as recent contacts on a background
                                    // task whose callbacks do nothing. Linked accounts open chat
                                    // under the main account and are not recorded.
                                    if (StringUtil.isEmpty(selectedNode.main_base_user_id)) {
                                        ActivityUtil.openMessage(activity, selectedNode.id, selectedNode.baseUserName, null);
                                        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                                            @Override
                                            public Boolean call() {
                                                HrmUtil.getInstance().insertIntoRecent(selectedNode);
                                                return true;
                                            }
                                        }, new Callback<Boolean>() {
                                            @Override
                                            public void onCallback(Boolean result) {
                                            }
                                        }, new Callback<Exception>() {
                                            @Override
                                            public void onCallback(Exception exception) {
                                            }
                                        });
                                    } else {
                                        ActivityUtil.openMessage(activity, selectedNode.main_base_user_id, selectedNode.main_base_user_name, null);
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!Constants.create_group) {
                                        Toast.makeText(activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The picker state is global, so it is cleared first. The
                                    // discussion picker then starts with only the pressed contact
                                    // and, through addCurrentUser2HrmManager, the current user.
                                    HrmManager.getManager().clear();
                                    PersonNode defaultSelectNode;
									// The clone is marked forbidCancle so the picker cannot
									// deselect it. When the contact has a main account, the clone
									// takes that id and name, so the HrmManager key is the main
									// id.
									if (selectedNode.clone() instanceof PersonNode) {
										defaultSelectNode = selectedNode.clone();
										defaultSelectNode.forbidCancle = true;
										if (StringUtil.isNotEmpty(selectedNode.main_base_user_id)) {
											defaultSelectNode.id = selectedNode.main_base_user_id;
											defaultSelectNode.name = selectedNode.main_base_user_name;
										}
									} else defaultSelectNode = null;
									// A ReplaySubject keeps its events for late subscribers, so
									// the subscription made after these network calls still gets
									// the value even when a callback has already fired.
									ReplaySubject<Boolean> subject = ReplaySubject.create();
									if (defaultSelectNode != null) {
										HrmManager.getManager().add(defaultSelectNode.id, defaultSelectNode);
										// Emits true, which opens the picker, when the user-data
										// fetch returns true or fails. It completes with no value,
										// so nothing opens, when the blacklist check fails or the
										// fetch returns false.
										CommonRequest.getUserIsInBlackList(activity, defaultSelectNode.id, new CommonRequestCallback<Boolean, Throwable>() {
											@Override
											public void onSuccess(Boolean blackListBaseUserIds) {
												CommonRequest.getUserDatafromServer(activity, defaultSelectNode.id, new CommonRequestCallback<Boolean, Throwable>() {
													@Override
													public void onSuccess(Boolean userDataFromServer) {
														if (userDataFromServer) {
															subject.onNext(true);
															subject.onComplete();
														} else {
															subject.onComplete();
														}
													}

													@Override
													public void onFail(Throwable throwable) {
														subject.onNext(true);
														subject.onComplete();
													}
												});
											}

											@Override
											public void onFail(Throwable throwable) {
												subject.onComplete();
												ToastUtils.showShort(throwable.getMessage());
											}
										});
									} else {
										subject.onNext(true);
										subject.onComplete();
									}
									// Runs on the main thread only after a true value. The picker
									// result comes back under REQUESTCODE_CREATEGROUP, where
									// onActivityResult creates the discussion.
									subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
										@Override
										public void accept(Boolean aBoolean) throws Exception {
											MessageUtils.addCurrentUser2HrmManager();
											Intent intent = new Intent(activity, SelectHrmActivity.class);
											intent.putExtra("selectedType", "2");
											intent.putExtra("server", server);
											intent.putExtra("title", LanguageUtil.getText(activity, "create_discussion_group1"));
											startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
										}
									});
                                    break;
								}
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		// Puts the contact-page watermark behind the content. Its enable_contact_home setting
		// decides whether it is drawn.
		if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
			water_layout.isWaterOnTop(false);
			water_layout.setWarterMart(WeaverApplication.config.watermarkData,
					WeaverApplication.config.watermarkData.enable_contact_home);
		}

		delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
		// 搜索按钮
		view.findViewById(R.id.search_image).setOnClickListener(this);

		// Builds up the negated vertical scroll. For example, scrolling down 30 and then 10 pixels
		// leaves -40. initRecyclerView uses it once and resets it.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				proScrolly -= dy;
			}
		});

		rl_search = view.findViewById(R.id.rl_search);
		serach_cancel = (TextView) view.findViewById(R.id.serach_cancel);
		serach_cancel.setText(LanguageUtil.getText(getActivity(), "cancel"));
		serach_cancel.setOnClickListener(this);

		empty_result_layout = view.findViewById(R.id.empty_result_layout);

		search_loading = (LinearLayout) view.findViewById(R.id.loading_layout);
		search_recyclerview = (SwipeMenuRecyclerView) view.findViewById(R.id.search_recyclerview);

		if (WeaverApplication.config != null
				&& WeaverApplication.config.watermarkData!=null) {
			search_recyclerview.setWarterMart(WeaverApplication.config.watermarkData,
					WeaverApplication.config.watermarkData.enable_all);
		}

		search_recyclerview.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		((SimpleItemAnimator) search_recyclerview
				.getItemAnimator()).setSupportsChangeAnimations(false);

		// Same two swipe actions as the main list, except that the row node comes from the search
		// adapter's getDatas() cast to PersonNode.
		if (!isSelectedMode) {
			if (WeaverApplication.application.configInfo!=null
					&&WeaverApplication.application.configInfo.enable_msg) {
				search_recyclerview.setSwipeMenuCreator(swipeMenuCreator);
				search_recyclerview.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
					@Override
					public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
						try {
							if(!Constants.create_chat){
								Toast.makeText(activity, LanguageUtil.getText(activity,"no_chat_perssion"), Toast.LENGTH_SHORT).show();
								return;
							}
							int adapterPosition = swipeMenuBridge.getAdapterPosition();
							// Search rows are all PersonNode objects built in searchData, so the
							// cast matches the nodes this fragment puts into the adapter.
							PersonNode selectedNode=(PersonNode) serachAddressAdapter.getDatas().get(adapterPosition);
							if (!selectedNode.canSendMsg) {
								Toast.makeText(mActivity, LanguageUtil.getText(mActivity,"single_chat_limit"), Toast.LENGTH_SHORT).show();
								return;
							}
							int position = swipeMenuBridge.getPosition();
                            switch (position) {
                                case 0: {
                                    if (StringUtil.isEmpty(selectedNode.main_base_user_id)) {
                                        ActivityUtil.openMessage(activity, selectedNode.id, selectedNode.baseUserName, null);
                                        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                                            @Override
                                            public Boolean call() {
                                                HrmUtil.getInstance().insertIntoRecent(selectedNode);
                                                return true;
                                            }
                                        }, new Callback<Boolean>() {
                                            @Override
                                            public void onCallback(Boolean result) {
                                            }
                                        }, new Callback<Exception>() {
                                            @Override
                                            public void onCallback(Exception exception) {
                                            }
                                        });
                                    } else {
                                        ActivityUtil.openMessage(activity, selectedNode.main_base_user_id, selectedNode.main_base_user_name, null);
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!Constants.create_group) {
                                        Toast.makeText(activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    HrmManager.getManager().clear();
                                    PersonNode defaultSelectNode;
									if (selectedNode.clone() instanceof PersonNode) {
										defaultSelectNode = selectedNode.clone();
										defaultSelectNode.forbidCancle = true;
										if (StringUtil.isNotEmpty(selectedNode.main_base_user_id)) {
											defaultSelectNode.id = selectedNode.main_base_user_id;
											defaultSelectNode.name = selectedNode.main_base_user_name;
										}
									} else defaultSelectNode = null;
									ReplaySubject<Boolean> subject = ReplaySubject.create();
									if (defaultSelectNode != null) {
										HrmManager.getManager().add(defaultSelectNode.id, defaultSelectNode);
										CommonRequest.getUserIsInBlackList(activity, defaultSelectNode.id, new CommonRequestCallback<Boolean, Throwable>() {
											@Override
											public void onSuccess(Boolean blackListBaseUserIds) {
												CommonRequest.getUserDatafromServer(activity, defaultSelectNode.id, new CommonRequestCallback<Boolean, Throwable>() {
													@Override
													public void onSuccess(Boolean userDataFromServer) {
														if (userDataFromServer) {
															subject.onNext(true);
															subject.onComplete();
														} else {
															subject.onComplete();
														}
													}

													@Override
													public void onFail(Throwable throwable) {
														subject.onNext(true);
														subject.onComplete();
													}
												});
											}

											@Override
											public void onFail(Throwable throwable) {
												subject.onComplete();
												ToastUtils.showShort(throwable.getMessage());
											}
										});
									} else {
										subject.onNext(true);
										subject.onComplete();
									}
									subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
										@Override
										public void accept(Boolean aBoolean) throws Exception {
											MessageUtils.addCurrentUser2HrmManager();
											Intent intent = new Intent(activity, SelectHrmActivity.class);
											intent.putExtra("selectedType", "2");
											intent.putExtra("server", server);
											intent.putExtra("title", LanguageUtil.getText(activity, "create_discussion_group1"));
											startActivityForResult(intent, REQUESTCODE_CREATEGROUP);
										}
									});
                                    break;
								}
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		// The search list gets its divider once here. Adapters set later keep the decoration
		// because it belongs to the RecyclerView.
		search_recyclerview.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.grey4))); // 添加分割线。

		condition_text = (EditText) view.findViewById(R.id.condition_text);
		condition_text.setHint(LanguageUtil.getText(getActivity(), "search"));
		condition_text
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// The keyboard search key passes true only in sync mode with a sync stamp.
						// That makes searchData query getHrmResourceContainsData and not the sync
						// search.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if(WeaverApplication.config!=null
									&&WeaverApplication.config.enable_sync
									&& StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
								searchData(true);
							}else{
								searchData(false);
							}

							return true;
						}
						return false;
					}
				});
		// Runs on every edit, including setText("") from cancleSearch and the delete button, so
		// clearing the field always brings back the voice button and an empty search adapter.
		condition_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					// An empty field gets a fresh empty AddressAdapter so old results disappear.
					// No search request is made.
					if(StringUtil.isEmpty(text)){
						empty_result_layout.setVisibility(View.GONE);
						yuyin_btn.setVisibility(View.VISIBLE);
						delete_btn.setVisibility(View.GONE);
						ContactsFragment fragment = ContactsFragment.this;
						serachAddressAdapter = new AddressAdapter(
								fragment.getActivity(), new ArrayList<Node>(), server, "", isSelectedMode, isSingleMode, "", false, fragment, maxSelect,
								false);
						serachAddressAdapter.setSelectedType(selectedType);
						serachAddressAdapter.setSearchKey(text);
						search_recyclerview.setAdapter(serachAddressAdapter);
					}else{
						yuyin_btn.setVisibility(View.GONE);
						delete_btn.setVisibility(View.VISIBLE);
						// The listener is attached again on every non-empty edit. Each one just
						// replaces the previous listener.
						delete_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								condition_text.setText("");
								delete_btn.setVisibility(View.INVISIBLE);
							}
						});
						// The search runs as you type in sync mode with a stamp, or when
						// address_auto_search is on. Otherwise the user has to press the search
						// key, the search icon or finish speaking.
						if(WeaverApplication.config!=null
								&&WeaverApplication.config.enable_sync
								&& StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
							searchData(false);
						}else if(WeaverApplication.config!=null
								&& WeaverApplication.config.address_auto_search){
							searchData(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		voice_search_layout = view.findViewById(R.id.voice_search_layout);
		voice_animation_img = (ImageView) view
				.findViewById(R.id.voice_animation_img);
		yuyin_btn = view.findViewById(R.id.yuyin_btn);
		yuyin_btn.setVisibility(View.VISIBLE);
		yuyin_btn.setOnClickListener(this);

		content_layout = view.findViewById(R.id.content_layout);

		return view;
	}
	
	/**
	 * When the tab is hidden, the embedded web or portal fragment is hidden and the normal contact
	 * content is shown again. The child fragment itself stays attached.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser){
			if(mWebViewFragmentLayout!=null){
				mWebViewFragmentLayout.setVisibility(View.GONE);
			}
			if(mContentRelativelayout!=null){
				mContentRelativelayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks the fallback drawable for a menu icon: the QR image when btn_func is "-3", and the
	 * generic image in every other case, including a missing key.
	 */
	private int getDefaultImage(HashMap<String, String> singleMenu) {
		int resId = R.drawable.work_center_weixin_new;
		String btn_func = singleMenu.get("btn_func");
		if("-3".equals(btn_func)){//二维码
			resId = R.drawable.icon_qrcode_blue;
		}
		return resId;
	}

	/**
	 * Updated by the scroll listener and used once by the delayed scrollTo in initRecyclerView,
	 * which sets it back to 0.
	 */
	private int proScrolly;
	/**
	 * 提供统一入口，给顶部菜单的点击增加相同的效果
	 */
	private void TopMenuClick(HashMap<String, String> dataBean) {
		// Each branch returns or falls through to the popup dismissal below. A null map, which is
		// possible when a scan result arrives before any scan click, does nothing.
		if(dataBean == null){
			return;
		}
		try {
			String btnFunc = dataBean.get("btn_func");
			// Custom menu with btn_func_set2 "1": the URL from btn_func_set1 is loaded into an
			// embedded web fragment inside this tab. Any other display mode hands off to opemH5.
			if("1".equals(btnFunc)){//自定义菜单
				String btnFuncSet2 = dataBean.get("btn_func_set2");
				if("1".equals(btnFuncSet2)){//在当前页面中显示
					String btn_func_set1 = dataBean.get("btn_func_set1");	//菜单内容(点击后跳转的页面地址)
					if(!btn_func_set1.startsWith("http://")&&!btn_func_set1.startsWith("https://")){
						btn_func_set1 = "http://"+btn_func_set1;
					}
					if(mContentRelativelayout!=null){
						mContentRelativelayout.setVisibility(View.GONE);
					}
					mWebViewFragmentLayout.setVisibility(View.VISIBLE);
					Bundle bundle = new Bundle();
					bundle.putString("server", server);
					bundle.putString("url", btn_func_set1);
					bundle.putString("title", dataBean.get("btn_name"));
					bundle.putBoolean("needFragmentHeader", false);
					bundle.putString("agentid", dataBean.get("agentid"));
					bundle.putString("corpid", dataBean.get("corpid"));
					bundle.putBoolean("shouldGetUrlFroamServer", true);
					FragmentManager fragmentManager = getChildFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
					mWebViewFragment.setArguments(bundle);
					ft.replace(R.id.webview_fragment_layout, mWebViewFragment);
					// commitAllowingStateLoss lets the swap run even after the state has been
					// saved, but the transaction can be lost if the fragment is later restored.
					ft.commitAllowingStateLoss();
				}else{
					FuncUtil.opemH5(getActivity(), server, dataBean.get("corpid"), dataBean.get("agentid"), "", dataBean.get("btn_name"));
				}
				return;
			}else if("2".equals(btnFunc)){//应用
                // Portal entries need a non-empty portal id. Display mode "1" embeds a
                // PortalDetailFragment, and every other mode, "2" included, opens
                // PortalDetailActivity.
                String btnFuncSet1 = dataBean.get("btn_func_set1");	//菜单内容(门户ID)
                if(StringUtil.isNotEmpty(btnFuncSet1)){
                    String btnFuncSet2 = dataBean.get("btn_func_set2");
                    if("2".equals(btnFuncSet2)){
                        PortalDetailActivity.enter(activity, menu, server, btnFuncSet1, false);
                    }else if("1".equals(btnFuncSet2)){//在当前页面中显示
                        if(mContentRelativelayout!=null){
                            mContentRelativelayout.setVisibility(View.GONE);
                        }
                        mWebViewFragmentLayout.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putString("server", server);
                        bundle.putString("func_id", btnFuncSet1);
                        bundle.putSerializable("menu",menu);
                        // The embedded portal's title is menu.top_title, or menu.nav_func when
                        // that is empty.
                        if(StringUtil.isEmpty(menu.top_title)){
                            bundle.putString("title", menu.nav_func);
                        }else{
                            bundle.putString("title", menu.top_title);
                        }
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        PortalDetailFragment portalDetailFragment = (PortalDetailFragment) PortalDetailFragment.newInstance();
                        portalDetailFragment.setArguments(bundle);
                        ft.replace(R.id.webview_fragment_layout, portalDetailFragment);
                        ft.commitAllowingStateLoss();
                    }else{
                        PortalDetailActivity.enter(activity, menu, server, btnFuncSet1, false);
                    }
                }
                return;
			} else if ("3".equals(btnFunc)) {//URL地址
                openInWeb(dataBean);
                return;
			}else if("-10".equals(btnFunc)){//钉钉
				Intent intent = new Intent(getActivity(),DingActivity.class);
				startActivity(intent);
			}else if("-11".equals(btnFunc)){//聊天
				if(Constants.private_chat){
					// Casts the host to MainActivity to read its unread count. A different host
					// throws, and the outer catch handles it.
					RongIM.getInstance().startMiConversationListActivity(activity, server,((MainActivity) activity).main_unread.getMessage());
				}else{
					ActivityUtil.DisplayToast(activity,LanguageUtil.getText(activity, "not_use"));
				}
			}else if("-12".equals(btnFunc)){//通讯录
				//检查有没有读取通讯录的权限
				if (Build.VERSION.SDK_INT < 23 || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
					Intent intent2 = new Intent(getActivity(),SystemPhoneActivity.class);
					intent2.putExtra("title", LanguageUtil.getText(activity, "tel_to"));
					startActivity(intent2);
				} else {
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 102);
				}
			}else if("-13".equals(btnFunc)){//二维码
                lastClickMap = dataBean;
				// Without the camera permission a dialog explains why it is needed, and confirming
				// asks the activity for the permission with code 100. The scanner opens only on a
				// later click after it is granted.
				if ( activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					final AlertDialog builder = new AlertDialog(mActivity).builder();
					builder.setMsg(LanguageUtil.getText(mActivity,
							"scanning_camera_tip"));
					builder.setTitle(LanguageUtil.getText(mActivity, "tip"));
					builder.setCancelable(false);
					builder.setNegativeButton(LanguageUtil.getText(mActivity, "app_cancel"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					builder.setPositiveButton(LanguageUtil.getText(mActivity, "sure"), new OnClickListener() {
						@Override
						public void onClick(View v) {
                            activity.requestPermissions(new String[]{
                                    Manifest.permission.CAMERA
                            },100);
						}
					});
					builder.show();
					return;
				} else {
					new AvoidOnResult(this).startForResult(ScanningActivity.class, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
							// A RESULT_OK result with no data intent runs TopMenuClick again for
							// the stored entry, which opens the scanner once more.
							if(resultCode == Activity.RESULT_OK && data == null){
								TopMenuClick(lastClickMap);
							}
						}
					});
				}
			}else if("-14".equals(btnFunc)){//选择联系人/选择组织结构
				Intent intent = new Intent(activity, SelectHrmActivity.class);
				intent.putExtra("server", server);
				intent.putExtra("title", dataBean.get("btn_name"));
				intent.putExtra("selectedType", selectedType);
				intent.putExtra("menu", menu);
				// The literal matches REQUESTCODE_CREATEGROUP, so a RESULT_OK from this picker
				// leads to createDiscussionOrPluginActivity.
				startActivityForResult(intent, 10086);
			}else if("-15".equals(btnFunc)){//专注模式
				ActivityUtil.DisplayShortToast(activity, "专注模式");
			}else if("-16".equals(btnFunc)){

                openInWeb(dataBean);
                return;
			}else if("-17".equals(btnFunc)){

                openInWeb(dataBean);
                return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached by the chat, contacts, scan, picker and focus branches and after any exception.
		// The custom, portal and URL branches return before this point and do not dismiss the
		// popup.
		if(createPop!=null){
			createPop.dismiss();
		}
	}

	/**
	 * The popup is built once from the menu entries after the first two. Its height is the item
	 * height times the entry count plus the arrow height, so 3 entries give three item heights
	 * plus one arrow.
	 */
	private void showCreatePop() {
		if(createPop == null){
			View view = View.inflate(activity, R.layout.create_layout, null);
			ListView listview = (ListView) view.findViewById(R.id.listview);
			ArrayList<HashMap<String, String>> childMenu = menu.childContactsMenu;
			ArrayList<HashMap<String, String>> copyChildmenu = new ArrayList<HashMap<String, String>>();
			for (int i = 2; i < childMenu.size(); i++) {
				copyChildmenu.add(childMenu.get(i));
			}
			int createHeight = getResources().getDimensionPixelSize(R.dimen.message_pop_item_height)*copyChildmenu.size()+getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
			listview.setAdapter(new CreateAdpter(copyChildmenu));
			createPop = new PopupWindow(view,
					getResources().getDimensionPixelSize(R.dimen.message_pop_width2),
					createHeight
					, true);
			createPop.setOutsideTouchable(false);
			// Without a background drawable PopupWindow does not close on an outside touch or the
			// back key on older platforms, so an empty BitmapDrawable is set.
			createPop.setBackgroundDrawable(new BitmapDrawable());
			listview.setOnItemClickListener(new CreateItemClickListener(copyChildmenu));
		}
		// When screenshots are disabled in config, the popup goes through the no-record proxy
		// every time it is shown, not only when it is first built.
		if(WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot){//屏蔽截屏
			PopNoRecordProxy.instance().noScreenRecord(createPop);
		}
		int yOffset = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
		createPop.showAsDropDown(create, 0, yOffset);

	}

	/**
	 * Opens a URL entry in one of three ways set by btn_func_set2: "1" embeds a web fragment in
	 * this tab, "3" opens an external ACTION_VIEW intent, and any other value opens
	 * WebViewActivity.
	 */
	private void openInWeb(HashMap<String, String> dataBean) {
		String btnName = dataBean.get("btn_name");
		String url = dataBean.get("btn_func_set1");
		String btnFuncSet2 = dataBean.get("btn_func_set2");
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		if(!url.startsWith("http://")&&!url.startsWith("https://")){
			url = "http://"+url;
		}
		if("1".equals(btnFuncSet2)){//在当前页面中显示
			if(mContentRelativelayout!=null){
				mContentRelativelayout.setVisibility(View.GONE);
			}
			mWebViewFragmentLayout.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			bundle.putString("server", server);
			bundle.putString("url", url);
			bundle.putString("title", btnName);
			bundle.putBoolean("needFragmentHeader", false);
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			mWebViewFragment = WebViewUtil.getInstance().getWebFragment();
			mWebViewFragment.setArguments(bundle);
			ft.replace(R.id.webview_fragment_layout, mWebViewFragment);
			ft.commitAllowingStateLoss();
		}else if("3".equals(btnFuncSet2)){//在外部浏览器中显示
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK lets the browser start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("server", server);
			intent.putExtra("title", btnName);
			startActivity(intent);
		}
	}

	/**
	 * Maps a popup row to its menu entry by position. List positions match copyChildmenu one for
	 * one because CreateAdpter is built from the same list.
	 */
	class CreateItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<HashMap<String, String>> list;
		public CreateItemClickListener(ArrayList<HashMap<String, String>> list) {
			this.list = list;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if(list!=null&&list.size()>0){
				HashMap<String, String> dataBean = list.get(position);
				TopMenuClick(dataBean);

			}else{
				if(createPop!=null){
					createPop.dismiss();
				}
			}
		}
	}

	/**
	 * Adapter for the "more" popup. It shows each entry's btn_name and icon, with the same QR
	 * fallback rule as getDefaultImage.
	 */
	class CreateAdpter extends BaseAdapter {
		ArrayList<HashMap<String, String>> mCreateData;

		public CreateAdpter(ArrayList<HashMap<String, String>> createData) {
			mCreateData = createData;
		}

		public int getCount() {
			return mCreateData.size();
		}

		public Object getItem(int position) {
			return mCreateData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class Holder {
			ImageView image;
			TextView text;
		}

		/**
		 * Standard holder reuse: a new row is inflated and given a fixed height of
		 * work_center_head_hight only when convertView is null. Recycled rows keep their holder in
		 * the tag.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder = null;
			View view = null;
			if (convertView == null) {
				view = View
						.inflate(activity, R.layout.create_list_item, null);
				holder = new Holder();
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.text = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
				int hight;
				hight = activity.getResources().getDimensionPixelSize(R.dimen.work_center_head_hight);
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hight));
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			HashMap<String, String> data = mCreateData.get(position);
			holder.text.setText(data.get("btn_name"));
			Iterator<String> iterator=data.keySet().iterator();
			int defImage = R.drawable.work_center_weixin_new;
			String btnFunc = data.get("btn_func");//功能编码
			if("-3".equals(btnFunc)){
				defImage = R.drawable.icon_qrcode_blue;
			}
			GlideUtil.getInstance().load(activity, holder.image, data.get("icon_default"), defImage);
			return view;
		}
	}


	@Override
	public void speechFinish() {
		searchData(false);
	}

	/**
	 * Switches the screen into search mode. It hides the contact content and headers, including
	 * the host's header in picker mode, and turns the status bar white.
	 */
	public void showSearch() {
		try {
			if(isSelectedMode){
				Activity activity = getActivity();
				if(activity instanceof SelectHrmActivity){
					SelectHrmActivity selectHrmActivity=(SelectHrmActivity) activity;
					selectHrmActivity.head_layout.setVisibility(View.GONE);
				}
			}
			content_layout.setVisibility(View.GONE);
			head_layout.setBackgroundColor(getResources().getColor(R.color.white));
			head_layout.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
			serach_cancel.setVisibility(View.VISIBLE);
			search_recyclerview.setVisibility(View.VISIBLE);
			// If a previous search with a non-empty key found nothing, the "no results" view shows
			// again when search mode is reopened.
			if (serachAddressAdapter != null) {
				if (serachAddressAdapter.getDatas() == null
						|| serachAddressAdapter.getDatas().isEmpty()) {
					if (StringUtil.isNotEmpty(condition_text.getText()
							.toString())) {
						empty_result_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			FragmentActivity activity=getActivity();
			if(activity!=null&&activity instanceof BaseActivity){
				BaseActivity baseActivity=(BaseActivity) activity;
				baseActivity.setStatusBarColorBg(getResources().getColor(R.color.white));
			}

			// Focus must be on the field before showSoftInput, otherwise the keyboard does not
			// open for it.
			condition_text.requestFocus();
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(condition_text, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 默认是输入搜索关键字才搜索
	 */
	public void searchData(final boolean isAutoSearchLocalUserModeClickInputSearch) {
		final String key = condition_text.getText().toString().trim();
		// Blank or whitespace-only keys only show a toast. No request is made and no loading view
		// appears.
		if (StringUtil.isEmpty(key)) {
			ActivityUtil.DisplayToast(mActivity, LanguageUtil.getText(mActivity,"input_key_word1"));
			return;
		}
		//没有开启软键盘自动搜索 或者不是用本地通讯录搜索
		boolean address_auto_search = false;
		if(WeaverApplication.config!=null&&WeaverApplication.config.address_auto_search){
			address_auto_search = true;
		}
		// Without auto-search the keyboard is hidden, except in sync mode, and the in-flight flag
		// rejects a second search until the callback clears it.
		if(!address_auto_search){
			boolean isLocalUserModeClickInputSearch = WeaverApplication.config!=null&&WeaverApplication.config.enable_sync
					&& StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp());
			if(!isLocalUserModeClickInputSearch){
				InputMethodManager imm = (InputMethodManager) condition_text
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null when nothing has focus. The exception that follows
				// is not caught inside searchData and goes to the caller.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			if (isLoadSerachData) {
				return;
			}
			isLoadSerachData = true;
		}
		search_loading.setVisibility(View.VISIBLE);
		if(empty_result_layout.getVisibility()==View.VISIBLE){
			empty_result_layout.setVisibility(View.GONE);
		}

		final boolean finalAddress_auto_search = address_auto_search;
		final boolean finalIsAutoSearchLocalUserModeClickInputSearch = isAutoSearchLocalUserModeClickInputSearch;
		EMobileTask.doAsync(getActivity(), null, null, new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				JSONObject jsonData=null;
				//点击输入框确认搜索按钮
				if(finalIsAutoSearchLocalUserModeClickInputSearch){
					jsonData = MessageUtils.getHrmResourceContainsData(activity, key);
				}else{
					if(WeaverApplication.config!=null
							&&WeaverApplication.config.enable_sync
							&& StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
						HrmUtil hrmUtil = HrmUtil.getInstance();
						jsonData = hrmUtil.getWeaverUserDataForSearch(activity,key, true);
					}else{
						jsonData = MessageUtils.getHrmResourceContainsData(activity, key);
					}
				}
				return jsonData;
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject jsonData) {
				// A result that arrives after the host activity is destroyed is dropped before any
				// view is touched.
				if(ActivityUtil.isActivityDestory(getActivity())){
					return;
				}
				JSONArray jsonArray = null;
				search_loading.setVisibility(View.GONE);
				// With auto-search, responses can arrive out of order. If the user typed "ab" and
				// then "abc", a late response for "ab" is dropped because the field no longer
				// matches its captured key.
				if(finalAddress_auto_search){
					//启动了软键盘后自动搜索功能 有可能上次搜索数据比较慢 会先执行晚触发的数据
					String currentKey = condition_text
							.getText().toString().trim();
					// When the field was cleared while the request was running, the list is reset
					// to an empty adapter, just as the text watcher does.
					if(StringUtil.isEmpty(currentKey)){
						//已经删除掉了
						empty_result_layout.setVisibility(View.GONE);
						yuyin_btn.setVisibility(View.VISIBLE);
						delete_btn.setVisibility(View.GONE);
						serachAddressAdapter = new AddressAdapter(
								getActivity(), new ArrayList<Node>(), server, "", isSelectedMode, isSingleMode, "", false, ContactsFragment.this, maxSelect,
								false);
						serachAddressAdapter.setSelectedType(selectedType);
						serachAddressAdapter.setSearchKey(currentKey);
						search_recyclerview.setAdapter(serachAddressAdapter);
						return;
					}else if(!currentKey.equals(key)){
						return;
					}

				}
				List<Node> searchNodes=new ArrayList<>();
				Map<String, Node> selectedDatas=null;
				if (isSelectedMode) {
					selectedDatas=HrmManager.getManager().getData();
				}
				if(jsonData!=null){
					try {
						String errcode = MessageUtils.getDataFromJson(jsonData, "errcode");
						// Only errcode "0" fills rows. Any other code, a null response or a parse
						// error leaves searchNodes empty and shows the "no results" view.
						if ("0".equals(errcode)) {
							jsonArray = MessageUtils.getArrDataFromJson(jsonData, "userlist");
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject dataJSON = jsonArray.getJSONObject(i);
								String userId = MessageUtils.getDataFromJson(dataJSON, "id");
								String name = MessageUtils.getDataFromJson(dataJSON, "name");
								String position = MessageUtils.getDataFromJson(dataJSON, "position");
								JSONArray deptArray = MessageUtils.getArrDataFromJson(dataJSON, "deptlist");
								String mobile = MessageUtils.getDataFromJson(dataJSON, "mobile");
								String telephone = MessageUtils.getDataFromJson(dataJSON, "telephone");
								String topLevelSubAndDept = MessageUtils.getTopLevelSubAndDept(dataJSON);
								String subName = MessageUtils.getDataFromJson(dataJSON, "sub");
								PersonNode data = new PersonNode();
								data.id = userId;
								data.name = name;
								data.isLeaf = true;
								data.userId = data.id;
								data.position = position;
								data.landline = telephone;
								data.telephone = mobile;
								data.baseUserName = name;
								data.topSubAndDept = topLevelSubAndDept;
								data.subName = subName;
								if(deptArray!=null&&deptArray.length()>0){
									// The department shown is the last entry of deptlist. For
									// example, ["HQ","Sales","East"] gives "East".
									data.department = deptArray.getString(deptArray.length() - 1);
								}
								try {
									JSONObject avatarJSON = new JSONObject(MessageUtils.getDataFromJson(dataJSON, "avatar"));
									String media_id = MessageUtils.getDataFromJson(avatarJSON, "media_id");
									String show_name = MessageUtils.getDataFromJson(avatarJSON, "show_name");
									String show_color = MessageUtils.getDataFromJson(avatarJSON, "show_color");
									String aDefault = MessageUtils.getDataFromJson(avatarJSON, "default");
									data.media_id = media_id;
									// The avatar parser can return the text "null" for a missing
									// media_id, which is normalised to "" here.
									if("null".equals(data.media_id)){
										data.media_id = "";
									}
									data.show_color = show_color;
									data.show_name = show_name;
									data.aDefault = aDefault;
								} catch (Exception e) {
									e.printStackTrace();
								}
								data.canSendMsg = ActivityUtil.canSendMsg(dataJSON);
								String main_base_user_id = ActivityUtil.getDataFromJson(dataJSON, "main_base_user_id");
								String main_base_user_name = ActivityUtil.getDataFromJson(dataJSON, "main_base_user_name");
								// In picker mode a linked account is selected under its main id
								// and main name, while realyShowName keeps the name that was
								// searched. That way HrmManager keys match the main accounts.
								if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
									data.id = main_base_user_id;
									data.realyShowName = data.name;
									data.name = ActivityUtil.getDataFromJson(dataJSON, "main_base_user_name");
								}
								data.main_base_user_id = main_base_user_id;
								data.main_base_user_name = main_base_user_name;

								if(isSelectedMode){
									// Rows already in HrmManager are shown as checked, so a search
									// reflects what was picked elsewhere.
									if(selectedDatas!=null&&selectedDatas.containsKey(data.id)){
										data.isChecked = true;
									}
								}
								searchNodes.add(data);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// For forwarding, the checked state is rebuilt from the resend conversation list
				// by comparing the user ids from getUseridFormTarget, ignoring HrmManager.
				if ("3".equals(selectedType)){
					for (Node datum : searchNodes) {
						datum.isChecked = false;
						String id1 = "";
						if (datum instanceof PersonNode){
							id1 = MessageUtils.getUseridFormTarget(((PersonNode)datum).userId);
						}
						ArrayList<UIConversation> contacts = RongContext.getInstance().getResendSelectCons();
						for (UIConversation uiConversation : contacts) {
							String id2 = MessageUtils.getUseridFormTarget(uiConversation.getConversationTargetId());
                            if (Objects.equals(id1,id2)){
								datum.isChecked = true;
                            }
						}
					}
				}
				search_recyclerview.setVisibility(View.VISIBLE);
				serachAddressAdapter = new AddressAdapter(
						getActivity(), true, searchNodes, server, "", isSelectedMode, isSingleMode, "", false, ContactsFragment.this, maxSelect,
						false);
				serachAddressAdapter.setSelectedType(selectedType);
				serachAddressAdapter.setSearchKey(key);
				serachAddressAdapter.setOnScrollToListener(new OnScrollToListener() {
					@Override
					public void scrollTo(int positon) {
						// The scroll request from the search adapter moves the main contact list,
						// not the search list.
						mRecyclerView.scrollToPosition(positon);
					}
				});
				search_recyclerview.setAdapter(serachAddressAdapter);

				// Clears the in-flight flag only in the mode that set it. The error callback below
				// does the same.
				if(!finalAddress_auto_search){
					isLoadSerachData = false;
				}

				if (searchNodes.isEmpty()) {
					empty_result_layout.setVisibility(View.VISIBLE);
				} else {
					empty_result_layout.setVisibility(View.GONE);
				}
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception exception) {
				search_loading.setVisibility(View.GONE);
				if(!finalAddress_auto_search){
					isLoadSerachData = false;
				}
				ExceptionWorkAndToast.ExceptionToast(activity, exception);
			}
		});
	}

	/**
	 * Wires up the confirm button of the picker bar. changed(0) at the end sets the first
	 * "selected 0" and "(0/max)" labels.
	 */
	private void initAddresBottom() {
		left_text = (TextView) view.findViewById(R.id.left_text);
		right_text = (TextView) view.findViewById(R.id.right_text);

		right_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//消息转发场景
				if("3".equals(selectedType)){
					//不执行更新
				}else if(HrmManager.getManager().getData().isEmpty()
						&&HrmManager.getManager().getSelectedParentNode().isEmpty()){
					// With nothing selected, the only mode that does more than return is "2",
					// which finishes the host with RESULT_OK.
					if(!"2".equals(selectedType)){
						return;
					}
					//创建讨论组时直接返回
					ContactsFragment.this.activity.setResult(Activity.RESULT_OK);
					ContactsFragment.this.activity.finish();
				}
				Map<String, Node> selectedData = HrmManager.getManager().getData();
				boolean canCancel = false;
				// canCancel becomes true when at least one selected node is not forbidCancle, so a
				// selection made only of locked defaults does not count as a choice.
				Iterator<String> iterator = selectedData.keySet().iterator();
				while (iterator.hasNext()){
					String key = iterator.next();
					if(!selectedData.get(key).forbidCancle){
						canCancel = true;
						break;
					}
				}
				if(!canCancel&&!"3".equals(selectedType)){
					// getSelectCount above the size of the selection map means organisation nodes
					// are also selected, so the confirm goes ahead even when every person is
					// locked.
					if(HrmManager.getManager().getSelectCount()>selectedData.size()){//证明有父类, 至少有人置灰不可取消
					}else{
						return;
					}
				}
				Activity activity = ContactsFragment.this.getActivity();

				try {
					int selectCount = HrmManager.getManager().getData().size();
					// Forwarding counts selected conversations, not HrmManager entries.
					if("3".equals(selectedType)){
						ArrayList<UIConversation> resendSelectCons = RongContext.getInstance().getResendSelectCons();
						selectCount = resendSelectCons.size();
					}
                    //选人人数超过最大程度
                    if (selectCount > maxSelect) {//超过最大程度
						Toast.makeText(getContext(), LanguageUtil.getText(ContactsFragment.this.activity, "out_of_members"), Toast.LENGTH_SHORT).show();
					} else {
                        Map<String, Node> selectedParentNode = HrmManager.getManager().getSelectedParentNode();
                        //如果是创建讨论组 有权限判断的情况需要去请求服务器验证
                        if(("2".equals(selectedType)||"3".equals(selectedType))
                                &&WeaverApplication.config.open_private_conversation_permission){
                            ReplaySubject<Object> subject = ReplaySubject.create();
                            CommonRequest.getNodeUserDataFromServer(activity, selectedType, new CommonRequestCallback<Map<String, Object>, Throwable>() {
                                @Override
                                public void onSuccess(Map<String, Object> data) {
                                    ArrayList<Node> denyLit = (ArrayList<Node>) data.get("denyNodes");
                                    //点击确定获取到服务器没有权限和禁用的人员 无权限的人需要从HrmManager里面删除掉否者获取成员会有权限不足
                                    if (denyLit != null && denyLit.size() > 0) {//说明有无权限发消息或者已经禁用的人在创建的讨论组里面
                                        int size = denyLit.size();
                                        StringBuffer tip = new StringBuffer(LanguageUtil.getText(activity, "the_following_personnel"));
                                        for (int i = 0; i < size; i++) {
                                            Node personNode = denyLit.get(i);
                                            // Names up to the fifth (i <= 4) are joined with "、",
                                            // and the last separator is removed. For example, 7
                                            // denied users show five names and then the "etc" text
                                            // and " 7" with the person unit.
                                            if(i<=4){
                                                tip.append(personNode.name).append("、");
                                            }
                                        }
                                        tip.deleteCharAt(tip.lastIndexOf("、"));
                                        if(size>4){
                                            tip.append(LanguageUtil.getText(activity, "etc"));
                                            tip.append(" "+size+LanguageUtil.getText(activity, "person"));
                                        }
                                        tip.append("，"+LanguageUtil.getText(activity, "single_chat_limit"));
                                        final AlertDialog builder = new AlertDialog(activity).builder();
                                        builder.setMsg(tip.toString());
                                        TextView msgView = builder.getContentView();
                                        msgView.setTextColor(ContextCompat.getColor(activity, R.color.text_low_color));
                                        msgView.setTextSize(16);
                                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
                                        marginLayoutParams.topMargin = SizeUtils.dp2px(33f);
                                        marginLayoutParams.bottomMargin = SizeUtils.dp2px(23f);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(LanguageUtil.getText(activity, "pl_continue"), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Continue removes every denied id from the
                                                // HrmManager selection before emitting, so the
                                                // finished selection excludes them. Cancel completes
                                                // with no value and leaves the picker open.
                                                Map<String, Node> data = HrmManager.getManager().getData();
                                                for (Node node : denyLit) {
                                                    if (data != null) {
                                                        data.remove(node.id + "");
                                                    }
                                                }
                                                subject.onNext(new Object());
                                                subject.onComplete();
                                            }
                                        });
                                        builder.setNegativeButton(LanguageUtil.getText(activity, "rc_cs_cancel"), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
												subject.onComplete();
											}
                                        });
                                        builder.getPosBtn().setTextColor(Color.parseColor("#4997d9"));
                                        builder.getNegBtn().setTextColor(ContextCompat.getColor(activity, R.color.text_low_color));
                                        builder.show();
                                    } else {
										subject.onNext(new Object());
										subject.onComplete();
                                    }
                                }

                                @Override
                                public void onFail(Throwable throwable) {
                                    subject.onError(throwable);
                                }
                            });
                            // Runs only after an emitted value. A cancelled dialog completes
                            // without one, so nothing happens.
                            subject.subscribe(new BaseObserver<Object>() {
								@Override
								public void onSuccess(Object object) {
									// Discussion creation checks the blacklist once more and
									// finishes only when allowEnter is true. Forwarding finishes
									// right away.
									if ("2".equals(selectedType)){
										//创建讨论组之前需要判断是否被加入了黑名单
										MessageUtils.blackListUserForCreateGroup(getActivity(), new CommonRequestCallback<Boolean, Throwable>() {
											@Override
											public void onSuccess(Boolean allowEnter) {
												if (allowEnter) {
													activity.setResult(Activity.RESULT_OK);
													activity.finish();
												}
											}

											@Override
											public void onFail(Throwable throwable) {
												ToastUtils.showShort(throwable.getMessage());
											}
										});
									}else {
										activity.setResult(Activity.RESULT_OK);
										activity.finish();
									}
								}

								@Override
								public void onFail(Throwable throwable) {
									ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
								}
							});
                            return;
                        }
                        // With no organisation nodes selected, the chosen people are already in
                        // HrmManager, so the host just finishes.
                        if (selectedParentNode.isEmpty()) {
                            //没有选组织树信息
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            return;
                        }

						// For each selected organisation node, its members and those of its
						// children (fetch_child=1) are downloaded and added to HrmManager. If any
						// node fails, the task returns false and a "request_failed" toast appears.
						EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "date_getting"), new Callable<Boolean>() {
							@Override
							public Boolean call() {
								Collection<Node> values = selectedParentNode.values();
								for (Node personNode : values) {
									try {
										String url = server + "/api/user/client/list?fetch_child=1"
												+ "&corpid=" + personNode.corpid
												+ "&department_id=" + personNode.id;
										OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(activity);
										//获取部门人员信息
										JSONObject contactsJSON = okHttpHelper.getAndGetJsonWithSingleHttpClient(url);
										JSONArray userList = ActivityUtil.getArrDataFromJson(contactsJSON, "userlist");
										for (int i = 0; i < userList.length(); i++) {
											JSONObject dataJSON = userList.getJSONObject(i);
											PersonNode data = new PersonNode();
											data.id = ActivityUtil.getDataFromJson(dataJSON, "base_user_id");
											data.parent = personNode;
											data.name = ActivityUtil.getDataFromJson(dataJSON, "base_user_name");
											// In picker mode, linked accounts are added under
											// their main id, the same rule searchData uses, so the
											// same person is not stored under two keys.
											if (isSelectedMode) {
												String main_base_user_id = ActivityUtil.getDataFromJson(dataJSON, "main_base_user_id");
												if (StringUtil.isNotEmpty(main_base_user_id)) {
													data.id = main_base_user_id;
													data.realyShowName = data.name;
													data.name = ActivityUtil.getDataFromJson(dataJSON, "main_base_user_name");
												}
											}
											data.isLeaf = true;

											data.corpid = personNode.corpid;
											data.userId = data.id;
											data.baseUserName = ActivityUtil.getDataFromJson(dataJSON, "base_user_name");
											data.position = ActivityUtil.getDataFromJson(dataJSON, "position");
											String media_id = "", show_name = "", show_color = "";
											try {
												JSONObject avatarJSON = dataJSON.getJSONObject("avatar");
												if (avatarJSON != null) {
													media_id = ActivityUtil.getDataFromJson(avatarJSON, "media_id");
													if ("null".equals(media_id)) {
														media_id = "";
													}
													show_color = ActivityUtil.getDataFromJson(avatarJSON, "show_color");
													show_name = ActivityUtil.getDataFromJson(avatarJSON, "show_name");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
											data.media_id = media_id;
											data.show_color = show_color;
											data.show_name = show_name;
											data.englishName = ActivityUtil.getDataFromJson(dataJSON, "english_name");
											data.telephone = ActivityUtil.getDataFromJson(dataJSON, "telephone");

											HrmManager.getManager().add(data.id, data);
										}

									} catch (Exception e) {
										e.printStackTrace();
										return false;
									}
								}
								return true;
							}
						}, new Callback<Boolean>() {
							@Override
							public void onCallback(Boolean result) {
								if (result) {
									// The selection is called on through clearSelectedAll once all
									// departments have been expanded into people, and only then
									// does the host finish with RESULT_OK.
									HrmManager.getManager().clearSelectedAll();
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								} else {
									ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
								}
							}
						}, new Callback<Exception>() {
							@Override
							public void onCallback(Exception exception) {
								ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "request_failed"));
							}
						}, false,true);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
		changed(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		totalNum = args.getString("totalNum", "");
		if(StringUtil.isNotEmpty(totalNum)&&!"null".equalsIgnoreCase(totalNum)){
			maxSelect = NumberUtils.toInt(totalNum, 0);
		}
		LoadData();
	}

	/**
	 * 顶部联系人
	 */
	private void topContactsDatas2() {
		try {
			if (tenantlists == null) {
				tenantlists = new ArrayList<>();
			}
			tenantlists.clear();
			String url = server + "/api/tenant/joinlist";
			OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(activity);
			JSONObject tenant = okHttpHelper.getAndGetJson(url);
			String status = ActivityUtil.getDataFromJson(tenant, "errcode");
			if ("0".equals(status)) {
				//主租户id
				String mainTenantId = ActivityUtil.getDataFromJson(tenant, "main_tenant_id");
				JSONArray tenantlist = tenant.getJSONArray("tenantlist");
				// Counts every tenant except one. For example, 3 tenants give 2, whether or not
				// those tenants are added below.
				otherCompanyNum = tenantlist.length() - 1;
				for (int i = 0; i < tenantlist.length(); i++) {
					JSONObject currentTenantJsonObject = tenantlist.getJSONObject(i);
					boolean isMainCompany = mainTenantId.equals(ActivityUtil.getDataFromJson(currentTenantJsonObject, "id"));
					// In picker mode every tenant is added. Otherwise the loop adds tenants while
					// they are the main tenant and stops at the first one that is not.
					if(isSelectedMode || isMainCompany){
						Tenantlist data = new Tenantlist();
						data.type = 0;
						data.isMainCompany = isMainCompany;
						data.setTenantName(currentTenantJsonObject.getString("tenant_name"));
						data.setCorpId(currentTenantJsonObject.getString("corpid"));
						JSONObject logoJson = currentTenantJsonObject.getJSONObject("logo");
						data.logo = ActivityUtil.getDataFromJson(logoJson, "media_id");
						data.defaultLogo = ActivityUtil.getDataFromJson(logoJson, "default");
						tenantlists.add(data);
					}else{
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cache is used only when neither the request nor parsing added anything. From it,
		// only the first entry marked as the main company is taken.
		if (tenantlists.isEmpty()) {
			try {
				List<Tenantlist> cacheTenantList = (List<Tenantlist>) ObjectToFile.readObject(getActivity(), "company_list", "");
				if (cacheTenantList != null && !cacheTenantList.isEmpty()) {
					otherCompanyNum = cacheTenantList.size() - 1;
					for(int i=0;i<cacheTenantList.size();i++){
						Tenantlist data = cacheTenantList.get(i);
						data.type = 0;
						if(data.isMainCompany){
							tenantlists.add(data);
							break;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// The type 2 row is always inserted at index 0. For example, with one main tenant and
		// recent contacts enabled, the list becomes [type 2, tenant, type 3].
		Tenantlist data = new Tenantlist();
		data.type = 2;
		tenantlists.add(0, data);

		//开启了常用联系人
		if(WeaverApplication.config!=null&&WeaverApplication.config.enable_comm_contacts){
			data = new Tenantlist();
			data.type = 3;
			// The recent section row starts in its loading state. LoadData clears
			// showRecentLoading when the recents arrive or fail.
			data.showRecentLoading = true;
			tenantlists.add(data);
		}
		updateStatus();
	}


	@Override
	public void onViwePagerFragmentResume(boolean visible) {
		cancleSearch();
		if(mWebViewFragmentLayout!=null){
			mWebViewFragmentLayout.setVisibility(View.GONE);
		}
		if(mContentRelativelayout!=null){
			mContentRelativelayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The updateRecentData preference is a one-shot signal: it is cleared before the
			// reload so the reload runs only once.
			if (WeaverApplication.mPref.getBoolean("updateRecentData", false)) {
				WeaverApplication.mPref.edit().putBoolean("updateRecentData", false).commit();
				updatRecentData();
			}
			if (isSelectedMode) {
				// Forwarding updates the checked flags from the resend conversation list and
				// redraws the bar with changed(0). changed replaces the 0 with the resend count.
				if ("3".equals(selectedType)){
					if (tenantlists == null || contactsRecyclerAdapter == null) {
					} else {
						//更新会话类型的选中状态
						updateStatus();
						contactsRecyclerAdapter.notifyDataSetChanged();
						changed(0);
					}
				}else {
					HrmManager hrmManager = HrmManager.getManager();
					changed(hrmManager.getSelectCount());
					// Other picker modes change rows only when HrmManager says its data changed,
					// and they reset that flag afterwards so the next resume skips the loop.
					if (hrmManager.isDataChanged()) {
						if (tenantlists == null || contactsRecyclerAdapter == null) {
						} else {
							//HrmManager里面的数据发生了变化 tenantlist中数据需要跟着改变状态
							Map<String, Node> selectData = HrmManager.getManager().getData();
							for (int i = 0; i < tenantlists.size(); i++) {
								Tenantlist tenantlist = tenantlists.get(i);
								if (tenantlist.personNode != null) {
									String id = tenantlist.personNode.id;
									tenantlist.personNode.isChecked = false;//全部先设置成未选中
									// An id with "|" is matched by the part before it. For
									// example, "123|x" is looked up as "123".
									if (id.contains("|")) {
										id = id.substring(0, id.indexOf("|"));
									}
									if (selectData.containsKey(id)) {
										tenantlist.personNode.isChecked = true;
									}
								}
							}
							contactsRecyclerAdapter.notifyDataSetChanged();

						}
						hrmManager.setIsDataChanged(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads recent contacts in the background and replaces everything from firstRecentPosition
	 * to the end of tenantlists with the new list on the main thread.
	 */
	private void updatRecentData() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		EMobileTask.doAsync(getActivity(), null,null, new Callable<List<Tenantlist>>() {
			@Override
			public List<Tenantlist> call() throws Exception {
				HrmUtil hrmUtil = HrmUtil.getInstance();
				return hrmUtil.getRecentHrmData(isSelectedMode, selectedType);
			}
		}, new Callback<List<Tenantlist>>() {
			@Override
			public void onCallback(List<Tenantlist> recents) {
				try {
					if (recents == null || contactsRecyclerAdapter == null) {
					} else {
						List<Tenantlist> removeNodes = new ArrayList<>();
						// If no recents were loaded before, the start is set to the current end,
						// so nothing is removed and the new recents are appended.
						if (firstRecentPosition < 0) {
							firstRecentPosition = tenantlists.size();
						}
						// For example, with 6 rows and firstRecentPosition 4, rows 4 and 5 are
						// collected, removed and replaced by the new recents.
						for (int i = firstRecentPosition; i < tenantlists.size(); i++) {
							removeNodes.add(tenantlists.get(i));
						}
						tenantlists.removeAll(removeNodes);
						tenantlists.addAll(recents);
						updateStatus();
						contactsRecyclerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isLoading = false;
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception exception) {
				isLoading = false;
			}
		});
	}

	/**
	 * 恢复选中状态用
	 */
	private void updateStatus() {
		try {
			if ("3".equals(selectedType)){
				for (int i = 0; i < tenantlists.size(); i++) {
					Tenantlist tenantlist = tenantlists.get(i);
					if (tenantlist.personNode != null) {
						String id = MessageUtils.getUseridFormTarget(tenantlist.personNode.userId);
						tenantlist.personNode.isChecked = false;//全部先设置成未选中
						LogUtils.showErrorLog("updateStatus", "tenantlists id  = " + id);
						ArrayList<UIConversation> contacts = RongContext.getInstance().getResendSelectCons();
						for (UIConversation contact : contacts) {
							String targetId = MessageUtils.getUseridFormTarget(contact.getConversationTargetId());
							LogUtils.showErrorLog("updateStatus", "targetId = " + targetId);
							if (Objects.equals(targetId, id)) {
								tenantlist.personNode.isChecked = true;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The order matters: header rows are built on io, the adapter is created on the main thread,
	 * recent contacts are read on io, then appended to the same list and the adapter refreshed on
	 * the main thread. isLoading blocks updatRecentData while the recent step runs.
	 */
	public void LoadData() {
		try {
			ObjectToFile.writeObject(getActivity(), "", "888888", null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Recents are collected on the io thread into this separate list. tenantlists is changed
		// only in the main-thread observer.
		final List<Tenantlist> loadedRecents = new ArrayList<>();
		AppRxTask.doWork(new AppCommonCallback<Boolean>() {
			@Override
			public Boolean doWork() throws Exception {
				topContactsDatas2();
				return true;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<Boolean, Boolean>() {
			@Override
			public Boolean apply(Boolean aBoolean) throws Exception {
				// The adapter is created on the main thread after the tenant rows exist, so the
				// first display already shows them.
				initRecyclerView();
				return true;
			}
		}).observeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
			@Override
			public Boolean apply(Boolean result) throws Exception {
				LogUtils.showErrorLog("loadRecentData()","start time = " + System.currentTimeMillis());
				if(WeaverApplication.config!=null&&WeaverApplication.config.enable_comm_contacts){
					// isLoading is set here and cleared in onSuccess or onFail, which keeps
					// updatRecentData from running while this step does.
					isLoading = true;
					List<Tenantlist> recents = HrmUtil.getInstance().getRecentHrmData(isSelectedMode, selectedType);
					LogUtils.showErrorLog("loadRecentData()","end time = " + System.currentTimeMillis()+"\n"+"recents.size()"+recents.size()+"tenantlists "+tenantlists.size());
					loadedRecents.addAll(recents);
				}
				return true;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if(!loadedRecents.isEmpty()){
					// Records where the recents start before appending them, so a later
					// updatRecentData replaces only that range.
					firstRecentPosition = tenantlists.size();
					tenantlists.addAll(loadedRecents);
				}
				updateStatus();
				isLoading = false;
				LogUtils.showErrorLog("loadRecentData()","onCallback end time = " + System.currentTimeMillis()+" "+result);
				// When the list is still empty, a type 3 row is added with loading off. Otherwise
				// every type 3 row stops its loading indicator.
				if(tenantlists.size() == 0){
					Tenantlist data = new Tenantlist();
					data.type = 3;
					data.showRecentLoading = false;
					tenantlists.add(data);
				}else{
					for (Tenantlist tenantlist : tenantlists) {
						if(3 == tenantlist.type){
							tenantlist.showRecentLoading = false;
						}
					}
				}
				try {
					if(result && contactsRecyclerAdapter != null){
						contactsRecyclerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Throwable throwable) {
				isLoading = false;
				LogUtils.showErrorLog("loadRecentData()","Callback<Exception>() end time = " + System.currentTimeMillis());
				if(WeaverApplication.config!=null && WeaverApplication.config.enable_comm_contacts){
					for (Tenantlist tenantlist : tenantlists) {
						if(3 == tenantlist.type){
							tenantlist.showRecentLoading = false;
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Loads the recent contacts in the background task itself, sets firstRecentPosition and
	 * appends to tenantlists there, and only refreshes the adapter in the callback.
	 */
	private void loadRecentData() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		EMobileTask.doAsync(getActivity(), null,null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if(WeaverApplication.config!=null&&WeaverApplication.config.enable_comm_contacts){
					HrmUtil hrmUtil = HrmUtil.getInstance();
					List<Tenantlist> recents = hrmUtil.getRecentHrmData(isSelectedMode, selectedType);
					for (Tenantlist tenantlist : tenantlists) {
						if(3 == tenantlist.type){
							tenantlist.showRecentLoading = false;
							break;
						}
					}
					if(!recents.isEmpty()){
						firstRecentPosition = tenantlists.size();
						tenantlists.addAll(recents);
					}
				}
				updateStatus();
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				isLoading = false;
				try {
					if(result && contactsRecyclerAdapter != null){
						contactsRecyclerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception exception) {
				isLoading = false;
				if(WeaverApplication.config!=null && WeaverApplication.config.enable_comm_contacts){
					for (Tenantlist tenantlist : tenantlists) {
						if(3 == tenantlist.type){
							tenantlist.showRecentLoading = false;
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Binds tenantlists to a new ContactsRecyclerAdapter, using the cached mActivity when the
	 * fragment has no activity. It does nothing if that activity is destroyed.
	 */
	public void initRecyclerView() {
		Activity activity = getActivity();
		if(activity==null){
			activity = mActivity;
		}
		if(ActivityUtil.isActivityDestory(activity)){
			return;
		}
		((SimpleItemAnimator) mRecyclerView.getItemAnimator())
				.setSupportsChangeAnimations(false);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		contactsRecyclerAdapter = new ContactsRecyclerAdapter(activity, this, tenantlists, server,
				title, isSelectedMode, isSingleMode, firstRecentPosition,otherCompanyNum, menu ,this, maxSelect);
		contactsRecyclerAdapter.setSelectedType(selectedType);
		mRecyclerView.setAdapter(contactsRecyclerAdapter);
		mRecyclerView.requestFocus();
		mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the scroll restore runs after the first layout
				// only. After 500 ms it passes proScrolly to scrollTo and resets it to 0.
				mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRecyclerView.scrollTo(0, proScrolly);
						proScrolly =0;
					}
				}, 500);
			}
		});

	}

	@Override
	public void onClick(View view) {
		// My-group opens the conversation list. In picker mode it opens with code 112 and passes
		// the limits, so a confirmed choice there finishes this picker as well.
		if(view.getId() == R.id.my_group|| view.getId() == R.id.tv_select_group){
			Intent intent=new Intent(getActivity(), MyConversationListActivity.class);
			if(isSelectedMode){
				intent.putExtra("maxSelect", maxSelect);
				intent.putExtra("isSingleMode", isSingleMode);
				intent.putExtra("isSelectedMode", true);
				intent.putExtra("menu", menu);
				startActivityForResult(intent, 112);
			}else{
				intent.putExtra("menu", menu);
				startActivity(intent);
			}

		}else if(view.getId() == R.id.all_people){
			try {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ContactsAllPersonActivity.class);
				intent.putExtra("menu", menu);
				intent.putExtra("server", server);
				// Reads corpId from the first row of tenantlists, which topContactsDatas2 always
				// fills with the type 2 row.
				intent.putExtra("corpid", tenantlists.get(0).corpId);
				intent.putExtra("isOrganization", false);
				intent.putExtra("companyName", LanguageUtil.getText(activity, "my_colleague"));
				intent.putExtra("isSelectedMode", isSelectedMode);
				intent.putExtra("totalNum", totalNum);
				intent.putExtra("maxSelect", maxSelect);
				intent.putExtra("selectedType", selectedType);
				Log.e("number222", ""+ maxSelect);
				// Started through the activity, not the fragment, so the result goes to the host
				// activity's onActivityResult and not to this fragment's.
				getActivity().startActivityForResult(intent,REQUESTCODE_CREATEGROUP);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(view.getId() == R.id.my_attention){
			try {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ContactsAllPersonActivity.class);
				intent.putExtra("menu", menu);
				intent.putExtra("server", server);
				intent.putExtra("corpid", tenantlists.get(0).corpId);
				intent.putExtra("isOrganization", false);
				intent.putExtra("companyName", LanguageUtil.getText(activity, "my_focus"));
				intent.putExtra("isSelectedMode", isSelectedMode);
				intent.putExtra("selectedType", selectedType);
				intent.putExtra("maxSelect", maxSelect);
				Log.e("number223", ""+ maxSelect);
				intent.putExtra("isMyAttention", true);
				intent.putExtra("totalNum", totalNum);
				getActivity().startActivityForResult(intent,REQUESTCODE_CREATEGROUP);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(view.getId() == R.id.serach_cancel){
			cancleSearch();
		}else if(view.getId()==R.id.yuyin_btn){//语音
			try {
				InputMethodManager imm=(InputMethodManager) getActivity().getSystemService
						(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);

				// Voice search starts only once RECORD_AUDIO is granted. Otherwise
				// hasAudioPression shows the permission dialog and the click does nothing.
				if (!hasAudioPression(activity)) {
					return;
				}
				voice_search_layout.setVisibility(View.VISIBLE);
				// One VoiceSearchHelper is created and reused. It writes the recognised text into
				// condition_text and calls speechFinish on this fragment.
				if(voiceSearchHelper==null){
					voiceSearchHelper=new VoiceSearchHelper(getActivity(), voice_search_layout,
							condition_text, voice_animation_img, this);
				}
				voiceSearchHelper.showIatInvisble();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(view.getId() == R.id.search_image){
			searchData(false);
		}

	}
	/**
	 * Before API 23 it always returns true. Otherwise it collects any of the listed permissions
	 * that are not granted, and if there are any it shows the request dialog with code 100 and
	 * returns false.
	 */
	private boolean hasAudioPression(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] persions=new String[]{Manifest.permission.RECORD_AUDIO};
			List<String> mPermissionList=new ArrayList<>();
			for(int i=0;i<persions.length;i++){
				int hasPression=activity.checkSelfPermission(persions[i]);
				if(hasPression!=PackageManager.PERMISSION_GRANTED){
					mPermissionList.add(persions[i]);
				}
			}
			if(!mPermissionList.isEmpty()){
				ActivityUtil.showPermissionDialog(activity, persions, 100, "record_audio_tip");
				return false;
			}
		}
		return true;
	}

	/**
	 * dismiss 搜索相关View
	 */
	private void cancleSearch() {
		if(voice_search_layout!=null
				&&voice_search_layout.getVisibility()==View.VISIBLE){
			voice_search_layout.setVisibility(View.GONE);
		}
		if(isSelectedMode){
			Activity activity = getActivity();
			if(activity instanceof SelectHrmActivity){
				SelectHrmActivity selectHrmActivity=(SelectHrmActivity) activity;
				selectHrmActivity.head_layout.setVisibility(View.VISIBLE);
			}
		}
		content_layout.setVisibility(View.VISIBLE);
		search_loading.setVisibility(View.GONE);
		empty_result_layout.setVisibility(View.GONE);
		search_recyclerview.setVisibility(View.GONE);
		rl_search.setVisibility(View.GONE);
		serach_cancel.setVisibility(View.GONE);
		if(menu!=null){
			head_layout.setBackgroundColor(menu.top_bgcolor);//主题
		}
		head_layout.setVisibility(View.VISIBLE);
		FragmentActivity activity=getActivity();
		if(activity!=null&&activity instanceof BaseActivity){
			BaseActivity baseActivity=(BaseActivity) activity;
			if(menu!=null){
				((BaseActivity) activity).setStatusBarColorBg(menu.top_bgcolor);
			}else{
				((BaseActivity) activity).setStatusBarColorBg(TopMenuManager.getManager().getBackGroundColor());
			}

		}
		if (tenantlists == null || contactsRecyclerAdapter == null) {
		} else {
			//HrmManager里面的数据发生了变化 tenantlist中数据需要跟着改变状态
			Map<String, Node> selectData = HrmManager.getManager().getData();
			for (int i = 0; i < tenantlists.size(); i++) {
				Tenantlist tenantlist = tenantlists.get(i);
				if (tenantlist.personNode != null) {
					// Only rows whose checked state changes are redrawn. For example, a contact
					// deselected while searching is unchecked and its single row is refreshed.
					if (selectData.containsKey(tenantlist.personNode.id)) {
						tenantlist.personNode.isChecked = true;
						contactsRecyclerAdapter.notifyItemChanged(i);
					}else {
						if(tenantlist.personNode.isChecked){
							tenantlist.personNode.isChecked = false;
							contactsRecyclerAdapter.notifyItemChanged(i);
						}
					}
				}
			}
			// Afterwards, in forwarding mode, updateStatus recomputes the checked state from the
			// resend list on top of the HrmManager pass.
			updateStatus();
		}
		try {
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(condition_text!=null){
			// Clearing the text triggers the text watcher's empty branch, which puts an empty
			// adapter on the search list for the next search.
			condition_text.setText("");
			delete_btn.setVisibility(View.INVISIBLE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 112 comes from the conversation list in picker mode. A RESULT_OK there means the
        // choice is final, so this host also finishes with RESULT_OK.
        if(requestCode == 112){
            if("3".equals(selectedType)){
                contactsRecyclerAdapter.notifyDataSetChanged();
            }
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }else if(requestCode == REQUESTCODE_CREATEGROUP){
			// RESULT_OK from the create-group picker, from the swipe action or the "-14" menu,
			// starts the discussion creation with the selection in HrmManager.
			if(resultCode==Activity.RESULT_OK){
				MessageUtils.createDiscussionOrPluginActivity(activity, server);
			}
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty permissions array, as when a request is interrupted, is ignored. Only the first
		// permission is handed on.
		if (permissions == null || permissions.length ==0){
			return;
		}
        // Passes the request code and 1001 to the shared helper. When the helper calls back,
        // contact-change tracking is registered and the phone contacts screen opens.
        WeaverUtil.requestPermissionsResult(permissions[0], getContext(), requestCode, 1001, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult() {
                GetSysContactHelper.registerDataChange(WeaverApplication.application);
                PhoneContactsActivity.enter(getContext(),menu);
            }
        });
	}

	public static final int MY_REQUEST_CODE = 1001;

	@Override
	public void changed(int count) {
		try {
			if (isSingleMode) return;
			if(count<0){
				count = 0;
			}
			if("3".equals(selectedType)){
				count = RongContext.getInstance().getResendSelectCons().size();
			}
			if(count>0){
				boolean canCancel = false;
				Map<String, Node> selectedData = HrmManager.getManager().getData();
				// A count larger than the HrmManager map means organisation nodes are counted too,
				// and that alone enables the confirm button. For example, count 3 with 2 people
				// gives select_bg.
				if(count > selectedData.size()){//证明有父类
					canCancel = true;
				}else{
					Iterator<String> iterator = selectedData.keySet().iterator();
					while (iterator.hasNext()){
						String key = iterator.next();
						if(!selectedData.get(key).forbidCancle){
							canCancel = true;
							break;
						}
					}
				}
				if(canCancel){
					right_text.setBackgroundResource(R.drawable.select_bg);
				}else{
					right_text.setBackgroundResource(R.drawable.unselect_bg);
				}
			}else{
				right_text.setBackgroundResource(R.drawable.unselect_bg);
			}
			if (left_text != null)
				left_text.setText(LanguageUtil.getText(getActivity(), "has_selected") + count + " " + LanguageUtil.getText(getActivity(), "person"));
			// Shows the count against the limit. For example, 3 picked with maxSelect 500 shows
			// the "sure" text followed by "(3/500)".
			if (right_text != null)
				right_text.setText(LanguageUtil.getText(getActivity(), "sure") + "(" + count + "/" + maxSelect + ")");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
