/*
 * Shows a web page in a dialog whose layout and view ids are looked up by name at runtime.
 * setRequestUrl and setLayoutFile must be called before the dialog is first created, because
 * onCreate reads both while building the view. Links open in the same WebView, and a progress bar
 * is visible while each page loads. The window size is scaled from the screen size.
 */
package com.cybelix.game.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class WebDialog extends Dialog {
	static final String TAG = WebDialog.class.getSimpleName();
	private String boardUrl = null;
	private Activity mContext = null;
	/** レイアウトファイル名 */
	private String boardLayoutFile = "board_layout";
	
	public WebDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity, or this cast throws ClassCastException. The Activity
		// supplies the resources, the package name and the window manager used in onCreate.
		this.mContext = (Activity) context;
	}
	
	public void setRequestUrl(String url) {
		this.boardUrl = url;
	}
	
	/** レイアウトファイル名を設定（空の場合は変更しない） */
	public void setLayoutFile(String layoutFile){
		if(!TextUtils.isEmpty(layoutFile)) this.boardLayoutFile = layoutFile;
	}
	
	/**
	 * Resolves a resource id from its name and type through getIdentifier, which returns 0 when no
	 * such resource exists.
	 */
	private int getResId(String resName, String resType) {
		return mContext.getResources().getIdentifier(resName,
				resType, mContext.getPackageName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must contain views with the ids board_webview, my_progress and board_close. A
		// missing view comes back null and fails when it is used below.
		View dlgView = View.inflate(getContext(), getResId(boardLayoutFile, "layout"), null);
		setContentView(dlgView);
		final WebView boardWeb = dlgView.findViewById(getResId("board_webview", "id"));
		final ProgressBar progressBar = dlgView.findViewById(getResId("my_progress", "id"));
		Button closeButton = dlgView.findViewById(getResId("board_close", "id"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WebSettings webSettings = boardWeb.getSettings();
		// With caching off, each opening fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		boardWeb.requestFocus();
		boardWeb.requestFocusFromTouch();
		boardWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		boardWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every navigated URL in this WebView, so links stay inside the dialog.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);				
				Log.d(TAG, "board open url: " + url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		// boardUrl is still null unless setRequestUrl was called before the dialog was created.
		boardWeb.loadUrl(boardUrl);
		
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float pixWidth = dm.widthPixels;
		float pixHeight = dm.heightPixels;
		// Scales from a 960x640 reference. The width is 860/960 of the screen and the height is
		// 670/640, so the height exceeds the screen. For example, on a 1920x1080 display the width
		// is 1920/960*860=1720 and the height is 1080/640*670=1130.625, truncated to 1130.
		getWindow().setLayout((int)((pixWidth/960)*860), (int)((pixHeight/640)*670));
	}
	
	public void show() {
		// Returns early so a dialog that is already showing is not shown again.
		if(this.isShowing()) return;
		super.show();
	}
}
