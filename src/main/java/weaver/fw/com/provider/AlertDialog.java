package weaver.fw.com.provider;

import android.content.Context;

/** The program's confirm dialog (title, message, two buttons): the messaging kit's dialog under this name. */
public class AlertDialog extends com.talrilia.imkit.widget.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog builder() {
        super.builder();
        return this;
    }
}
