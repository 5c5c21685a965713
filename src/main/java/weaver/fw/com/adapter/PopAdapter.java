package weaver.fw.com.adapter;

import android.content.Context;

import java.util.List;

import weaver.fw.com.bean.Tenantlist;

/** The companies of the user in a pop-up list; the current one is marked. */
public class PopAdapter extends PopListAdapter<Tenantlist> {

    public PopAdapter(Context context, List<Tenantlist> tenants) {
        super(context, tenants);
    }

    @Override
    protected String name(Tenantlist tenant) {
        return tenant.getTenantName();
    }

    @Override
    protected boolean isMarked(Tenantlist tenant) {
        return tenant.isCurrSelected;
    }
}
