/*
 * Static helpers used across the SDK for unit and color conversion, device and package queries,
 * file and bitmap encoding, random strings, and text layout estimates. The methods share no state
 * of their own. The two that read AppConfig.signLayout, indentText and estimateTextHeight, return
 * the text unchanged or 0 when it is null. Most failures are caught inside and turned into a
 * fallback such as null, false, an empty string or 75 rather than thrown. readCpuInfoField is the
 * only one that declares IOException, and isAarch64Cpu catches it.
 */
package com.nj.wellsign.sdk.core.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayUtils {

    /**
     * dp 转换为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // The added 0.5 rounds to the nearest pixel instead of truncating: with density 2.75, 10dp
        // gives 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // 75 px is returned whenever the reflective lookup below fails, whatever the reason.
        int result = 75;
        //获取状态栏高度的资源id
        try {
            // Reads the platform's internal resource id for status_bar_height by reflection, then
            // resolves it through the app's own Resources, so the pixel size follows the current
            // density.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isAarch64Cpu() {
        String cpuInfo = null;
        try {
            // A missing Processor line and a read error both leave cpuInfo null, and the method
            // then returns false; the substring test is case-sensitive.
            cpuInfo = readCpuInfoField("Processor");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo != null && cpuInfo.contains("aarch64");
    }

    public static boolean isLargeScreen(Context context) {
        final int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The masked size bucket is compared with 3, the value of SCREENLAYOUT_SIZE_LARGE, so both
        // large and xlarge screens count as large.
        boolean largeScreen =  (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
        return largeScreen;
    }

    /**
     * 将二进制数据保存为文件
     * @param fileBuffer 二进制数据
     * @param filePath 文件路径，不含扩展名
     * @param fileExtension 文件后缀
     */
    public static void saveBytesToFile(byte[] fileBuffer, String filePath, String fileExtension) {
        // A null buffer writes nothing and leaves any existing file at the path untouched.
        if (fileBuffer == null) {
            return;
        }
        FileOutputStream fileOut = null;
        try {
            // With a null or empty extension the path is used as given, with no trailing dot
            // added.
            if (!TextUtils.isEmpty(fileExtension)) {
                filePath = filePath + "." + fileExtension;
            }
            File file = new File(filePath);
            // Any existing file is deleted and recreated first, so the result holds exactly
            // fileBuffer. An IOException is printed and swallowed, so the caller is not told that
            // the write failed.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            fileOut.write(fileBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 十六进制颜色代码整型表示转换为int
     * @param hex 十六进制颜色代码 如 0xff0000
     * @return color int
     */
    public static int parseColor(String hex) {
        // Every "0x" in the string is removed, not only a leading one, and "#" is added when
        // absent, so "0xff0000" becomes "#ff0000". Color.parseColor throws
        // IllegalArgumentException for an unknown color, and this method does not catch it.
        String b = hex.replaceAll("0x", "");
        int color;
        if (b.startsWith("#")) {
            color = Color.parseColor(b);
        } else {
            color = Color.parseColor("#" + b);
        }
        return color;
    }

    /**
     * 获取随机字符串 数字加时间戳
     */
    public static String generateTimestampId() {
        // Eight random decimal digits come first, then the current time formatted by
        // DateUtil.timestampFormat. Leading zeros are kept because each digit is appended as text.
        Random random=new Random();
        String result="";
        for (int i=0;i<8;i++){
            result+=random.nextInt(10);
        }
        result +=  DateUtil.timestampFormat.format(new Date());
        return result;
    }

    /**
     * Read a field of the /proc/cpuinfo file.
     */
    public static String readCpuInfoField(String fieldName)
            throws IOException {
        BufferedReader cpuinfo = new BufferedReader(new FileReader("/proc/cpuinfo"));
        try {
            // The field name is used as part of a regex that must match the whole line. Group 1 is
            // everything after the colon and its surrounding spaces. The first matching line wins,
            // and null means no line matched.
            Pattern pat = Pattern.compile(fieldName + "\\s*:\\s*(.*)");
            String line;
            while ((line = cpuinfo.readLine()) != null) {
                Matcher m = pat.matcher(line);
                if (m.matches()) {
                    return m.group(1);
                }
            }
            return null;
        } finally {
            // The reader is closed in finally, so it is also closed on the early return of a
            // match.
            cpuinfo.close();
        }
    }


    /**
     * 将整型color 转换为十六进制字符串，去掉十六进制表示的前两位
     * @param color int
     * @return 如 0xFF121212 得到 "#121212"
     */
    public static String colorIntToHex(int color){
        int alpha = color & 0xff000000;
        int red = color & 0xff0000;
        int green = color & 0xff00;
        int blue = color & 0xff;

        String ret = String.format("%08x", alpha | red | green | blue);
        // The value is padded to eight digits, so six digits always remain after the alpha
        // digits. For example, 0xFF121212 gives "ff121212" and then "#121212".
        return "#" + ret.substring(2);
    }

    /**
     * 根据配置文件，给文字首位添加相应空格
     */
    public static String indentText(String text){
        // Without a loaded layout the text is returned exactly as given, not even trimmed.
        if(AppConfig.signLayout == null){
            return text;
        }
        text = text.trim();
        StringBuilder result = new StringBuilder();
        for(int i=0;i<AppConfig.signLayout.getIndentSpaceNum();i ++){
            // Each indent unit is the full-width ideographic space U+3000, not an ASCII space,
            // appended as many times as getIndentSpaceNum returns.
            result.append("　");
        }
        result.append(text);
        return result.toString();
    }


    public static synchronized String getVersionName(Context context) {
        // "" is returned rather than null when the package lookup fails.
        String versionName = "";
        try {
            PackageManager pm = context.getApplicationContext()
                    .getPackageManager();
            PackageInfo pi = pm
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    public final static boolean copyFile(String oldPath, String newPath) {
        boolean b = false;
        try {

            // Copies in chunks and replaces any existing destination. The result is true only when
            // the whole copy finished; any exception is printed and gives false.
            File oldnFile = new File(oldPath);
            File newnFile = new File(newPath);
            // The source is checked before the destination is deleted. A missing source returns
            // false and leaves the destination as it is.
            if (!oldnFile.exists()) {
                return false;
            }

            if(newnFile.exists()) {
                newnFile.delete();
            }

            int byteread = 0;
            try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                // Only the count returned by each read is written, so the final short chunk is not
                // padded with stale buffer bytes.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
            b = true;
        } catch (Exception e) {
            b = false;
            e.printStackTrace();

        }
        return b;
    }

    /**
     * 判断相机是否可被使用
     */
    public static boolean isCameraAvailable()
    {
        // Opening the device is the probe: the result is true only when a camera opens, reports
        // preview sizes, and starts preview without throwing.
        Camera camera = null;
        boolean result = true;
        try
        {
            // Camera.open() returns null when the device has no back-facing camera. In that case
            // each index is tried in turn and the first that opens is used; an index that throws
            // is skipped.
            camera = Camera.open();
            if(camera == null && Build.VERSION.SDK_INT >= 9){
                for(int i=0;i<Camera.getNumberOfCameras();i++) {
                    boolean open = false;
                    try {
                        camera = Camera.open(i);
                        open = true;
                    } catch (RuntimeException e) {
                    }
                    if (open) {
                        break;
                    }
                }
                if(camera == null){
                    return false;
                }
            }
            Camera.Parameters mParameters = camera.getParameters();
            result = mParameters.getSupportedPreviewSizes() != null;
            camera.startPreview();
        }
        catch (Exception e)
        {
            result = false;
        }
        finally
        {
            // Released in finally so the probe never keeps the camera held, whether it succeeded
            // or failed.
            if(camera != null)
                camera.release();
        }
        return result;
    }

    public static boolean isCurrentPackage(Context context, String packageName) {
        String currentPackage = getPackageName(context);
        // A null or empty name is always false. Otherwise the check is an exact, case-sensitive
        // match against the running package's name.
        return !StringUtils.isEmpty(packageName) && currentPackage.equals(packageName);
    }

    public static synchronized String getPackageName(Context context) {
        String currPackage = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            currPackage = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currPackage;
    }

    /**
     *
     * 获取应用程序的名字
     */
    public static String getAppLabel(Context context) {
        String appLabel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // The label is resolved from its resource id, so the result is the label localised for
            // the current configuration.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appLabel = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            // log the exception
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * 判断当前应用名与传入的应用名是否一致，labelType 为 1 时传入值为Base64编码
     */
    public static Boolean verifyAppLabel(Context context, String appLabel, int labelType) {
        String currentAppLabel = null;
        try {
            // Null or empty input is rejected before any package lookup is made.
            if (StringUtils.isEmpty(appLabel)) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            currentAppLabel = context.getResources().getString(labelRes);
            // With labelType 1 the expected label is Base64-decoded, using the platform default
            // charset, before the comparison. Any other type compares the raw string.
            if (labelType == 1) {
                String testlabel = new String(Base64.decode(appLabel, Base64.DEFAULT));
                if (testlabel.equals(currentAppLabel)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return currentAppLabel.equals(appLabel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // log the exception
            e.printStackTrace();
            return false;
        }
    }

    public static String randomString(int len) {
        char [] arg = new char[] {
                'a','b','c','d','e','f','g','h','i','j','k','l','m','n',
                'o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'
        };
        StringBuffer sb = new StringBuffer("");
        Random random = new Random();
        int i = 0;
        while (i < len) {
            // Each of the 36 symbols is equally likely. A len of zero or less returns an empty
            // string.
            int number = random.nextInt(36);
            if (number < 0 || number >= arg.length) {
                continue;
            }
            sb.append(arg[number]);
            i++;
        }
        return sb.toString();
    }

    /**
     * 获取dates days前的时间. 如果days 为负数 则为days day后的时间。
     */
    public static Date minusDays(Date date,int days){
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add handles month and year rollover in the default time zone: 1 March minus 1
        // day gives the last day of February.
        calendar.add(Calendar.DATE,-days);
        return calendar.getTime();
    }

    public static String bitmapToBase64(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // A null format falls back to JPEG. Quality is passed to compress, which applies it
            // only to lossy formats. NO_WRAP makes the output a single line with no newline
            // characters.
            bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG :
                    format, quality, baos);
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped text still decodes. BitmapFactory returns null when the bytes are not a
        // supported image.
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(base64Data);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void simulateProgress(WSProgressCallBack callBack, int start, int end) {
        int interval = 3;
        // Reports progress synchronously on the calling thread, in steps of 3. For example, 90 to
        // 100 reports 90, 93, 96 and 99, and end itself is reported only when end minus start is a
        // multiple of 3. A start above end reports nothing.
        for(int i =start;i<=end;i=i+interval){
            callBack.onProgress(i);
        }
    }

    /**
     * 根据字符数、字符间距、字符高度和总宽度 估算文本高度
     */
    public static float estimateTextHeight(String text,float width,float charHeight,float charPadding){
        if(AppConfig.signLayout == null){
            return 0f;
        }
        // At least one char per line is assumed, so a narrow width never gives 0. For example,
        // 300 / (20 * 1.5) gives 10 chars per line.
        final int charCountOfLine = Math.max(1, (int) ( width/(charHeight*charPadding)));
        // The line count is a ceiling division: 25 chars at 10 per line give 2 full lines plus 1
        // partial line, so 3.
        int lines = text.length()%charCountOfLine;
        final int tmp = text.length()/charCountOfLine;
        // Worked total with charHeight 20, charPadding 1.5 and 3 lines: 3 * 20 * 1.5 = 90, plus
        // 1.5^3 * 20 / 5 = 13.5, gives 103.5.
        lines = tmp + (lines == 0 ? 0 : 1);
        // 按行数的1.5次方追加修正高度
        return (float)(lines*charHeight*charPadding + Math.pow(1.5,lines)*charHeight/5.0);
    }

    public static String getEmptyText(){
        return "";
    }

}
