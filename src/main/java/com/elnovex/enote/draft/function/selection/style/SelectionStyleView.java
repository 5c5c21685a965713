package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.util.SortHashMap;
import com.elnovex.enote.draft.util.TTFParser;
import com.elnovex.util.TypefaceUtils;

import java.io.File;
import java.io.IOException;

/**
 * To show the style options for the user to set the selected items, such as text font...<br>
 * It records the previous choice made by the user, when the user completes the selection
 * of the object this time, will show the previous choice.
 * <p>
 * Usually only have two sets of options, one for text objects, and one for graphic objects
 * <p>
 * <b>NOTE:</b> The objects include text and graphic objects. <br>
 * Notice the difference between the two concept:<br>
 * <b>Text</b> refers to the text itself.<br>
 * <b>Stroke</b> refers to the text outside of the border.
 *
 */
public class SelectionStyleView extends FrameLayout implements StyleData.StyleSetListener {

    private static final String TAG = "SelectionStyleView";

    private Context mContext;

    private EnoteEditor mEditor;
    private EnoteSelection mSelection;
    private StyleData mStyleData;

    /**
     * -1 means no layout is inflated yet, 0 is text mode and 1 is stroke mode.
     */
    private int mMode = -1;
    private static final int[] STROKE_ALIGN_ID_ARR = {R.id.style_bar_stroke_align_left, R.id.style_bar_stroke_align_center,
            R.id.style_bar_stroke_align_right};

    private static final int[] TEXT_ALIGN_ID_ARR = {R.id.style_bar_text_align_left, R.id.style_bar_text_align_center,
            R.id.style_bar_text_align_right};

    private TypefaceSpinnerAdapter mTypefaceAdapter;
    private TextSizeSpinnerAdapter mTextSizeAdapter;

    private static TextStrokeSizeInfo mTextStrokeSizeInfo;

    /**Used to save the available fonts on the system and external path*/
    private static SortHashMap<String, String> mTypefaceHash = new SortHashMap<String, String>();

    private static int mColor = 0;

    /**To switch off listener while restore the previous settings just in order not to call back it*/
    private boolean mDisableListener;

    public SelectionStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        prepareData(context);
    }

    /**
     * Adds every .ttf file in the directory that TTFParser can read to mTypefaceHash, keyed by
     * the font name that TTFParser reads. Missing or unreadable directories add nothing.
     */
    private static void parserFontsDir(String sDirPath) {
        if (TextUtils.isEmpty(sDirPath)) {
            return;
        }

        // Check if path exists
        File fontDir = new File(sDirPath);
        if (!fontDir.exists()) {
            return;
        }

        // Enumerate all files in the directory
        String[] fileArray = fontDir.list();
        if (fileArray == null) {
            return;
        }
        for (String srcFileName : fileArray) {
            // The extension check ignores case and surrounding spaces.
            String lowerCaseFileName = srcFileName.toLowerCase().trim();
            if (lowerCaseFileName.endsWith(".ttf")) {
                // The directory path must end with a separator. Both callers pass one.
                String srcFile = sDirPath + srcFileName;
                File file = new File(srcFile);
                TTFParser parser = new TTFParser();

                try {
                    parser.parse(file.getAbsolutePath());
                    mTypefaceHash.put(parser.getFontName(), srcFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the shared color, fonts and size info, each only while it is not yet prepared.
     * @param context The context to be visited.
     */
    public static void prepareData(Context context) {
        // A color of 0 means "not loaded yet". Color.BLACK is non-zero, so a loaded default is not
        // reloaded, but a stored value of 0 makes every call read the preferences again.
        if (mColor == 0) {

            /* To make sure that can get the value to initialize the color 
             * and color can save correctly*/
            SharedPreferences preferences = context.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
            mColor = preferences.getInt("style_color", Color.BLACK);

            // The separate text and stroke color keys are dropped; one "style_color" now serves
            // both modes.
            if (preferences.contains("style_text_color")) {
                preferences.edit().remove("style_text_color").remove("style_stroke_color").commit();
            }

        }

         /* To obtain all fonts in the external and system path.*/
        if (mTypefaceHash.size() == 0) {
            parserFontsDir(Environment.getExternalStorageDirectory() + "/AppFiles/Fonts/");
            parserFontsDir("/system/fonts/");
        }

        // The size table is also static and prepared once, then shared by all instances.
        if (mTextStrokeSizeInfo == null) {
            TextStrokeSizeInfo.prepareInstance(context);
            mTextStrokeSizeInfo = TextStrokeSizeInfo.getInstance();

        }
    }

    /**
     * Disable the buttons for changing the stroke size.
     */
    public void onPreStyleSet() {
        // Stroke size clicks are blocked while a style is being applied, so repeated taps cannot
        // stack.
        if (mMode == 1) {
            findViewById(R.id.style_bar_stroke_wordsize_up).setClickable(false);
            findViewById(R.id.style_bar_stroke_wordsize_down).setClickable(false);
        }
    }

    /**
     * Enable the buttons for changing stroke size,<br>
     * <b>NOTE:</b>Set delay time to ensure that the button will not be clicked many times.
     */
    public void onPostStyleSet() {
        if (mMode == 1) {
            mEditor.postDelayed(new Runnable() {
                public void run() {
                    // The mode is checked again because the view may have switched to text mode
                    // during the 200 ms delay, and then these buttons are no longer in the
                    // hierarchy.
                    if (mMode == 1) {
                        findViewById(R.id.style_bar_stroke_wordsize_up).setClickable(true);
                        findViewById(R.id.style_bar_stroke_wordsize_down).setClickable(true);
                    }
                }
            }, 200);
        }
    }

    /**
     * To content of the StyleBar view to be displayed according to the current situation of selection<br>
     * And this method will re-pass in some important instance such as editor and selection object.
     *
     * @param editor The current editor 
     * @param selection The selection in current editor.
     */
    public void refreshView(EnoteEditor editor, EnoteSelection selection) {

        this.mEditor = editor;
        this.mSelection = selection;
        // Each refresh builds a new StyleData for the passed selection and registers this view for
        // the pre- and post-apply callbacks.
        mStyleData = new StyleData(editor, selection);
        mStyleData.setStyleSetListener(this);

        /* To switch off listener while restore the previous settings just in order not to call back it*/
        mDisableListener = true;

        /* To init the StyleBar view according to the selection*/
        int focusStroke = mSelection.getStartPosition().isFocusStroke ? 1 : 0;

        // The layout is inflated only when the mode changes. Inflating replaces all child views
        // and their listeners.
        if (mMode != focusStroke) {
            initView(focusStroke);
        }

        /* To init the style values according to the initial passed selection.*/
        if (mMode == 1) {// Stroke mode

            refreshStrokeSizeButton(mStyleData.getOriginStrokeSize());

            ((ColorSelector) findViewById(R.id.style_bar_stroke_color)).setColor(mColor);

            ((ToggleButton) findViewById(R.id.style_bar_stroke_bold)).setChecked(mStyleData.isOriginStrokeBold());
            ((ToggleButton) findViewById(R.id.style_bar_stroke_italic)).setChecked(mStyleData.isOriginStrokeItalic());
            ((ToggleButton) findViewById(R.id.style_bar_stroke_underline)).setChecked(mStyleData.isOriginStrokeUnderline());

            int align = mStyleData.getOriginStrokeAlign();
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.style_bar_stroke_align);

            // A non-negative align must be below 3 to index STROKE_ALIGN_ID_ARR. Any negative
            // value leaves no button checked.
            if (align >= 0) {
                radioGroup.check(STROKE_ALIGN_ID_ARR[align]);
            } else {
                radioGroup.clearCheck();
            }

        } else {

            int index = mTypefaceHash.getIndexByValue(mStyleData.getOriginTypeface());
            ((Spinner) findViewById(R.id.style_bar_text_typeface)).setSelection(index);

            index = mTextStrokeSizeInfo.getIndexByTextSize(mStyleData.getOriginTextSize());
            ((Spinner) findViewById(R.id.style_bar_text_wordsize)).setSelection(index + 1);

            ((ColorSelector) findViewById(R.id.style_bar_text_color)).setColor(mColor);

            ((ToggleButton) findViewById(R.id.style_bar_text_bold)).setChecked(mStyleData.isOriginTextBold());
            ((ToggleButton) findViewById(R.id.style_bar_text_italic)).setChecked(mStyleData.isOriginTextItalic());
            ((ToggleButton) findViewById(R.id.style_bar_text_underline)).setChecked(mStyleData.isOriginTextUnderline());

            int align = mStyleData.getOriginTextAlign();
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.style_bar_text_align);

            // Same bounds as the stroke branch: 0 to 2 checks a button, and a negative value
            // clears the group.
            if (align >= 0) {
                radioGroup.check(TEXT_ALIGN_ID_ARR[align]);
            } else {
                radioGroup.clearCheck();
            }
        }

        mDisableListener = false;
    }

    /* To init view corresponding with the text attribute*/
    private void initView(int focusStroke) {

        if (mContext == null) {
            Log.e(TAG, "[initView] editor is null!");
            return;
        }

        mMode = focusStroke;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (mMode != 1) {// Text mode
            View view = inflater.inflate(R.layout.selection_bar_style_text, null);

            removeAllViews();
            addView(view);

            Spinner spinner = (Spinner) findViewById(R.id.style_bar_text_typeface);
            mTypefaceAdapter = new TypefaceSpinnerAdapter();
            spinner.setAdapter(mTypefaceAdapter);
            spinner.setOnItemSelectedListener(mTypefaceAdapter);

            spinner = (Spinner) findViewById(R.id.style_bar_text_wordsize);
            mTextSizeAdapter = new TextSizeSpinnerAdapter();
            spinner.setAdapter(mTextSizeAdapter);
            spinner.setOnItemSelectedListener(mTextSizeAdapter);

            ((ColorSelector) findViewById(R.id.style_bar_text_color)).setOnColorSelectedListener(mTextColorSelectedListener);
            
            ((ToggleButton) findViewById(R.id.style_bar_text_bold)).setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_text_italic)).setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_text_underline)).setOnCheckedChangeListener(mOnCheckedChangeListener);

            ((RadioGroup) findViewById(R.id.style_bar_text_align)).setOnCheckedChangeListener(mOnRadioGroupChangeListener);

        } else {// Stroke mode
            View view = inflater.inflate(R.layout.selection_bar_style_stroke, null);

            removeAllViews();
            addView(view);

            ((ImageButton) findViewById(R.id.style_bar_stroke_wordsize_up)).setOnClickListener(mStrokeSizeListener);
            ((ImageButton) findViewById(R.id.style_bar_stroke_wordsize_down)).setOnClickListener(mStrokeSizeListener);

            ((ColorSelector) findViewById(R.id.style_bar_stroke_color)).setOnColorSelectedListener(mStrokeColorSelectedListener);

            ((ToggleButton) findViewById(R.id.style_bar_stroke_bold)).setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_stroke_italic)).setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_stroke_underline)).setOnCheckedChangeListener(mOnCheckedChangeListener);

            ((RadioGroup) findViewById(R.id.style_bar_stroke_align)).setOnCheckedChangeListener(mOnRadioGroupChangeListener);
        }

        // Setting the view's own current layout params again requests a new layout for the swapped
        // content.
        setLayoutParams(mLayoutParams);
    }

    private void refreshStrokeSizeButton(int size) {// 刷新笔画大小按钮的不可用状态

        // UI
        ImageButton up = (ImageButton) findViewById(R.id.style_bar_stroke_wordsize_up);
        ImageButton down = (ImageButton) findViewById(R.id.style_bar_stroke_wordsize_down);

        // Data
        if (size == -1) {
            up.setEnabled(true);
            down.setEnabled(true);
            return;
        }

        int max = mTextStrokeSizeInfo.getMaxStrokeSize();
        if (size == max) {
            up.setEnabled(false);
        } else {
            up.setEnabled(true);
        }

        int min = mTextStrokeSizeInfo.getMinStrokeSize();
        if (size == min) {
            down.setEnabled(false);
        } else {
            down.setEnabled(true);
        }
    }

    private View.OnClickListener mStrokeSizeListener = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.style_bar_stroke_wordsize_up) {

                // applySizeUpDown returns the resulting size, which sets the button states.
                int newSize = mStyleData.applySizeUpDown(true);
                refreshStrokeSizeButton(newSize);

            } else if (id == R.id.style_bar_stroke_wordsize_down) {

                int newSize = mStyleData.applySizeUpDown(false);
                refreshStrokeSizeButton(newSize);
            }
        }
    };

    private ColorSelector.OnColorSelectedListener mTextColorSelectedListener = new ColorSelector.OnColorSelectedListener() {

        public void onColorSelectd(int color) {
            // The color is static and shared by text and stroke mode. It is also stored, so the
            // next prepareData and refreshView show it again.
            mColor = color;

            mStyleData.applyColor(mColor);

            // Save selected color in preferences.
            SharedPreferences preferences = mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
            preferences.edit().putInt("style_color", mColor).commit();
        }
    };

    private ColorSelector.OnColorSelectedListener mStrokeColorSelectedListener = new ColorSelector.OnColorSelectedListener() {
        public void onColorSelectd(int color) {

            // Same as the text listener: the color is one shared value for both modes.
            mColor = color;

            mStyleData.applyColor(mColor);

            // Save selected color in preferences.
            SharedPreferences preferences = mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
            preferences.edit().putInt("style_color", mColor).commit();

        }
    };

    private RadioGroup.OnCheckedChangeListener mOnRadioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (mDisableListener) { // 恢复原来的状态时需要禁用监听器
                return;
            }

            int id = group.getId();
            if (id == R.id.style_bar_text_align) {

                // After clearCheck, checkedId is -1, which matches no id here, so nothing is
                // applied.
                for (int i = 0; i < TEXT_ALIGN_ID_ARR.length; i++) {
                    if (TEXT_ALIGN_ID_ARR[i] == checkedId) {
                        mStyleData.applyAlign(i);
                        return;
                    }
                }

            } else if (id == R.id.style_bar_stroke_align) {

                for (int i = 0; i < STROKE_ALIGN_ID_ARR.length; i++) {
                    if (STROKE_ALIGN_ID_ARR[i] == checkedId) {
                        mStyleData.applyAlign(i);
                        return;
                    }
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            /*To ensure that this listener don't cause an infinity loop, just like below:
             * 1. restore data
             * 2. call back
             * 3. apply data
             * 4. then restore data again.*/
            if (mDisableListener) {
                return;
            }

            // mStyleData stays null until the first refreshView.
            if (null == mStyleData) {
                Log.e(TAG, "[CheckedChange] StyleData is null!");
                return;
            }

            int id = buttonView.getId();

            /* If the selected case is not the same as the selection set buttons, 
             * the first must set the state of the button and then apply this style.*/
            if (id == R.id.style_bar_text_bold || id == R.id.style_bar_stroke_bold) 
            {//For text bold style.
                // The chosen style always flips the first word's current state. For example, if
                // the first word is bold and the user taps the unchecked button, isChecked equals
                // that bold state, so the button is set back to unchecked and bold is removed.
                if (isChecked == mStyleData.isFirstWordTextBold()) {

                    // setChecked on a CompoundButton calls this listener again, so
                    // mDisableListener is set around it.
                    mDisableListener = true;
                    buttonView.setChecked(!isChecked);
                    mDisableListener = false;

                    mStyleData.applyBold(!isChecked);
                } else {
                    mStyleData.applyBold(isChecked);
                }

            } else if (id == R.id.style_bar_text_italic || id == R.id.style_bar_stroke_italic) 
            {//For text italic style.
                if (isChecked == mStyleData.isFirstWordTextItalic()) {

                    mDisableListener = true;
                    buttonView.setChecked(!isChecked);
                    mDisableListener = false;

                    mStyleData.applyItalic(!isChecked);
                } else {
                    mStyleData.applyItalic(isChecked);
                }

            } else if (id == R.id.style_bar_text_underline || id == R.id.style_bar_stroke_underline) 
            {//For text underline style.
                if (isChecked == mStyleData.isFirstWordTextUnderline()) {

                    mDisableListener = true;
                    buttonView.setChecked(!isChecked);
                    mDisableListener = false;

                    mStyleData.applyUnderline(!isChecked);
                } else {
                    mStyleData.applyUnderline(isChecked);
                }
            }
        }
    };

    private abstract class TextSpinnerAdapter extends BaseAdapter implements
            AdapterView.OnItemSelectedListener, View.OnTouchListener {
        /**
         * -1 means no row is currently pressed.
         */
        private int lastClickPosition = -1;

        /**
         * We should set the modified size of the control in this method to 
         * adapt to the change of the font size
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (mContext == null) {
                return null;
            }

            // Row 0 is an empty 1 px row, so the spinner can show no choice. The typeface list
            // has no such row.
            if (position == 0 && !(this instanceof TypefaceSpinnerAdapter)) {// For the first item blank in the use of the list

                LinearLayout v = new LinearLayout(mContext);
                v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 1));
                return v;
            }

            TextView text = null;
            // A recycled view may be the blank LinearLayout from row 0, so only a TextView is
            // reused.
            if (convertView == null || !(convertView instanceof TextView)) {
                text = new TextView(mContext);
            } else {
                text = (TextView) convertView;
            }
            text.setSingleLine();
            float size = mContext.getResources().getDimension(R.dimen.text_spinner_title_textsize);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            text.setText(getItem(position));
            return text;
        }

        /**
         * We should set the modified size of the control in this method to 
         * adapt to the change of the font size
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same blank 1 px row as in getView, so getView is not asked for a TextView at row 0.
            if (position == 0 && !(this instanceof TypefaceSpinnerAdapter)) {// For the first item blank in the use of the list

                LinearLayout v = new LinearLayout(mContext);
                v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 1));
                return v;
            }

            View convertView_ = getView(position, convertView, parent);
            // This cast holds only because row 0 was handled above. Every other row comes from
            // getView as a TextView.
            TextView text = (TextView) convertView_; // By default,getView(int position, View convertView, ViewGroup parent) will be return TextView.

            // Padding values are in pixels.
            text.setPadding(12, 10, 12, 10);
            float size = mContext.getResources().getDimension(R.dimen.text_spinner_dropdown_textsize);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // getView normally fills the text already. It is set here only if it came back empty.
            if (text.getText().equals("")) {
                text.setText(getItem(position));
            }
            // The row position is stored as a tag for onTouch.
            text.setTag(position);
            text.setOnTouchListener(this);

            return text;
        }

        /**
         * Remembers the position of the pressed drop-down item, so that a selection
         * can be told apart from a real click on an item.
         */
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP are tracked. Returning false lets the list handle
            // every touch as usual.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    return false;
            }
            // Rows without an Integer tag, such as the blank row, never update the pressed
            // position.
            if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return false;
            }
            // ACTION_DOWN remembers the pressed row, and ACTION_UP on a different row forgets it.
            // Only a press and release on the same row counts as a click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.lastClickPosition = (int) ((Integer) v.getTag());
            } else if ((event.getAction() == MotionEvent.ACTION_UP)
                    && (this.lastClickPosition != (int) ((Integer) v.getTag()))) {
                this.lastClickPosition = -1;
            }
            return false;
        }

        /**
         * Treats the selection as a click only when it matches the last touched item,
         * refer to {@linkplain #onItemClick(int)}
         *
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections the user did not press, such as setSelection calls from refreshView, are
            // ignored unless they match the last pressed row.
            if (this.lastClickPosition == position) {
                onItemClick(position);
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }

        public abstract void onItemClick(int position);

        public abstract int getCount();

        public abstract String getItem(int position);

        public long getItemId(int position) {
            return position;
        }
    }

    private class TextSizeSpinnerAdapter extends TextSpinnerAdapter {
        public int getCount() {
            // One extra row for the blank placeholder. For example, 10 sizes give 11 rows, and row
            // 5 maps to size index 4.
            return mTextStrokeSizeInfo.count() + 1;
        }

        @Override
        public String getItem(int position) {
            if (position >= getCount()) {
                return null;
            }
            if (position == 0) {// The first line of empty 
                return "";
            }
            return mTextStrokeSizeInfo.getName(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        public void onItemClick(int position) {
            if (null == mStyleData) {
                Log.e(TAG, "[ItemClick] styleData is null!");
                return;
            }

            // The blank row applies nothing.
            if (position == 0) {
                return;
            }

            // Spinner rows are one ahead of size indices because of the blank row 0.
            mStyleData.applySize(mTextStrokeSizeInfo.getTextSize(position - 1),
                    mTextStrokeSizeInfo.getStrokeSize(position - 1));
        }
    }

    /**
     * The adapter class which adapted to the typeface list, and this adaption will
     * corresponding with different typefaces.
     *
     */
    private class TypefaceSpinnerAdapter extends TextSpinnerAdapter {

        /**
         * This method return the display content of every spinner items in the spinner list.
         * @param position the index representation of selected item. 
         */
        @Override
        public String getItem(int position) {
            // Positions past the end give null.
            if (position >= mTypefaceHash.size()) {
                return null;
            }
            return mTypefaceHash.getKey(position);
        }

        @Override
        public int getCount() {
            return mTypefaceHash.size();
        }

        /**
         * We should set the modified size of the control in this method to adapt to 
         * the change of the font size.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                /* Shrink the text size until the name fits the spinner width */
                Spinner spinner = (Spinner) findViewById(R.id.style_bar_text_typeface);
                // The usable width is the spinner width minus its padding and a fixed 22 px.
                final int width = spinner.getWidth() - spinner.getPaddingLeft() - spinner.getPaddingRight() - 22;
                final TextView textView = (TextView) view;
                float ts = textView.getTextSize();
                // Shrinks 1 px at a time, stopping above 5 px. If no size fits, the text size
                // stays as it was. The width is measured with a fresh Paint in the default
                // typeface.
                for (float size = ts; size > 5.0f; size -= 1.0f) {
                    String text = (String) textView.getText();
                    int textWidth = 0;
                    Paint paint = new Paint();
                    paint.setTextSize(size);
                    textWidth = (int) paint.measureText(text, 0, text.length());
                    if (width >= textWidth) {
                        if (size != ts) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        }
                        break;
                    }
                }
            }

            return view;
        }

        /**
         * We should set the modified size of the control in this method to adapt to the change 
         * of the font size.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = super.getDropDownView(position, convertView, parent);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Each drop-down row is drawn in its own font, loaded from its file on every call.
                String path = mTypefaceHash.getValueByIndex(position);
                Typeface typeface = TypefaceUtils.createFromFile(path);
                textView.setTypeface(typeface);
            }

            return view;
        }

        /**
         * Applies the typeface at the given position to the selection.
         */
        @Override
        public void onItemClick(int position) {

            if (null == mStyleData) {
                Log.e(TAG, "[ItemClick] styleData is null!");
                return;
            }

            // The font file path, not the display name, is applied.
            mStyleData.applyTextTypeface(mTypefaceHash.getValueByIndex(position));
        }
    }
}
