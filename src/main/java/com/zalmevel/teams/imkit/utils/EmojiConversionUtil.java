/*
 * Loads an emoji table once from a raw JSON resource, builds lookup maps and fixed-size picker
 * pages, and replaces :name: tokens in text with scaled ImageSpans. getInstace creates the
 * singleton and parses the file on its first call. DensityUtils.init must have run before that,
 * because sizes are converted through DensityUtils. getFileText passes the list parsed by
 * getEmojiFile to ParseData, which fills emojiMap and emojis, then builds emojiLists with getData.
 * Rendering through getExpressionString and dealExpression reads only emojiMap.
 */
package com.zalmevel.teams.imkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.model.ChatEmoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiConversionUtil {

    private static EmojiConversionUtil mFaceConversionUtil;
    /**
     * 每一页表情的个数
     */
    private int pageSize = 20;

    /**
     * Picker pages: each holds pageSize emojis or blanks, followed by one delete entry.
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    //R.raw.et_emoji 中的内容
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    /**
     * Maps an emoji name to its pic file name without extension. Keys must include the surrounding
     * colons, because dealExpression looks up the whole regex match.
     */
    public HashMap<String, String> emojiMap = new HashMap<>();
    /**
     * Maps a full pic file name back to its emoji name.
     */
    private HashMap<String, String> emojiMap2 = new HashMap<>();

    /**
     * Pixel size used by addFace. It stays 32 until getInstace replaces it with 16dp converted to
     * pixels.
     */
    private static int faceDimen = 32;

    private EmojiConversionUtil() {

    }

    public static EmojiConversionUtil getInstace(Context context) {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new EmojiConversionUtil();
            // Parsing sits inside the null check, so the resource is read only on the first call.
            mFaceConversionUtil.getFileText(context);
            faceDimen = DensityUtils.dp2px(16);
        }
        return mFaceConversionUtil;
    }

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    public SpannableString getExpressionString(Context context, String str, int dimen) {
        SpannableString spannableString = new SpannableString(str);
        // The lazy match takes a colon, a letter, then the shortest run up to the next colon; for
        // example, ':smile:' in 'hi :smile: x'.
        Pattern sinaPatten = Pattern.compile(":[a-z](.*?):", Pattern.CASE_INSENSITIVE);
        try {
            // dimen is given in dp. An exception is logged, and the string comes back with
            // whatever spans were set before it.
            dealExpression(context, spannableString, sinaPatten, 0, DensityUtils.dp2px(dimen));
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    public SpannableString addFace(Context context, int imgId, String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            // Empty input returns null rather than an empty span.
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
        // The image is scaled to the shared faceDimen, not to a size given by the caller.
        bitmap = Bitmap.createScaledBitmap(bitmap, faceDimen, faceDimen, true);
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannable = new SpannableString(spannableString);
        // One image covers the whole text, so the text stands in as the emoji's characters.
        spannable.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    public void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start, int dimen) {
        // Each call sets at most one span, then recurses from that match's end. The recursive call
        // rescans from index 0 and skips matches that start before start. For ':a: :b:', the first
        // call spans 0..3, then recurses with start 3 and spans ':b:' at 4..7.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }

            String temp = emojiMap.get(key);
            // Unknown names stay as plain text, and scanning goes on to the next match.
            if (TextUtils.isEmpty(temp)) {
                continue;
            }
            temp = "et_" + temp;
            // Drawables are resolved by name with an et_ prefix. A missing one gives 0, and the
            // token stays text.
            int imgRes = context.getResources().getIdentifier(temp, "drawable", context.getPackageName());
            if (imgRes == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
            bitmap = Bitmap.createScaledBitmap(bitmap, dimen, dimen, true);
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Recursion depth grows with the number of emojis rendered in the string.
            if (end < spannableString.length()) {
                dealExpression(context, spannableString, patten, end, dimen);
            }
            // Scanning stops here because the recursive call has already handled everything after
            // end.
            break;
        }
    }

    /**
     * 加载表情，解析json
     *
     * @param context
     */
    public void getFileText(Context context) {
        ParseData(getEmojiFile(context), context);
    }

    /**
     * 解析json
     */
    private List<ChatEmoji> getEmojiFile(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.et_emoji);
        try {
            // The whole file is read as UTF-8 into one string. Its 'array' field is then mapped to
            // ChatEmoji objects with GsonUtil.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String str;
            StringBuilder strData = new StringBuilder();
            while ((str = bufferedReader.readLine()) != null) {
                strData.append(str);
            }
            bufferedReader.close();
            JSONObject jsonObject = new JSONObject(strData.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("array");
            return GsonUtil.getObjects(jsonArray.toString(), ChatEmoji.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any read or parse failure returns null, which ParseData treats as no emojis.
        return null;
    }

    /**
     * 加载表情 ,并把表情添加到表情集合中
     *
     * @param datas
     */
    private void ParseData(List<ChatEmoji> datas, Context context) {
        if (datas == null) {
            return;
        }
        try {
            for (ChatEmoji chatEmoji : datas) {
                // The extension is stripped, so 'smile.png' becomes 'smile'. A pic with no dot
                // makes substring throw; the catch below then ends loading, and no pages are
                // built.
                String pic = chatEmoji.getPic().substring(0, chatEmoji.getPic().lastIndexOf("."));
                emojiMap.put(chatEmoji.getName(), pic);
                emojiMap2.put(chatEmoji.getPic(), chatEmoji.getName());

                // Only emojis whose drawable exists under the bare pic name join the picker list,
                // while both maps get every entry.
                int rId = context.getResources().getIdentifier(pic, "drawable", context.getPackageName());
                if (rId != 0) {
                    ChatEmoji recordData = new ChatEmoji();
                    recordData.setId(rId);
                    recordData.setPic(chatEmoji.getPic());
                    recordData.setName(chatEmoji.getName());
                    emojis.add(recordData);
                }
            }
            // 获取页数
            int pageCount = (int) Math.ceil(emojis.size() / (double) pageSize);
            // Division is done in floating point before ceil, so 45 emojis give 3 pages and 40
            // give 2.
            for (int i = 0; i < pageCount; i++) {
                emojiLists.add(getData(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每页显示的表情
     *
     * @param page 哪一页
     */
    private List<ChatEmoji> getData(int page) {
        // With pageSize 20 and 45 emojis, page 2 takes indices 40..44, adds 15 blanks and then the
        // delete entry, 21 items in all.
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;
        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 截取一页的数据
        List<ChatEmoji> list = new ArrayList<>();
        list.addAll(emojis.subList(startIndex, endIndex));

        //最后一页不够pageSize的添加空白占位
        if (list.size() < pageSize) {
            for (int i = list.size(); i < pageSize; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        // 末尾添加删除按钮
        if (list.size() == pageSize) {
            ChatEmoji object = new ChatEmoji();
            object.setId(R.drawable.et_icon_emoji_delete);
            list.add(object);
        }
        return list;
    }

}
