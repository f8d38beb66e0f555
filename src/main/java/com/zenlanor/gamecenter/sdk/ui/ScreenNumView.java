/*
 * Builds one ImageView dot per page and repaints every dot whenever the current page or either
 * image resource changes; setCurrentNum is the only place images are applied.
 */
package com.zenlanor.gamecenter.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Page dots under a pager: one dot a page, the current page's dot drawn with its own image.
 */
public class ScreenNumView extends LinearLayout {

	private int mCurrentNum;
	private int mDefaultPointerImage;
	private int mCurrentPointerImage;

	public ScreenNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** Shows pageCount dots with the dot of page current highlighted. */
	public void initScreen(int pageCount, int current) {
		removeAllViews();
		// A 4 dp margin on every side, converted to pixels, for example 12 px at density 3.0.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			addView(dot, params);
		}
		// Dots stay blank until an image id is set, and a current value outside 0 to pageCount-1
		// highlights no dot.
		setCurrentNum(current);
	}

	public void setDefaultPointerImage(int resId) {
		mDefaultPointerImage = resId;
		setCurrentNum(mCurrentNum);
	}

	public void setCurrentPointerImage(int resId) {
		mCurrentPointerImage = resId;
		setCurrentNum(mCurrentNum);
	}

	public void setCurrentNum(int num) {
		mCurrentNum = num;
		for (int i = 0; i < getChildCount(); i++) {
			int image = i == num ? mCurrentPointerImage : mDefaultPointerImage;
			// Resource id 0 means not set yet, so the dot keeps whatever image it already had.
			if (image != 0) {
				((ImageView) getChildAt(i)).setImageResource(image);
			}
		}
	}
}
