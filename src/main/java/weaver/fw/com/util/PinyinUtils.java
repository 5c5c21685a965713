package weaver.fw.com.util;

import com.zalmevel.platform.util.ChineseToPinyinHelper;

/** The pinyin of a name, for sorting people by letter. */
public class PinyinUtils {

    /** "张三" gives "zhangsan"; other characters stay as they are. */
    public static String getPingYin(String text) {
        return ChineseToPinyinHelper.getInstance().getPinyin(text);
    }
}
