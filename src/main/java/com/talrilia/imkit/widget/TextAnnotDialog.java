/*
 * Builds the note editor in code and shows it right away from the constructor. Each button
 * dismisses the dialog before anything else, and Save and Delete then call their listener if one
 * is set. The listeners are read when a button is clicked, not when it is built, so setting them
 * after construction still takes effect.
 */
package com.talrilia.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kinggrid.pdfservice.Annotation;

/**
 * The editor of a text note of the PDF reader, shown as soon as it is made: the note's text with
 * Save, Delete and Cancel. Save writes the text into the note and hands it to the save listener;
 * Delete asks the delete listener to take the note away.
 */
public class TextAnnotDialog {

    public interface OnSaveAnnotListener {
        void onAnnotSave(Annotation textAnnotation);

        void onAnnotSave(Bitmap bmp, String fileName);
    }

    public interface OnDeleteAnnotListener {
        void onAnnotDelete();
    }

    private final Dialog dialog;
    private final Button deleteButton;
    /**
     * Either listener may stay null; a click then only closes the dialog.
     */
    private OnSaveAnnotListener saveAnnotListener;
    private OnDeleteAnnotListener deleteAnnotListener;

    public TextAnnotDialog(Context context, final Annotation annot) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(context);
        content.setMinLines(3);
        content.setText(annot.getAnnotContent());
        // A read-only note disables the text box, but Save still writes its unchanged text back
        // and calls the save listener.
        content.setEnabled(!annot.isOnlyRead());
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        Button save = new Button(context);
        save.setText("Save");
        deleteButton = new Button(context);
        deleteButton.setText("Delete");
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(save);
        buttons.addView(deleteButton);
        buttons.addView(cancel);
        layout.addView(buttons);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes into the note before the callback, so the save listener gets the
                // note with its new content.
                annot.setAnnotContent(content.getText().toString());
                dialog.dismiss();
                if (saveAnnotListener != null) {
                    saveAnnotListener.onAnnotSave(annot);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself does not touch the note; removing it is left to the delete
                // listener.
                dialog.dismiss();
                if (deleteAnnotListener != null) {
                    deleteAnnotListener.onAnnotDelete();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        // The dialog is already showing when the constructor returns, so callers set the
        // listeners, and hide Delete, afterwards.
        dialog.show();
    }

    /** A new note has nothing to delete. */
    public void setDeleteBtnGone() {
        // GONE takes the button out of the row's layout, so Save and Cancel close up beside each
        // other.
        deleteButton.setVisibility(View.GONE);
    }

    public void setSaveAnnotListener(OnSaveAnnotListener listener) {
        saveAnnotListener = listener;
    }

    public void setDeleteAnnotListener(OnDeleteAnnotListener listener) {
        deleteAnnotListener = listener;
    }
}
