/*
 * An image view whose height always follows its measured width, so each one draws as a square.
 */
package com.jalrito.secret.gallery.model;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Set a square layout.
		int width = getMeasuredWidth();
		// The superclass measures first; the height is then replaced, so a measured width of 240
		// gives 240 by 240 whatever height the spec allowed.
		setMeasuredDimension(width, width);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
