/*
 * Hosts a handwriting canvas in the layout's sign container and returns a signature image to the
 * caller. Tapping the right-hand title text runs saveData. It asks the ink layout for the inked
 * bounds, exports only that region, and hands it to shareBitmap. shareBitmap flattens the image
 * onto white and halves it when the launching intent set isFromFlow. It then writes it as a JPEG
 * and finishes with RESULT_OK, passing the file's absolute path in the "path" extra. Pressing
 * back, or saving with nothing drawn, finishes with RESULT_CANCELED instead. Touches the activity
 * does not consume go to a GestureDetector, whose vertical scrolls add up in one shared Matrix
 * that is applied to the ink layout.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.elnovex.epen.Strokes;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.utils.DataUtils;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.widget.PenPickerView;
import com.zalmevel.platform.util.ActivityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import weaver.fw.com.view.InkLayout;
import weaver.fw.com.weaverlibrary.R;

public class PaneErenEbenActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	public static final int Pan_SC_CODE = 0x4C6;
	/**
	 * Replaced in onCreate by a path under the device root when the SDK level is above 29,
	 * otherwise by one under this package's Android/data download directory.
	 */
	public static String FILE_DATA = "/sdcard/scrawl_data.data";

	private InkLayout mInkLayout;
	private ImageView btnSave;
	/**
	 * Read from the launching intent's isFromFlow extra; when true, shareBitmap passes the
	 * flattened image through zoomBitmap with a factor of 0.5 before writing it.
	 */
	private boolean isFromFlow = false;
	public View btnBack;
	private GestureDetector gd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		if( intent != null) {
			isFromFlow = intent.getBooleanExtra("isFromFlow", false);
		}
		
		if (Build.VERSION.SDK_INT > 29)
			FILE_DATA = ActivityUtil.getDeviceRootPath()+"/scrawl_data.data";
		else
			FILE_DATA = Environment.getExternalStorageDirectory()
					+"/Android/data/"+getPackageName()+"/download/scrawl_data.data";
		
		gd = new GestureDetector(getApplicationContext(), this);//创建手势检测器
		setContentView(R.layout.pane2);
		((RelativeLayout)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaneErenEbenActivity.this.finish();
			}
		});


		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("手写签批");

		LinearLayout container = (LinearLayout) findViewById(R.id.sign);
		mInkLayout = new InkLayout(this);
		mInkLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mInkLayout.setBackgroundColor(Color.WHITE);
		mInkLayout.setEnabled(true);
		mInkLayout.setStrokeColor(Color.RED);
		mInkLayout.setStrokeWidth(9);
		container.addView(mInkLayout);

		
		TextView mTxtSave = (TextView) findViewById(R.id.tv_right);
		mTxtSave.setVisibility(View.VISIBLE);
		mTxtSave.setOnClickListener(this);


		View penset = findViewById(R.id.penset);
		penset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PenPickerView picker = new PenPickerView(
						PaneErenEbenActivity.this, getPackageName());
				// The callback copies the chosen pen's color and width onto the ink layout, so
				// strokes drawn afterwards use them.
				picker.onAdded(null, new PenPanel.Callback() {

					@Override
					public void sendPenChanged(Context context,
							PenPanel.Pen pen) {
						pen.getPenName();
						mInkLayout.getTextPatterString();
						mInkLayout.setStrokeColor(pen.getPenColor());
						mInkLayout.setStrokeWidth(pen.getPenWidth());
					}
				});
				picker.show(PaneErenEbenActivity.this, null);
			}
		});

		mInkLayout.setStrokeColor(0xff000000);// 默认笔迹颜色
		mInkLayout.setStrokeWidth(2.3f);// 默认笔迹大小
		mInkLayout.setSideKeyEnable(true);// 启用侧键

		DeviceInfo.build(this);

	}

	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right) {
			saveData();
		}
	}

	private void saveData() {
		Rect rect = new Rect();
		Rect rcBounds = mInkLayout.computeBounds(rect);// 获取签批的已签批框
		// All-zero bounds are taken to mean nothing has been drawn, so the caller gets
		// RESULT_CANCELED and no file is written.
		if (rcBounds.left == 0 && rcBounds.top == 0 && rcBounds.right == 0 && rcBounds.bottom == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return ;
		}

		// The export size is the bounds' width and height; for example, bounds (10, 20, 110, 70)
		// give a 100 by 50 bitmap.
		Bitmap tBitmap = mInkLayout.exportBitmap(rcBounds, rcBounds.right
						- rcBounds.left, rcBounds.bottom - rcBounds.top);
		shareBitmap(tBitmap);
	}

	/**
	 * Opens the file and delegates to the stream overload, closing the stream in finally whether
	 * or not compression succeeded; a file that cannot be opened yields false.
	 */
	public static boolean save(Bitmap bitmap, String pathInPhone) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pathInPhone);
			return save(bitmap, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static boolean save(Bitmap bitmap, OutputStream out) {
		return save(bitmap, out, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Returns false for a null bitmap or stream; otherwise it compresses at quality 100 and
	 * returns true unless compress throws, and it leaves the stream open for the caller to close.
	 */
	public static boolean save(Bitmap bitmap, OutputStream out,
                               Bitmap.CompressFormat format) {
		if (bitmap == null || out == null) {
            return false;
        }
		try {
			bitmap.compress(format, 100, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private RectF calcRect() {
		RectF ret = new RectF();
		Object[] results = mInkLayout.getData();
		for (Object item : results) {
			Strokes strokes = DataUtils.getStrokes(item);
			if (strokes == null) {
                continue;
            }

			
			RectF rect = new RectF();
			strokes.getBounds(rect);
			ret.union(rect);
		}
		return ret;
	}

	/**
	 * 保存方法
	 */
	private void shareBitmap(final Bitmap bitmap) {
		// Writes the image to handwrite.jpg in an image directory chosen the same way as
		// FILE_DATA, truncating any earlier file. If the directory still does not exist after
		// mkdirs, the method returns without setting a result and the activity stays open. Once
		// the try block is reached, the bitmap passed in is recycled in finally, so callers must
		// not use it afterwards.
		String iamge;
		if (Build.VERSION.SDK_INT > 29)
			iamge = ActivityUtil.getDeviceRootPath()+"/image/";
		else
			iamge = Environment.getExternalStorageDirectory()
					+"/Android/data/"+getPackageName()+"/download/"+ "/image/";
		File v = new File(iamge);
		if (!v.exists()) {
			v.mkdirs();
		}
		if(!v.exists()){
			return ;
		}

		File file = new File(iamge, "handwrite.jpg");
		try {
			// RGB_565 has no alpha channel, so the canvas is filled white before the ink is drawn,
			// and transparent areas of the export come out white in the JPEG.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(newBitmap);
			cv.drawColor(Color.WHITE);
			cv.drawBitmap(bitmap, 0, 0, null);
			// 来自流程时缩小图片
			Bitmap outBitmap = newBitmap;
			if(isFromFlow) {
				outBitmap = ActivityUtil.zoomBitmap(newBitmap,0.5f);
			}

			file.createNewFile();

			FileOutputStream out = null;
			file.createNewFile();
			try {
				out = new FileOutputStream(file);
				outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			newBitmap.recycle();
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// Any failure before setResult leaves the activity open with no result set.
			e.printStackTrace();
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInkLayout.showPenIconOnTaskBar(true); // 设置任务栏笔状态图标
		// Hides the soft keyboard for whichever view has focus and again for the ink layout's
		// window, so no keyboard sits over the canvas; any failure here is only logged.
		try {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(mInkLayout.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = super.onTouchEvent(event);
		if(!b) //未处理的手势交给手势检测器
			return gd.onTouchEvent(event);
		else
			return b;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInkLayout.showPenIconOnTaskBar(false); // 离开隐藏笔迹图标
	}


	/**
	 * Adds up the vertical offset of every scroll for the activity's lifetime; it is never reset,
	 * so each onScroll builds on the previous translation.
	 */
	private final Matrix matrix = new Matrix();

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous Y minus the current Y, so negating it moves the ink with the
		// finger. Dragging down 30 pixels gives distanceY -30 and a translation of +30. Horizontal
		// movement is ignored.
		matrix.postTranslate(0, -distanceY);
		mInkLayout.setTransform(matrix);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
