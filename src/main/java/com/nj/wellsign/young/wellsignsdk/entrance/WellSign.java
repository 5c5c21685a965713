/*
 * Acts as the SDK's entry point: a process-wide singleton holding reader state (current page, note
 * info, menu view, brush and button options, sign areas) that UI code reads and writes, plus
 * static helpers. Licensing runs first: initializeSNKey parses an offline code, while
 * initializeSNKeyOEM2 and the OEM1 path decode an encrypted sign. On success each stores the PDF
 * library license pair in static fields and calls initFoxitPDFLibrary, which sets
 * permissionAccessFlag. Until then the PDF helpers (image and bitmap merging, page counts, page
 * rendering to bitmaps) return false, null or 0. Thumbnail rendering shares one cached document
 * and a stop flag between the render loop and the start, switch and destroy calls.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.pdf.RenderContext;
import com.foxit.gsdk.pdf.Renderer;
import com.foxit.gsdk.utils.FileHandler;
import com.foxit.gsdk.utils.SizeF;
import com.google.gson.Gson;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PDFManager;
import com.nj.wellsign.young.verticalScreen.pdflibrary.HQPDF;
import com.nj.wellsign.young.wellsignsdk.Util.AESUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.DateUtil;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PDF阅读器工具类
 * 
 */
public class WellSign {
	/*  向外提供的常量  */
	// PDF图片质量
	public static final int PDFBITMAPQUALITY_HEIGH = 2;
	/**
	 * Quality values chosen in getPdfThumbImage: HEIGH renders at the page's own size, MEDIUUM at
	 * half, and LOW or any other value at a third.
	 */
	public static final int PDFBITMAPQUALITY_MEDIUUM = 1;
	public static final int PDFBITMAPQUALITY_LOW = 0;
	public static final int HQ_PENTYPE_WRITE = 1; //写
	public static final int HQ_PENTYPE_ERASE = 2; //擦
	public static final int HQ_PENTYPE_NORMAL = 3; //正常(非书写)
	public static final int HQ_READER_TYPE_VERTICAL = 2;
    public static final int HQ_READER_TYPE_HORIZONTAL = 6;

	/**
	 * Takes a page index and an image name; held in the public callback field and cleared by
	 * close().
	 */
	public interface SignCallback {
		public void signOut(int pageIndex, String imgName);
	}

	public interface HQScrollBottomCallBack {
		public void didScrollToBottom();
	}

	/**
	 * Created lazily by getInstance and dropped by close(); being static, it outlives any one
	 * screen.
	 */
	private static WellSign wellSign;
	/* ----------向外提供的变量  ----- */
	public SignCallback callback;
	private BrushOptions brushOptions;
	private ReaderButtonsOptions readerButtonsOptions;
	private ReaderNavbarOptions readerNavbarOptions;
	/**
	 * Document opened for thumbnail rendering; getPDFBitmap reuses it for the same currentPdfPath,
	 * and it is reopened lazily after being cleared.
	 */
	private PDFDocument pdfDocumentForThumb;
	/**
	 * Checked between the parse and render steps in getPdfThumbImage; while true, every thumbnail
	 * request returns null until startRenderPdfThumb resets it.
	 */
	private boolean stopRenderThumb;
	/**
	 * Path whose document pdfDocumentForThumb holds; getPDFBitmap drops the cached document when a
	 * different path is requested.
	 */
	private String currentPdfPath;

    public interface HQNormalCallBack {
        void onFinished(boolean result);
    }

    private Handler resultHandler;

	public ReaderButtonsOptions getReaderButtonsOptions() {
		return readerButtonsOptions;
	}

	public ReaderNavbarOptions getReaderNavbarOptions() {
		return readerNavbarOptions;
	}

	public Handler getResultHandler() {
		return resultHandler;
	}

	public int getSubModel() {
		return subModel;
	}

	public HashMap<Integer, List<SignArea>> getSignAreaMap() {
		return signAreaMap;
	}

	private int subModel;
	private HashMap<Integer, List<SignArea>> signAreaMap;

	public BrushOptions getBrushOptions() {
		return brushOptions;
	}

	public void setBrushOptions(BrushOptions brushOptions) {
		this.brushOptions = brushOptions;
	}

	private View menu;
	private RelativeLayout.LayoutParams menuLp;
	private Context context;

	private int indexPage = 0;
	private AddViewInterface addViewInterface;
	private NoteInfo noteInfo;
	private NoteInfo noteInfo2;
	private boolean isMenuShowing = true;
	private boolean isWrite = false;
	/**
	 * Set by descriptOEMKey or initializeSNKey from the decoded license data; image2PDF,
	 * bitmap2PDF and the bitmap getters return early while it or unlockCode is null.
	 */
	private static String license_id;//PDF库授权的license_id
	private static String unlockCode;//PDF库授权的unlockCode
	private static String waterMarkText;//水印文字
	/**
	 * Shared manager, created by image2PDF, bitmap2PDF or getPDFBitmapList and released by
	 * destroyPdfManager.
	 */
	private static PDFManager pdfManager;

	public static boolean isPermissionGranted() {
		return permissionAccessFlag;
	}

	public static String getWaterMarkText() {
		return waterMarkText;
	}

	public static void setWaterMarkText(String waterMarkText) {
		WellSign.waterMarkText = waterMarkText;
	}

	public NoteInfo getNoteInfo2() {
		return noteInfo2;
	}

	public void setNoteInfo2(NoteInfo noteInfo2) {
		this.noteInfo2 = noteInfo2;
	}

	/**
	 * Not synchronized: the context passed on the first call after start or after close() is kept,
	 * and later context arguments are ignored.
	 */
	public static WellSign getInstance(Context context) {
		if (wellSign == null) {
			wellSign = new WellSign(context);
		}
		return wellSign;
	}

	private WellSign(Context context) {
		this.context = context;
	}

	public int getIndexPage() {
		return indexPage;
	}

	public void setIndexPage(int indexPage) {
		this.indexPage = indexPage;
	}

	public NoteInfo getNoteInfo() {
		return noteInfo;
	}

	public void setNoteInfo(NoteInfo noteInfo) {
		this.noteInfo = noteInfo;
	}

	/**
	 * Clears the static instance so the next getInstance builds a new one, and resets page, note,
	 * menu and write state on this object; callers still holding it keep its other fields.
	 */
	public void close() {
		wellSign = null;
		indexPage = 0;
		noteInfo = null;
		isMenuShowing = true;
		isWrite = false;
		callback = null;
		resultHandler = null;
	}

	public boolean isMenuShowing() {
		return isMenuShowing;
	}

	public void setMenuShowing(boolean menuShowing) {
		isMenuShowing = menuShowing;
	}

	public interface AddViewInterface {
		public void addView(View view);
		public void removeView();
		public void closeFile();
		public void changeWrite();
	}


	/**
	 * Forwards to the host view; setAddViewInterface must be called first, since addViewInterface
	 * starts as null.
	 */
	public void removeView() {
		addViewInterface.removeView();
	}

	public void changeWrite() {
		addViewInterface.changeWrite();
	}

	public void setAddViewInterface(AddViewInterface addViewInterface) {
		this.addViewInterface = addViewInterface;
	}

	public boolean isWrite() {
		return isWrite;
	}

	public void setWrite(boolean write) {
		isWrite = write;
	}

	public void closeFile() {
		addViewInterface.closeFile();
	}

	public View getMenu() {
		return menu;
	}

	public RelativeLayout.LayoutParams getMenuLp() {
		return menuLp;
	}

	public void setMenu(View menu) {
		this.menu = menu;
	}

	public void setMenu(View menu, RelativeLayout.LayoutParams menuLp) {
		this.menu = menu;
		this.menuLp = menuLp;
	}

	/**
	 * 将图片文件合并为PDF
	 * @param context 上下文
	 * @param pdfPath 生成PDF的路径
	 * @param imagePaths 图片路径List
	 */
	public static boolean image2PDF(Context context, String pdfPath, List<String> imagePaths) {
		// Needs the license pair from a successful key check; without it no manager is built and
		// false is returned. The manager is created once and then reused.
		if (license_id != null && unlockCode != null) {
			if (pdfManager == null) {
				try {
					pdfManager = PDFManager.getInstance(context, license_id, unlockCode);
				} catch (PDFException e) {
					e.printStackTrace();
					return false;
				}
			}
			return pdfManager.image2PDf(pdfPath, imagePaths);
		}
		return false;
	}

	/**
	 * 将图片（位图）合并为PDF
	 * @param context 上下文
	 * @param pdfPath 生成PDF的路径
	 * @param bitmaps 图片List
	 */
	public static boolean bitmap2PDF(Context context, String pdfPath, List<Bitmap> bitmaps) {
		// Same license and manager rules as image2PDF, but takes in-memory bitmaps.
		if (license_id != null && unlockCode != null) {
			if (pdfManager == null) {
				try {
					pdfManager = PDFManager.getInstance(context, license_id, unlockCode);
				} catch (PDFException e) {
					e.printStackTrace();
					return false;
				}
			}
			return pdfManager.bitmapToPDf(pdfPath, bitmaps);
		}
		return false;
	}

	/**
	 * Page counts keyed by path, filled by getPdfPageCount; a cached count is returned without
	 * reopening the file, so only addPage changes it afterwards.
	 */
	private final static Map<String, Integer> pageCountMap = new HashMap<>();

	public static void addPage(String pdfPath, int count) {
		// Only adjusts paths already counted; an uncached path is ignored, and the next
		// getPdfPageCount opens the file. Example: cached 5, then addPage(path, 2) gives 7.
		if (pageCountMap.containsKey(pdfPath)) {
			int prePageCount = pageCountMap.get(pdfPath);
			pageCountMap.put(pdfPath, prePageCount + count);
		}
	}

	/**
	 * 获取pdf页码数量
	 * @param path PDF文件路径
	 * @return 数量
	 */
	public static int getPdfPageCount(String path) {
		// Before the library is licensed, 0 is returned without touching the file.
		if (!permissionAccessFlag) return 0;

		if (pageCountMap.containsKey(path)) {
			return pageCountMap.get(path);
		}

		try {
			// Opens with the global Constant.pdfPassword as bytes, or with no password when it is
			// null; the document is closed right after counting.
			PDFDocument doc = PDFDocument.open(
					FileHandler.create(path, 1),
					Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());

			int pageCount = doc.countPages();
			doc.close();
			pageCountMap.put(path, pageCount);
			return pageCount;
		} catch (PDFException e) {
			e.printStackTrace();
			// Library error code -6 is passed on as -1, and any other failure gives 0. Neither
			// result is cached, so a later call retries.
			if (e.getLastError() == -6) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * 销毁PdfManager相关资源
	 */
	public static void destroyPdfManager() {
		if (pdfManager != null) {
			pdfManager.destroy();
			pdfManager = null;
		}
	}

	/**
	 * Renders one page into a new white ARGB bitmap and returns it. It returns null on a missing
	 * page, a library error, out-of-memory, or when stopRenderThumb is set at a checkpoint.
	 * Parsing and rendering advance through continueProgress(100) while the state is 1, so a stop
	 * set from another thread ends the loop between steps.
	 */
	private Bitmap getPdfThumbImage(int index, int quality, PDFDocument wpdfDocument) {
		final Bitmap renderFailedBitmap = null;
		PDFPage page;
		try {

			if (wpdfDocument == null || stopRenderThumb)
				return renderFailedBitmap;
			page = wpdfDocument.getPage(index);// 得到pdfPage
			if (page == null)
				return renderFailedBitmap;
			Progress progress = page.startParse(0);
			int progressState = 1;

			// A null progress has nothing to step through; setting the state to 3 skips the parse
			// loop.
			if (progress == null) {
				progressState = 3;
			}
			while (progressState == 1 && !stopRenderThumb) {
				try {
					progressState = progress.continueProgress(100);
				} catch (PDFException e) {
					progress.release();
					return renderFailedBitmap;
				}
			}

			if (progress != null) {
				progress.release();
			}

			if (stopRenderThumb)
				return renderFailedBitmap;

			SizeF size = page.getSize();
			int width, height;
			// Example: a 600 x 800 page gives 300 x 400 at MEDIUUM, 600 x 800 at HEIGH, and 200 x
			// 266 at LOW or any other value, since the int cast comes before the division.
			switch (quality) {
				case PDFBITMAPQUALITY_MEDIUUM:
					width = (int) size.getWidth() / 2;
					height = (int) size.getHeight() / 2;
					break;
				case PDFBITMAPQUALITY_HEIGH:
					width = (int) size.getWidth() / 1;
					height = (int) size.getHeight() / 1;
					break;
				default:
					width = (int) size.getWidth() / 3;
					height = (int) size.getHeight() / 3;
					break;
			}
			Matrix matrix = page.getDisplayMatrix(1, 1, width, height, 0); // 计算在指定显示区域中页面的显示矩阵
			Bitmap bitmap;

			// Allocation can fail for large pages; that case is reported as null rather than
			// thrown.
			try {
				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
			} catch (OutOfMemoryError e) {
				return renderFailedBitmap;
			}

			Renderer renderer;
			try {
				renderer = Renderer.create(bitmap);
			} catch (OutOfMemoryError e) {
				return renderFailedBitmap;
			}

			// Reset because the parse loop ended with the state no longer 1; without this the
			// render loop would not step at all.
			progressState = 1;
			// Runs at most once, since every path inside returns.
			while (renderer != null) {
				try {
					RenderContext context = RenderContext.create();
					context.setMatrix(matrix);
					context.setFlags(17);
					if (stopRenderThumb) {
						Log.e("getBitmap", "stopRenderThumb 了  at:3");
						return renderFailedBitmap;
					}
					progress = page.startRender(context, renderer, 0);
					if (progress == null || stopRenderThumb) {
						Log.e("getBitmap", "stopRenderThumb 了 at:4");
						if (progress != null) {
							progress.release();
						}
						return renderFailedBitmap;
					}

					while (progressState == 1 && !stopRenderThumb) {
						try {
							progressState = progress.continueProgress(100);
						} catch (PDFException e) {
							if (e.getLastError() != 3 && e.getLastError() == -4) {
								Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
								e.printStackTrace();
							}
							// A failed render wipes the partly drawn bitmap before null is
							// returned.
							bitmap.eraseColor(Color.WHITE);
							progress.release();
							progress = null;
							return renderFailedBitmap;
						}
					}

					progress.release();
					progress = null;
					return bitmap;
				}catch (OutOfMemoryError e) {
					return renderFailedBitmap;
				} catch (PDFException e) {
					return renderFailedBitmap;
				}
			}

		} catch (PDFException e) {
			return renderFailedBitmap;
		}
		return renderFailedBitmap;
	}

	/**
	 * Opens currentPdfPath lazily; on failure it logs and returns null, and the next call tries
	 * again. currentPdfPath must be set first through startRenderPdfThumb,
	 * switchPDFDocumentForThumb or getPDFBitmap.
	 */
	public PDFDocument getPdfDocumentForThumb() {
		if (pdfDocumentForThumb == null) {
			try {
				pdfDocumentForThumb = PDFDocument.open(
						FileHandler.create(currentPdfPath, 1),
						Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		return pdfDocumentForThumb;
	}

	/**
	 * Clears the stop flag, which is required before rendering again after
	 * destoryPDFDocumentForThumb or switchPDFDocumentForThumb; the document itself is opened later
	 * on demand.
	 */
	public void startRenderPdfThumb(String path) {
		stopRenderThumb = false;
		currentPdfPath = path;
	}

	/**
	 * 销毁pdfDocumentForThumb
	 */
	public void destoryPDFDocumentForThumb() {
		Log.e("parseing", "close");
		// Setting the flag makes any render in progress return null at its next checkpoint;
		// clearing the reference makes the next access reopen the file.
		stopRenderThumb = true;
		pdfDocumentForThumb = null;
	}

	/**
	 * 切换为另一个pdf文件
	 * @param pdfPath PDF文件路径
	 */
	public void switchPDFDocumentForThumb(String pdfPath) {
		// The new path is stored first. destoryPDFDocumentForThumb then leaves stopRenderThumb
		// true, so thumbnails come back null until startRenderPdfThumb is called.
		currentPdfPath = pdfPath;
		destoryPDFDocumentForThumb();
		try {
			pdfDocumentForThumb = PDFDocument.open(
					FileHandler.create(pdfPath, 1),
					Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取pdf某几页的位图列表（下标）
	 * @param fromPageIndex 起始页
	 * @param endPageIndex 截止页
	 * @param quality 图片质量 参考 WellSign.PDFBITMAPQUALITY_
	 * @param pdfPath PDF文件路径
	 * @return 结果为List<Bitmap> 或者null
	 */
	public List<Bitmap> getPDFBitmap(int fromPageIndex,int endPageIndex,int quality, String pdfPath) {
		Log.e("getBitmap", "from: " + fromPageIndex + " to: " + endPageIndex);
		if (license_id == null || unlockCode == null) {
			return null;
		}
		try {
			// A different path invalidates the cached document, while the same path reuses it.
			if (!TextUtils.equals(pdfPath, currentPdfPath)) {
				pdfDocumentForThumb = null;
			}
			currentPdfPath = pdfPath;
			if (pdfDocumentForThumb == null) {
				pdfDocumentForThumb = PDFDocument.open(
						FileHandler.create(pdfPath, 1),
						Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
			}
			List<Bitmap> pdfBitmap = new ArrayList<>();
			// Reversed bounds are swapped, so a range of 5 to 2 renders pages 2 to 5.
			if (fromPageIndex > endPageIndex) {
				int temp = endPageIndex;
				endPageIndex = fromPageIndex;
				fromPageIndex = temp;
			}
			// The end is clamped to the last page, and the count comes from the cache after the
			// first call. Example: with 10 pages, 3 to 20 renders 3 to 9, and a start of 12
			// returns null. When the library is unlicensed the count is 0, so any start from 0
			// returns null.
			if (endPageIndex > getPdfPageCount(pdfPath) - 1) {
				endPageIndex = getPdfPageCount(pdfPath) - 1;
			}
			if (fromPageIndex > getPdfPageCount(pdfPath) - 1) {
				return null;
			}
			// Pages that fail to render are skipped, so list positions need not match page
			// numbers; if every page fails, the result is null rather than an empty list.
			for ( int i = fromPageIndex ; i <= endPageIndex ; i++) {
				Bitmap bitmap = getPdfThumbImage(i, quality, pdfDocumentForThumb);
				if (bitmap != null) {
					pdfBitmap.add(bitmap);
				}
			}
			if (pdfBitmap.size() == 0) {
				return null;
			}
			return pdfBitmap;
		} catch (PDFException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取pdf的位图列表（下标）
	 * @param pdfPath PDF文件路径
	 * @return 结果为List<Bitmap> 或者null
	 */
	public List<Bitmap>  getPDFBitmapList(String pdfPath) {
		if (license_id == null || unlockCode == null) {
			return null;
		}
		try {
			// The manager is fetched on each call and stored in the shared static field. If
			// fetching fails, null is returned only when no earlier manager exists; otherwise the
			// earlier one is used.
			pdfManager = PDFManager.getInstance(context, license_id, unlockCode);
		} catch (PDFException e) {
			e.printStackTrace();
			if (pdfManager == null) {
				return null;
			}
		}
        pdfManager.loadPDF(pdfPath);
        List<Bitmap> pdfBitmap = new ArrayList<>();
        // Renders every page in order through the manager; unlike getPDFBitmap, results are added
        // without a null check.
        int pageCount = pdfManager.getPageCount();
        for (int i = 0; i < pageCount; i++) {

            Bitmap ret = pdfManager.getPageBitMap(0,0,1,i, 1);
            pdfBitmap.add(ret);
        }
		return pdfBitmap;
	}

	/**
	 * Set only by initFoxitPDFLibrary; getPdfPageCount and isPermissionGranted read it.
	 */
	private static boolean permissionAccessFlag = false; //PDF库是否已初始化授权成功

	/**
	 * Uses whatever license pair the static fields hold; both key checks call it only after
	 * confirming the pair is non-empty.
	 */
	public static void initFoxitPDFLibrary() {
		//初始化PDFMobile
		permissionAccessFlag = HQPDF.initWithKey(license_id, unlockCode);

	}

	/**
	 * OEM2授权(服务端)
	 * @return 授权结果
	 */
	public static ReturnResult initializeSNKeyOEM2(final Context context, String clientId, String licenseCode) {
		// Uses data source 2, so the decoded data must carry a ClientId equal to clientId instead
		// of passing a version-prefix check.
		return descriptOEMKey(context, licenseCode, 2, clientId);
	}

	/**
	 * OEM1授权(本地)
	 *
	 */
	private static void initializeSNKeyOEM1(final Context mContext, final String url, final InitKeyCallBack callBack) {
		// With no callback nothing happens. Bad arguments are reported at once on the calling
		// thread, and every other result arrives on the background thread.
		if (callBack == null) return;
		if (mContext == null || StringUtils.isEmpty(url)) {
			callBack.onFinished(new ReturnResult(-3, "无效的参数"));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cached sign lives in a private app directory; the whole directory is emptied
				// before a new sign is written, or when a cached one is rejected.
				File fileDir = mContext.getDir("hq_oem_key", Context.MODE_PRIVATE);
				File file = new File(fileDir, "sparkchqsdk3.coc");
				if (file.exists()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						StringBuilder sb = new StringBuilder();
						byte[] buffer = new byte[1024];
						int len = 0;
						// Each chunk is decoded separately with the platform charset.
						while ((len = fis.read(buffer)) != -1) {
							String s = new String(buffer, 0, len);
							sb.append(s);
						}
						fis.close();
						String singnCode = sb.toString();
						//本地保存的签名
						ReturnResult result = descriptOEMKey(mContext, singnCode, 1, null);
						// Code -1 covers missing input and date errors, and triggers a fresh
						// fetch; only a server sign that passes with code 0 replaces the cached
						// file.
						if (result.getReturnCode() == -1) {//需要更新key
							String singnServer = getHQKeyFromServer(url);
							if (StringUtils.isEmpty(singnServer)) {
								callBack.onFinished( new ReturnResult(-10, "网络请求异常"));
								return;
							}
							ReturnResult resultSign = descriptOEMKey(mContext, singnServer, 1, null);
							if (resultSign.getReturnCode() == 0) {
								//删除本地以前的key
								File[] files = fileDir.listFiles();
								for (File f : files) {
									f.delete();
								}
								//写入新的key
								FileOutputStream fos = new FileOutputStream(file);
								byte[] bytes = singnServer.getBytes();
								fos.write(bytes);
								fos.close();
							}
							callBack.onFinished(resultSign);
						} else {//其他结果
							// A cached sign that passes is reported as is; any other code discards
							// the cache, so the next run fetches from the server.
							if (result.getReturnCode() == 0) {
								//回调结果
								callBack.onFinished(result);
							} else {
								//删除本地以前的key
								File[] files = fileDir.listFiles();
								for (File f : files) {
									f.delete();
								}
								//回调结果
								callBack.onFinished(result);
							}

						}
					} catch (Exception ex) {
						// Any read, network or write error empties the directory and reports -11
						// with the exception message.
						ex.printStackTrace();
						File[] files = fileDir.listFiles();
						for (File f : files) {
							f.delete();
						}
						//回调结果
						callBack.onFinished(new ReturnResult(-11, ex.getMessage()));
					}

				} else {
					try {
						//从服务器获取sign
						String singnServer = getHQKeyFromServer(url);
						if (StringUtils.isEmpty(singnServer)) {
							callBack.onFinished(new ReturnResult(-10, "网络请求异常"));
							return;
						}

						// Validated before saving, so only an accepted sign is cached.
						ReturnResult result = descriptOEMKey(mContext, singnServer, 1, null);
						if (result.getReturnCode() == 0) {
							//删除本地以前的key
							File[] files = fileDir.listFiles();
							for (File f : files) {
								f.delete();
							}
							//写入新的key
							FileOutputStream fos = new FileOutputStream(file);
							byte[] bytes = singnServer.getBytes();
							fos.write(bytes);
							fos.close();
						}
						//回调结果
						callBack.onFinished(result);
					} catch (Exception ex) {
						File[] files = fileDir.listFiles();
						for (File f : files) {
							f.delete();
						}
						//回调结果
						callBack.onFinished(new ReturnResult(-11, ex.getMessage()));
					}

				}
			}
		}).start();
	}


	/**
	 * 从服务器获取加密字符串（Sign）
	 * 该方法中涉及机构密钥字符串，不应该在调用程序中出现
	 * @param url String 服务器地址
	 * @return String 返回Sign值
	 */
	private static String getHQKeyFromServer(String url) {
		// Builds an encrypted request key from the URL, posts it to that same URL, and returns the
		// response's data field, or null.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		String desKey = "AES_KEY_16_BYTES";
		byte[] secKey = url.getBytes();
		int desKeyLength = secKey.length;
		// Pads the URL bytes with zeros up to the next multiple of 16, always adding at least one
		// byte: 20 bytes grow to 32, and 32 grow to 48.
		int appendLen = 16 - desKeyLength % 16;
		byte[] example = new byte[secKey.length + appendLen];
		int i = 0;
		for (; i < desKeyLength; i++) {
			example[i] = secKey[i];
		}
		for (; i < appendLen + desKeyLength; i++) {
			example[i] = 0;
		}
		// The zero bytes remain in the string as NUL characters when it is encrypted.
		String descpString = new String(example);
		String encryptData  = AESUtil.encrypt(descpString, desKey);
		Map<String, String> map = new HashMap<>();
		map.put("requestKey", encryptData);
		map.put("deviceType", "1");
		String ret = sendPostMessage(map, url);
		return parsePostData(ret);
	}

	private static String parsePostData(String response) {
		if (StringUtils.isEmpty(response)) {
			return null;
		}
        Gson gson = new Gson();
        // Takes the top-level data field of the JSON body; a missing or empty field gives null.
        Map<String,String> dataMap = gson.fromJson(response,new HashMap<String, String>().getClass());
        String sign = dataMap.get("data");
		if (StringUtils.isEmpty(sign)) {
			return null;
		}

		return sign;
	}

	/**
	 * Sends the map as a form body of key=value pairs joined by &, with values URL-encoded as
	 * UTF-8; pair order follows the map's iteration. Returns the body text only for HTTP 200, and
	 * null for other statuses or I/O errors. Both timeouts are ten seconds.
	 */
	public static String sendPostMessage(Map<String, String> param, String sendPostUrlAddress) {
		StringBuffer buffer = new StringBuffer();
		//构建请求参数
		try {
			if (param != null && !param.isEmpty()) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
				}
			}
			URL url;
			url = new URL(sendPostUrlAddress);
			// Drops the trailing & after the last pair.
			buffer.deleteCharAt(buffer.length() - 1);
			byte[] mydata = buffer.toString().getBytes();
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.connect();
			OutputStream outStream = urlConnection.getOutputStream();
			outStream.write(mydata, 0, mydata.length);
			if (urlConnection.getResponseCode() == 200) {
				InputStream inputStream = urlConnection.getInputStream();
				String jsonContent = changeInputeStream(inputStream, "utf-8");
				return jsonContent;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the stream to its end, then decodes all bytes at once in the given charset, so
	 * multi-byte characters split across reads stay intact. A null stream or a read error gives an
	 * empty string.
	 */
	private static String changeInputeStream(InputStream inputStream, String encode) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = "";
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(data)) != -1) {
					data.toString();
					outputStream.write(data, 0, len);
				}
				result = new String(outputStream.toByteArray(), encode);
				outputStream.flush();
				outputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Turns decrypted text into a map: all spaces are removed, the text is split on newlines, and
	 * only lines with exactly one = are kept. Example: lines "a = b" and "c=d=e" yield only a
	 * mapped to b. A repeated key keeps its last value.
	 */
	private static Map<String, String> getSecretInfoResult(String decryptStr) {
		String map = decryptStr.replace(" ", "");
		String[] splits = map.split("\n");
		Map<String, String> secretMap = new HashMap<>();
		for (int i = 0; i < splits.length; i++) {
			String keyvelu = splits[i];
			if (!StringUtils.isEmpty(keyvelu)) {
				String[] keyvs = keyvelu.split("=");
				if (keyvs.length == 2) {
					secretMap.put(keyvs[0], keyvs[1]);
				}
			}
		}
		return secretMap;

	}
	/**
	 * Checks run in a fixed order, and the first failure returns its code: empty input -1, key
	 * decoding -5, empty map -9, device type -8, dates -1, app name -7, package name -4, then
	 * version -12 or ClientId -13, and license pair -6. On success the static license pair is
	 * stored, the library is initialised, and the message is StartDate~EndDate.
	 */
	private static ReturnResult descriptOEMKey(Context mContext, String signStr, int dataResource, final String clientId) {
		if (StringUtils.isEmpty(signStr) || StringUtils.isEmpty(clientId)) {
			return new ReturnResult(-1, "无认证信息");
		}
		String oemDecryptKey = AESUtil.getOEMDecryptKey(signStr, dataResource);
		if (StringUtils.isEmpty(oemDecryptKey)) {
			return new ReturnResult(-5, "加密key解析错误");
		}


		String subKey = AESUtil.getSubKey(signStr);
		if (StringUtils.isEmpty(subKey)) {
			return new ReturnResult(-5, "加密key解析错误");
		}

		String decryptSign = null;
		try {
			decryptSign = AESUtil.decrypt(subKey, oemDecryptKey);
		} catch (Exception e) {
			e.printStackTrace();
			return new ReturnResult(-5, "加密key解析错误");
		}
		if (StringUtils.isEmpty(decryptSign)) {
			return new ReturnResult(-5, "加密key解析错误");
		}

		Map<String, String> secretMap = getSecretInfoResult(decryptSign);
		if (secretMap.size() == 0) {
			return new ReturnResult(-9, "解析数据错误");
		}

		String DeviceType = secretMap.get("DeviceType");
		// DeviceType must be two characters, the first 0 or 1. A second character of 0 accepts any
		// device; otherwise a second 1 is refused on a pad and a second 2 is refused elsewhere.
		// Example: 11 passes on a phone but fails on a pad.
		if (StringUtils.isEmpty(DeviceType) || DeviceType.length() != 2) {
			return new ReturnResult(-8, "设备平台不符");
		}
		if (DeviceType.startsWith("0") || DeviceType.startsWith("1")) {
			if (DeviceType.endsWith("0")) {
			} else if (BaseUtil.isPad(mContext)) {
				if (!DeviceType.endsWith("1")) {

				} else {
					return new ReturnResult(-8, "设备平台不符");
				}
			} else {
				if (!DeviceType.endsWith("2")) {

				} else {
					return new ReturnResult(-8, "设备平台不符");
				}
			}
		} else {
			return new ReturnResult(-8, "设备平台不符");
		}
		String StartDate = secretMap.get("StartDate");
		String EndDate = secretMap.get("EndDate");
		if (StringUtils.isEmpty(StartDate) || StringUtils.isEmpty(EndDate)) {
			return new ReturnResult(-1, "授权日期错误");
		}


		// A true result from DateUtil.compareNowDate is reported as expired.
		if (DateUtil.compareNowDate(EndDate)) {
			return new ReturnResult(-1, "授权日期过期");
		}

		String isCheckAppName = secretMap.get("CheckAppName");
		boolean isCheck = false;

		// 未配置CheckAppName时默认校验APP名
		if (StringUtils.isEmpty(isCheckAppName)) {
			isCheck = true;
		} else if (!StringUtils.isEmpty(isCheckAppName)) {
			if (isCheckAppName.equals("true")) {
				isCheck = true;
			}
		}
		if (isCheck) {
			if (!BaseUtil.checkAppName(mContext, secretMap.get("AppName"), dataResource)) {
				return new ReturnResult(-7, "APP名校验错误");
			}
		}

		if (!BaseUtil.checkPackageName(mContext, secretMap.get("PackageName"))) {
			return new ReturnResult(-4, "包名校验错误");
		}
		// Source 1 requires the app version to start with Ver; any other source requires ClientId
		// to equal the given clientId.
		if(dataResource == 1) {
			if (!BaseUtil.getVersion(mContext).startsWith( secretMap.get("Ver"))) {
				return new ReturnResult(-12, "版本号不匹配");
			}
		}else {
			String clientId1 =  secretMap.get("ClientId");
			if(StringUtils.isEmpty(clientId1)||!clientId1.equals(clientId)){
				return new ReturnResult(-13, "cliendId不匹配");
			}
		}

		license_id = secretMap.get("oemsn");
		unlockCode = secretMap.get("oemkey");

		if (StringUtils.isEmpty(license_id) || StringUtils.isEmpty(unlockCode)) {
			return new ReturnResult(-6, "OEM授权码（福昕）错误");
		}

		initFoxitPDFLibrary();

		return new ReturnResult(0, StartDate + "~" + EndDate);
	}


	/**
	 * 授权key（离线）
	 *
	 * @param contex 上下文
	 * @param codestr 授权码
	 * @param licenseCode 授权key
	 * @return 授权结果
	 */
	public static ReturnResult initializeSNKey(Context contex, String codestr, String licenseCode) {
		// Parses the decrypted text by searching for key names rather than by splitting lines; any
		// exception in that parsing, such as from a missing key, ends as -5.
		try {
			// 判断信息是否在有效的时间内
			if (StringUtils.isEmpty(codestr) || StringUtils.isEmpty(licenseCode)) {
				System.out.println("无认证信息");
				return new ReturnResult(-1, "无认证信息");
			}

			StringBuilder sb = AESUtil.getKeyBuilder(codestr, licenseCode);

			String decryptStr = null;

			try {
				decryptStr = AESUtil.decrypt(sb.toString(), AESUtil.getTotalKey());

			} catch (Exception e) {

				e.printStackTrace();
				return new ReturnResult(-5, "加密key解析错误");
			}
			if (StringUtils.isEmpty(decryptStr)) {
				return new ReturnResult(-5, "加密key解析错误");
			}


			// The decrypted text must contain the authorisation code itself.
			if (decryptStr.indexOf(codestr) >= 0) {

			} else {

				return new ReturnResult(-1, "授权码错误");
			}
			// DeviceType is the text between DeviceType= and Modules= with line breaks removed;
			// the same two-character rule as in descriptOEMKey then applies.
			String DeviceType = decryptStr.split("DeviceType=")[1]
					.split("Modules=")[0].replace("\n", "").replace("\r", "");
			if (DeviceType.length() != 2) {
				return new ReturnResult(-8, "设备平台不符");
			}
			if (DeviceType.startsWith("0") || DeviceType.startsWith("1")) {
				if (DeviceType.endsWith("0")) {
				} else if (BaseUtil.isPad(contex)) {
					if (!DeviceType.endsWith("1")) {

					} else {
						return new ReturnResult(-8, "设备平台不符");
					}
				} else {
					if (!DeviceType.endsWith("2")) {

					} else {
						return new ReturnResult(-8, "设备平台不符");
					}
				}
			} else {
				return new ReturnResult(-8, "设备平台不符");
			}

			String[] siltdd = decryptStr.split("StartDate");

			if (siltdd.length < 2) {

				return new ReturnResult(-1, "授权日期错误");
			}
			// Takes the ten characters after the one that follows StartDate, which is the
			// separator; a shorter remainder throws and ends as -5. EndDate is read the same way.
			String StartDate = siltdd[1].substring(1, 11);
			String[] siltdd2 = decryptStr.split("EndDate");

			if (siltdd2.length < 2) {

				return new ReturnResult(-1, "授权日期错误");
			}
			String EndDate = siltdd2[1].substring(1, 11);

			if (DateUtil.compareNowDate(EndDate)) {
				return new ReturnResult(-1, "授权日期过期");
			}

			String appname = decryptStr.split("AppName=")[1]
					.split("PackageName=")[0].replace("\n", "").replace("\r", "");

			// Passes when the app's name contains the licensed name or contains SDK演示.
			if (BaseUtil.getAppName(contex).indexOf(appname) >= 0 || BaseUtil.getAppName(contex).indexOf("SDK演示")>=0) {

			} else {

				return new ReturnResult(-7, "APP名校验错误");
			}

			// The package name sits between PackageName= and StartDate=, and must equal the app's
			// package name exactly.
			String pnmm = decryptStr.split("PackageName=")[1]
					.split("StartDate=")[0].replace("\n", "").replace("\r", "");
			Log.e("pnmm", pnmm);

			// 判断包名是否正确
			String packName = BaseUtil.getPackageName(contex);

			if (!StringUtils.isEmpty(packName) && !StringUtils.isEmpty(pnmm)
					&& packName.equals(pnmm)) {

			} else {

				return new ReturnResult(-4, "包名校验错误");
			}

			try {
				// The pair is cut from between oemsn= and oemkey, and between oemkey= and
				// oemupdateur. A missing marker throws an index error that reaches the outer catch
				// as -5.
				license_id = decryptStr.split("oemsn=")[1].split("oemkey")[0].replace("\n", "").replace("\r", "");
				unlockCode = decryptStr.split("oemkey=")[1].split("oemupdateur")[0].replace("\n", "").replace("\r", "");

			} catch (NullPointerException e) {
				return new ReturnResult(-6, "OEM授权码（福昕）错误");
			}

			if (StringUtils.isEmpty(license_id) || StringUtils.isEmpty(unlockCode)) {
				return new ReturnResult(-6, "OEM授权码（福昕）错误");
			}

			initFoxitPDFLibrary();

			return new ReturnResult(0, StartDate + "~" + EndDate);

		} catch (Exception e) {

			return new ReturnResult(-5, "加密key解析错误");
		}
	}

	/**
	 * 设置文件授权提供者
	 *
	 * @param string FileProvider的authority
	 */
	public static void setHQFileProvider(String string) {
		// Stored in the global Constant field, where the rest of the SDK reads it.
		Constant.HQ_FILE_PROVIDER = string;
	}

	/**
	 * 重新设置手写笔尖压感
	 *
	 * @param offsetValue (不小于 -Constant.PEN_SIZES[0])
	 */
	public static void setPenThickOffset(float offsetValue) {
		// Offsets below the negative of the first pen size are ignored; with PEN_SIZES[0] at 2,
		// anything under -2 leaves the old offset in place.
		if (offsetValue < (-Constant.PEN_SIZES[0])) {
			return;
		}
		Constant.PEN_THICK_OFFSET = offsetValue;
	}

	/**
	 * 重新设置手写笔尖的粗细规则
	 *
	 * @param sizeArray (数组长度为10)
	 */
	public static void setPenThickArray(float[] sizeArray) {
		// A null array, or one whose length is not 10, is ignored; a valid array is stored by
		// reference, so later changes to it change the sizes.
		if (sizeArray == null || sizeArray.length != 10) {
			return;
		}
		Constant.PEN_SIZES = sizeArray;
	}

	/**
	 * 是否对PDF文件进行降采样处理。
	 *
	 * @param enable 是否启用
	 */
	public static void enableDescreaseSampling(boolean enable) {
		Constant.TOP_LEVEL_SAMPLING_CONTROL = enable;
	}

	/**
	 * @param erebPathString (eReb设备字体库路径)
	 */
	public static void setHQEREBCharacterStylePath(String erebPathString) {
		Constant.characterStylePath = erebPathString;
	}

	/**
	 * Receives the outcome of the background OEM1 check, on that background thread, except for
	 * invalid arguments.
	 */
	public interface InitKeyCallBack {
		void onFinished(ReturnResult result);
	}
}
