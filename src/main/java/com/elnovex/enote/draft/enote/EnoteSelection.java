package com.elnovex.enote.draft.enote;

import android.graphics.Point;
import android.text.Layout;

/**
 * The text selected in the draft editor: where it starts and ends, and where those ends are on
 * the page, measured when it is made.
 */
public class EnoteSelection implements Cloneable {

	/** A place in the document; isFocusStroke is set where it lies in handwriting kept as ink. */
	public static class Position {
		public final int offset;
		public final boolean isFocusStroke;

		public Position(int offset, boolean isFocusStroke) {
			this.offset = offset;
			this.isFocusStroke = isFocusStroke;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Position && ((Position) o).offset == offset
					&& ((Position) o).isFocusStroke == isFocusStroke;
		}

		@Override
		public int hashCode() {
			return offset * 2 + (isFocusStroke ? 1 : 0);
		}
	}

	private Position startPosition;
	private Position endPosition;
	private Point startPoint;
	private Point startTopPoint;
	private Point endPoint;
	private int endFlagHeight;

	/** The editor's selection; the editor's text holds no ink, so no end lies in handwriting. */
	public EnoteSelection(EnoteEditor editor) {
		int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		if (start < 0) {
			return;
		}
		startPosition = new Position(start, false);
		endPosition = new Position(end, false);
		Layout layout = editor.getLayout();
		if (layout == null) {
			return;
		}
		int startLine = layout.getLineForOffset(start);
		int endLine = layout.getLineForOffset(end);
		int x = (int) layout.getPrimaryHorizontal(start);
		startTopPoint = new Point(x, layout.getLineTop(startLine));
		startPoint = new Point(x, layout.getLineBottom(startLine));
		endPoint = new Point((int) layout.getPrimaryHorizontal(end), layout.getLineBottom(endLine));
		endFlagHeight = layout.getLineBottom(endLine) - layout.getLineTop(endLine);
	}

	public Position getStartPosition() {
		return startPosition;
	}

	public Position getEndPosition() {
		return endPosition;
	}

	/** The bottom of the line where the selection starts, at its first character. */
	public Point getStartPoint() {
		return startPoint;
	}

	/** The top of the line where the selection starts, at its first character. */
	public Point getStartTopPoint() {
		return startTopPoint;
	}

	/** The bottom of the line where the selection ends, after its last character. */
	public Point getEndPoint() {
		return endPoint;
	}

	/** The height of the mark under the selection's end. */
	public int getEndFlagHeight() {
		return endFlagHeight;
	}

	@Override
	public EnoteSelection clone() {
		try {
			return (EnoteSelection) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
