package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.ui.CopyPasteAndExtendView;
import com.elnovex.widget.ui.ShapeUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The page being written: it draws the strokes of the page and knows whether the page changed
 * since it was saved. A long press selects the page's ink, which can be copied, cut and pasted.
 */
public class InkBrowser extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float PASTE_OFFSET = 20f;
	private static final List<Path> inkClipboard = new ArrayList<Path>();
	private final List<Path> strokes = new ArrayList<Path>();
	private ShapeUI shapeUI;
	private Path current;
	private boolean modified;
	private boolean selected;
	private boolean editing;

	public InkBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		setLongClickable(true);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				selected = !strokes.isEmpty();
				invalidate();
				return true;
			}
		});
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isSelectionNode() {
		return selected;
	}

	/** Selects all the ink of the page. */
	public void selectionTextAll() {
		selected = !strokes.isEmpty();
		invalidate();
	}

	/** Copies the selected ink; unless keepSelection is set, the selection ends. */
	public void copy(boolean keepSelection) {
		if (!selected) {
			return;
		}
		inkClipboard.clear();
		for (Path path : strokes) {
			inkClipboard.add(new Path(path));
		}
		if (!keepSelection) {
			clearSelection();
		}
	}

	/** Copies the selected ink and takes it off the page. */
	public void cut() {
		if (!selected) {
			return;
		}
		copy(true);
		strokes.clear();
		modified = true;
		clearSelection();
	}

	/** Puts the copied ink on the page, a little below and right of where it was. */
	public void paste() {
		if (inkClipboard.isEmpty()) {
			return;
		}
		Matrix offset = new Matrix();
		offset.setTranslate(PASTE_OFFSET, PASTE_OFFSET);
		for (Path path : inkClipboard) {
			Path copy = new Path(path);
			copy.transform(offset);
			strokes.add(copy);
		}
		modified = true;
		invalidate();
	}

	/** The editing interface of the given kind; only the shape (ink) interface exists. */
	@SuppressWarnings("unchecked")
	public <T> T getUI(Class<T> type) {
		if (type == ShapeUI.class) {
			if (shapeUI == null) {
				shapeUI = new ShapeUI(new CopyPasteAndExtendView(getContext()));
			}
			return (T) shapeUI;
		}
		return null;
	}

	public void clearSelection() {
		selected = false;
		invalidate();
	}

	/** Ends the writing of the stroke under way, e.g. before a dialog opens. */
	public void endEditUI() {
		finishStroke();
	}

	/** Ends the shape being drawn, keeping what was drawn so far. */
	public void endActiveShapeUI() {
		finishStroke();
	}

	private void finishStroke() {
		if (current != null) {
			strokes.add(current);
			current = null;
			modified = true;
		}
		editing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clearSelection();
				current = new Path();
				current.moveTo(event.getX(), event.getY());
				editing = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (editing) {
					current.lineTo(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (editing) {
					current.lineTo(event.getX(), event.getY());
					finishStroke();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				current = null;
				editing = false;
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(selected ? Color.BLUE : Color.BLACK);
		for (Path path : strokes) {
			canvas.drawPath(path, paint);
		}
		if (current != null) {
			canvas.drawPath(current, paint);
		}
	}
}
