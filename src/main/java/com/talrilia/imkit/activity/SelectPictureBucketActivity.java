package com.talrilia.imkit.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.bean.ImageItem;
import com.zalmevel.platform.util.AlbumHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import weaver.fw.com.weaverlibrary.R;

/**
 * The albums of the device's pictures (one row per folder, with its number of pictures); a row
 * opens SelectPictureActivity with the folder's pictures. The pictures picked so far, across
 * albums, are kept in selectBitmapMap by path. SelectPictureActivity's OK fills Bimp.selectedMap
 * and closes both screens; this one then answers RESULT_OK to whoever started it for a result.
 */
public class SelectPictureBucketActivity extends BaseActivity {

    /** The pictures picked, by path, in the order picked; the chat's picture popup empties it for each new pick. */
    public static Map<String, Bitmap> selectBitmapMap = new LinkedHashMap<>();

    private final Map<String, ArrayList<ImageItem>> buckets = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        readBuckets(helper);
        final ArrayList<String> names = new ArrayList<>(buckets.keySet());
        ArrayList<String> rows = new ArrayList<>();
        for (String name : names) {
            rows.add(name + " (" + buckets.get(name).size() + ")");
        }
        setContentView(R.layout.select_picture_bucket);
        ListView list = (ListView) findViewById(R.id.bucket_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectPictureBucketActivity.this, SelectPictureActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("Title", names.get(position));
                intent.putExtra("imagelist", buckets.get(names.get(position)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        setResult(Bimp.selectedMap.isEmpty() ? RESULT_CANCELED : RESULT_OK);
        super.finish();
    }

    private void readBuckets(AlbumHelper helper) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = helper.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                item.thumbnailPath = item.imagePath;
                item.isSelected = selectBitmapMap.containsKey(item.imagePath);
                String bucket = cursor.getString(2);
                ArrayList<ImageItem> items = buckets.get(bucket);
                if (items == null) {
                    items = new ArrayList<>();
                    buckets.put(bucket, items);
                }
                items.add(item);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
