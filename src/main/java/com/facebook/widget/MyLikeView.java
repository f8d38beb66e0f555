/*
 * A LikeView subclass whose only member hands the context to the SDK constructor.
 */
package com.facebook.widget;

import android.content.Context;

/**
 * The game's like button, on top of the Facebook SDK's LikeView.
 */
public class MyLikeView extends LikeView {

	public MyLikeView(Context context) {
		super(context);
	}
}
