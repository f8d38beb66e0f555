/*
 * Keeps one DialogHost per Context in a static map, so every caller using the same Context shares
 * a single ProgressDialog. The CharSequence show methods reuse that dialog when it exists: they
 * update its title, message and cancelable flag, and call show only if it is not already visible.
 * changeStyle and showProgressDialog(int) drop the current dialog and build a new one. Entries
 * leave the map only through removeCache.
 */
package com.cybelix.game.android.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.cybelix.game.android.AppContext;

import java.util.HashMap;

public class DialogHost {
	/**
	 * Holds a reference to each Context key until removeCache is called for that Context.
	 */
	private static final HashMap<Context, DialogHost> DIALOG_HOSTS=new HashMap<Context, DialogHost>();
	private static final Object SYNC_ROOT=new Object();

	private final Context mContext;
	private ProgressDialog mProgressDialog;

	/** コンテキストに対するDialogHostを取得する */
	public static final DialogHost getDialogHost(Context context){
		// The lookup and the insert run under one lock, so two threads asking for the same Context
		// get the same host.
		synchronized (SYNC_ROOT) {
			if(DIALOG_HOSTS.containsKey(context)) return DIALOG_HOSTS.get(context);
			DialogHost host=new DialogHost(context);
			DIALOG_HOSTS.put(context, host);
			return host;
		}
	}

	/** コンテキストに対するDialogHostのキャッシュを削除する */
	public static final void removeCache(Context context){
		synchronized (SYNC_ROOT) {
			DIALOG_HOSTS.remove(context);
		}
	}

	private DialogHost(Context context) {
		mContext=context;
	}

	/** プログレスバーを中央に表示するダイアログを表示 */
	public void showProgressDialog(CharSequence msg){
		showProgressDialog(AppContext.getInstance().getAppLabel(), msg, false);
	}

	/** プログレスバーを中央に表示するダイアログを表示 */
	public void showProgressDialog(CharSequence title,CharSequence msg,boolean cancelable){
		// The dialog is built lazily and its style is fixed at creation. If a spinner dialog
		// already exists, showHorizontalProgressDialog reuses it and it stays a spinner, which is
		// why changeStyle clears the field first.
		if(mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		// Skipping show when the dialog is visible lets repeated calls just update the text of the
		// dialog on screen.
		if(!mProgressDialog.isShowing()) mProgressDialog.show();
	}

	/** プログレスバーを表示するダイアログを表示 */
	public void showHorizontalProgressDialog(CharSequence msg){
		showHorizontalProgressDialog(AppContext.getInstance().getAppLabel(), msg, false);
	}

	/** プログレスバーを表示するダイアログを表示 */
	public void showHorizontalProgressDialog(CharSequence title,CharSequence msg,boolean cancelable){
		if(mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		if(!mProgressDialog.isShowing()) mProgressDialog.show();
	}

	/** ダイアログを閉じる */
	public void dismissProgressDialog(){
		// dismiss keeps the instance, so the next show call reuses it.
		if(mProgressDialog!=null) mProgressDialog.dismiss();
	}

	/** ダイアログのスタイルを変更 */
	public void changeStyle(int style,int msgId){
		dismissProgressDialog();
		// Clearing the field makes the next show call build a fresh dialog in the requested style.
		// A style other than the two handled constants leaves no dialog at all.
		mProgressDialog=null;
		switch (style) {
			case ProgressDialog.STYLE_SPINNER:
				showProgressDialog(mContext.getText(msgId));
				break;
			case ProgressDialog.STYLE_HORIZONTAL:
				showHorizontalProgressDialog(mContext.getText(msgId));
				break;
		}
	}

	/** プログレスバーを中央に表示するダイアログを表示 */
	public void showProgressDialog(int msgId){
		// Unlike the CharSequence overloads, this always replaces the dialog, and it sets no title
		// or cancelable flag.
		dismissProgressDialog();
		ProgressDialog dialog=new ProgressDialog(mContext);
		dialog.setIndeterminate(true);
		dialog.setMessage(mContext.getText(msgId));
		dialog.show();
		mProgressDialog=dialog;
	}

	public ProgressDialog getProgressDialog(){
		return mProgressDialog;
	}
}
