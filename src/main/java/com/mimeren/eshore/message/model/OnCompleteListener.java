/*
 * Callback with no arguments that signals some work has finished.
 */
package com.mimeren.eshore.message.model;

public interface OnCompleteListener {
	void onComplete();
}
