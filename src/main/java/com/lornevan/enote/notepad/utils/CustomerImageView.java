package com.lornevan.enote.notepad.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that shows a page's thumbnail in the page browser.
 */
public class CustomerImageView extends ImageView {

	public CustomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
