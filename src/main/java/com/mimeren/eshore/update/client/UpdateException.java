/*
 * Checked update failure that carries either a wrapped cause with code 0, or a bare code such as 2
 * or 3 from UpdateServiceClient.
 */
package com.mimeren.eshore.update.client;

public class UpdateException extends Exception {
	private Throwable cause;
	private int errorCode;
	
	public UpdateException(Throwable cause) {
		this.cause = cause;
		this.errorCode = 0;
	}
	
	public UpdateException(int errorCode) {
		this.errorCode = errorCode;
		this.cause = null;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Includes the cause's class name and message when there is a cause; code-only instances omit
	 * both.
	 */
	@Override
	public String getMessage() {
		if (cause==null) {
			return " >>>>>()<<<<< ";
		} else {
			return String.format(" >>>>>(%s)<<<<< %s", cause.getClass().getSimpleName(), cause.getMessage());
		}
	}
	
	
}
