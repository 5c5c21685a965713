package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.ui.CopyPasteAndExtendView;
import com.elnovex.widget.ui.ShapeUI;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.service.IAudioService;

import java.util.ArrayList;
import java.util.List;

/**
 * The page being written: it draws the strokes of the page and knows whether the page changed
 * since it was saved. A long press selects the page's ink, which can be copied, cut and pasted.
 * Besides strokes a page holds text boxes, images and audio notes.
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
	private final List<Path> undone = new ArrayList<Path>();
	private final List<RectF> textRects = new ArrayList<RectF>();
	private final List<String> texts = new ArrayList<String>();
	private final List<Bitmap> images = new ArrayList<Bitmap>();
	private final List<RectF> imageRects = new ArrayList<RectF>();
	private final List<Intent> audios = new ArrayList<Intent>();
	private boolean recognize;
	private boolean selectedMode;
	private IAudioService service;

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
			undone.clear();
			strokes.add(current);
			current = null;
			modified = true;
		}
		editing = false;
	}

	/** Takes back the last stroke. */
	public void undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			modified = true;
			invalidate();
		}
	}

	/** Puts back the stroke last taken back. */
	public void redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			modified = true;
			invalidate();
		}
	}

	/** In selected mode the pen selects the page's ink instead of writing. */
	public void setSelectedMode(boolean onlySelected) {
		selectedMode = onlySelected;
		if (!onlySelected) {
			clearSelection();
		}
	}

	/** Ends the writing under way and sets whether the page is written for recognition. */
	public void resetUI(boolean recognize) {
		finishStroke();
		this.recognize = recognize;
		invalidate();
	}

	public boolean enableRecognize() {
		return recognize;
	}

	/**
	 * A page of a locked book opened without its password can't be changed: says so and answers
	 * true.
	 */
	public boolean showReadOnlyMsg() {
		if (BookModel.current() != null && BookModel.current().isEncrypted() && GDef.getPassword() == null) {
			ENoteToast.show(getContext(), R.string.page_read_only);
			return true;
		}
		return false;
	}

	/** Puts a text box with that text into the rectangle of the page. */
	public void insertTextBlock(RectF rect, String text) {
		textRects.add(new RectF(rect));
		texts.add(text);
		modified = true;
		invalidate();
	}

	/** Puts the image in the middle of the page, at most half as large as the page. */
	public void insertImage(Bitmap image) {
		float w = Math.max(1, getWidth() > 0 ? getWidth() : DeviceInfo.windowWidth);
		float h = Math.max(1, getHeight() > 0 ? getHeight() : DeviceInfo.windowHeight);
		float scale = Math.min(1f, Math.min(w / 2 / image.getWidth(), h / 2 / image.getHeight()));
		float iw = image.getWidth() * scale;
		float ih = image.getHeight() * scale;
		images.add(image);
		imageRects.add(new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2));
		modified = true;
		invalidate();
	}

	/**
	 * Adds an audio note to the page; pageIntent names the page it was recorded for (its
	 * "page_path"). The notes show at the page's left edge, one below the other.
	 */
	public void addAudioNode(String audioPath, boolean play, RectF rect, Intent pageIntent) {
		Intent node = new Intent(pageIntent);
		if (audioPath != null) {
			node.putExtra("audio_path", audioPath);
		}
		audios.add(node);
		modified = true;
		invalidate();
	}

	/** The texts of the page's text boxes, one a line. */
	public String getTextPatterString() {
		StringBuilder text = new StringBuilder();
		for (String t : texts) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(t);
		}
		return text.toString();
	}

	/** What the page holds, to count or draw it. */
	public InkData getInkData() {
		return new InkData(this);
	}

	/** The service that records and plays the page's audio, or null when none is bound. */
	public IAudioService getService() {
		return service;
	}

	public void setService(IAudioService service) {
		this.service = service;
	}

	/** Whether the page has no strokes, images or audio notes (nor text boxes, if countText). */
	public boolean isEmpty(boolean countText) {
		return strokes.isEmpty() && images.isEmpty() && audios.isEmpty() && (!countText || texts.isEmpty());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (selectedMode) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				selectionTextAll();
			}
			return true;
		}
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
		for (int i = 0; i < images.size(); i++) {
			canvas.drawBitmap(images.get(i), null, imageRects.get(i), null);
		}
		paint.setColor(selected ? Color.BLUE : Color.BLACK);
		for (Path path : strokes) {
			canvas.drawPath(path, paint);
		}
		if (current != null) {
			canvas.drawPath(current, paint);
		}
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(28f);
		for (int i = 0; i < texts.size(); i++) {
			RectF r = textRects.get(i);
			canvas.drawRect(r, paint);
			canvas.drawText(texts.get(i), r.left + 8, r.top + 36, textPaint);
		}
		for (int i = 0; i < audios.size(); i++) {
			canvas.drawCircle(40, 40 + i * 56, 20, paint);
		}
	}

	/** What a page holds: its images and audio notes, and its picture. */
	public static class InkData {
		public final List<Bitmap> images;
		public final List<Intent> audios;
		private final InkBrowser browser;

		InkData(InkBrowser browser) {
			this.browser = browser;
			images = new ArrayList<Bitmap>(browser.images);
			audios = new ArrayList<Intent>(browser.audios);
		}

		/** The page drawn on its paper; null when the page has nothing on it. */
		public Bitmap toBitmap() {
			if (browser.isEmpty(true)) {
				return null;
			}
			int w = browser.getWidth() > 0 ? browser.getWidth() : Math.max(1, DeviceInfo.windowWidth);
			int h = browser.getHeight() > 0 ? browser.getHeight() : Math.max(1, DeviceInfo.windowHeight);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(GDef.getPaper(), null, new RectF(0, 0, w, h), null);
			browser.onDraw(canvas);
			return bitmap;
		}
	}
}
