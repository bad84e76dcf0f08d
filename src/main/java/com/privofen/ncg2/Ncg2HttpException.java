/*
 * Builds one multi-line message from the caller's text, the URL and the status, with an optional
 * cause. No result code is passed on, so the inherited mErrorCode stays zero.
 */
package com.privofen.ncg2;

/**
 * A network or HTTP failure; the status is -1 when there was no HTTP answer.
 */
public class Ncg2HttpException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2HttpException(String url, String message, int httpStatus) {
		super(String.format("%s\n\t url : [%s]\n\t http status : [%d]", message, url, httpStatus));
	}

	public Ncg2HttpException(Throwable cause, String url, String message, int httpStatus) {
		super(String.format("%s\n\t url : [%s]\n\t http status : [%d]", message, url, httpStatus), cause);
	}
}
