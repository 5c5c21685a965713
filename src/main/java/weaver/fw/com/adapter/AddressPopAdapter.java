package weaver.fw.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.util.StringUtil;

import io.rong.imlib.model.Node;

import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/** The top departments of an organisation in a pop-up list, with their head counts; the one shown (checked) is marked. */
public class AddressPopAdapter extends BaseAdapter {
    private final Context context;
    private final List<Node> nodes;

    public AddressPopAdapter(Context context, List<Node> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public Node getItem(int position) {
        return nodes.get(position);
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
        Node node = getItem(position);
        String name = node.name;
        if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
            name = node.name + "(" + node.total_count + ")";
        }
        ((TextView) convertView.findViewById(R.id.tv_pop_name)).setText(name);
        ((ImageView) convertView.findViewById(R.id.iv_pop_selected))
                .setVisibility(node.isChecked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
