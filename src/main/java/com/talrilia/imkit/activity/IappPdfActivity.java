/*
 * Hosts a PDF viewer built on IAppPDFActivity. When the launching intent allows editing, the user
 * can draw handwriting over a page, place or edit text annotations, and stamp a signature fetched
 * from a server, then hand the file back to the caller. onCreateImpl copies intent extras into the
 * library's static settings and this activity's fields, builds the toolbar from them, and attaches
 * the PDF view and touch listeners. Saving handwriting while paging or from the pen toolbar, and
 * every signature-server call, run on plain threads that report through myHandler, which does the
 * follow-up UI step on the main thread according to the message code. Exits go through fanhui
 * (result 8888), the submit dialog (RESULT_OK plus pdfPath) or the save dialog (3333 when saving).
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kinggrid.iapppdf.emdev.ui.AbstractActionActivity;
import com.kinggrid.iapppdf.ui.viewer.IAppPDFActivity;
import com.kinggrid.iapppdf.ui.viewer.PDFHandWriteView;
import com.kinggrid.pdfservice.Annotation;
import com.kinggrid.pdfservice.PageViewMode;
import com.kinggrid.signatureserver.SignatureInfo;
import com.kinggrid.signatureserver.SignatureServer;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ConstantValue;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.SignConfigDialog;
import com.talrilia.imkit.widget.TextAnnotDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Per-screen UI state lives in instance fields here, but most viewer settings are static fields of
 * IAppPDFActivity, so they outlive this instance and are shared with any later one.
 */
public class IappPdfActivity extends IAppPDFActivity implements ConstantValue, View.OnClickListener {
    /**
     * Toolbar entries bound in initView; each one sends its clicks to onClick, which dispatches on
     * the view id rather than on these fields.
     */
    private TextView full_signature, area_signature, cachu, chexiao, full_signature_delete, huitui, submit, cancel, text_sign;
    private LinearLayout layout_first;
    private FrameLayout frameLayout;
    private SignConfigDialog configDialog;
    /**
     * Null until openHandSign first runs, which is why onClick checks it before calling canSave;
     * each openHandSign call replaces it with the canvas from a freshly inflated layout.
     */
    private PDFHandWriteView full_handWriteView;
    /**
     * Root of the current handwriting overlay; myHandler hides it for message codes 123 and 201
     * once a background save finishes.
     */
    private View handwriteView_layout;
    private CheckBox cb_diancibi;
    /**
     * Stays false unless the intent carries isEditPDF; initView reads it to decide whether the
     * editing toolbar rows are shown.
     */
    private boolean isEditPDF;
    private String pdfPath;
    private String workCode;
    /**
     * Base address of the signature server. When it is null or empty, the signature entry stays
     * hidden; showLoginDialog appends the server path to it.
     */
    private String iappSignIP;
    /**
     * Starts empty so that showLoginDialog only decodes a stored password when preferences
     * actually hold one.
     */
    private String login_pwd = "";

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // The transition is set before the base class creates the viewer, so it applies to this
        // activity's entrance.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onCreateImpl(savedInstanceState);
        // Fold devices get an unspecified orientation. Otherwise the orientation is locked only
        // when the app config disables auto-rotation; a null config leaves it untouched.
        if (ActivityUtil.isFold(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (WeaverApplication.config != null && !WeaverApplication.config.enable_autogiration) {
            // Android 8.0 throws when a translucent or floating activity requests a fixed
            // orientation, so on that version the stored orientation is cleared through reflection
            // instead.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                fixOrientation();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Dialogs and toasts below use context, so it must be assigned before initView and before
        // any click can arrive.
        context = this;
        setContentView(R.layout.activity_iapppdf);
        // Must run before initView, because initView reads isEditPDF and iappSignIP, which are
        // filled only here.
        initPDFParams();
        initView();
        frameLayout = findViewById(R.id.book_frame);
        // The library renders into book_frame, which exists only after setContentView above.
        super.initPDFView(frameLayout);
        super.setOnViewTouchAddAnnotListener(new OnViewTouchAddAnnotListener() {

            @Override
            public void onTouch(float x, float y) {
                // The flag is cleared before the dialog opens, so one tap places exactly one
                // annotation; taps while it is false add nothing.
                if (isAnnotation) {
                    isAnnotation = false;
                    addTextAnnot(x, y);
                }
            }
        });
        super.setOnViewTouchShowAnnotListener(new OnViewTouchShowAnnotListener() {

            @Override
            public void onTouchTextAnnot(Annotation annot) {
                showTextAnnot(annot);
            }

            // Sound annotations get no handling; touching one does nothing.
            @Override
            public void onTouchSoundAnnot(Annotation annot) {

            }
        });
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
        // Applied on every resume, except on fold devices and for translucent or floating
        // activities on Android 8.0, which onCreateImpl handles.
        if (!ActivityUtil.isFold(this)
                && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Binds the toolbar and shows or hides its groups according to isEditPDF and iappSignIP, which
     * initPDFParams has already set.
     */
    private void initView() {
        full_signature = (TextView) findViewById(R.id.first);
        layout_first = findViewById(R.id.layout_first);
        area_signature = (TextView) findViewById(R.id.second);
        cachu = (TextView) findViewById(R.id.third);
        full_signature_delete = (TextView) findViewById(R.id.fourth1);
        submit = (TextView) findViewById(R.id.fifth);
        LinearLayout layout_fifth = findViewById(R.id.layout_fifth);
        cancel = (TextView) findViewById(R.id.sixth);
        chexiao = (TextView) findViewById(R.id.chexiao);
        huitui = (TextView) findViewById(R.id.huitui);
        text_sign = (TextView) findViewById(R.id.text_sign);
        LinearLayout layout_text = findViewById(R.id.layout_text_sign);
        LinearLayout layout_sign = findViewById(R.id.layout_sign_sign);
        text_sign.setOnClickListener(this);
        chexiao.setOnClickListener(this);
        huitui.setOnClickListener(this);
        full_signature.setOnClickListener(this);
        area_signature.setOnClickListener(this);
        cachu.setOnClickListener(this);
        full_signature_delete.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        if (isEditPDF) {
            layout_first.setVisibility(View.VISIBLE);
            layout_fifth.setVisibility(View.VISIBLE);
            layout_text.setVisibility(View.VISIBLE);
            // The signature button appears only in edit mode with a server address; its click
            // reaches onClick under the id layout_sign_sign.
            if (StringUtil.isNotEmpty(iappSignIP)) {
                layout_sign.setVisibility(View.VISIBLE);
                layout_sign.setOnClickListener(this);
            }
        } else {
            layout_first.setVisibility(View.GONE);
            layout_fifth.setVisibility(View.GONE);
            layout_text.setVisibility(View.GONE);
            layout_sign.setVisibility(View.GONE);
        }

        layout_text.setVisibility(View.GONE);

        // Page navigation is wired in both modes, so read-only viewers can still turn pages.
        ImageView pre = (ImageView) findViewById(R.id.pre);
        ImageView next = (ImageView) findViewById(R.id.next);
        pre.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    /**
     * Copies intent extras into static viewer settings and local fields. Each static setting is
     * written only when its extra is present, so a missing extra keeps whatever value a previous
     * launch left in the shared static field.
     */
    private void initPDFParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("demo_name")) {
            IAppPDFActivity.userName = intent
                    .getStringExtra("demo_name");
            LogUtils.showErrorLog("name", IAppPDFActivity.userName);

        }
        if (intent.hasExtra("demo_lic")) {
            IAppPDFActivity.copyRight = intent
                    .getStringExtra("demo_lic");
        }

        if (intent.hasExtra("demo_T7Mode")) {
            IAppPDFActivity.isSupportEbenT7Mode = intent.getBooleanExtra(
                    "demo_T7Mode", false);
        }
        if (intent.hasExtra("demo_ebenSDK")) {
            IAppPDFActivity.isUseEbenSDK = intent.getBooleanExtra(
                    "demo_ebenSDK", false);
        }
        if (intent.hasExtra("demo_savevectortopdf")) {
            IAppPDFActivity.isSaveVector = intent.getBooleanExtra(
                    "demo_savevectortopdf", true);
        }
        if (intent.hasExtra("demo_vectorsign")) {
            IAppPDFActivity.isVectorSign = intent.getExtras().getBoolean("demo_vectorsign");
        }

        // The page view mode is forced for every launch, whatever the intent holds.
        IAppPDFActivity.pageViewMode = PageViewMode.SINGLEH;

        if (intent.hasExtra("demo_loadCache")) {
            IAppPDFActivity.loadPDFReaderCache = intent.getBooleanExtra(
                    "demo_loadCache", true);
        }
        if (intent.hasExtra("demo_filename")) {
            IAppPDFActivity.fileName = intent
                    .getStringExtra("demo_filename");
        }
        // Used only when the user confirms submission; it is then returned to the caller
        // unchanged.
        if (intent.hasExtra("pdfPath")) {
            pdfPath = intent.getStringExtra("pdfPath");
        }
        if (intent.hasExtra("demo_filedata")) {
            IAppPDFActivity.fileData = intent
                    .getByteArrayExtra("demo_filedata");
        }

        if (intent.hasExtra("isEditPDF")) {
            isEditPDF = intent.getBooleanExtra("isEditPDF", false);
        }
        // getStringExtra gives null when absent. workCode becomes the default key name in the
        // login dialog, and a null iappSignIP hides the signature entry.
        workCode = intent.getStringExtra("workCode");
        iappSignIP = intent.getStringExtra("iappSignIP");
    }

    @Override
    protected void onDestroyImpl(boolean isFinishViewWhenDestroy) {
        super.onDestroyImpl(isFinishViewWhenDestroy);
    }


    public Button btnClose, btnSave, btnUndo, btnRedo, btnClear, btnPen, btnEarse;

    private int annotType;

    @Override
    public void onClick(View v) {
        // While the library reports a page still loading, every button is ignored and only a toast
        // is shown.
        if (IAppPDFActivity.progressBarStatus == 1) {
            Toast.makeText(context, "正在加载页面，请稍后尝试！", Toast.LENGTH_SHORT).show();
            return;
        }
        int id = v.getId();
        if (id == R.id.first) {
            openHandSign();

        } else if (id == R.id.second) {


        } else if (id == R.id.fifth) {
            // Submit saves the current handwriting and the document synchronously on the main
            // thread, then asks for confirmation; the confirm button saves the document once more
            // before returning.
            doSaveHandwriteInfo(true, false, full_handWriteView);
            saveDocument();
            showDialogForSub();

        } else if (id == R.id.sixth) {
            fanhui();

        } else if (id == R.id.chexiao) {

        } else if (id == R.id.huitui) {

        } else if (id == R.id.text_sign) {
            openTextAnnotation();

        } else if (id == R.id.pre) {
            // Pages are counted from zero: on page 0 the target is 0 - 1 = -1, so the code shows a
            // toast instead of moving.
            int currentPage = getCurrentPageNo() - 1;
            if (currentPage == -1) {
                Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
            } else {
                // If the overlay holds unsaved strokes, they are saved off the main thread first;
                // message 123 then hides the overlay, jumps to the page and reopens handwriting
                // there.
                if (full_handWriteView != null && full_handWriteView.canSave()) {
                    // While the library's insertVertorFlag is nonzero, the click is dropped
                    // silently and neither saving nor paging happens.
                    if (IAppPDFActivity.insertVertorFlag != 0) {
                        return;
                    }
                    // A final copy is needed because the anonymous Runnable can capture only
                    // effectively final locals.
                    final int finalCurrentPage = currentPage;
                    final View dialog_view = getLayoutInflater().inflate(R.layout.insert_progress, null);
                    // The progress view is laid over the PDF and stays until myHandler removes it
                    // on message 123.
                    showViewToPDF(dialog_view);
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doSaveHandwriteInfo(true, false, full_handWriteView);
                            Message msg = new Message();
                            msg.what = 123;
                            msg.obj = dialog_view;
                            msg.arg1 = finalCurrentPage;
                            myHandler.sendMessage(msg);
                        }
                    };
                    Thread thread = new Thread(myRunnable);
                    thread.start();
                } else {
                    // With no overlay or nothing to save, the jump happens directly on the main
                    // thread.
                    jumpToPage(currentPage);
                }
            }
        } else if (id == R.id.next) {
            // With 5 pages on page 4, the target is 4 + 1 = 5, which equals getPageCount, so the
            // code reports the last page instead of jumping.
            int currentPage = getCurrentPageNo() + 1;
            if (currentPage == getPageCount()) {
                Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
            } else {
                if (full_handWriteView != null && full_handWriteView.canSave()) {
                    if (IAppPDFActivity.insertVertorFlag != 0) {
                        return;
                    }
                    final int finalCurrentPage = currentPage;
                    final View dialog_view = getLayoutInflater().inflate(R.layout.insert_progress, null);
                    showViewToPDF(dialog_view);
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doSaveHandwriteInfo(true, false, full_handWriteView);
                            Message msg = new Message();
                            msg.what = 123;
                            msg.obj = dialog_view;
                            msg.arg1 = finalCurrentPage;
                            myHandler.sendMessage(msg);
                        }
                    };
                    Thread thread = new Thread(myRunnable);
                    thread.start();
                } else {
                    jumpToPage(currentPage);
                }
            }
        } else if (id == R.id.layout_sign_sign) {
            // Signature login always uses mode 5003 here, with workCode as the fallback key name.
            showLoginDialog(5003, workCode);
        }

    }


    /**
     * -1 means no stamp is picked. Grid clicks set it, and both dialog buttons reset it, so a
     * stale choice never carries over to the next list.
     */
    private int signId = -1;
    private String url;

    /**
     * Shows the login form prefilled from preferences. On confirm it validates the fields, then
     * verifies on a worker thread and loads the stamps; the outcome reaches myHandler as one of
     * the MSG_ codes.
     */
    private void showLoginDialog(final int mode, String default_keysn) {
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) factory.inflate(
                R.layout.keysn_login, null);
        final EditText keysn = (EditText) layout
                .findViewById(R.id.keysn_edit);
        final EditText pwd = (EditText) layout
                .findViewById(R.id.pwd_edit);
        final EditText service_url = (EditText) layout
                .findViewById(R.id.url_edit);


        // A key name saved earlier wins over default_keysn; the default is used only when nothing
        // is stored.
        keySN = WeaverApplication.mPref.getString("jingeusername", default_keysn);
        url = iappSignIP + "/iSignatureServer/OfficeServer.jsp";
        // The password is stored in encoded form by MSG_LOGIN_SUCCESS and decoded with
        // ActivityUtil.getDesString only when something is stored.
        login_pwd = WeaverApplication.mPref.getString("jingedwp", "");
        if (StringUtil.isNotEmpty(login_pwd)) {
            pwd.setText(ActivityUtil.getDesString(login_pwd));
        }
        keysn.setText(keySN);
        service_url.setText(url);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(LanguageUtil.getText(context, "login"));
        alertDialog.setView(layout);
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The edited values overwrite the fields, so the worker thread and
                        // MSG_LOGIN_SUCCESS use what the user typed.
                        keySN = keysn.getEditableText().toString();
                        login_pwd = pwd.getEditableText().toString();
                        url = service_url.getEditableText().toString();
                        // Clearing the showing flag first makes the automatic dismiss after this
                        // click a no-op. Each empty-field return therefore leaves the form open
                        // for correction.
                        isDismissDialog(true, dialog);
                        if (TextUtils.isEmpty(keySN)) {
                            Toast.makeText(AbstractActionActivity.context, "名字不能为空",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(login_pwd)) {
                            Toast.makeText(AbstractActionActivity.context,
                                    "密码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(url)) {
                            Toast.makeText(AbstractActionActivity.context,
                                    "地址不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Validation passed, so the flag is restored before dismiss; otherwise
                            // the dismiss call would be ignored.
                            isDismissDialog(false, dialog);
                            dialog.dismiss();
                            showProgressDialog("正在下载签章");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    // Without a network connection, no server call is attempted
                                    // and the handler only reports the network problem.
                                    if (!SignatureServer
                                            .checkNetConnected(AbstractActionActivity.context)) {
                                        msg.what = MSG_NET_PROBLEM;
                                    } else {
                                        boolean isVerify = false;
                                        // The mode picks the verification call: 5001 checks key
                                        // and password, 5002 also the device, 5003 the key as a
                                        // user code. Any other mode leaves isVerify false, which
                                        // yields MSG_SR_ERROR.
                                        if (mode == 5001) {
                                            isVerify = SignatureServer
                                                    .verifyPassword(keySN,
                                                            login_pwd, url);
                                        } else if (mode == 5002) {
                                            isVerify = SignatureServer
                                                    .verifyPasswordAndDeviceSN(
                                                            AbstractActionActivity.context,
                                                            keySN, login_pwd, url);
                                        } else if (mode == 5003) {
                                            isVerify = SignatureServer
                                                    .verifyPasswordWithUserCode(keySN, login_pwd, url);
                                        }
                                        if (isVerify) {
                                            // Stamps are loaded by the same identity type used for
                                            // verification: by user code for 5003, by key
                                            // otherwise.
                                            if (mode != 5003) {
                                                signatureInfos = SignatureServer
                                                        .loadStamp(keySN, url);
                                            } else {
                                                signatureInfos = SignatureServer
                                                        .loadStampWithUserCode(keySN, url);
                                            }
                                            Log.d("tbz",
                                                    "stamp = "
                                                            + (signatureInfos == null ? null
                                                            : signatureInfos.size()));
                                            // A verified login with a null or empty stamp list is
                                            // reported as a stamp failure, so
                                            // showSignaturePictureList never gets an empty list.
                                            if (signatureInfos == null
                                                    || signatureInfos.isEmpty()) {
                                                msg.what = MSG_GET_STAMP;
                                            } else {
                                                Log.d("tbz",
                                                        "get stamp success");
                                                msg.what = MSG_LOGIN_SUCCESS;
                                            }
                                        } else {
                                            msg.what = MSG_SR_ERROR;
                                        }

                                    }
                                    // Sent from the worker thread; the handler runs the UI
                                    // reaction on the main thread.
                                    myHandler.sendMessage(msg);

                                }
                            }).start();
                        }

                    }
                });
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Restores the flag, since a failed validation may have left it cleared;
                        // without this, dismiss would not close the form.
                        isDismissDialog(false, dialog);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog1 = alertDialog.create();
        // Not cancelable, so only the two buttons can close the form and the flag is always
        // settled by one of them.
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * Written by the login worker thread and read by showSignaturePictureList after
     * MSG_LOGIN_SUCCESS; the message hand-off orders the two.
     */
    private List<SignatureInfo> signatureInfos;

    /**
     * Result codes the login thread sends to myHandler; the handwriting saves use the literal
     * codes 123 and 201 instead.
     */
    private static final int MSG_NET_PROBLEM = 1001;
    private static final int MSG_SR_ERROR = 1002;
    private static final int MSG_GET_STAMP = 1003;
    private static final int MSG_LOGIN_SUCCESS = 1004;
    private static final int MSG_UK_SN_NOT_FOUND = 1005;
    private static final int MSG_INTERRUPT = 203;
    private ProgressDialog progressDialog;

    /**
     * Reuses the dialog when it is already showing and only changes its text, so repeated calls
     * never stack dialogs. It is cancelable, so the user may close it before the result arrives.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle("");
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

    }

    /**
     * Built with the no-argument constructor while the activity is instantiated, so it binds to
     * that thread's looper and every case runs on the main thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NET_PROBLEM:
                    progressDialog.dismiss();
                    Toast.makeText(context,
                            "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SR_ERROR:
                    progressDialog.dismiss();
                    // Error type 100 shows the server's own message, 101 and 102 show fixed texts,
                    // and any other type leaves error_msg null.
                    int error_type = SignatureServer.getErrorType();
                    Log.d("tbz", "error type = " + error_type);
                    String error_msg = null;
                    if (error_type == 101) {
                        error_msg = "服务器连接失败!";
                    } else if (error_type == 100) {
                        error_msg = SignatureServer.getErrorMsg();
                    } else if (error_type == 102) {
                        error_msg = "\u7a0b\u5e8f\u53d1\u751f\u5f02\u5e38\uff01";
                    }
                    Toast.makeText(context, error_msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_GET_STAMP:
                    progressDialog.dismiss();
                    Toast.makeText(context, "获取签章失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN_SUCCESS:
                    progressDialog.dismiss();
                    // The password is stored only after a successful login and stamp load, encoded
                    // by getEncString; showLoginDialog reads it back with getDesString.
                    WeaverApplication.mPref.edit().putString("jingedwp", ActivityUtil.getEncString(login_pwd)).commit();
                    showSignaturePictureList();
                    break;
                case MSG_UK_SN_NOT_FOUND:
                    Log.d("tbz", "send msg annot info");
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();

                    break;
                case MSG_INTERRUPT:
                    // Re-enables viewer touch if it was off, then redraws the document.
                    if (!IAppPDFActivity.touchEnable) {
                        IAppPDFActivity.touchEnable = true;
                    }
                    refreshDocument();
                    break;
                // Follows a page change that had unsaved strokes: it removes the progress and
                // handwriting overlays, jumps to the page in arg1, and opens a fresh handwriting
                // layer there, so drawing continues on the new page.
                case 123: {
                    int page = msg.arg1;
                    View dialog_view = (View) msg.obj;
                    hiddenViewFromPDF(dialog_view);
                    hiddenViewFromPDF(handwriteView_layout);
                    jumpToPage(page);
                    openHandSign();
                    break;
                }
                // Follows a toolbar save: it removes both overlays without changing page.
                case 201: {
                    View dialog_view = (View) msg.obj;
                    hiddenViewFromPDF(dialog_view);
                    hiddenViewFromPDF(handwriteView_layout);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Feeds the stamp grid from the loaded SignatureInfo list and highlights at most one cell, the
     * one at selectedId.
     */
    class GridAdapter extends BaseAdapter {
        private Context context;
        private List<SignatureInfo> signatureInfos;

        /**
         * -1 matches no position, so no cell is highlighted until the user taps one.
         */
        private int selectedId = -1;

        public void setSelectedId(int selectedId) {
            this.selectedId = selectedId;
        }

        public GridAdapter(Context context, List<SignatureInfo> signatureInfos) {
            this.context = context;
            this.signatureInfos = signatureInfos;
        }

        @Override
        public int getCount() {
            return signatureInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return signatureInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, which saves the lookups when the
            // grid scrolls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_layout, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The stamp image is decoded from bytes on every getView call; nothing is cached
            // between calls.
            byte[] bmp = signatureInfos.get(position).getSignData();
            Log.d("tbz", "bmp size = " + bmp.length);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
            Log.d("tbz", "bitmap config = " + bitmap.getConfig());
            holder.image.setImageBitmap(bitmap);
            holder.text.setText(signatureInfos.get(position).getFileName());

            // The background is set in both branches because recycled cells could otherwise keep
            // the highlight of another position.
            if (selectedId == position) {
                convertView.setBackgroundColor(Color.BLUE);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }

    /**
     * Shows the loaded stamps in a grid dialog. A tap marks a stamp; confirming hands its decoded
     * bitmap to openLocateSignature so the user can place it on the page.
     */
    private void showSignaturePictureList() {
        final GridAdapter adapter = new GridAdapter(context, signatureInfos);
        View item = View.inflate(context, R.layout.sign_picture_list, null);
        GridView list = (GridView) item;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is stored for the confirm button and mirrored into the
                // adapter, which redraws to move the highlight.
                signId = position;
                adapter.setSelectedId(signId);
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        adBuilder.setTitle("签章列表");
        adBuilder.setView(list);
        adBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDismissDialog(false, dialog);
                dialog.dismiss();
                signId = -1;
            }
        });

        adBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a stamp picked, the dialog closes and the stamp's image goes to the library
                // for placement.
                if (signId != -1) {
                    isDismissDialog(false, dialog);
                    dialog.dismiss();
                    byte[] data = signatureInfos.get(signId).getSignData();
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    openLocateSignature(bmp);
                    // Replaces userName with the stamp owner's name, so later text annotations
                    // carry that author and showTextAnnot compares against it.
                    userName = signatureInfos.get(signId).getUserName();
                    signId = -1;
                } else {
                    // Nothing picked: the flag is cleared so the automatic dismiss does nothing,
                    // and the list stays open with a toast.
                    isDismissDialog(true, dialog);
                    Toast.makeText(AbstractActionActivity.context, "没有选择签章",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog adDialog = adBuilder.create();
        adDialog.setCancelable(false);
        adDialog.show();
    }

    // Toggles the dialog's private "mShowing" flag so a button click can keep the dialog open
    private void isDismissDialog(boolean bool, DialogInterface dialog) {
        // getSuperclass must reach the class that declares mShowing, which holds for an
        // AlertDialog, whose superclass is Dialog. If reflection fails, the stack trace is printed
        // and the flag is left as it was.
        if (bool) {
            try {
                Field field = dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Field field = dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks for confirmation before submitting. Confirming saves the document again and finishes
     * with RESULT_OK and pdfPath in the result intent; cancelling leaves the user in the viewer.
     */
    private void showDialogForSub( ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this );
        builder.setTitle("是否提交");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveDocument();
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("pdfPath", pdfPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }


    /**
     * Offers cancel, close without saving, or save and exit; the dialog is not cancelable, so one
     * of these three buttons must be used.
     */
    private void showSaveDialog(Context context) {
        View view = View.inflate(context, R.layout.save_dialog_layout, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnNoSave = (Button) view.findViewById(R.id.btn_no_save);
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        // When the app config forbids screenshots, the window is marked secure so its content is
        // excluded from screenshots and screen capture.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnNoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing without saving still keeps the reader settings when caching is enabled,
                // then closes the document and finishes without setting a result.
                if (IAppPDFActivity.loadPDFReaderCache)
                {
                    savePDFReadSettings();
                }
                closeDocument();
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveAndExit();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void saveAndExit() {
        // Runs only when the Eben SDK is off; otherwise it returns without saving or finishing.
        if (!IAppPDFActivity.isUseEbenSDK) {

            if (this.getIntent().hasExtra(
                    "demo_annotprotect")) {
                setAllAnnotationsOnlyRead(getIntent().getBooleanExtra(
                        "demo_annotprotect",
                        false));
            }
            // In T7 mode the strokes are saved first, so the following saveDocument includes them.
            if (isSupportEbenT7Mode) {
                doSaveHandwriteInfo(false, false,
                        getT7ModePDFHandwriteView());
            }

            saveDocument();
            if (IAppPDFActivity.loadPDFReaderCache)
            {
                Log.v("tbz", "save reader setting on exit");
                savePDFReadSettings();
            }
            // Result 3333 tells the caller the document was saved on exit.
            this.setResult(3333);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the close confirmation, and returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fanhui();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before closing; confirming finishes with result 8888 without saving anything.
     */
    public void fanhui() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.tip));
        builder.setMessage("是否关闭当前文档");
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IappPdfActivity.this.setResult(8888);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Wires the handwriting toolbar of a new overlay. The listeners read full_handWriteView at
     * click time, so they act on whichever canvas openHandSign created last.
     */
    private void initBtnView(View btn_view) {
        btnClose = (Button) btn_view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In erase mode Close only leaves erasing and restores the drawing buttons;
                // otherwise it closes the handwriting layer.
                if (full_handWriteView.getEarseState()) {
                    full_handWriteView.cancelEarseHandwriteInfo();
                    btnUndo.setVisibility(View.VISIBLE);
                    btnRedo.setVisibility(View.VISIBLE);
                    btnClear.setVisibility(View.VISIBLE);
                    btnPen.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnEarse.setVisibility(View.VISIBLE);
                } else {
                    doCloseHandwriteInfo(btn_view, full_handWriteView);
                }
            }
        });
        btnSave = (Button) btn_view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs on a worker thread behind a progress view, and message 201 removes
                // both overlays afterwards. While insertVertorFlag is nonzero, the click is
                // dropped.
                if (full_handWriteView.canSave()) {
                    if (IAppPDFActivity.insertVertorFlag != 0) {
                        return;
                    }
                    final View dialog_view = getLayoutInflater().inflate(R.layout.insert_progress, null);
                    showViewToPDF(dialog_view);
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doSaveHandwriteInfo(true, false, full_handWriteView);
                            Message msg = new Message();
                            msg.what = 201;
                            msg.obj = dialog_view;
                            myHandler.sendMessage(msg);

                        }
                    };
                    Thread thread = new Thread(myRunnable);
                    thread.start();
                } else {
                    Toast.makeText(AbstractActionActivity.context, "没有保存内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnUndo = (Button) btn_view.findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full_handWriteView.doUndoHandwriteInfo();
            }
        });
        btnRedo = (Button) btn_view.findViewById(R.id.btn_redo);
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full_handWriteView.doRedoHandwriteInfo();
            }
        });
        btnClear = (Button) btn_view.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full_handWriteView.doClearHandwriteInfo();
            }
        });
        btnPen = (Button) btn_view.findViewById(R.id.btn_pen);
        btnPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pen settings window, which configDialog applies to the canvas it was
                // created with.
                configDialog.showSettingWindow(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Opens a new handwriting layer over the current page: it stops scrolling, inflates a fresh
     * overlay, restores the T7 checkbox, and applies pen settings from configDialog.
     */
    private void openHandSign() {
        // Pending scrolling is finished first, so the layer opens over a settled page.
        if (!this.getController().getView().isScrollFinished()) {
            this.getController().getView().forceFinishScroll();
        }
        handwriteView_layout = View.inflate(this, R.layout.signature_kinggrid_full, null);
        full_handWriteView = handwriteView_layout.findViewById(R.id.v_canvas);
        // The T7 checkbox state persists in preferences, so each new layer starts with the last
        // choice.
        boolean b = WeaverApplication.mPref.getBoolean("iappPdfDiancibiCheck",false);
        full_handWriteView.setSupportEbenT7Mode(b);
        cb_diancibi = handwriteView_layout.findViewById(R.id.cb_diancibi);
        cb_diancibi.setChecked(b);
        cb_diancibi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    full_handWriteView.setSupportEbenT7Mode(true);
                    WeaverApplication.mPref.edit().putBoolean("iappPdfDiancibiCheck",true).commit();
                } else {
                    full_handWriteView.setSupportEbenT7Mode(false);
                    WeaverApplication.mPref.edit().putBoolean("iappPdfDiancibiCheck",false).commit();
                }
            }
        });


        // configDialog reads and writes pen size, color and type under these keys; a new one is
        // built for each layer because it is bound to this canvas.
        configDialog = new SignConfigDialog(context, full_handWriteView,
                "sign_size", "sign_color", "sign_type", 50);

        LogUtils.showErrorLog("renh",
                "PenType:"
                        + WeaverApplication.mPref.getInt("iappPdfPenType", 0)
                        + ",PenColor:"
                        + WeaverApplication.mPref.getInt(
                        "iappPdfPenColor", 0xff000000)
                        + ",PenSize:"
                        + WeaverApplication.mPref
                        .getFloat("iappPdfPenSize", 8));
        SharedPreferences pref = context
                .getSharedPreferences("pen_info", MODE_PRIVATE);

        int pen_type = pref.getInt("penType", 0);
        int secondPenColor = pref
                .getInt("penColor", 0xff000000);
        float size = pref.getFloat("penMaxSize", 8);
        // Buttons are wired before the library opens the layer, and pen settings are applied after
        // it.
        initBtnView(handwriteView_layout);
        openHandwriteAnnotation(handwriteView_layout, full_handWriteView);
        full_handWriteView.setPenInfo((int) configDialog.getPenMaxSizeFromXML(),
                configDialog.getPenColorFromXML(), configDialog.getPenTypeFromXML());



    }

    /**
     * Creates an annotation authored by the current userName, at the tapped point, with the delete
     * button hidden because nothing exists yet; saving stores it at x and y through
     * doSaveTextAnnot.
     */
    public void addTextAnnot(float x, float y) {
        final Annotation annot = new Annotation();
        annot.setAuthorName(IAppPDFActivity.userName);
        TextAnnotDialog dialog = new TextAnnotDialog(this, annot);
        dialog.setDeleteBtnGone();
        dialog.setSaveAnnotListener(new TextAnnotDialog.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation textAnnotation) {
                doSaveTextAnnot(textAnnotation, x, y);
            }

            @Override
            public void onAnnotSave(Bitmap bmp, String fileName) {
            }
        });
    }

    /**
     * Only the author may change an annotation: the stored author must equal the current userName,
     * otherwise a toast is shown and no dialog opens. Saving updates the annotation in place, and
     * delete removes it.
     */
    public void showTextAnnot(Annotation annot) {
        if (!annot.getAuthorName().equals(IAppPDFActivity.userName)) {
            Toast.makeText(
                    this,
                    "你无权编辑其他用户添加的批注信息！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        TextAnnotDialog dialog = new TextAnnotDialog(this, annot);
        dialog.setSaveAnnotListener(new TextAnnotDialog.OnSaveAnnotListener() {

            @Override
            public void onAnnotSave(Annotation textAnnotation) {
                doUpdateTextAnnotation(textAnnotation);
            }

            @Override
            public void onAnnotSave(Bitmap bmp, String fileName) {
            }
        });
        dialog.setDeleteAnnotListener(new TextAnnotDialog.OnDeleteAnnotListener() {

            @Override
            public void onAnnotDelete() {
                doDeleteTextAnnotation(annot);
            }
        });
    }

    /**
     * Reads the window style attributes through the internal styleable array and asks the hidden
     * ActivityInfo check. Any reflection failure is printed and the method reports false.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the activity's stored orientation to unspecified through reflection, so no fixed
     * orientation is applied. It returns true on success and false when reflection fails.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
