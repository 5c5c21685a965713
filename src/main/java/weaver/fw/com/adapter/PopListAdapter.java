/*
 * Base for pop-up lists such as AddressPopAdapter and PopAdapter. Subclasses supply each item's
 * label through name and whether it is ticked through isMarked, and getView puts both into an
 * item_pop_tenant row.
 */
package weaver.fw.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/** A pop-up list of names (item_pop_tenant), the marked ones with a tick. */
public abstract class PopListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;

    protected PopListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract String name(T item);

    protected abstract boolean isMarked(T item);

    @Override
    public int getCount() {
        // A null list counts as empty. getItem still indexes the list directly and relies on
        // positions staying within getCount.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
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
        T item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_pop_name)).setText(name(item));
        ((ImageView) convertView.findViewById(R.id.iv_pop_selected))
                .setVisibility(isMarked(item) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
