/*
 * Runs a signing screen with two drawing modes that share one toolbar. In handwriting mode,
 * FingerView strokes become bitmaps that FingerShowView lays out line by line. In graffiti mode,
 * GriffitiView keeps free-hand paths. Each mode holds three pages, indexed 0 to 2 by manyCurIndex.
 * The arrow buttons stash the live page into the view's pageDatas map and load the neighbouring
 * page. Page data outlives the activity through the HandSighManager and SaveDrawPath singletons
 * unless the "inherit" extra is false, in which case onCreate wipes them. Saving stacks every
 * non-empty page of the active mode into one JPEG under the device root "image/" folder and
 * reports its path.
 */
package com.zalmevel.platform;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmevel.platform.util.Action;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.HandSighManager;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.FingerShowView;
import com.zalmevel.platform.widget.FingerView;
import com.zalmevel.platform.widget.GriffitiView;
import com.zalmevel.platform.widget.SaveDrawPath;
import com.talrilia.common.DrawPath;
import com.talrilia.imkit.widget.FingerMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.provider.AlertDialog;
import weaver.fw.com.weaverlibrary.R;

public class HandWritingActivity extends BaseActivity {
    Intent mIntent = null;
    public FingerShowView showView;
    public FingerView fingerView = null;
    /**
     * Last blank line-break bitmap made by jumpTonextWrap before it is appended to bitmaps.
     */
    private Bitmap mBitmap;

    /**
     * Bitmaps of the current handwriting page. setDataBitmaps passes this same list to showView
     * and fingerView, so undo (remove last), next-line (append blank) and clearScreen act on what
     * those views hold.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * paintWidth and paintHeight are assigned inside the createBitmap call of saveSingleGraffiti,
     * and that method then scales the crop to the same size.
     */
    private int paintWidth;
    private int paintHeight;
    private ImageView toleft, toright;
    private TextView title;
    private int screenWidth, screenHeight;
    private DisplayMetrics dm;
    public static final int HandWriting_CODE = 100;
    private View writingPalette;
    private View graffitiPalette;
    /**
     * Set to true by the paint_writing button and to false by paint_writeboard. Every change is
     * copied into sighHandManager so a later launch can restore the mode.
     */
    public boolean iswritingflag = false; //是否是涂鸦手写模式
    public GriffitiView graffitiView = null;
    private LinearLayout layoutPaintSize;
    private LinearLayout layoutPaintCorlor;
    private TextView paintSize;
    private TextView paintColor;
    private TextView paintUndo;
    private TextView paintClear;
    private TextView paintNextWrap;
    private TextView paintWriting;
    private TextView paintWhiteBoard;
    private int currentColor = Color.BLACK;
    private int currentSize = 1;
    private int currentPaintTool = 0;
    private Action curAction = null;
    private boolean eraserFlag = false; // 是否使用橡皮
    private ToggleButton eraserButton;
    private ImageView btnSave;
    public View btnBack;
    private TextView paintEraser;
    public List<DrawPath> mPathList;
    private HandSighManager sighHandManager = HandSighManager.getInstance();
    /**
     * Read from the intent. When true, saveManyGraffiti passes its output through
     * ActivityUtil.zoomBitmap with factor 0.25, and saveSingleGraffiti writes JPEG quality 80
     * instead of 100.
     */
    private boolean isFromFlow = false;
    private RadioGroup paintSizeGroup;
    private SharedPreferences preferences, colorpreferences;
    private SharedPreferences sizepreferences;
    private RadioGroup PaintColorGroup;
    /**
     * From the intent. When false, onCreate clears the view data and both singletons so the screen
     * starts blank.
     */
    private boolean inherit = false;
    /**
     * Result code set when the user declines to save from the back dialog.
     */
    private final int ClEAR_CODE = 1002;
    private String savePath;
    private String fileimagpath;
    /**
     * Shared work bitmap that saveFingerView and saveManyGraffiti compose into before writing the
     * file.
     */
    private Bitmap savebitmap;
    protected ProgressDialog progressDialog;
    /**
     * Cleared only by the back dialog's "no" when nothing was saved before, so finish() skips
     * putting pages back into sighHandManager.
     */
    private boolean isNeedSaved = true;
    /**
     * True when SaveDrawPath still holds graffiti or handwriting paths at the end of onCreate,
     * which means earlier work is kept when the user declines to save.
     */
    private boolean oldSavedAction = false;
    /**
     * Holds the extra's boolean value and is used only by the back button. The other branches call
     * getIntent().hasExtra, which is true whenever the key is present, even with a false value.
     */
    private boolean IsConversationTag = false;
    /**
     * Set by the save button once both page maps are in sighHandManager, so finish() does not
     * store them a second time.
     */
    private boolean hasDataPutToSignManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.handwriting);
        IsConversationTag = getIntent().getBooleanExtra("IsConversationTag", false);
        // Must run first, because every later step reads the views and preferences bound here.
        findViewById();
        if (savedInstanceState != null) {
            // On recreation, the bitmaps stored under "handbitmaps" in the saved state are handed
            // to showView.
            ArrayList<Bitmap> bitmaps = savedInstanceState.<Bitmap>getParcelableArrayList("handbitmaps");
            showView.setBitmaps(bitmaps);
        }

        if (showView != null) {
            // Seeds showView's page map from the manager, and copies page 0's bitmaps into the
            // local list through a raw Collection cast.
            if (sighHandManager.getMangPageDatas() != null) {
                showView.pageDatas = sighHandManager.getMangPageDatas();
                if (sighHandManager.getMangPageDatas().get(0) != null) {
                    bitmaps.addAll((Collection) sighHandManager.getMangPageDatas().get(0));
                }
            }

            // The view keeps this list by reference, so later changes to bitmaps show up in
            // showView.
            showView.setDataBitmaps(bitmaps);
        }

        initView();

        // The click runs the paint_writing branch, so the screen always opens in graffiti mode
        // with iswritingflag true. The next two lines then set the final visibility of the
        // next-line and eraser buttons.
        paintWriting.performClick();
        paintNextWrap.setVisibility(View.GONE);
        eraserButton.setVisibility(View.VISIBLE);

        if (getIntent() != null) {
            isFromFlow = getIntent().getBooleanExtra("isFromFlow", false);
            inherit = getIntent().getBooleanExtra("inherit", false);
            // Without inherit, everything is wiped. empty() runs with iswritingflag already true
            // from the click above, so it clears the graffiti view and the manager, and
            // clearScreen handles the handwriting list.
            if (!inherit) {
                empty();
                clearScreen();
                HandSighManager.getInstance().removeAll();
                SaveDrawPath.getInstantce().clearPaths();
                SaveDrawPath.getInstantce().clearWrites();
            }
        }
        // Evaluated after the possible wipe, so it reflects only the paths that survive into this
        // session.
        if (SaveDrawPath.getInstantce().savePaths.size() == 0 &&
                SaveDrawPath.getInstantce().savePathWrites.size() == 0) {
            oldSavedAction = false;
        } else {
            oldSavedAction = true;
        }
    }

    private void empty() {
        // Clears only the active mode: the handwriting bitmap list, or the manager data plus the
        // graffiti paths. Any exception is ignored.
        try {
            if (!iswritingflag) {
                clearScreen();
            } else {
                if (graffitiView != null) {
                    sighHandManager.removeAll();
                    graffitiView.emptyAll();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化控件
     */
    private void findViewById() {
        showView = (FingerShowView) findViewById(R.id.showview);
        fingerView = (FingerView) findViewById(R.id.fingerView);
        // Links the input view to the display view so strokes written in fingerView can reach
        // showView.
        fingerView.showView = showView;
        writingPalette = findViewById(R.id.palette_writing);
        graffitiPalette = findViewById(R.id.palette_graffiti);
        graffitiView = (GriffitiView) findViewById(R.id.graffitiView);
        eraserButton = (ToggleButton) findViewById(R.id.paint_eraser);

        title = (TextView) findViewById(R.id.title);
        // Each colour is applied in its own try block, so a missing or unparsable navigation
        // colour (Color.parseColor throws on a bad string) skips only that one view.
        try {
            title.setTextColor(TopMenuManager.getManager().getTitleColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnSave = (ImageView) findViewById(R.id.save);
        try {
            btnSave.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnBack = findViewById(R.id.back);
        TextView back_text = (TextView) findViewById(R.id.top_back_text);
        ImageView back_image = (ImageView) findViewById(R.id.top_back_image);
        try {
            back_text.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            back_image.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paintSize = (TextView) findViewById(R.id.paint_size);
        paintColor = (TextView) findViewById(R.id.paint_color);
        paintUndo = (TextView) findViewById(R.id.paint_undo);
        paintClear = (TextView) findViewById(R.id.paint_clear);
        paintNextWrap = (TextView) findViewById(R.id.paint_nextwrap);
        // The "pen_size_color" preferences store the checked radio button ids ("select_color_btn",
        // "select_btn_size") and the 0 to 5 tags ("select_color", "select_size") that
        // setTouchColor reads.
        preferences = getSharedPreferences("pen_size_color", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        PaintColorGroup = (RadioGroup) findViewById(R.id.select_pen_color);
        int colorButIdChanged = 0;
        // Defaults to color_1, which maps to red rgb(255,0,0) below. This is the same id-to-colour
        // table used by groupOnChangeListener and setTouchColor.
        colorButIdChanged = preferences.getInt("select_color_btn", R.id.color_1);
        if (colorButIdChanged == R.id.color_1) {
            FingerMatrix.colorValue = Color.rgb(255, 0, 0);

        } else if (colorButIdChanged == R.id.color_2) {
            FingerMatrix.colorValue = Color.rgb(255, 153, 0);
        } else if (colorButIdChanged == R.id.color_3) {
            FingerMatrix.colorValue = Color.rgb(255, 255, 0);
        } else if (colorButIdChanged == R.id.color_4) {
            FingerMatrix.colorValue = Color.rgb(0, 160, 0);
        } else if (colorButIdChanged == R.id.color_5) {
            FingerMatrix.colorValue = Color.rgb(0, 100, 200);
        } else if (colorButIdChanged == R.id.color_6) {
            FingerMatrix.colorValue = Color.rgb(0, 0, 0);
        }
        fingerView.setColor(FingerMatrix.colorValue);
        // The listener is attached before check(), so when check() changes the selection the
        // listener runs too. It then updates the manager and writes the preference again.
        PaintColorGroup.setOnCheckedChangeListener(groupOnChangeListener);
        PaintColorGroup.check(colorButIdChanged);
        PaintColorGroup.setFocusable(true);
        //初始化选中画笔的粗细
        paintSizeGroup = (RadioGroup) findViewById(R.id.select_pen_size);
        paintSizeGroup.setOnCheckedChangeListener(groupOnChangeListener);
        // Defaults to size_4, which the listener turns into a pen size of 21.
        int BtnIdChanged = preferences.getInt("select_btn_size", R.id.size_4);
        paintSizeGroup.check(BtnIdChanged);
        layoutPaintSize = (LinearLayout) findViewById(R.id.pen_size);
        layoutPaintCorlor = (LinearLayout) findViewById(R.id.pen_color);
        paintWriting = (TextView) findViewById(R.id.paint_writing);
        paintWhiteBoard = (TextView) findViewById(R.id.paint_writeboard);
    }

    /**
     * Refreshes the arrow icons and the "n/3" title from the active view's manyCurIndex (0 to 2).
     * For example, index 0 gives left_undo, right_do and "1/3"; index 2 gives left_do, right_undo
     * and "3/3".
     */
    public void updateTopArror() {
        if (iswritingflag) {
            if (graffitiView.manyCurIndex > 0) {
                toleft.setImageResource(R.drawable.left_do);
            } else {
                toleft.setImageResource(R.drawable.left_undo);
            }
            if (graffitiView.manyCurIndex < 2) {
                toright.setImageResource(R.drawable.right_do);
            } else {
                toright.setImageResource(R.drawable.right_undo);
            }
            title.setText((graffitiView.manyCurIndex + 1) + "/" + 3);
        } else {
            if (showView.manyCurIndex > 0) {
                toleft.setImageResource(R.drawable.left_do);
            } else {
                toleft.setImageResource(R.drawable.left_undo);
            }
            if (showView.manyCurIndex < 2) {
                toright.setImageResource(R.drawable.right_do);
            } else {
                toright.setImageResource(R.drawable.right_undo);
            }
            title.setText((showView.manyCurIndex + 1) + "/" + 3);
        }
    }

    private void initView() {

        toleft = (ImageView) findViewById(R.id.toleft);
        toright = (ImageView) findViewById(R.id.toright);
        // Moves one page back. The current page is stored first, then the previous page is loaded
        // into the live list.
        toleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iswritingflag) {
                    if (graffitiView.manyCurIndex > 0) {
                        List<GriffitiView.DrawPath> pathlist = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
                        // finish() and the save button put mPaintList itself into pageDatas.
                        // Reusing that object would clear the live list and then copy nothing
                        // back, so a fresh list is used in that case.
                        if (pathlist == null || pathlist == graffitiView.mPaintList) {
                            pathlist = new ArrayList<GriffitiView.DrawPath>();
                        }
                        // The stored list object is reused and refilled (unless it is mPaintList
                        // itself), so any other holder of that list sees the new content.
                        pathlist.clear();
                        pathlist.addAll(graffitiView.mPaintList);
                        graffitiView.pageDatas.put(graffitiView.manyCurIndex, pathlist);
                        // The live list is emptied only after its content is safely copied into
                        // the page slot.
                        graffitiView.mPaintList.clear();
                        graffitiView.manyCurIndex = graffitiView.manyCurIndex - 1;
                        pathlist = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
                        if (pathlist != null) {
                            graffitiView.mPaintList.addAll(pathlist);
                        }
                        // Renders the newly loaded page's paths before the view is invalidated.
                        graffitiView.drawCurIndexPath(graffitiView.manyCurIndex);
                        graffitiView.invalidate();
                    }
                } else {
                    if (showView.manyCurIndex > 0) {
                        // stopDraw is raised while showView.bitmaps is emptied and refilled, and
                        // lowered once the swap is done.
                        showView.stopDraw = true;
                        List<Bitmap> Bitmaps = showView.pageDatas.get(showView.manyCurIndex);
                        // Same identity check as in graffiti mode. showView.bitmaps itself is
                        // stored by finish() and by the save button.
                        if (Bitmaps == null || Bitmaps == showView.bitmaps) {
                            Bitmaps = new ArrayList<Bitmap>();
                        }
                        Bitmaps.clear();
                        Bitmaps.addAll(showView.bitmaps);
                        showView.pageDatas.put(showView.manyCurIndex, Bitmaps);
                        showView.bitmaps.clear();
                        showView.manyCurIndex = showView.manyCurIndex - 1;
                        Bitmaps = showView.pageDatas.get(showView.manyCurIndex);
                        if (Bitmaps != null && !Bitmaps.isEmpty()) {
                            showView.bitmaps.addAll(Bitmaps);
                        }
                        showView.stopDraw = false;
                        // Set only when moving backwards. The forward handler below does not touch
                        // it.
                        showView.isClickToBack = true;
                    }
                }
                updateTopArror();

            }

        });
        // Mirror of the left handler, limited to index 2, the last of the three pages.
        toright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iswritingflag) {
                    if (graffitiView.manyCurIndex < 2) {
                        List<GriffitiView.DrawPath> pathlist = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
                        if (pathlist == null || pathlist == graffitiView.mPaintList) {
                            pathlist = new ArrayList<GriffitiView.DrawPath>();
                        }
                        pathlist.clear();
                        pathlist.addAll(graffitiView.mPaintList);
                        graffitiView.pageDatas.put(graffitiView.manyCurIndex, pathlist);
                        graffitiView.mPaintList.clear();
                        graffitiView.manyCurIndex = graffitiView.manyCurIndex + 1;
                        pathlist = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
                        if (pathlist != null) {
                            graffitiView.mPaintList.addAll(pathlist);
                        }
                        graffitiView.drawCurIndexPath(graffitiView.manyCurIndex);
                        graffitiView.invalidate();
                    }
                } else {
                    if (showView.manyCurIndex < 2) {
                        showView.stopDraw = true;
                        List<Bitmap> Bitmaps = showView.pageDatas.get(showView.manyCurIndex);
                        if (Bitmaps == null || Bitmaps == showView.bitmaps) {
                            Bitmaps = new ArrayList<Bitmap>();
                        }
                        Bitmaps.clear();
                        Bitmaps.addAll(showView.bitmaps);
                        showView.pageDatas.put(showView.manyCurIndex, Bitmaps);
                        showView.bitmaps.clear();
                        showView.manyCurIndex = showView.manyCurIndex + 1;
                        Bitmaps = showView.pageDatas.get(showView.manyCurIndex);
                        if (Bitmaps != null) {
                            showView.bitmaps.addAll(Bitmaps);
                        }
                        showView.stopDraw = false;
                    }
                }
                updateTopArror();

            }

        });
        // screenWidth feeds jumpTonextWrap, where it sets the width of the line-break bitmaps.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Both views receive the same list object, so fingerView's output and showView's display
        // share storage.
        showView.setDataBitmaps(bitmaps);
        fingerView.setDataBitmaps(bitmaps);
        // Any touch on a drawing surface closes the size and colour pop-ups. Returning false
        // leaves the view free to handle the touch as a stroke.
        graffitiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layoutPaintSize.isShown()) {
                    layoutPaintSize.setVisibility(View.GONE);
                }
                if (layoutPaintCorlor.isShown()) {
                    layoutPaintCorlor.setVisibility(View.GONE);
                }
                return false;
            }
        });
        fingerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layoutPaintSize.isShown()) {
                    layoutPaintSize.setVisibility(View.GONE);
                }
                if (layoutPaintCorlor.isShown()) {
                    layoutPaintCorlor.setVisibility(View.GONE);
                }
                return false;
            }
        });
        paintSize.setOnClickListener(onClickListener);
        paintColor.setOnClickListener(onClickListener);
        paintUndo.setOnClickListener(onClickListener);
        paintClear.setOnClickListener(onClickListener);
        paintNextWrap.setOnClickListener(onClickListener);
        paintWriting.setOnClickListener(onClickListener);
        paintWhiteBoard.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        btnBack.setOnClickListener(onClickListener);
        eraserButton.setOnCheckedChangeListener(toggleChangeListener);
        // Restores the graffiti layout when the manager says the last session ended in graffiti
        // mode and still holds content.
        if (sighHandManager.isIswritingflag() && !sighHandManager.isEmpty()) {
            updateTopArror();
            graffitiPalette.setVisibility(View.VISIBLE);
            writingPalette.setVisibility(View.GONE);
            paintWhiteBoard.setVisibility(View.VISIBLE);
            paintWriting.setVisibility(View.GONE);
            paintNextWrap.setVisibility(View.GONE);
            eraserButton.setVisibility(View.VISIBLE);
            iswritingflag = true;
        }
        // Keeps the manager's mode in step with this screen, including the false case.
        sighHandManager.setIswritingflag(iswritingflag);
    }

    /**
     * The eraser works by setting the shared FingerMatrix.colorValue to white, so strokes paint
     * over the drawing. Unchecking it restores the colour saved in preferences.
     */
    private CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView.getId() == R.id.paint_eraser) {
                if (isChecked) {
                    graffitiView.isDrawEmpty();

                    if (graffitiView != null) {
                        FingerMatrix.colorValue = Color.WHITE;
                    }
                } else {
                    setTouchColor();
                }
            }
        }
    };
    /**
     * Shared by the colour and size radio groups and told apart by group id. Each choice is
     * applied at once and persisted with commit(), which writes synchronously.
     */
    private RadioGroup.OnCheckedChangeListener groupOnChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @SuppressWarnings("deprecation")
        public void onCheckedChanged(RadioGroup arg0, int checkId) {
            RadioGroup rg = arg0;
            // 当是画笔颜色按钮组时候，修改color值，并且保存到sharedPreferences
            if (rg.getId() == R.id.select_pen_color) {
                // Maps the button id to an RGB value and a tag from 0 to 5. For example, color_3
                // gives rgb(255,255,0) with tag 2. An unknown id keeps the previous colour but
                // stores tag 0.
                int tag = 0;
                int idChanged = checkId;
                if (idChanged == R.id.color_1) {
                    FingerMatrix.colorValue = Color.rgb(255, 0, 0);
                    tag = 0;
                } else if (idChanged == R.id.color_2) {
                    FingerMatrix.colorValue = Color.rgb(255, 153, 0);
                    tag = 1;
                } else if (idChanged == R.id.color_3) {
                    FingerMatrix.colorValue = Color.rgb(255, 255, 0);
                    tag = 2;
                } else if (idChanged == R.id.color_4) {
                    FingerMatrix.colorValue = Color.rgb(0, 160, 0);
                    tag = 3;
                } else if (idChanged == R.id.color_5) {
                    FingerMatrix.colorValue = Color.rgb(0, 100, 200);
                    tag = 4;
                } else if (idChanged == R.id.color_6) {
                    FingerMatrix.colorValue = Color.rgb(0, 0, 0);
                    tag = 5;
                }
                // The colour goes both to the manager and to fingerView.
                sighHandManager.setColor(FingerMatrix.colorValue);
                fingerView.setColor(FingerMatrix.colorValue);

                preferences.edit().putInt("select_color_btn", idChanged).putInt("select_color", tag).commit();

                // 当是画笔粗细的按钮组时，修改size值，并且保存到sharedPreferences
            } else if (arg0.getId() == R.id.select_pen_size) {
                // Pen sizes run 11, 14, 17, 21, 24 and 27 for size_1 to size_6. For example,
                // size_4 gives 21 with tag 3. The size goes only to fingerView, not to the
                // manager.
                int tag = 0;
                int idChanged = checkId;
                if (idChanged == R.id.size_1) {
                    FingerMatrix.penSizeValue = 11;
                    tag = 0;
                } else if (idChanged == R.id.size_2) {
                    FingerMatrix.penSizeValue = 14;
                    tag = 1;
                } else if (idChanged == R.id.size_3) {
                    FingerMatrix.penSizeValue = 17;
                    tag = 2;
                } else if (idChanged == R.id.size_4) {
                    FingerMatrix.penSizeValue = 21;
                    tag = 3;
                } else if (idChanged == R.id.size_5) {
                    FingerMatrix.penSizeValue = 24;
                    tag = 4;
                } else if (idChanged == R.id.size_6) {
                    FingerMatrix.penSizeValue = 27;
                    tag = 5;
                }
                preferences.edit().putInt("select_btn_size", idChanged).putInt("select_size", tag).commit();
                fingerView.setSize(FingerMatrix.penSizeValue);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Reports cancellation. finish() still stashes the pages unless isNeedSaved was cleared.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        try {
            // Rendering is halted before the page lists are handed over.
            showView.stopDraw = true;
            if (isNeedSaved) {
                // Any launch that carries the conversation extra discards the manager's data on
                // every exit.
                if (getIntent().hasExtra("IsConversationTag")) {
                    sighHandManager.removeAll();
                } else {
                    if (!hasDataPutToSignManager) {

                        // The live lists are stored by reference in the current slot, and both
                        // maps go to the manager for the next launch with inherit set.
                        graffitiView.pageDatas.put(graffitiView.manyCurIndex, graffitiView.mPaintList);
                        sighHandManager.setGriffitiDatas(graffitiView.pageDatas);

                        showView.pageDatas.put(showView.manyCurIndex, showView.bitmaps);
                        sighHandManager.setMangPageDatas(showView.pageDatas);
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only logged, so super.finish() and the closing animation always run.
            e.printStackTrace();
        }
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            File file = null;
            // Back button. A conversation launch leaves at once. Otherwise a dialog offers to
            // save.
            if (v.getId() == R.id.back) {
                if (IsConversationTag) {
                    finish();
                } else {
                    AlertDialog dialog = new AlertDialog(HandWritingActivity.this).builder();
                    dialog.setCancelable(true);
                    dialog.setTitle(HandWritingActivity.this.getString(R.string.prompt));
                    dialog.setMsg("是否保存当前签批内容？");
                    dialog.setPositiveButton(HandWritingActivity.this.getString(R.string.save), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // "Save" runs the same path as the toolbar save button.
                            btnSave.performClick();
                        }
                    });
                    dialog.setNegativeButton(HandWritingActivity.this.getString(R.string.no), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // "No" wipes the singletons only when there was no earlier saved work.
                            // Otherwise the earlier pages survive and finish() stores the current
                            // ones.
                            if (!oldSavedAction) {
                                SaveDrawPath.getInstantce().clear();
                                HandSighManager.getInstance().removeAll();
                                isNeedSaved = false;
                            }
                            setResult(ClEAR_CODE);
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else if (v.getId() == R.id.save) {
                boolean canSave = false;
                try {
                    // Both modes' current pages go into the manager before isEmpty() is checked,
                    // so the check covers the page on screen.
                    graffitiView.pageDatas.put(graffitiView.manyCurIndex, graffitiView.mPaintList);
                    sighHandManager.setGriffitiDatas(graffitiView.pageDatas);

                    showView.pageDatas.put(showView.manyCurIndex, showView.bitmaps);
                    sighHandManager.setMangPageDatas(showView.pageDatas);
                    hasDataPutToSignManager = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Nothing drawn: returns RESULT_OK with no path. canSave stays false, so no file
                // is written.
                if (sighHandManager.isEmpty()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    sighHandManager.setIswritingflag(iswritingflag);
                    canSave = true;
                }
                if (canSave) {
                    if (!iswritingflag) {
                        // Handwriting that no longer fits is rejected with a toast, and the screen
                        // stays open.
                        if (showView.cannotDraw) {
                            ActivityUtil.DisplayToast(HandWritingActivity.this, getResources().getString(R.string.save_failure) + ":" +
                                    getResources().getString(R.string.out_of_words));
                            return;
                        }
                        // The cursor is hidden while pages are rendered for the image and shown
                        // again afterwards.
                        FingerShowView.isDrawCursor = false;
                        file = saveFingerView();
                        FingerShowView.isDrawCursor = true;
                    } else {
                        showView.stopDraw = true;
                        file = saveGraffiti();
                    }
                    // Conversation launches pass the path through the shared preference
                    // "HandImgFilePath", lower-cased, instead of through the result intent. A null
                    // file falls through to the normal path.
                    if (getIntent().hasExtra("IsConversationTag")) {
                        if (file != null) {
                            WeaverApplication.mPref.edit().putString("HandImgFilePath", file.getAbsolutePath().toLowerCase()).apply();
                            finish();
                            return;
                        }
                    }

                    // The result carries the absolute path under "path". If no file was made, the
                    // earlier result code stands.
                    if (file != null) {
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } else if (v.getId() == R.id.paint_writing) {
                // Despite its name, this button switches to graffiti mode. Unchecking the eraser
                // fires its listener, which restores the saved colour if the eraser was on.
                graffitiPalette.setVisibility(View.VISIBLE);
                writingPalette.setVisibility(View.GONE);
                paintWhiteBoard.setVisibility(View.VISIBLE);
                paintWriting.setVisibility(View.GONE);
                if (paintNextWrap.isShown()) {
                    paintNextWrap.setVisibility(View.GONE);
                    eraserButton.setVisibility(View.VISIBLE);
                }
                iswritingflag = true;
                sighHandManager.setIswritingflag(iswritingflag);
                eraserButton.setChecked(false);
                updateTopArror();


            } else if (v.getId() == R.id.paint_writeboard) {
                // Switches to handwriting mode. The pen colour is restored first, because the
                // eraser button becomes hidden and could not be switched off.
                if (eraserButton.isChecked()) {
                    setTouchColor();
                }
                if (paintWhiteBoard.isShown()) {
                    paintWhiteBoard.setVisibility(View.GONE);
                    paintWriting.setVisibility(View.VISIBLE);
                }
                if (eraserButton.isShown()) {
                    eraserButton.setVisibility(View.GONE);
                    paintNextWrap.setVisibility(View.VISIBLE);
                }
                graffitiPalette.setVisibility(View.GONE);
                writingPalette.setVisibility(View.VISIBLE);
                iswritingflag = false;
                sighHandManager.setIswritingflag(iswritingflag);
                updateTopArror();

            } else if (v.getId() == R.id.paint_size) {
                // Opening one pop-up always closes the other. Pressing the same button again
                // toggles its own panel.
                layoutPaintCorlor.setVisibility(View.GONE);
                if (layoutPaintSize.isShown()) {
                    layoutPaintSize.setVisibility(View.GONE);
                } else {
                    layoutPaintSize.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.paint_color) {
                layoutPaintSize.setVisibility(View.GONE);
                if (layoutPaintCorlor.isShown()) {
                    layoutPaintCorlor.setVisibility(View.GONE);
                } else {
                    layoutPaintCorlor.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.paint_nextwrap) {
                jumpTonextWrap();
            } else if (v.getId() == R.id.paint_undo) {
                // Handwriting undo drops the newest bitmap from the shared list. Graffiti undo is
                // left to the view's revocation().
                if (!iswritingflag) {
                    if (bitmaps != null && bitmaps.size() > 0) {
                        bitmaps.remove(bitmaps.size() - 1);
                    }
                } else {
                    graffitiView.isDrawEmpty();
                    graffitiView.revocation();
                }
            } else if (v.getId() == R.id.paint_clear) {
                if (iswritingflag) {
                    // Each mode clears its own SaveDrawPath history before clearing its content.
                    SaveDrawPath.getInstantce().savePaths.clear();
                } else {
                    SaveDrawPath.getInstantce().savePathWrites.clear();
                }
                if (!iswritingflag) {
                    clearScreen();
                } else {
                    if (graffitiView != null) {
                        sighHandManager.removAllSingleHistory();
                        graffitiView.emptyAll();
                    }
                }
            }

        }
    };

    /**
     * Renders every non-empty handwriting page through showView, crops each one, and stacks them
     * top to bottom into one JPEG. The current page's bitmaps are restored into showView
     * afterwards.
     */
    protected File saveFingerView() {

        FingerShowView.isDrawCursor = false;
        Matrix m = new Matrix();
        List<Bitmap> srcBitmaps = new ArrayList<Bitmap>();
        // The copy is taken before the loop because the loop replaces showView.bitmaps with each
        // page in turn. It is copied back once the output size is known.
        srcBitmaps.addAll(showView.bitmaps);
        List<Bitmap> xiugaibitmaps = new ArrayList<Bitmap>(3);
        int x = showView.getbitmapWidth();
        int y = showView.getHeight();
        int objy = 0;
        List<Bitmap> objectbitmaps;
        // For each of the three pages, the page's bitmaps are loaded, loop() lays them out, and
        // the result is cropped to width x and height yLocation. x is the running minimum width
        // over all pages.
        for (int i = 0; i < 3; i++) {
            if (i == showView.manyCurIndex) {
                objectbitmaps = srcBitmaps;
            } else {
                objectbitmaps = showView.pageDatas.get(i);
            }
            if (objectbitmaps == null || objectbitmaps.isEmpty()) {
                continue;
            }
            showView.stopDraw = true;
            showView.bitmaps.clear();
            showView.bitmaps.addAll(objectbitmaps);
            showView.stopDraw = false;
            showView.loop();
            savebitmap = showView.getBitmap();
            int savebitmapy = showView.getyLocation();
            if (x > savebitmap.getWidth()) {
                x = savebitmap.getWidth();
            }
            if (savebitmapy > savebitmap.getHeight()) {
                savebitmapy = savebitmap.getHeight();
            }
            savebitmap = Bitmap.createBitmap(savebitmap, 0, 0, x, savebitmapy, m, true);
            xiugaibitmaps.add(savebitmap);
            // Adds up the stacked height. For example, crops of 120, 80 and 200 pixels give objy
            // 400, and the pages are drawn at y 0, 120 and 200.
            objy += savebitmapy;

        }
        // y now holds the output width, not a height. With at most one page, the width is the full
        // bitmap width for several lines, or only xLocation for a single line, and the height
        // becomes the last laid-out yLocation.
        y = showView.getbitmapWidth();
        if (xiugaibitmaps.size() <= 1) {
            if (showView.getLines() > 1) {
                y = showView.getbitmapWidth();
            } else {
                y = showView.getxLocation();
            }
            objy = showView.getyLocation();
        }
        savebitmap = Bitmap.createBitmap(y, objy, Bitmap.Config.ARGB_8888);
        showView.stopDraw = true;
        showView.bitmaps.clear();
        // Puts the current page back into showView after the other pages were loaded in turn.
        showView.bitmaps.addAll(srcBitmaps);
        showView.stopDraw = false;
        Canvas canvas = new Canvas(savebitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setStrokeWidth(3f);
        int curY = 0;
        for (Bitmap bitmap : xiugaibitmaps) {
            canvas.drawBitmap(bitmap, 0, curY, p);
            curY = curY + bitmap.getHeight();
        }
        if (savebitmap != null) {
            try {
                File file = new File(ActivityUtil.getDeviceRootPath() + "image/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                savePath = file.getPath() + File.separator;

                // Conversation launches get a millisecond-timestamp name. Otherwise the same
                // handwriting.jpg is overwritten on every save.
                if (getIntent().hasExtra("IsConversationTag")) {
                    savePath = savePath + System.currentTimeMillis() + ".jpg";
                } else {
                    savePath = savePath + "handwriting" + ".jpg";
                }

                file = new File(savePath);
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(file);
                    // Written at JPEG quality 100. The bitmap is recycled right after compressing,
                    // and only file is used after that.
                    savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    savebitmap.recycle();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Chooses between multi-page and single-page export by counting the non-empty graffiti pages
     * among indices 0 to 2.
     */
    private File saveGraffiti() {

        List<GriffitiView.DrawPath> currenPaintlist = new ArrayList<GriffitiView.DrawPath>();
        // A copy is stored so the page slot stays intact while saveManyGraffiti later clears and
        // refills mPaintList.
        currenPaintlist.addAll(graffitiView.mPaintList);
        graffitiView.pageDatas.put(graffitiView.manyCurIndex, currenPaintlist);
        int has2page = 0;
        if (!graffitiView.pageDatas.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                if (graffitiView.pageDatas.get(i) != null && !graffitiView.pageDatas.get(i).isEmpty()) {
                    has2page++;
                }
            }
        }
        File file;
        if (has2page > 1) {
            file = saveManyGraffiti();
        } else {
            // With at most one non-empty page, if that page is not the current one, its stored
            // list becomes mPaintList so saveSingleGraffiti renders it.
            if (graffitiView.mPaintList == null || graffitiView.mPaintList.isEmpty()) {
                if (!graffitiView.pageDatas.isEmpty()) {
                    for (int i = 0; i < 3; i++) {
                        if (graffitiView.pageDatas.get(i) != null && !graffitiView.pageDatas.get(i).isEmpty()) {
                            graffitiView.mPaintList = graffitiView.pageDatas.get(i);
                            graffitiView.invalidate();
                        }
                    }
                } else {
                    return null;
                }
            }
            file = saveSingleGraffiti();
        }
        // Closes any progress dialog before returning, whichever branch ran.
        dismissProgrssDialog();
        return file;
    }

    /**
     * For each non-empty page, the page is loaded into the view and cropped vertically to its
     * paths' bounds from the drawing cache. The full-width strips are then stacked into one JPEG.
     */
    private File saveManyGraffiti() {


        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int allHeight = 0;
        int startCurY = 0;
        for (int i = 0; i < 3; i++) {
            float min_x = graffitiView.getLeft();
            float max_x = graffitiView.getRight();
            // min_y starts at the view's bottom edge, because the getTop value is overwritten at
            // once, so the loop finds the smallest path top.
            float min_y = graffitiView.getTop();
            min_y = graffitiView.getBottom();
            float max_y = 0;
            List<GriffitiView.DrawPath> dps = graffitiView.pageDatas.get(i);
            if (dps == null || dps.isEmpty()) {
                continue;
            }
            graffitiView.mPaintList.clear();
            graffitiView.mPaintList.addAll(dps);
            graffitiView.invalidate();
            for (GriffitiView.DrawPath path : dps) {
                Path path1 = path.path;
                RectF bounds = new RectF();
                path1.computeBounds(bounds, true);
                if (bounds.top < min_y) {
                    min_y = bounds.top;
                }
                if (bounds.bottom > max_y) {
                    max_y = bounds.bottom;
                }
            }
            // Adds 10 pixels of margin, clamped to the cache bounds. For example, paths spanning y
            // 50 to 130 give a strip from 40 to 140, 100 pixels high.
            min_y = min_y - 10;
            max_y = max_y + 10;
            graffitiView.setDrawingCacheEnabled(true);
            Bitmap bitmap = graffitiView.getDrawingCache();
            if (min_y < 0) {
                min_y = 0;
            }
            if (max_y > bitmap.getHeight()) {
                max_y = bitmap.getHeight();
            }
            // The compound assignment truncates to int the same way as the crop height below, so
            // allHeight equals the sum of the strip heights.
            allHeight += max_y - min_y;
            bitmap = Bitmap.createBitmap(bitmap, (int) min_x, (int) min_y, (int) (max_x - min_x), (int) (max_y - min_y), new Matrix(), true);
            bitmaps.add(bitmap);
        }
        savebitmap = Bitmap.createBitmap((graffitiView.getRight() - graffitiView.getLeft()), allHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(savebitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        int curY = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0, curY, p);
            curY = curY + bitmap.getHeight();
        }
        if (savebitmap != null) {
            try {
                File file = new File(ActivityUtil.getDeviceRootPath() + "image/");
                if (!file.exists()) {
                    file.mkdirs();
                }

                savePath = file.getPath() + File.separator;
                String SDPath;
                if (getIntent().hasExtra("IsConversationTag")) {
                    SDPath = savePath + System.currentTimeMillis() + ".jpg";
                } else {
                    SDPath = savePath + "handwriting" + ".jpg";
                }
                file = new File(SDPath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Scales to the same width and height. When isFromFlow is set, the result is
                    // then passed through ActivityUtil.zoomBitmap with factor 0.25.
                    savebitmap = Bitmap.createScaledBitmap(savebitmap, savebitmap.getWidth(), savebitmap.getHeight(), true);
                    if (isFromFlow) {
                        savebitmap = ActivityUtil.zoomBitmap(savebitmap, 1.0f / 4.0f);
                    }
                    savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    savebitmap.recycle();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Crops the current graffiti page to the box around all its paths plus a 10-pixel margin, then
     * writes it as a JPEG.
     */
    private File saveSingleGraffiti() {
        List<GriffitiView.DrawPath> dps = graffitiView.getmPaintList();
        if (dps == null || dps.isEmpty()) {
            return null;
        }
        // Despite its name, max_x tracks the smallest left edge, starting from getRight. max_x2
        // tracks the largest right edge.
        float min_x = graffitiView.getLeft();
        float max_x = graffitiView.getRight();
        float min_y = graffitiView.getTop();
        min_y = graffitiView.getBottom();
        float max_y = 0;
        float max_x2 = 0;
        for (GriffitiView.DrawPath path : dps) {
            Path path1 = path.path;
            RectF bounds = new RectF();
            path1.computeBounds(bounds, true);
            if (bounds.left < max_x) {
                max_x = bounds.left;
            }
            if (bounds.top < min_y) {
                min_y = bounds.top;
            }
            if (bounds.right > max_x2) {
                max_x2 = bounds.right;
            }
            if (bounds.bottom > max_y) {
                max_y = bounds.bottom;
            }
        }
        // For example, paths with left 30, right 200, top 50 and bottom 90 give a crop at (20, 40)
        // that is 190 by 60 pixels, clamped to the drawing-cache size.
        max_x = max_x - 10;
        min_y = min_y - 10;
        max_x2 = max_x2 + 10;
        max_y = max_y + 10;
        graffitiView.setDrawingCacheEnabled(true);
        Bitmap bitmap = graffitiView.getDrawingCache();

        if (max_x < 0) {
            max_x = 0;
        }
        if (min_y < 0) {
            min_y = 0;
        }
        if (max_x2 > bitmap.getWidth()) {
            max_x2 = bitmap.getWidth();
        }
        if (max_y > bitmap.getHeight()) {
            max_y = bitmap.getHeight();
        }
        bitmap = Bitmap.createBitmap(bitmap, (int) max_x, (int) min_y, paintWidth = (int) (max_x2 - max_x), paintHeight = (int) (max_y - min_y), new Matrix(), true);
        File file = new File(ActivityUtil.getDeviceRootPath() + "image/");
        if (!file.exists()) {
            file.mkdirs();
        }
        savePath = file.getPath() + File.separator;

        FileOutputStream fos = null;
        try {
            File file2 = new File(savePath);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            if (getIntent().hasExtra("IsConversationTag")) {
                fileimagpath = savePath + System.currentTimeMillis() + ".jpg";
            } else {
                fileimagpath = savePath + "handwriting" + ".jpg";
            }

            file2 = new File(fileimagpath);
            // The file is created when absent before the stream opens. Otherwise it is
            // overwritten.
            if (!file2.exists()) {
                file2.createNewFile();
            }
            fos = new FileOutputStream(file2);
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, paintWidth, paintHeight, true);
                if (isFromFlow) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                bitmap.recycle();
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A compress or flush failure returns null instead of the file.
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file2;
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Scales a bitmap to 30 percent in both directions. For example, 1000x200 becomes 300x60.
     */
    private static Bitmap small(Bitmap map) {
        Matrix m = new Matrix();
        m.postScale(0.3f, 0.3f);
        Bitmap mbitmap = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), m, true);
        return mbitmap;
    }

    /**
     * Appends a transparent bitmap 80 pixels high that acts as a line break. Its width is the full
     * screen when the page is empty, otherwise the width left on the line. For example, 1080 - 400
     * gives 680.
     */
    protected void jumpTonextWrap() {
        if (bitmaps.size() == 0 || bitmaps == null) {
            mBitmap = Bitmap.createBitmap(screenWidth, 80, Bitmap.Config.ARGB_8888);
        } else {
            if (bitmaps != null) {
                mBitmap = Bitmap.createBitmap(screenWidth - showView.getxLocation(), 80, Bitmap.Config.ARGB_8888);
            }
        }
        bitmaps.add(mBitmap);
    }

    protected void clearScreen() {
        // Acts only when there is something to clear. The manager's extra bitmaps are dropped
        // together with the list.
        if (bitmaps != null && bitmaps.size() > 0) {
            bitmaps.clear();
            HandSighManager.getInstance().removeAllMoreBitmap();
        }
    }

    /**
     * Turns the tag stored as "select_color" back into its RGB value. A missing or unknown tag
     * falls back to red. Applies it to fingerView and returns 0.
     */
    protected int setTouchColor() {
        int colorTag = preferences.getInt("select_color", 0);
        switch (colorTag) {
            case 0:
                FingerMatrix.colorValue = Color.rgb(255, 0, 0);
                break;
            case 1:
                FingerMatrix.colorValue = Color.rgb(255, 153, 0);
                break;
            case 2:
                FingerMatrix.colorValue = Color.rgb(255, 255, 0);
                break;
            case 3:
                FingerMatrix.colorValue = Color.rgb(0, 160, 0);
                break;
            case 4:
                FingerMatrix.colorValue = Color.rgb(0, 100, 200);
                break;
            case 5:
                FingerMatrix.colorValue = Color.rgb(0, 0, 0);
                break;
            default:
                FingerMatrix.colorValue = Color.rgb(255, 0, 0);
                break;
        }
        fingerView.setColor(FingerMatrix.colorValue);
        return 0;
    }

    /**
     * Maps panel indices 0 to 5 to the odd sizes 1 to 11 in currentSize. Any other index gives 1.
     */
    public void setTouchSizePanel(int touchSizePanel) {
        switch (touchSizePanel) {

            case 0:
                currentSize = 1;
                break;
            case 1:
                currentSize = 3;
                break;
            case 2:
                currentSize = 5;
                break;
            case 3:
                currentSize = 7;
                break;
            case 4:
                currentSize = 9;
                break;
            case 5:
                currentSize = 11;
                break;
            default:
                currentSize = 1;
                break;
        }
    }

    /**
     * Stores the colour for indices 0 to 5 in currentColor, with red as the default. The return
     * value is rgb(255,0,0) whatever the index.
     */
    public int setTouchColorPanel(int touchColorPanel) {
        switch (touchColorPanel) {
            case 0:
                currentColor = Color.rgb(255, 0, 0);
                break;
            case 1:
                currentColor = Color.rgb(255, 153, 0);
                break;

            case 2:
                currentColor = Color.rgb(255, 255, 0);
                break;
            case 3:
                currentColor = Color.rgb(0, 160, 0);
                break;
            case 4:
                currentColor = Color.rgb(0, 100, 200);
                break;
            case 5:
                currentColor = Color.rgb(0, 0, 0);
                break;
            default:
                currentColor = Color.rgb(255, 0, 0);
                break;
        }

        return Color.rgb(255, 0, 0);
    }

    public void showProgrssDialog(String title, String Msg) {
        // Any open dialog is closed first, so only one is shown. The new dialog is indeterminate
        // and cannot be cancelled.
        dismissProgrssDialog();
        progressDialog = ProgressDialog.show(this, title, Msg, true, false);
    }

    public void dismissProgrssDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it does not outlive the activity's window.
        dismissProgrssDialog();
        super.onDestroy();
    }

    /**
     * Scales by separate X and Y factors. For example, 200x100 to 100x100 gives sX 0.5 and sY 1.0.
     */
    private Bitmap zoomBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float sX = ((float) newWidth) / w;
        float sY = ((float) newHeight) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(sX, sY);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbm;
    }

    /**
     * Builds a 14-digit yyyyMMddHHmmss timestamp followed by a two-digit random number from 00 to
     * 99. Calls made in the same second differ only in that suffix.
     */
    public String getNonRepeatRandom() {
        Random random = new Random();
        java.text.DecimalFormat format = new java.text.DecimalFormat("00");
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        String sdf = sf.format(new Date());
        return sdf + format.format(random.nextInt(100));
    }

    /**
     * 根据大小处理图片
     */
    public Drawable resizeImage(String path, int newWidth, int newHeight) {
        // The first decode reads only the image size. inSampleSize is then the average of the
        // width and height ratios. For example, 2000x1000 to 500x500 gives (4 + 2) / 2 = 3. A zero
        // size or a zero target leaves it at 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        if (width != 0 && height != 0 && newWidth != 0 && newHeight != 0) {
            int widthSample = width / newWidth;
            int heightSample = height / newHeight;
            options.inSampleSize = (widthSample + heightSample) / 2;
        }

        options.inJustDecodeBounds = false;
        Bitmap pic = BitmapFactory.decodeFile(path, options);
        return new BitmapDrawable(pic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }


}
