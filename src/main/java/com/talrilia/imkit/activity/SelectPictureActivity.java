/*
 * Displays one album's images as a selectable grid and keeps the picks in the static
 * SelectPictureBucketActivity.selectBitmapMap (path to decoded Bitmap), so picks survive moving
 * between buckets. Each pick or unpick in the adapter goes through OnItemChangedListener, which
 * updates that shared map, the strip of 40dp thumbnails and the OK button together. Three modes
 * come from intent extras: scan mode (one highlighted item, shared map untouched), single-select
 * (one path in the map), and the default of up to 9 photos or exactly one video. Confirming copies
 * the picks into Bimp.selectedMap and finishes every picker screen recorded in AppClose; editing a
 * single pick goes through AnnotationWithZoneActivity with request code 103.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.bean.BitmapCache;
import com.zalmevel.platform.bean.ImageItem;
import com.zalmevel.platform.util.AlbumHelper;
import com.zalmevel.platform.util.DensityUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.widget.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 这个是进入相册显示所有图片的界面
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
	// 自定义控件集合
	private GridView gridView;
	private TextView tvTitle, tvOk, edit;
	private LinearLayout llSelectedLayout;
	private LinearLayout ll_select_big_pic;
	private ImageView iv_picture_select;

	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	private View tvBack;

	/**
	 * Being a LinkedHashMap it iterates in pick order, so the edit action always takes the
	 * earliest remaining pick.
	 */
	private LinkedHashMap<String, ImageView> selectedImageViewMap=new LinkedHashMap<String, ImageView>();// 图片路径为key,ImageView为value

	private String titleName;
	/**
	 * Count of picks in default mode, seeded from the strip's child count and checked against the
	 * limit of 9.
	 */
	private int selectTotal = 0;
	/**
	 * Grid position of the single highlighted item in scan mode; 999 means nothing is highlighted.
	 */
	private int selectedPosition = 999;
	private ImageItem seletedVideo;
	/**
	 * Whether the send-large-picture option is ticked; each toggle is also pushed to
	 * AppClose.setChecked.
	 */
	public  boolean isChecked = false;

	/**
	 * Static hand-off for a confirmed video pick, cleared in onCreate so a previous screen's video
	 * does not carry over.
	 */
	public static ImageItem seletedVideoFile;

	private boolean isFromScanActivity;
	private boolean isFromConversation;
	private boolean isSingleSelect;

	/**
	 * Send-video confirmation dialog, kept so message 115 can dismiss it before finishing.
	 */
	AlertDialog showSendVideodialog;
	/**
	 * Created without a Looper, so it uses the looper of the thread building the activity; the
	 * adapter posts to it from click listeners.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Posted when a tenth photo is tapped; the 9 in the message matches the limit in the
			// adapter.
			case 0:
				Toast.makeText( SelectPictureActivity.this, String.format(getResources().getString(R.string.most_select_how_much_pic), 9), Toast.LENGTH_LONG).show();
				break;
			// Sent by the video dialog's positive button once seletedVideoFile is set, closing
			// this screen.
			case 115:
				if(showSendVideodialog!=null){
					showSendVideodialog.dismiss();
					showSendVideodialog=null;
				}
				SelectPictureActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Order matters: initView must find the views before initParams and initHasSelectedImage write
	 * to them, and initParams must flag the items before initGridView builds the adapter that
	 * renders those flags.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppClose.getInstance().add(this);
		setContentView(R.layout.image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		seletedVideoFile=null;
		Intent intent = getIntent();
		isFromScanActivity = intent.getBooleanExtra("isFromScanActivity", false);
		isFromConversation= intent.getBooleanExtra("isFromConversation", false);
		titleName = intent.getStringExtra("Title");
		isSingleSelect=getIntent().getBooleanExtra("isSingleSelect", false);
		// The item list arrives serialized in the intent, so its ImageItem objects belong to this
		// screen and their isSelected flags are set here.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		initView();
		initParams();
		initHasSelectedImage();
		initGridView();
		registerListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Marks each grid item whose path is already a key in the shared map, so picks from other
	 * buckets show as selected; the inner loop stops at the first matching item.
	 */
	private void initParams() {
		// String concatenation turns a missing Title extra into the text "null".
		tvTitle.setText(""+titleName);
		for (Map.Entry<String, Bitmap> m : SelectPictureBucketActivity.selectBitmapMap.entrySet()) {
			String imagePath = m.getKey();
			for(ImageItem imgs:dataList){
				if(imgs.imagePath.equals(imagePath)){
					imgs.isSelected=true;
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the strip and selectedImageViewMap from the shared map, reusing the stored Bitmaps
	 * rather than decoding again.
	 */
	private void initHasSelectedImage() {
		selectedImageViewMap.clear();
		llSelectedLayout.removeAllViews();
		for (Map.Entry<String, Bitmap> m : SelectPictureBucketActivity.selectBitmapMap.entrySet()) {
			String key = m.getKey();
			ImageView imageView = createImageView(m.getValue());
			llSelectedLayout.addView(imageView);
			selectedImageViewMap.put(key, imageView);
		}
		int count = llSelectedLayout.getChildCount();
		setOkBtn(count); // 设置确定按钮上的数字
		// The default-mode limit counts picks from all buckets, because the strip holds every
		// entry of the shared map.
		selectTotal = llSelectedLayout.getChildCount();
		// In scan and single-select modes the button always shows the plain label with the active
		// background, overriding what setOkBtn chose; the tag set by setOkBtn still decides
		// whether confirming does anything.
		if(isFromScanActivity || isSingleSelect){
			tvOk.setText(LanguageUtil.getText(this, "sure"));
			tvOk.setBackgroundResource(R.drawable.blog_photo_has_selected_bg);
		}
	}

	/**
	 * Example: count 3 gives label "sure(3)", tag "true", edit hidden; count 1 gives "sure(1)" and
	 * shows edit while hiding the large-picture option.
	 */
	private void setOkBtn(int count) {

		if (count > 0) {
			tvOk.setText(LanguageUtil.getText(this, "sure") + "(" + count + ")");
			tvOk.setBackgroundResource(R.drawable.blog_photo_has_selected_bg);
			// The tag doubles as the enabled flag read in onClick; it is set before any listener
			// is attached, so the cast there never sees a missing tag.
			tvOk.setTag("true");
		} else {
			tvOk.setText(LanguageUtil.getText(this, "sure"));
			tvOk.setBackgroundResource(R.drawable.blog_photo_no_selected_bg);
			tvOk.setTag("false");
		}
		// Editing works on one image, so the edit action is offered only when exactly one is
		// picked.
		if(count==1){
			edit.setVisibility(View.VISIBLE);
			ll_select_big_pic.setVisibility(View.INVISIBLE);
		}else{
			edit.setVisibility(View.INVISIBLE);
			if (isFromConversation) {
				if(count >0)
					ll_select_big_pic.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Looks up all views and applies the theme colors from TopMenuManager.
	 */
	private void initView() {
		ll_select_big_pic = (LinearLayout)findViewById(R.id.ll_select_big_pic);
		ll_select_big_pic.setOnClickListener(this);
		iv_picture_select = (ImageView)findViewById(R.id.iv_picture_select);

		edit = (TextView) findViewById(R.id.edit);
		edit.setText(LanguageUtil.getText(this, "edit"));
		edit.setOnClickListener(this);

		// Theme failures are caught separately so labels and lookups still run if a color is
		// unavailable.
		try {
			edit.setTextColor(TopMenuManager.getManager().getTitleColor());
			TextView bigPicticueText =  (TextView)findViewById(R.id.big_picticue_text);
			bigPicticueText.setText(LanguageUtil.getText(this, "big_picticue"));
			bigPicticueText.setTextColor(TopMenuManager.getManager().getTitleColor());
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvBack = findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.blog_main_tv_title);
		gridView = (GridView) findViewById(R.id.blog_image_grid_gridview);
		llSelectedLayout = (LinearLayout) findViewById(R.id.blog_image_grid_ll_selectedLayout);
		tvOk = (TextView) findViewById(R.id.blog_image_grid_tv_ok);
		// Assumes the OK button's background is a GradientDrawable; a failed cast or color parse
		// only skips theming.
		try {

			((GradientDrawable)tvOk.getBackground()).setColor(TopMenuManager.getManager().getBackGroundColor());
			tvOk.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
			tvTitle.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The transparent selector hides the grid's default press highlight, since selection is drawn
	 * by each item.
	 */
	private void initGridView() {
		gridView.setSelector(new ColorDrawable(0));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setItemChangedListener(new OnItemChangedListener() {

			@Override
			public void onItemChanged(int type,String imagePath) {
				// Type 1 decodes the image, stores the Bitmap in the shared map and appends a
				// thumbnail to the strip.
				if (type == 1) {
					Bitmap bitmap = createBitmap(imagePath);
					ImageView imageView = createImageView(bitmap);
					SelectPictureBucketActivity.selectBitmapMap.put(imagePath, bitmap);
					selectedImageViewMap.put(imagePath, imageView);
					llSelectedLayout.addView(imageView);
				} else if (type == 2) {
					llSelectedLayout.removeView(selectedImageViewMap.get(imagePath));
					SelectPictureBucketActivity.selectBitmapMap.remove(imagePath);
					selectedImageViewMap.remove(imagePath);
				}
				setOkBtn(llSelectedLayout.getChildCount());
			}

		});
	}

	/**
	 * Decodes through Bimp.revitionImageSize; on IOException it returns null, which is then stored
	 * and displayed as an empty thumbnail.
	 */
	private Bitmap createBitmap(String imagePath) {
		Bitmap bitmap = null;
		try {
			bitmap = Bimp.revitionImageSize(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds a 40dp square strip thumbnail with 5dp side margins; FIT_XY stretches the bitmap to
	 * fill it.
	 */
	private ImageView createImageView(Bitmap bitmap) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40));
		layoutParams.leftMargin = DensityUtil.dip2px(this, 5);
		layoutParams.rightMargin = DensityUtil.dip2px(this, 5);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	/**
	 * Grid item clicks only refresh the grid; the pick logic sits on each item's image view in
	 * getView.
	 */
	private void registerListener() {
		tvBack.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.notifyDataSetChanged();
			}
		});
		tvOk.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful return from the editor (request 103) is handled; anything else goes to
		// the superclass.
		if(resultCode == RESULT_OK)
		{
			if(requestCode==103){ // 从编辑页面返回来的
				try {
					Bimp.clearDatas();	// 去掉原来选中图片
					SelectPictureBucketActivity.selectBitmapMap.clear();
					// PATH was set in onClick before the editor started, so it names the edited
					// copy.
					String resultImagePath=AnnotationWithZoneActivity.PATH;
					Bitmap bitmap= Bimp.revitionImageSize(resultImagePath);
					Bimp.selectedMap.put(AnnotationWithZoneActivity.PATH, bitmap);
					// Iterator.remove lets matches be dropped from the AppClose list while it is
					// walked.
					LinkedList<Activity> activitys=AppClose.getInstance().getActivitys();
					// Only picker screens are removed from the AppClose list and finished.
					Iterator<Activity> activityIterator = activitys.iterator();
					while (activityIterator.hasNext()) {
						Activity remove = activityIterator.next();
						if(remove instanceof SelectPictureActivity||remove  instanceof SelectPictureBucketActivity){
							activityIterator.remove();
							if(!remove.isFinishing())
								remove.finish();
						}
					}
					// Returns early on success so the superclass is skipped; an exception falls
					// through to super instead.
					return ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Only Resources.NotFoundException is caught; other exceptions leave this method.
	 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Flips the large-picture flag and its icon.
			if (id == R.id.ll_select_big_pic) {
				if (isChecked) {
					isChecked = false;
					iv_picture_select.setImageResource(R.drawable.picture_unchecked);
				}else {
					isChecked = true;
					iv_picture_select.setImageResource(R.drawable.picture_checked);
				}
				AppClose.getInstance().setChecked(isChecked);
			}else if (id == R.id.edit) {
				// Edit is visible only when one image is picked, so the first entry is that image.
				if(selectedImageViewMap!=null&&!selectedImageViewMap.isEmpty()){
					Iterator<Map.Entry<String, ImageView>> iterator = selectedImageViewMap.entrySet().iterator();
					if(iterator.hasNext()){
						Map.Entry<String, ImageView> next = iterator.next();
						// The copy goes under the app's folder in external storage; the editor
						// works on the copy, not the source image.
						String obbPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+this.getPackageName()+"/image/";
						AnnotationWithZoneActivity.PATH=obbPath+AnnotationWithZoneActivity.getFileName();
						FileUtils.copyFile(next.getKey(), AnnotationWithZoneActivity.PATH, obbPath);
						Intent intent=new Intent(this,AnnotationWithZoneActivity.class);
						intent.putExtra("isFromPicEdit", true);
						// Request code 103 is matched in onActivityResult.
						startActivityForResult(intent, 103);
					}

				}
			}else if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.blog_image_grid_tv_ok) {
				// In scan mode the button only reacts when nothing is highlighted, by showing a
				// prompt.
				if (isFromScanActivity) {
					if (selectedPosition == 999) {
						Toast.makeText(this, LanguageUtil.getText(this, "choose_image"), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Tag "true" means at least one pick.
					if(((String)tvOk.getTag()).equals("true"))
					{
						Bimp.clearDatas();	// 去掉原来选中图片
						// Replaces the previous result with every pick from all buckets.
						Bimp.selectedMap.putAll(SelectPictureBucketActivity.selectBitmapMap);
 
						LinkedList<Activity> activitys=AppClose.getInstance().getActivitys();
						if(activitys!=null){
							// Matches are gathered first and finished afterwards, so the AppClose
							// list is not walked while activities finish.
							List<Activity> list=new LinkedList<Activity>();
							for (Activity activity : activitys) {
								if(activity instanceof SelectPictureActivity||activity  instanceof SelectPictureBucketActivity){
									list.add(activity);
								}
							}
							for (Activity activity : list) {
								if(!activity.isFinishing()){
									activity.finish();
								}
							}
						}
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onBackPressed() {
		// Clears only the strip views; the shared map keeps its picks for the previous bucket
		// screen.
		llSelectedLayout.removeAllViews();
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders this bucket's items and applies the pick rules of the current mode, reporting
	 * changes through itemChangedListener.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private List<ImageItem> dataList;
		private Activity act;
		private BitmapCache cache;
		private OnItemChangedListener itemChangedListener;
		/**
		 * Mirrors the paths picked through this adapter as key and value.
		 */
		private Map<String, String> map = new HashMap<String, String>();
		private Handler mHandler;

		public ImageGridAdapter(Activity act, List<ImageItem> dataList, Handler mHandler) {
			this.act = act;
			this.dataList = dataList;
			cache = new BitmapCache();
			this.mHandler = mHandler;
		}

		public void setItemChangedListener(OnItemChangedListener listener) {
			this.itemChangedListener = listener;
		}

		class Holder {
			private ImageView iv;
			private ImageView selected;
			private ImageView image_play;
			private TextView text;
		}

		/**
		 * A null list yields an empty grid instead of an exception.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (dataList != null) {
				count = dataList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sets the scan-mode highlight position and redraws.
		 */
		public void changeState(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		/**
		 * Loads finish asynchronously, so a recycled view may now show another item; the bitmap is
		 * applied only when params[0] still equals the view's tag.
		 */
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

		/**
		 * Reuses views through Holder and redraws each from the item's isSelected and isVideo
		 * flags.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;

			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(act, R.layout.blog_image_grid_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
				holder.image_play = (ImageView) convertView.findViewById(R.id.image_play);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ImageItem item = dataList.get(position);
			final String imageId = item.imagePath;

			// Tagging the view with the item's path before the load is what the callback compares
			// against.
			holder.iv.setTag(imageId);
			cache.displayBmp(holder.iv, item.thumbnailPath, imageId, callback);


			if (item.isSelected) {
				holder.selected.setVisibility(View.VISIBLE);
				holder.selected.setImageResource(R.drawable.icon_data_select);
				holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
			} else {
				holder.selected.setVisibility(View.INVISIBLE);
				// Color 0 is fully transparent, clearing the selected frame.
				holder.text.setBackgroundColor(0x0000000);
			}
			if(item.isVideo){
				holder.image_play.setVisibility(View.VISIBLE);
			}else{
				holder.image_play.setVisibility(View.GONE);
			}

			final Holder viewHolder = holder;
			// Each click is resolved by mode: scan, single-select, then default with video and
			// limit rules.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String imagePath = dataList.get(position).imagePath; // 高清图片路径
					// Scan mode flips flags only and never reports to the listener, so the strip
					// and shared map stay unchanged.
					if (isFromScanActivity) {
						item.isSelected = !(item.isSelected);
						// Example: with 3 highlighted, tapping 5 sets 5 and clears 3, ending at 5;
						// tapping 3 again clears it twice and resets selectedPosition to 999.
						if (selectedPosition != 999) {
							dataList.get(selectedPosition).isSelected = false;
						}
						notifyDataSetChanged();
						selectedPosition = position;
						if (!item.isSelected) {
							selectedPosition = 999;
						}
					}//当只能选择一个照片的单选
					else if(isSingleSelect){
						// Every item, and every pick kept from other buckets, is first reported
						// as removed, then the clicked one is added, so exactly one path stays in
						// the shared map.
						item.isSelected = !(item.isSelected);
						if(item.isSelected){
							for (ImageItem imgItem : dataList) {
								imgItem.isSelected=false;
								String imagePath2 = imgItem.imagePath;
								if (itemChangedListener != null) {
									itemChangedListener.onItemChanged(2,imagePath2);
								}
								map.remove(imagePath2);
							}
							if (itemChangedListener != null) {
								for (String selPath : new ArrayList<String>(SelectPictureBucketActivity.selectBitmapMap.keySet())) {
									itemChangedListener.onItemChanged(2,selPath);
								}
							}
							item.isSelected=true;
							if (itemChangedListener != null) {
								itemChangedListener.onItemChanged(1,imagePath);
							}
							map.put(imagePath, imagePath);
						}else if(!item.isSelected){
							if (itemChangedListener != null) {
								itemChangedListener.onItemChanged(2,imagePath);
							}
							map.remove(imagePath);
						}
						notifyDataSetChanged();
						// Recorded for consistency, though single-select decisions rely on the
						// flags and the shared map.
						selectedPosition = position;
					}
					else {
						//当有选中的照片时。不能选中视频。
						if ((item.isVideo && SelectPictureBucketActivity.selectBitmapMap!=null && SelectPictureBucketActivity.selectBitmapMap.size() != 0)) {
							// Refuses a video while photos are picked in any bucket, because
							// photos and videos cannot be sent together.
							MessageUtils.showDialog(act, LanguageUtil.getText(SelectPictureActivity.this, "Picturesandvideosnotbesent"), LanguageUtil.getText(SelectPictureActivity.this, "tip"));
							return;
						}
						//当选中某一个视频，照片不能选择。
						else if((!item.isVideo && seletedVideo != null)){
							MessageUtils.showDialog(act, LanguageUtil.getText(SelectPictureActivity.this, "Picturesandvideosnotbesent"), LanguageUtil.getText(SelectPictureActivity.this, "tip"));
							return;
						}
						else if(item.isVideo && SelectPictureBucketActivity.selectBitmapMap!=null && SelectPictureBucketActivity.selectBitmapMap.size() == 0){
								//视频只能选一个
								item.isSelected = !(item.isSelected);
								// Picking a video clears every other flag in this bucket, so at
								// most one video is marked.
								if (item.isSelected) {
									for (ImageItem imageItem : dataList) {
										imageItem.isSelected = false;
									}
									item.isSelected = true;
									seletedVideo = item;
								}else{
									// Unpicking the video resets the button to its empty state.
									setOkBtn(0);
									seletedVideo = null;
								}

								// Shown after both a pick and an unpick; only the positive button
								// leads to sending.
								showSendVideodialog = new AlertDialog(act).builder();
								showSendVideodialog.setMsg(LanguageUtil.getText(SelectPictureActivity.this, "IsSendVideo"));
								showSendVideodialog.setTitle(LanguageUtil.getText(SelectPictureActivity.this, "tip"));
								// Cancelling forgets the video and flips its flag back.
								showSendVideodialog.setNegativeButton("", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												seletedVideo = null;
												item.isSelected = !(item.isSelected);
												notifyDataSetChanged();
											}
										});
								showSendVideodialog.setPositiveButton(LanguageUtil.getText(act, "ok"), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Nothing is sent when the tap unpicked the video.
												if(seletedVideo!=null)
													{seletedVideoFile = seletedVideo;
												mHandler.sendEmptyMessage(115);
										}
													
												}
											});
								showSendVideodialog.show();
								notifyDataSetChanged();
								return;
						} else if (selectTotal < 9) {
							// Under the limit: the holder is updated directly for instant
							// feedback, and the listener syncs the shared map and strip.
							item.isSelected = !(item.isSelected);
							if (item.isSelected) {
								viewHolder.selected.setImageResource(R.drawable.icon_data_select);
								viewHolder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
								// Example: with 8 picked, one more tap brings selectTotal to 9, so
								// the next unpicked tap falls into the limit branch.
								selectTotal++;
								if (itemChangedListener != null) {
									itemChangedListener.onItemChanged(1,imagePath);
								}
								map.put(imagePath, imagePath);
							} else if (!item.isSelected) {
								viewHolder.selected.setImageResource(-1);
								viewHolder.text.setBackgroundColor(0x0000000);
								selectTotal--;
								if (itemChangedListener != null) {
									itemChangedListener.onItemChanged(2,imagePath);
								}
								map.remove(imagePath);
							}

						} else if (selectTotal >= 9) {
							// At the limit, unpicking is still allowed.
							if (item.isSelected) {
								item.isSelected = !(item.isSelected);
								viewHolder.selected.setImageResource(-1);
								viewHolder.text.setBackgroundColor(0x0000000);
								selectTotal--;
								if (itemChangedListener != null) {
									itemChangedListener.onItemChanged(2,imagePath);
								}
								map.remove(imagePath);
							} else {
								// A new pick at the limit only shows the toast from message 0.
								Message.obtain(mHandler, 0).sendToTarget();
							}
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Type 1 reports that a path was picked and type 2 that it was unpicked.
	 */
	public interface OnItemChangedListener {
		public void onItemChanged(int type,String imagePath);
	}

}
