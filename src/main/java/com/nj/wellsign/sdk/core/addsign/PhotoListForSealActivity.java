/*
 * Shows a grid of images from the media store whose file paths start with the directory passed in
 * the launch intent, newest first, and lets the user select one. The adapter holds the selected
 * position, which the Done and Edit handlers read. In seal mode Done copies the picked file into
 * the seal template directory on a worker thread and broadcasts its name and path; otherwise it
 * returns the path, plus an optional file id, as the activity result. Edit opens one of two editor
 * activities, and a successful result from either one finishes this screen with RESULT_OK.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.adapter.PhotoGridAdapter;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 选择签章页面
 */
public class PhotoListForSealActivity extends BaseActivity implements
		OnClickListener {

	private TextView tvBack, tvTitle, tvEdit, tvDone;
	private GridView gridView;

	/**
	 * The adapter is built on this same list; onPostExecute clears and refills it in place rather
	 * than replacing it.
	 */
	private List<String> photoPaths = new ArrayList<String>();

	private PhotoGridAdapter photoAdapter;
	private String fileDirectory;

	/**
	 * The request code tells onActivityResult which editor returned.
	 */
	private static int editSealRequestCode = 1;
	private static int editImageRequestCode = 3;
	private boolean addSeal;

	private String fileId;
	/**
	 * Generated once per activity instance and passed to EditImageActivity as extra_uuid.
	 */
	private String uuid = UUID.randomUUID().toString();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The seal editor's result is passed up without its data intent.
		if (requestCode == editSealRequestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			Glide.get(mContext).getBitmapPool().clearMemory();
			finish();
		}
		// The image editor's intent is forwarded unchanged as this activity's result.
		if (requestCode == editImageRequestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			Glide.get(mContext).getBitmapPool().clearMemory();
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Glide.get(mContext).getBitmapPool().clearMemory();
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_back) {
			Glide.get(mContext).getBitmapPool().clearMemory();
			finish();
		} else if (id == R.id.tv_done) {
			// The adapter is null until the background load finishes, and -1 means no tile is
			// selected.
			if (photoAdapter == null || photoAdapter.getSelectedPosition() == -1) {
				Toast.makeText(mContext, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabling Done stops a second tap from starting another copy while the worker thread
			// runs.
			tvDone.setEnabled(false);
			String picPath = (String) photoAdapter.getItem(photoAdapter.getSelectedPosition());
			if (picPath.contains("file:///")) {
				picPath = picPath.replace("file:///", "");
			}

			final File file = new File(picPath);
			if (addSeal) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The copy's name is a 17-digit millisecond timestamp, and it is always
						// saved with a .png extension.
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						String fileName = format.format(new Date());
						String filePath = AppConfig.sealTemplateDir + "/" + fileName + ".png";
						FileCopyUtil.copyFile(file.getAbsolutePath(), filePath);
						Intent intent = new Intent();
						PhotoListForSealActivity.this.setResult(RESULT_OK, intent);
						Glide.get(PhotoListForSealActivity.this.mContext).getBitmapPool().clearMemory();
						// Listeners get fileName without the ".png" extension and the full
						// filePath inside AppConfig.sealTemplateDir.
						Intent receiverIntent = new Intent(getResources().getString(R.string.upload_seal_data));
						receiverIntent.putExtra("fileName", fileName);
						receiverIntent.putExtra("filePath", filePath);
						LocalBroadcastManager.getInstance(PhotoListForSealActivity.this.mContext).sendBroadcast(receiverIntent);
						PhotoListForSealActivity.this.finish();
					}
				}).start();
			} else {
				Intent intent = new Intent();
				intent.putExtra("extra_file_uri", file.getAbsolutePath());
				// extra_file_id is only added when the launch intent carried a non-empty id.
				if (!StringUtils.isEmpty(fileId)) {
					intent.putExtra("extra_file_id", fileId);
				}
				setResult(RESULT_OK, intent);
				Glide.get(mContext).getBitmapPool().clearMemory();
				PhotoListForSealActivity.this.finish();
			}
		} else if (id == R.id.tv_edit) {
			if (photoAdapter == null || photoAdapter.getSelectedPosition() == -1) {
				Toast.makeText(mContext, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Seal mode opens EditImageForSealActivity without the uuid or file id, while the
			// other mode passes both to EditImageActivity.
			if (addSeal) {
				String cameraPath = (String) photoAdapter.getItem(photoAdapter.getSelectedPosition());
				Intent intent = new Intent(mContext,
						EditImageForSealActivity.class);
				intent.putExtra("photopath", cameraPath);
				startActivityForResult(intent, editSealRequestCode);
				Glide.get(mContext).getBitmapPool().clearMemory();
			} else {
				String cameraPath = (String) photoAdapter.getItem(photoAdapter.getSelectedPosition());
				Intent intent = new Intent(mContext,
						EditImageActivity.class);
				intent.putExtra("photopath", cameraPath);
				intent.putExtra("extra_uuid", uuid);

				if (!StringUtils.isEmpty(fileId)) {
					intent.putExtra("extra_file_id", fileId);
				}

				startActivityForResult(intent, editImageRequestCode);
				Glide.get(mContext).getBitmapPool().clearMemory();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list_for_seal);
		initViews();

		Intent data = getIntent();
		fileId = getIntent().getStringExtra("extra_file_id");

		tvTitle.setText(data.getStringExtra("fileName"));
		photoPaths = new ArrayList<String>();
		fileDirectory = data.getStringExtra("fileDirectory");
		// Seal mode is the default when the launch intent has no addseal extra.
		addSeal = data.getBooleanExtra("addseal", true);
		loadPhotos();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		tvDone = (TextView) findViewById(R.id.tv_done);
		tvDone.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gv_photo_list);

		// Below Lollipop, the title bar is given a 25dp top margin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl_title
					.getLayoutParams();
			rlp.setMargins(0, DisplayUtils.dip2px(this, 25.0F), 0, 0);
			rl_title.setLayoutParams(rlp);
		}
	}

	/**
	 * 加载指定目录下的照片
	 */
	private void loadPhotos() {
		// 最新拍摄的照片会最先显示
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<String> doInBackground(Void... arg0) {
				ArrayList<String> list = new ArrayList<>();

				String[] columns = new String[] { MediaStore.Images.Media.DATA };
				ContentResolver cr = getContentResolver();
				// The LIKE pattern fileDirectory + "%" matches any image whose stored path begins
				// with that directory, so images in its subfolders are included too. Rows are
				// sorted by DATE_TAKEN, newest first.
				Cursor cursor = cr.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						MediaStore.Images.Media.DATA + " like ?",
						new String[] { fileDirectory + "%" },
						MediaStore.Images.Media.DATE_TAKEN + " DESC");

				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					list.add(path);
				}
				cursor.close();
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<String> list) {
				// 防止Activity销毁后造成的异常
				if (PhotoListForSealActivity.this == null
						|| PhotoListForSealActivity.this.isFinishing()) {
					return;
				}
				photoPaths.clear();
				photoPaths.addAll(list);
				// The adapter and its click listener exist only from this point, which is why both
				// button handlers check for null.
				photoAdapter = new PhotoGridAdapter(
						mContext, photoPaths);
				gridView.setAdapter(photoAdapter);
				bindItemClickListener();
			}

		}.execute();
	}

	/**
	 * 1秒后关闭点击效果
	 */
	public void clearSelectionDelayed() {
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 1000 ms the highlight flag is cleared. The adapter is not notified here,
				// so the change shows on its next refresh.
				photoAdapter.setClickEffect(false);
			}
		}, 1000);
	}

	/**
	 * GridView item的点击事件监听
	 */
	private void bindItemClickListener() {
		photoAdapter.setOnItemClickListener(new PhotoGridAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(int selPos) {
						// 再次点击已选中的图片则取消选中
						if (photoAdapter.getSelectedPosition() == selPos)
							selPos = -1;

						if (selPos == -1) {
							// The buttons are only dimmed to 0.4 alpha and stay clickable, so
							// onClick repeats the selection check.
							tvEdit.setAlpha((float) 0.4);
							tvDone.setAlpha((float) 0.4);
						} else {
							tvEdit.setAlpha((float) 1.0);
							tvDone.setAlpha((float) 1.0);
						}
						photoAdapter.setSelectedPosition(selPos);
						photoAdapter.setClickEffect(true);
						photoAdapter.notifyDataSetChanged();
						// Every tap schedules its own delayed reset of the click effect.
						clearSelectionDelayed();
					}
				});
	}

}
