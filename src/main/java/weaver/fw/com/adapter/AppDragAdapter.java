/*
 * Adapts a list of AppData to a DynamicGridView. Each tile gets its name, an icon loaded from the
 * logo against the server address (with a fallback drawable) and an unread badge. The constructor
 * copies the given apps into its own list and sets the grid's column count. Later changes to the
 * caller's list are not seen; the adapter's own list is reached through getItems.
 */
package weaver.fw.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.widget.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.bean.AppData;
import weaver.fw.com.weaverlibrary.R;

/**
 * The apps of one portal group as tiles of a grid with columnCount columns: icon, name and the
 * app's unread count (AppData.count, filled in later by the portal).
 */
public class AppDragAdapter extends BaseAdapter {
    private final Context context;
    private final String server;
    private final List<Object> items;

    public AppDragAdapter(Context context, String server, List<AppData> datas, DynamicGridView gridView, int columnCount) {
        this.context = context;
        this.server = server;
        // The list is typed Object, but getView casts every entry back to AppData, so anything
        // else added through getItems fails there.
        this.items = new ArrayList<Object>();
        if (datas != null) {
            items.addAll(datas);
        }
        gridView.setNumColumns(columnCount);
    }

    /** The tiles (AppData), the adapter's own list. */
    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when tiles move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every field, including the badge's visibility, is set again on
        // each bind to keep stale values from carrying over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_grid, parent, false);
        }
        AppData app = (AppData) items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.agentName);
        GlideUtil.getInstance().load(context, (ImageView) convertView.findViewById(R.id.iv_app_icon),
                FuncUtil.initShowIconUrl(app.logo, server), R.drawable.app_change);
        TextView count = (TextView) convertView.findViewById(R.id.tv_app_count);
        // The badge is hidden for zero or negative counts, shows the number up to 99, and shows
        // "99+" above that; for example, a count of 100 shows "99+".
        if (app.count > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(app.count > 99 ? "99+" : String.valueOf(app.count));
        } else {
            count.setVisibility(View.GONE);
        }
        return convertView;
    }
}
