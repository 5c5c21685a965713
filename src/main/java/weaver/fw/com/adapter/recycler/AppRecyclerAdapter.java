/*
 * Shows a list of AppData as grid cells, each inflated from item_app_grid with an icon and a name.
 * A tap passes the server and the app's corpid, agentid, logo and agentName to FuncUtil.opemH5.
 * The list is kept as given, not copied, so later changes to it appear only once the RecyclerView
 * is notified. The context inflates the cells and loads the icons, and it can open apps only when
 * it is an Activity.
 */
package weaver.fw.com.adapter.recycler;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.bean.AppData;
import weaver.fw.com.weaverlibrary.R;

/** The apps of a company on the work page: icon and name; a tap opens the app's home page. */
public class AppRecyclerAdapter extends RecyclerView.Adapter<AppRecyclerAdapter.Holder> {
    private final Context context;
    private final List<AppData> datas;
    /**
     * Base address of the server; it builds the icon addresses and is handed on when an app opens.
     */
    private final String server;

    public AppRecyclerAdapter(Context context, List<AppData> datas, String server) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never test for null.
        this.datas = datas == null ? new ArrayList<AppData>() : datas;
        this.server = server;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; the parent is only
        // used for layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppData app = datas.get(position);
        holder.name.setText(app.agentName);
        GlideUtil.getInstance().load(context, holder.icon, FuncUtil.initShowIconUrl(app.logo, server), R.drawable.app_change);
        // The listener is set again on each bind, so a recycled cell opens the app now bound to
        // it; app is final so the listener can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an Activity, the tap does nothing.
                if (context instanceof Activity) {
                    FuncUtil.opemH5((Activity) context, server, app.corpid, app.agentid, app.logo, app.agentName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            name = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
