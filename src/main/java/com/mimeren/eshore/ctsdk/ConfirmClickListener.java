/*
 * Dialog button handler that starts CtsdkService with the given download URL under the "url"
 * extra, using the manager's stored context, and then closes the dialog.
 */
package com.mimeren.eshore.ctsdk;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final UpdateManager manager;

	final String downloadUrl;

	ConfirmClickListener(UpdateManager manager, String downloadUrl) {
		this.manager = manager;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(manager.context, CtsdkService.class);
		intent.putExtra("url", downloadUrl);
		manager.context.startService(intent);
		dialog.dismiss();
	}

}
