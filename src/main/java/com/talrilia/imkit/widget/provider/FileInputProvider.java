package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The "file" entry of the "+" panel: opens the file picker for several files; the conversation
 * screen sends the picked files ("file_paths") when the picker answers FileInputProvider_Open_req.
 */
public class FileInputProvider extends InputProvider.ExtendProvider {
    public static int FileInputProvider_Open_req = 1013;

    public FileInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        return "" + R.drawable.cloud_file;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "file");
    }

    @Override
    public void onPluginClick(View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(FileUtils.startFileManage(context, false, null, true, null, 0), FileInputProvider_Open_req);
        }
    }
}
