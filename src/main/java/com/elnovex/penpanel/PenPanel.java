package com.elnovex.penpanel;

import android.content.Context;

/**
 * The pens a user can pick: name, colour and width, and the callback told of a choice.
 */
public class PenPanel {

	public interface Callback {
		void sendPenChanged(Context context, Pen pen);
	}

	public static class Pen {
		private final String penName;
		private final int penColor;
		private final float penWidth;

		public Pen(String penName, int penColor, float penWidth) {
			this.penName = penName;
			this.penColor = penColor;
			this.penWidth = penWidth;
		}

		public String getPenName() {
			return penName;
		}

		public int getPenColor() {
			return penColor;
		}

		public float getPenWidth() {
			return penWidth;
		}
	}
}
