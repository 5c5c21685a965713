package weaver.fw.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.weaverlibrary.R;

/** The companies of the user in a pop-up list; the current one is marked. */
public class PopAdapter extends BaseAdapter {
    private final Context context;
    private final List<Tenantlist> tenants;

    public PopAdapter(Context context, List<Tenantlist> tenants) {
        this.context = context;
        this.tenants = tenants;
    }

    @Override
    public int getCount() {
        return tenants == null ? 0 : tenants.size();
    }

    @Override
    public Tenantlist getItem(int position) {
        return tenants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_tenant, parent, false);
        }
        Tenantlist tenant = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_pop_name)).setText(tenant.getTenantName());
        ((ImageView) convertView.findViewById(R.id.iv_pop_selected))
                .setVisibility(tenant.isCurrSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
