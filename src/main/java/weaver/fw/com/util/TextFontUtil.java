/*
 * Scales text sizes by a user-chosen step stored in the shared preference "currentIndex".
 * getFontScale turns the index into a factor. The setters multiply that factor into either the
 * view's present size or a fixed sp size converted to pixels. setCurrentIndex stores a new step,
 * and getClientFont maps the factor to a "1"/"2"/"3" label.
 */
package weaver.fw.com.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import weaver.fw.com.WeaverApplication;

public class TextFontUtil {

    /**
     * 设置TextView的字体大小
     */
    public static void setTextFont(TextView ... textViews){

        // Each call multiplies the view's current pixel size, so applying it twice compounds: at
        // index 2 a 20px text becomes 22px, then 24.2px.
        for (TextView textView : textViews) {

            if (textView == null){
                continue;
            }

            // An error on one view is printed and the loop goes on with the next view.
            try {
                float textSize = textView.getTextSize();

                float fontScale = getFontScale();

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * fontScale));

            }catch (Exception e){

                e.printStackTrace();
            }
        }
    }

    /**
     * 设置EditText提示文字的字体大小
     */
    public static void setEditTextHintSize(EditText editText,String hint){

        try {
            float textSize = editText.getTextSize();

            float fontScale = getFontScale();

            SpannableString spannableString = new SpannableString(hint);
            // The span size is in pixels (dip false), so the hint takes the field's scaled text
            // size; for example 28px at index 3 gives 33.6, truncated to 33.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) (textSize * fontScale),false);
            spannableString.setSpan(absoluteSizeSpan,0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            editText.setHint(new SpannedString(spannableString));

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * 设置TextView的字体大小
     * param size 以sp为单位
     */
    public static void setTextFont(int size,TextView ... textViews){

        // This overload starts from a fixed sp size, so repeated calls give the same result; where
        // 14sp is 28px, index 4 gives 36.4px.
        float textSize = SizeUtils.sp2px(size);

        for (TextView textView : textViews) {

            if (textView == null){
                continue;
            }

            float fontScale = getFontScale();
            float currentSize = textSize * fontScale;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (currentSize));
        }
    }

    /**
     * 设置TextView的字体大小
     */
    public static void setText14Font(TextView ... textViews){

        // Same result as setTextFont(14, ...).
        float textSize = SizeUtils.sp2px(14);

        for (TextView textView : textViews) {

            if (textView == null){
                continue;
            }

            float fontScale = getFontScale();
            float currentSize = textSize * fontScale;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (currentSize));
        }
    }

    /**
     * 设置TextView的字体大小
     */
    public static void setText16Font(TextView ... textViews){

        // Same result as setTextFont(16, ...).
        float textSize = SizeUtils.sp2px(16);

        for (TextView textView : textViews) {

            if (textView == null){
                continue;
            }

            float fontScale = getFontScale();
            float currentSize = textSize * fontScale;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (currentSize));
        }
    }


    public static float getFontScale(){

        // An unset preference defaults to index 1, factor 1.0; indexes 0 to 4 give 0.9, 1.0, 1.1,
        // 1.2 and 1.3.
        int currentIndex = WeaverApplication.mPref.getInt("currentIndex", 1);
        // 1为标准，每档相差0.1倍
        return (currentIndex - 1) * 0.1f + 1.0f;
    }

    /**
     *
     * @param currentIndex 选择字号0-4，1标准，每档相差0.1倍
     */
    public static void setCurrentIndex(int currentIndex) {
       // Values outside 0 to 4 are dropped and the stored index stays as it was; apply() updates
       // the in-memory preferences at once, so getFontScale sees the new step immediately.
       if (currentIndex>=0&&currentIndex<=4){
           WeaverApplication.mPref.edit().putInt("currentIndex",currentIndex).apply();
       }
    }

    public static int getCurrentIndex(){
        int currentIndex = WeaverApplication.mPref.getInt("currentIndex", 1);
        return currentIndex;
    }

    /**
     * 标准"1"
     * 大号"2"
     * 超大"3"
     */
    public static String getClientFont(){

        // Indexes 0 and 1 give "1", 2 and 3 give "2", and 4 gives "3"; the float computed for
        // index 3 equals 1.2f, so it stays on "2".
        float fontScale = getFontScale();
        if (fontScale <= 1){
            return "1";
        }else if (fontScale <= 1.2f){
            return "2";
        }else {
            return "3";
        }
    }

}
