package weaver.fw.com.adapter;

import android.content.Context;

import com.zalmevel.platform.util.StringUtil;

import io.rong.imlib.model.Node;

import java.util.List;

/** The top departments of an organisation in a pop-up list, with their head counts; the one shown (checked) is marked. */
public class AddressPopAdapter extends PopListAdapter<Node> {

    public AddressPopAdapter(Context context, List<Node> nodes) {
        super(context, nodes);
    }

    @Override
    protected String name(Node node) {
        if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
            return node.name + "(" + node.total_count + ")";
        }
        return node.name;
    }

    @Override
    protected boolean isMarked(Node node) {
        return node.isChecked;
    }
}
