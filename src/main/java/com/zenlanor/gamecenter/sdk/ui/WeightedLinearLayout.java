/*
 * Measures itself at a fixed share of the screen width and ignores the width its parent offers. It
 * uses 93% when the screen is narrower than it is tall and 55% otherwise. The height spec passes
 * through unchanged.
 */
package com.zenlanor.gamecenter.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout {

	private float mMajorWeight;
	private float mMinorWeight;

	public WeightedLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
		mMajorWeight = 0.55f;
		mMinorWeight = 0.93f;
	}

	public WeightedLinearLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		int width = metrics.widthPixels;

		// For example, a 1080 px wide portrait screen gives (int)(0.93 × 1080) = 1004 px, and a
		// 1920 px landscape screen gives (int)(0.55 × 1920) = 1056 px.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(
						(int) ((width < metrics.heightPixels ? mMinorWeight
								: mMajorWeight) * width),
						MeasureSpec.EXACTLY), heightMeasureSpec);

	}

}
