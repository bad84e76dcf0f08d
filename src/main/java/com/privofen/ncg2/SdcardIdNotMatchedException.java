/*
 * Subclass of Ncg2Exception that carries only a detail message.
 */
package com.privofen.ncg2;

/**
 * 
 * SD 카드 아이디가 일치하지 않는 경우 발생.
 *
 */
public class SdcardIdNotMatchedException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public SdcardIdNotMatchedException(String detailMessage) {
		super(detailMessage);
	}
}
