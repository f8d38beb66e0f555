/*
 * Cancel handler for the update dialog. It dismisses the dialog and starts no download.
 */
package com.mimeren.eshore.ctsdk;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {

	final UpdateManager manager;

	DismissCancelListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}
