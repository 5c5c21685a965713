/*
 * Backs a list view of certificates, one row per map in the list. getView fills a reused or newly
 * inflated row with that map's common name and organization. Layout and view ids are looked up by
 * name through MResource, so they resolve in whichever package MResource points to.
 */
package com.alderel.umplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderel.umplus.dao.MResource;

import java.util.List;
import java.util.Map;

/**
 * The certificates to choose from: each row shows the certificate's common name and organization
 * (keys "commonname" and "organization" of the row's map).
 */
public class CertAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, String>> data;

    public CertAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no positions are asked for.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when none is offered for reuse; a reused row just has both
            // texts replaced.
            view = View.inflate(context, MResource.getIdByName(context, "layout", "certlist_item"), null);
        }
        Map<String, String> row = data.get(position);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "cert_commonname"))).setText(row.get("commonname"));
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "cert_organization"))).setText(row.get("organization"));
        return view;
    }
}
