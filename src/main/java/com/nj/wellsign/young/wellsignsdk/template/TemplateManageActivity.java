/*
 * Lists the PDF templates in the app's note folder as a grid, lets the user pick one, and copies
 * it over the PDF path passed in the launching intent. onCreate reads the intent and binds views.
 * Each onResume reruns init, which opens the PDF manager and loads the file list on a background
 * thread, regenerating PNG thumbnails when the newest file has changed, then posts the adapter to
 * the main thread. Item taps store the chosen index in position, which the confirm button later
 * reads. The choice goes back to the caller when waitResult is set; otherwise NoteActivity is
 * opened.
 */
package com.nj.wellsign.young.wellsignsdk.template;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.foxit.gsdk.PDFException;
import com.nj.wellsign.young.quill.PDFManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.TemplateManageAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.TemplateFile;
import com.nj.wellsign.young.wellsignsdk.write.NoteActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity mContext;
    private TextView tvBack;
    private TextView tvRight;
    private GridView templateGridView;
    private TemplateManageAdapter adapter;
    private List<TemplateFile> templateFiles;
    private Handler handler;
    private LinearLayout llInit;
    private RelativeLayout rlTitle;
    private GridView glTemplate;
    /**
     * Index of the selected grid item in templateFiles, or -1 when nothing is selected;
     * onItemClick sets it and onClick reads it.
     */
    private int position = -1;
    private PDFManager pdfManager;
    private String license_id;
    private String unlockCode;
    private String path;
    private String pdfPath;
    private String packageName;
    /**
     * When true, the choice is returned through setResult instead of starting NoteActivity; read
     * from the intent extra of the same name, defaulting to false.
     */
    private boolean waitResult;
    /**
     * Gates both item selection and confirmation; it starts true and nothing here changes it.
     */
    private boolean signle = true;

    private int SUCCESS = 1;
    /**
     * Created during field initialization on the main thread, so its messages run there; the
     * SUCCESS message from init's worker thread hides the loading layout and shows the grid.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS) {
                llInit.setVisibility(View.GONE);
                glTemplate.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        packageName = BaseUtil.getPackageName(this);
        // Pad devices get a separate layout, and both layouts must contain every view id that
        // initView looks up.
        if (BaseUtil.isPad(mContext)) {
            setContentView(R.layout.activity_template_manage_pad);
        } else {
            setContentView(R.layout.activity_template_manage);
        }
        Intent intent = getIntent();
        // Target path that the chosen template is copied over, and that is forwarded as the
        // filepath extra.
        pdfPath = intent.getStringExtra("filepath");
        waitResult = intent.getBooleanExtra("waitResult", false);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        templateGridView = (GridView) findViewById(R.id.gv_template);
        llInit = (LinearLayout) findViewById(R.id.ll_init_note);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // Bound to the same gv_template view as templateGridView; that field takes the adapter,
        // while this one only has its visibility switched by mHandler.
        glTemplate = (GridView) findViewById(R.id.gv_template);
    }

    /**
     * 初始化数据
     */
    private void init() {
        handler = new Handler();
        // Templates and their PNG thumbnails share this folder; it is created when missing so that
        // the listings below find a directory.
        path = Constant.ROOT_PATH + "/" + packageName + "/note";
        File rootPath = new File(path);
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        try {
            // If the PDF manager cannot be created, the screen closes, since both thumbnail
            // rendering and copying depend on it.
            pdfManager = PDFManager.getInstance(mContext, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                templateFiles = loadFileList();//加载本地pdf
                if (templateFiles.size() > 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The key includes the template count and stores the newest file's time; e.g.
                    // with 3 PDFs the key is template_file_lastModifiedTime_3, so adding a fourth
                    // reads a new key that defaults to 0 and forces regeneration.
                    long l = sp.getLong("template_file_lastModifiedTime_" + templateFiles.size(), 0L);
                    if (templateFiles.get(0).getLastModifiedTime() != l) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("template_file_lastModifiedTime_" + templateFiles.size(), templateFiles.get(0).getLastModifiedTime());
                        editor.commit();
                        createThumbnailImages(templateFiles);
                    }
                    // loadFileList sorted newest first so that index 0 could be compared above;
                    // the grid shows templates in file-name order, and adapter positions follow
                    // this order.
                    Collections.sort(templateFiles, new Comparator<TemplateFile>() {
                        @Override
                        public int compare(TemplateFile templateFile, TemplateFile t1) {
                            return templateFile.getFileName().compareTo(t1.getFileName());
                        }
                    });
                }
                adapter = new TemplateManageAdapter(mContext, templateFiles);
                // Adapter binding must run on the main thread; handler was created in init, which
                // onResume runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        templateGridView.setAdapter(adapter);
                        if (position != -1) {
                            adapter.setSelectPosition(position);
                        }
                        templateGridView.setOnItemClickListener(TemplateManageActivity.this);
                    }
                });
                // Queued after the post above on the same main looper, so the grid gets its
                // adapter before the loading view is hidden.
                Message msg = new Message();
                msg.what = SUCCESS;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 生成缩略图
     *
     * @param templateResults
     */
    private void createThumbnailImages(List<TemplateFile> templateResults) {
        // Deletes every PNG in the folder first, so thumbnails of removed templates do not linger,
        // then renders one for each template whose image path is missing, which after the deletion
        // is every template.
        File rootPath = new File(path);
        File[] files = rootPath.listFiles(new FileFilterImage());
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        for (TemplateFile template : templateResults) {
            File imageFile = new File(template.getImagePath());
            if (!imageFile.exists()) {
                createThumbnailFile(imageFile, template.getFilePath());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt each time the screen returns and picks up
        // files added in the meantime.
        init();
        if (position != -1) {
            adapter.setSelectPosition(position);
        }
    }

    /**
     * 加载本地pdf列表文件
     *
     * @return
     */
    private List<TemplateFile> loadFileList() {
        File rootPath = new File(path);
        File[] listsPdf = rootPath.listFiles(new FileFilterPdf());
        List<TemplateFile> templateResults = new ArrayList<TemplateFile>();
        if (listsPdf != null) {
            for (int i = 0; i < listsPdf.length; i++) {
                TemplateFile tr = new TemplateFile();
                tr.setFilePath(listsPdf[i].getAbsolutePath());
                tr.setFileName(FileUtils.getFileNoSuffix(listsPdf[i].getAbsolutePath()));
                // The thumbnail is the PDF name without suffix plus .png in the same folder; e.g.
                // a.pdf maps to a.png beside it.
                tr.setImagePath(path + "/" + tr.getFileName() + ".png");
                // Creation time as reported by FileUtils; this is the value init compares against
                // the stored preference.
                tr.setLastModifiedTime(FileUtils.getFileCreateTime(listsPdf[i]));
                templateResults.add(tr);
            }
            // 按时间倒序
            Collections.sort(templateResults, new Comparator<TemplateFile>() {
                @Override
                public int compare(TemplateFile s1, TemplateFile s2) {
                    long time1 = s1.getLastModifiedTime();
                    long time2 = s2.getLastModifiedTime();
                    if (time1 > time2) {
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return templateResults;
    }

    //匹配PDF格式文件
    class FileFilterPdf implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String tmp = pathname.getName();
            // Only all-lowercase or all-uppercase extensions match, so a name ending in .Pdf is
            // skipped.
            if (tmp.endsWith(".pdf") || tmp.endsWith(".PDF")) {
                return true;
            }
            return false;
        }
    }

    //匹配PNG格式文件
    class FileFilterImage implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String tmp = pathname.getName();
            // Matches lowercase .png names, the suffix that loadFileList gives thumbnails.
            if (tmp.endsWith(".png") || tmp.endsWith(".png")) {
                return true;
            }
            return false;
        }
    }

    /**
     * 生成缩略图
     *
     * @param file
     * @param path
     */
    private void createThumbnailFile(File file, String path) {
        // The bitmap comes from whichever document the shared manager loaded last, so the load
        // must precede the render; the result is written to the thumbnail path.
        pdfManager.loadPDF(path);
        BitmapUtil.bitmapToFile(pdfManager.getPageBitMap(0, 0, 1.0f, 0, 2), file.getAbsolutePath());
    }

    public void refresh() {
        // After 100 ms, clears the adapter's fresh flag that onItemClick set before
        // notifyDataSetChanged, giving the grid time to redraw first.
        templateGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setFresh(false);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right) {
            if (signle && position != -1 && templateFiles != null) {
                // Disabled at once, so a second tap cannot copy again before finish takes effect.
                tvRight.setEnabled(false);
                // Depends on a selection. Nothing happens while position is -1.
                TemplateFile templateFile = templateFiles.get(position);
                // Releases Glide's pooled bitmaps before leaving, as the other exit paths here
                // also do.
                Glide.get(mContext).getBitmapPool().clearMemory();
                // Overwrites pdfPath with the chosen template; both branches below pass the
                // template and target paths on with copyFlag true.
                pdfManager.copyPdf(templateFile.getFilePath(), pdfPath);
                if (waitResult) {
                    Intent intent = new Intent();
                    intent.putExtra("copyFlag", true);
                    intent.putExtra("templateFilePath", templateFile.getFilePath());
                    intent.putExtra("filepath", pdfPath);
                    setResult(RESULT_OK, intent);
                } else {
                    Intent intent = new Intent(mContext, NoteActivity.class);
                    intent.putExtra("copyFlag", true);
                    intent.putExtra("templateFilePath", templateFile.getFilePath());
                    intent.putExtra("filepath", pdfPath);
                    mContext.startActivity(intent);
                }
                finish();
            }
        } else if (id == R.id.tv_back) {
            Glide.get(mContext).getBitmapPool().clearMemory();
            if (waitResult) {
                Intent intent = new Intent();
                // A cancelled result only matters to a caller waiting for one.
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (signle) {
            // Tapping the already selected item clears the selection; e.g. selecting item 2 and
            // then tapping item 2 again sets position back to -1.
            if (adapter.getSelectPosition() == pos) {
                position = -1;
            } else {
                position = pos;
            }
            adapter.setFresh(true);
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
            refresh();
            // With no selection the confirm button becomes unclickable and grey, otherwise
            // clickable and red; onClick still checks position itself.
            if (position == -1) {
                tvRight.setClickable(false);
                tvRight.setTextColor(getResources().getColor(R.color.gray_white));
            } else {
                tvRight.setClickable(true);
                tvRight.setTextColor(getResources().getColor(R.color.red_selected));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an activity started with request code 4 finishes with RESULT_OK, its data is
        // forwarded as this screen's result and the screen closes; other results leave it open.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                Glide.get(mContext).getBitmapPool().clearMemory();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so a waiting caller gets the default cancelled
        // result.
        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    private void copyFile(String oldPath, String newPath) {
        // Copies in 1444-byte chunks, writing only the count read each time; a missing source does
        // nothing, and any exception is printed rather than thrown.
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                System.out.println("文件：" + newPath + "拷贝成功");
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }
}
