package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * Sign-in response wrapper: error_code and the SignInData in data.
 */
public class BaseSignInData implements Serializable {
	/**
	 * Kept as the string received, not parsed to a number.
	 */
	private String error_code;
	private SignInData data;

	public String getError_code() {
		return error_code;
	}

	public SignInData getData() {
		return data;
	}
}
