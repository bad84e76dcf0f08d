/*
 * Carries an error reported inside a server response: an optional numeric code, the server's
 * message and, through the widest constructor, the raw request, the plain request and the raw
 * response text for diagnosis. The int constants name the codes that callers compare against
 * getServerErrorCode(). Several of them share a value, so a code alone cannot tell those names
 * apart. Every field is set only in a constructor and read through a getter, so an instance does
 * not change after it is built.
 */
package com.privofen.ncg2;

/**
 * 
 * 서버로 부터 받은 응답에서 error 항목이 있을경우 발생. 에러 유형, 에러 메세지를 제공한다.
 *
 */
public class Ncg2ServerResponseErrorException extends Ncg2Exception 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Lower bound of the server code range. Together with ERROR_MAX (9999) it spans every constant
	 * here, while a code left at its default of 0 falls below it.
	 */
	public static final int ERROR_MIN = 1000;

	/**
	 * LICENSE GATE WAY 에러 메세지(register 명령어 유효성 검증 실패)
	 */
	public static final int ERROR_LICENSE_GATE_WAY_RESPONSE_ERROR = 9090;	

	/**
	 * Gate web 에러 메세지.
	 */
	public static final int ERROR_GATEWAY_ERROR_1001 = 1001;
	public static final int ERROR_GATEWAY_ERROR_1002 = 1002;
	public static final int ERROR_GATEWAY_ERROR_1003 = 1003;
	public static final int ERROR_GATEWAY_ERROR_1004 = 1004;
	
	/**
	 * 유효하지않은 명령임. HTTP  명령 타입과 실행 압축 타입 오류, Content-Length 오류, bad HTTP 명령 규칙 준수 안함, 서버 모듈 오류
	 */
	public static final int ERROR_INVALID_DATA_ERROR_9001 = 9001;
	public static final int ERROR_INVALID_DATA_ERROR_9003 = 9003;
	public static final int ERROR_INVALID_DATA_ERROR_9999 = 9999;
	

	/**
	 * 데이터베이스 오류.  업데이트, 삭제, 선언.. 오류
	 */
	public static final int ERROR_DB_ERROR_8000 = 8000;
	public static final int ERROR_DB_ERROR_8001 = 8001;
	public static final int ERROR_DB_ERROR_8002 = 8002;
	
	
	/**
	 * 데이터베이스 내부 오류
	 */
	public static final int ERROR_DB_INTERNAL_ERROR = 2000;
	
	
	/**
	 * 유효하지 않은 라이센스 파일 장치 정보.(2002, 2003, 2004, 2005, 2006, 3001, 5006, 5002, 5003, 5005)
	 */
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2002 = 2002;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2003 = 2003;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2004 = 2004;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2005 = 2005;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2006 = 2006;
	
	public static final int ERROR_INVALID_LIC_DATA_ERROR_3001 = 3001;
	
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5006 = 5006;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5002 = 5002;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5003 = 5003;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5005 = 5005;

	
	/**
	 * 라이센스 패키지내 유효하지 않은 packet인 경우.
	 */
	public static final int ERROR_INVALID_PACK_DATA_ERROR_2001 = 2001;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_3000 = 3000;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_3004 = 3004;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_7000 = 7000;
	
	/**
	 * 라이센스 처리 서버 내부 오류
	 */
	public static final int ERROR_SVR_MODULE_ERROR_5001 = 5001;
	public static final int ERROR_SVR_MODULE_ERROR_7002 = 7002;
	public static final int ERROR_SVR_MODULE_ERROR_7003 = 7003;
	public static final int ERROR_SVR_MODULE_ERROR_7005 = 7005;
	public static final int ERROR_SVR_MODULE_ERROR_7006 = 7006;
	public static final int ERROR_SVR_MODULE_ERROR_7007 = 7007;
	
	/**
	 * 선언되지 않은 장치
	 */
	public static final int ERROR_DEVIC_NOT_REGIST 		= 4000;
	/**
	 * 라이센스 CID 와 요구 c.id가 일치 하지 않는 경우.
	 */
	public static final int ERROR_CANNOT_FIND_CID 		= 5004;
	/**
	 * Same value as ERROR_INVALID_LIC_DATA_ERROR_5003, so a 5003 code matches both names.
	 */
	public static final int ERROR_CANNOT_ISSUE_LICENSE  = 5003;
	/**
	 * 등록 하려고 하는 장치 정보가 이미 존재 하는 경우.
	 */
	public static final int ERROR_DEVICE_OVER 			= 4002;
	/**
	 * 라이센스 PACKET 서버로 부터 받은 수락 data와 장치 수락 data 불일치
	 */
	public static final int ERROR_CERT_ALREADY_EXIST 	= 3000;
	/**
	 * Same value as ERROR_INVALID_LIC_DATA_ERROR_3001. The constant above shares 3000 with
	 * ERROR_INVALID_PACK_DATA_ERROR_3000.
	 */
	public static final int ERROR_CERT_NOT_EXIST 		= 3001;
	
	/**
	 * 서버 수락 정보가 존재 하지 않는 경우.
	 */
	public static final int ERROR_CANNOT_FIND_SID 		= 5005;
	/**
	 * 서비스 정보와 장치 정보 hmac 오타 불일치
	 */
	public static final int ERROR_HMAC_IS_INVALID 		= 6001;

	/**
	 * 7003 is also ERROR_SVR_MODULE_ERROR_7003.
	 */
	public static final int ERROR_DATASET_INVALID 		  = 7003; 
	public static final int ERROR_DH_INIT_FAILED		  = 7004;

	/**
	 * Equal to ERROR_NOT_SUPPORT_MODE and ERROR_INVALID_DATA_ERROR_9999, so the top of the range
	 * is itself a defined code.
	 */
	public static final int ERROR_MAX = 9999;
	
	/**
	 * 지원하지 않는 NcgMode 실행시 에러 발생. 
	 */
	public static final int ERROR_NOT_SUPPORT_MODE		= 9999;
	
	/**
	 * 5006 is also ERROR_INVALID_LIC_DATA_ERROR_5006; 5007 has no other name.
	 */
	public static final int ERROR_GATEWAY_RESPONSE_ERROR = 5006;
	public static final int ERROR_GATEWAY_INTERNAL_ERROR = 5007;
	
	/**
	 * Stays 0 when a constructor that takes no code is used; 0 is below ERROR_MIN and matches no
	 * constant.
	 */
	private int mServerErrorCode;
	/**
	 * The string fields start empty rather than null, but a null constructor argument replaces
	 * that default.
	 */
	private String mServerErrorMsg		= "";
	private String mRequestPlainData 	= "";
	private String mRequestRowData 		= "";
	private String mResponseRowData 	= "";
	
	/**
	 * Leaves the code at 0 and every string empty.
	 */
	public Ncg2ServerResponseErrorException() {
		super();
	}
	
	/**
	 * Sets only the server message; the code stays 0 and the request and response data stay empty.
	 */
	public Ncg2ServerResponseErrorException(String detailMessage, String serverErrorMessage) {
		super(detailMessage);
		this.mServerErrorMsg = serverErrorMessage;
	}
	
	public Ncg2ServerResponseErrorException(String detailMessage, int serverErrorCode, String serverErrorMessage) {
		super(detailMessage);
		this.mServerErrorCode = serverErrorCode;
		this.mServerErrorMsg  = serverErrorMessage;
	}
	
	/**
	 * Mind the order: the fourth argument is stored as the raw request and the fifth as the plain
	 * request, so getRequestRowData() returns requestData and getRequestPlainData() returns
	 * requestPlainData.
	 */
	public Ncg2ServerResponseErrorException(String detailMessage, int serverErrorCode, String serverErrorMessage, String requestData, String requestPlainData, String responseRowData) {
		super(detailMessage);
		this.mServerErrorCode = serverErrorCode;
		this.mServerErrorMsg = serverErrorMessage;
		this.mRequestRowData = requestData;
		this.mRequestPlainData = requestPlainData;
		this.mResponseRowData = responseRowData;
	}

	public int getServerErrorCode() {
		return this.mServerErrorCode;
	}
	
	public String getServerErrorMsg() {
		return this.mServerErrorMsg;
	}
	
	public String getRequestPlainData() {
		return this.mRequestPlainData;
	}
	
	public String getRequestRowData() {
		return this.mRequestRowData;
	}
	
	public String getResponseRowData() {
		return this.mResponseRowData;
	}
}
