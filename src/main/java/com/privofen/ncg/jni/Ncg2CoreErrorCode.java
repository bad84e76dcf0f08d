/*
 * Defines integer status codes, zero for success and negative for every other case, and turns any
 * of them into a multi-line diagnostic text. Callers compare results against the public int
 * constants. A private static map keyed by code holds one preformatted message per code. The
 * static initializer fills that map once at class load through insertErrorInfoToMap, and
 * getErrorMsgFromErrCode only reads it afterwards, returning a fixed fallback for any code that
 * was never inserted. Because the map is keyed by numeric value, the last insert for a given
 * number decides which text is returned for it.
 */
package com.privofen.ncg.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the constants and the lookup method without creating an
 * instance.
 */
public class Ncg2CoreErrorCode{
    /**
     * Zero is the only non-negative value in the class, so a caller can separate success from
     * every listed failure by testing the sign alone.
     */
    public static final int NCGERR_SUCCEED = 0;
    public static final int NCGERR_FAILED = -1;

    /**
     * Codes are 32-bit negative ints. The messages show them through Integer.toHexString, which
     * prints the two's-complement bit pattern, so -268435199 appears as hex f0000101 next to its
     * decimal value.
     */
    static public final int NCGERR_INVALID_NCG_CORE_HANDLE = -268435199;
    static public final int NCGERR_INVALID_NCG_FILE_HANDLE = -268435198;
    static public final int NCGERR_INVALID_NCG_OIDS_HANDLE = -268435197;
    static public final int NCGERR_INVALID_NCG_LICENSE_HANDLE = -268435196;

    static public final int NCGERR_INVALID_DEVICE_ID = -268434943;
    static public final int NCGERR_INVALID_DEVICE_MODEL = -268434942;

    static public final int NCGERR_NO_RESPONSE = -268434687;
    static public final int NCGERR_INVALID_REQUEST_TYPE = -268434686;
    static public final int NCGERR_INVALID_SESSION_ID = -268434685;
    static public final int NCGERR_INVALID_USER_ID = -268434684;
    static public final int NCGERR_INVALID_PASSWORD = -268434683;
    static public final int NCGERR_INVALID_CONTENT_ID = -268434682;
    static public final int NCGERR_INVALID_SITE_ID = -268434681;
    static public final int NCGERR_INVALID_GROUP_ID = -268434680;
    static public final int NCGERR_GENERATE_DH_KEY_FAIL = -268434679;
    static public final int NCGERR_INVALID_XML_RESPONSE = -268434678;
    static public final int NCGERR_INVALID_RO_RESPONSE = -268434655;
    static public final int NCGERR_INVALID_RO_RESPONSE_HASH = -268434654;
    static public final int NCGERR_INVALID_RO_RESPONSE_B = -268434653;
    static public final int NCGERR_NO_CLIENT_DH_KEY = -268434652;
    static public final int NCGERR_INVALID_LICENSE = -268434651;
    static public final int NCGERR_INVALID_LICENSE_TYPE = -268434650;
    static public final int NCGERR_INVALID_CID_LICENSE_XML = -268434649;
    static public final int NCGERR_INVALID_SID_LICENSE_XML = -268434648;
    static public final int NCGERR_INVALID_PERMISSION_XML = -268434647;
    static public final int NCGERR_UPDATE_LICENSE_FAIL = -268434646;
    static public final int NCGERR_INVALID_START_DATE = -268434639;
    static public final int NCGERR_INVALID_END_DATE = -268434638;
    /**
     * This has the same numeric value as NCGERR_INVALID_START_DATE, so an int comparison cannot
     * tell the two apart, and the map keeps only one message for that number.
     */
    static public final int NCGERR_INVALID_OID_LIST = -268434639;
    /**
     * This likewise shares its value with NCGERR_INVALID_END_DATE, with the same effect on
     * comparisons and on the stored message.
     */
    static public final int NCGERR_ORDERID_INDEX_OVERFLOW = -268434638;
    static public final int NCGERR_INVALID_PURCHASE_URL = -268434637;
    static public final int NCGERR_TOO_LONG_LICENSE_DB_PATH = -268434431;
    static public final int NCGERR_RANDOM_SECRET_MISMATCH = -268434430;
    static public final int NCGERR_INVALID_ID_TYPE = -268434429;
    static public final int NCGERR_CID_DB_OPEN_FAIL = -268434415;
    static public final int NCGERR_CID_DB_READ_FAIL = -268434414;
    static public final int NCGERR_CID_DB_WRITE_FAIL = -268434413;
    static public final int NCGERR_CID_DB_DELETE_FAIL = -268434412;
    static public final int NCGERR_NOT_SUPPORTED_CID_DB_VER = -268434411;
    static public final int NCGERR_NO_CID_LICENSE = -268434410;
    static public final int NCGERR_SID_DB_OPEN_FAIL = -268434399;
    static public final int NCGERR_SID_DB_READ_FAIL = -268434398;
    static public final int NCGERR_SID_DB_WRITE_FAIL = -268434397;
    static public final int NCGERR_SID_DB_DELETE_FAIL = -268434396;
    static public final int NCGERR_NOT_SUPPORTED_SID_DB_VER = -268434395;
    static public final int NCGERR_NO_SID_LICENSE = -268434394;
    static public final int NCGERR_DUMP_CREATE_FAIL = -268434383;
    static public final int NCGERR_NO_TIME_FILE = -268434367;
    static public final int NCGERR_TIME_FILE_OPEN_FAIL = -268434366;
    static public final int NCGERR_TIME_FILE_READ_FAIL = -268434365;
    static public final int NCGERR_TIME_FILE_WRITE_FAIL = -268434364;
    static public final int NCGERR_TIME_FILE_ID_MISMATCH = -268434363;
    static public final int NCGERR_CORRUPT_DEVICE_TIME = -268434362;
    static public final int NCGERR_INVALID_FILE_POINTER = -268434351;
    static public final int NCGERR_GET_DBFILE_FD_FAIL = -268434350;
    static public final int NCGERR_GET_DBFILE_INFO_FAIL = -268434349;
    static public final int NCGERR_MODIFIED_DBFILE_INO = -268434335;
    static public final int NCGERR_MODIFIED_DBFILE_MTIME = -268434334;
    static public final int NCGERR_MODIFIED_DBFILE_HASH = -268434333;
    static public final int NCGERR_INVALID_NCG_HEADER = -268434175;
    static public final int NCGERR_MODIFIED_NCG_HEADER = -268434174;
    static public final int NCGERR_INVALID_NCG_XML_HEADER = -268434173;
    static public final int NCGERR_NEEDED_MORE_HEADER_DATA = -268434172;
    static public final int NCGERR_NOT_ALLOWED_CALL = -268434159;
    static public final int NCGERR_FILE_OPEN_FAIL = -268434158;
    static public final int NCGERR_FILE_SEEK_FAIL = -268434157;
    static public final int NCGERR_TOO_SMALL_FILE_TO_CHECK_HEADER = -268434156;
    /**
     * Declaration order does not follow numeric order here: these three values fall just after the
     * MODIFIED_DBFILE codes above. When adding a code, search the whole list for the chosen number
     * rather than trusting neighbouring lines.
     */
    static public final int NCGERR_CORRUPT_RODB = -268434331;
    static public final int NCGERR_RODB_FAILED = -268434330;
    static public final int NCGERR_RODB_NOT_FOUND = -268434329;
    static public final int NCGERR_NO_LICENSES_IN_DEVICE = -268433919;
    static public final int NCGERR_NO_LICENSE_FOR_FILE = -268433918;
    static public final int NCGERR_LICENSE_INDEX_OVERFLOW = -268433917;
    static public final int NCGERR_UNLIMITED_PLAYCOUNT = -268433916;
    static public final int NCGERR_INVALID_GMT_FORMAT = -268433915;
    static public final int NCGERR_INVALID_CURRENT_GMT = -268433914;
    static public final int NCGERR_NO_PERMISSION_FOR_FILE = -268433913;
    static public final int NCGERR_TO_SMALL_GMT = -268433912;
    static public final int NCGERR_BEFORE_START_DATE = -268433903;
    static public final int NCGERR_AFTER_END_DATE = -268433902;
    static public final int NCGERR_PLAYCOUNT_EXHAUSTION = -268433901;
    static public final int NCGERR_CID_LICENSE_REMOVE_FAIL = -268433887;
    static public final int NCGERR_SID_LICENSE_REMOVE_FAIL = -268433886;
    static public final int NCGERR_PLAIN_FILE = -268433871;
    static public final int NCGERR_MEMOEY_ALLOCATION_FAIL = -268431359;
    static public final int NCGERR_INVALID_PARAMETER = -268431358;
    static public final int NCGERR_BASE64ENCODE = -268431343;
    static public final int NCGERR_BASE64DECODE = -268431342;
    static public final int NCGERR_URLENCODE = -268431341;

    static public final int NCGERR_FAILED_TO_DOWNLOAD_CERTIFICATE = -268427264;
    static public final int NCGERR_FAILED_TO_DOWNLOAD_LICENSE = -268427263;
    static public final int NCGERR_LICENSE_SERVER_RESPONSE_ERROR = -268427261;
    static public final int NCGERR_SERVER_PKI_NOT_SUPPORTED = -268427260;
    static public final int NCGERR_FAILED_TO_GET_SECURETIME = -268427259;
    static public final int NCGERR_FAILED_TO_SEND_CUSTOM_REQUEST = -268427258;    // Custom request 전송 실패
    static public final int NCGERR_UNSUPPORTED_OPERATION = -268427257;
    static public final int NCGERR_FAILED_HASH_CHECK = -268427256;    // Hash 검증 실패
    static public final int NCGERR_FAILED_TO_GET_SECURE_CLOCK = -268427255;    // Secureclock load 실패
    static public final int NCGERR_FAILED_TO_INIT_ARCHIVE_CONTEXT = -268423168;    // Context가 초기화 되지 않았습니다.

    static public final int NCGERR_CANNOT_START_LOCALWEBSERVER = -268419072;

    /**
     * These values continue directly after the handle codes near the top of the class, which end
     * at -268435196, even though they are declared much further down.
     */
    static public final int NCGERR_LICENSE_DETECTION_SNIFFING = -268435195;
    static public final int NCGERR_LICENSE_ABNORMAL_DEVICE = -268435194;
    static public final int NCGERR_CANNOT_EXTERNAL_DISPLAY_DEVICE = -268435193;
    static public final int NCGERR_NETWORK_ERROR = -268435192;
    static public final int NCGERR_NEEDED_ONLINE_OFFLINE_TOO_LONG = -268435191;
    static public final int NCGERR_ONLY_SUPPORT_ONLINE_SUPPORT_MODE = -268435184;
    static public final int NCGERR_DETECTED_DEVICE_TIME_MODIFIED = -268433663;   // 장치 시간 변경에 대한 오류
    static public final int NCGERR_FAILED_TO_ACQUIRE_SECURE_TIEM_FROM_SERVER = -268433664;   // 서버로 부터 securetiem을 획득하지 못함
    static public final int NCGERR_NOT_AUTHORIZED_APPID = -268433662;   // 인증되지 않은 appid
    static public final int NCGERR_SECURETIEM_FILE_NOT_FOUND = -268433661;   // secure time file not found


    static public final int NCGERR_INVALID_TIME = -251658239;
    static public final int NCGERR_NO_FILE_IN_URL = -251658237;
    static public final int NCGERR_NETWORK_TIMEOUT = -251658236;
    static public final int NCGERR_DETECTED_SCREEN_RECORDER = -251658235;
    static public final int NCGERR_NO_AUTH_READ_PHONE_STATE = -251658234;

    /**
     * This initializer must stay textually above the static block, because Java runs static
     * initializers in source order. If the map were declared after the block, the inserts would
     * run against null and class loading would fail with an ExceptionInInitializerError. The map
     * is written only during class initialization; after that it is only read, and the JVM's
     * class-initialization guarantee makes those writes visible to every thread.
     */
    static private Map<Integer, String> mMapErrCodeToErrMsg = new HashMap<>();


    /**
     * Returns the preformatted text built by insertErrorInfoToMap for the given code. The int is
     * autoboxed to Integer to match the map keys.
     */
    public static String getErrorMsgFromErrCode(int err) {
        // The containsKey test picks out codes that were never inserted, for example 12345, which
        // yields the generic string below. That string carries no number, so a caller that needs
        // the code in a log must print it separately. No null value is ever stored, so for
        // inserted codes the result is never null.
        if (!mMapErrCodeToErrMsg.containsKey(err)) {
            return "Unknown error code.";
        }
        return mMapErrCodeToErrMsg.get(err);
    }

    /**
     * Builds one message and stores it under the code. It is called only from the static block,
     * before any lookup can happen.
     */
    private static void insertErrorInfoToMap(Integer errorCode, String errorName, String desc) {
        // An empty description is replaced by a fixed placeholder so the Detail Info line is never
        // blank. A null description would throw a NullPointerException here, but every call in the
        // static block passes a string literal.
        if (desc.length() == 0) {
            desc = "No detail infomation";
        }

        // The three format calls are joined into one multi-line string. For NCGERR_FAILED the
        // result is a leading newline, then "Error Name:\t[NCGERR_FAILED]", "Detail
        // Info:\t[Failed]" and "Error Value:\t(Hex:ffffffff, Dec:-1)]", each line ending in a
        // newline. The hex form comes from toHexString of -1 and the decimal form from %d.
        String errorString = String.format("\nError Name:\t[%s]\n", errorName) +
                String.format("Detail Info:\t[%s]\n", desc) +
                String.format("Error Value:\t(Hex:%s, Dec:%d)]\n", Integer.toHexString(errorCode), errorCode);

        // HashMap.put replaces any earlier entry with the same key. When two constants share a
        // value, the call made later in the static block therefore supplies the stored message.
        mMapErrCodeToErrMsg.put(errorCode, errorString);
    }

    static {
        // The order of these calls matters only where values repeat; everywhere else each call
        // adds a separate key. The name argument is the text shown in the message and need not
        // match the constant's identifier.
        insertErrorInfoToMap(NCGERR_SUCCEED, "NCGERR_SUCCEED", "Succeeded");
        insertErrorInfoToMap(NCGERR_FAILED, "NCGERR_FAILED", "Failed");
        // Most entries pass an empty description, so their message shows the "No detail
        // infomation" placeholder instead of an explanation.
        insertErrorInfoToMap(NCGERR_INVALID_NCG_CORE_HANDLE, "NCGERR_INVALID_NCG_CORE_HANDLE", "");
        insertErrorInfoToMap(NCGERR_INVALID_NCG_FILE_HANDLE, "NCGERR_INVALID_NCG_FILE_HANDLE", "");
        insertErrorInfoToMap(NCGERR_INVALID_NCG_OIDS_HANDLE, "NCGERR_INVALID_NCG_OIDS_HANDLE", "");
        insertErrorInfoToMap(NCGERR_INVALID_NCG_LICENSE_HANDLE, "NCGERR_INVALID_NCG_LICENSE_HANDLE", "");
        insertErrorInfoToMap(NCGERR_INVALID_DEVICE_ID, "NCGERR_INVALID_DEVICE_ID", "");
        insertErrorInfoToMap(NCGERR_INVALID_DEVICE_MODEL, "NCGERR_INVALID_DEVICE_MODEL", "");
        insertErrorInfoToMap(NCGERR_NO_RESPONSE, "NCGERR_NO_RESPONSE", "");
        insertErrorInfoToMap(NCGERR_INVALID_REQUEST_TYPE, "NCGERR_INVALID_REQUEST_TYPE", "");
        insertErrorInfoToMap(NCGERR_INVALID_SESSION_ID, "NCGERR_INVALID_SESSION_ID", "");
        insertErrorInfoToMap(NCGERR_INVALID_USER_ID, "NCGERR_INVALID_USER_ID", "");
        insertErrorInfoToMap(NCGERR_INVALID_PASSWORD, "NCGERR_INVALID_PASSWORD", "");
        insertErrorInfoToMap(NCGERR_INVALID_CONTENT_ID, "NCGERR_INVALID_CONTENT_ID", "");
        insertErrorInfoToMap(NCGERR_INVALID_SITE_ID, "NCGERR_INVALID_SITE_ID", "");
        insertErrorInfoToMap(NCGERR_INVALID_GROUP_ID, "NCGERR_INVALID_GROUP_ID", "");
        insertErrorInfoToMap(NCGERR_GENERATE_DH_KEY_FAIL, "NCGERR_GENERATE_DH_KEY_FAIL", "");
        insertErrorInfoToMap(NCGERR_INVALID_XML_RESPONSE, "NCGERR_INVALID_XML_RESPONSE", "");
        insertErrorInfoToMap(NCGERR_INVALID_RO_RESPONSE, "NCGERR_INVALID_RO_RESPONSE", "");
        insertErrorInfoToMap(NCGERR_INVALID_RO_RESPONSE_HASH, "NCGERR_INVALID_RO_RESPONSE_HASH", "");
        insertErrorInfoToMap(NCGERR_INVALID_RO_RESPONSE_B, "NCGERR_INVALID_RO_RESPONSE_B", "");
        insertErrorInfoToMap(NCGERR_NO_CLIENT_DH_KEY, "NCGERR_NO_CLIENT_DH_KEY", "");
        insertErrorInfoToMap(NCGERR_INVALID_LICENSE, "NCGERR_INVALID_LICENSE", "");
        insertErrorInfoToMap(NCGERR_INVALID_LICENSE_TYPE, "NCGERR_INVALID_LICENSE_TYPE", "");
        insertErrorInfoToMap(NCGERR_INVALID_CID_LICENSE_XML, "NCGERR_INVALID_CID_LICENSE_XML", "");
        insertErrorInfoToMap(NCGERR_INVALID_SID_LICENSE_XML, "NCGERR_INVALID_SID_LICENSE_XML", "");
        insertErrorInfoToMap(NCGERR_INVALID_PERMISSION_XML, "NCGERR_INVALID_PERMISSION_XML", "");
        insertErrorInfoToMap(NCGERR_UPDATE_LICENSE_FAIL, "NCGERR_UPDATE_LICENSE_FAIL", "");
        insertErrorInfoToMap(NCGERR_INVALID_START_DATE, "NCGERR_INVALID_START_DATE", "");
        insertErrorInfoToMap(NCGERR_INVALID_END_DATE, "NCGERR_INVALID_END_DATE", "");
        // This runs after the NCGERR_INVALID_START_DATE insert with the same value, so a lookup of
        // -268434639 returns text naming NCGERR_INVALID_OID_LIST.
        insertErrorInfoToMap(NCGERR_INVALID_OID_LIST, "NCGERR_INVALID_OID_LIST", "");
        // For the same reason, a lookup of -268434638 returns text naming
        // NCGERR_ORDERID_INDEX_OVERFLOW rather than NCGERR_INVALID_END_DATE.
        insertErrorInfoToMap(NCGERR_ORDERID_INDEX_OVERFLOW, "NCGERR_ORDERID_INDEX_OVERFLOW", "");
        insertErrorInfoToMap(NCGERR_INVALID_PURCHASE_URL, "NCGERR_INVALID_PURCHASE_URL", "");
        insertErrorInfoToMap(NCGERR_TOO_LONG_LICENSE_DB_PATH, "NCGERR_TOO_LONG_LICENSE_DB_PATH", "");
        insertErrorInfoToMap(NCGERR_RANDOM_SECRET_MISMATCH, "NCGERR_RANDOM_SECRET_MISMATCH", "");
        insertErrorInfoToMap(NCGERR_INVALID_ID_TYPE, "NCGERR_INVALID_ID_TYPE", "");
        insertErrorInfoToMap(NCGERR_CID_DB_OPEN_FAIL, "NCGERR_CID_DB_OPEN_FAIL", "");
        insertErrorInfoToMap(NCGERR_CID_DB_READ_FAIL, "NCGERR_CID_DB_READ_FAIL", "");
        insertErrorInfoToMap(NCGERR_CID_DB_WRITE_FAIL, "NCGERR_CID_DB_WRITE_FAIL", "");
        insertErrorInfoToMap(NCGERR_CID_DB_DELETE_FAIL, "NCGERR_CID_DB_DELETE_FAIL", "");
        insertErrorInfoToMap(NCGERR_NOT_SUPPORTED_CID_DB_VER, "NCGERR_NOT_SUPPORTED_CID_DB_VER", "");
        insertErrorInfoToMap(NCGERR_NO_CID_LICENSE, "NCGERR_NO_CID_LICENSE", "");
        insertErrorInfoToMap(NCGERR_SID_DB_OPEN_FAIL, "NCGERR_SID_DB_OPEN_FAIL", "");
        insertErrorInfoToMap(NCGERR_SID_DB_READ_FAIL, "NCGERR_SID_DB_READ_FAIL", "");
        insertErrorInfoToMap(NCGERR_SID_DB_WRITE_FAIL, "NCGERR_SID_DB_WRITE_FAIL", "");
        insertErrorInfoToMap(NCGERR_SID_DB_DELETE_FAIL, "NCGERR_SID_DB_DELETE_FAIL", "");
        insertErrorInfoToMap(NCGERR_NOT_SUPPORTED_SID_DB_VER, "NCGERR_NOT_SUPPORTED_SID_DB_VER", "");
        insertErrorInfoToMap(NCGERR_NO_SID_LICENSE, "NCGERR_NO_SID_LICENSE", "");
        insertErrorInfoToMap(NCGERR_DUMP_CREATE_FAIL, "NCGERR_DUMP_CREATE_FAIL", "");
        insertErrorInfoToMap(NCGERR_NO_TIME_FILE, "NCGERR_NO_TIME_FILE", "");
        insertErrorInfoToMap(NCGERR_TIME_FILE_OPEN_FAIL, "NCGERR_TIME_FILE_OPEN_FAIL", "");
        insertErrorInfoToMap(NCGERR_TIME_FILE_READ_FAIL, "NCGERR_TIME_FILE_READ_FAIL", "");
        insertErrorInfoToMap(NCGERR_TIME_FILE_WRITE_FAIL, "NCGERR_TIME_FILE_WRITE_FAIL", "");
        insertErrorInfoToMap(NCGERR_TIME_FILE_ID_MISMATCH, "NCGERR_TIME_FILE_ID_MISMATCH", "");
        insertErrorInfoToMap(NCGERR_CORRUPT_DEVICE_TIME, "NCGERR_CORRUPT_DEVICE_TIME", "");
        insertErrorInfoToMap(NCGERR_INVALID_FILE_POINTER, "NCGERR_INVALID_FILE_POINTER", "");
        insertErrorInfoToMap(NCGERR_GET_DBFILE_FD_FAIL, "NCGERR_GET_DBFILE_FD_FAIL", "");
        insertErrorInfoToMap(NCGERR_GET_DBFILE_INFO_FAIL, "NCGERR_GET_DBFILE_INFO_FAIL", "");
        insertErrorInfoToMap(NCGERR_MODIFIED_DBFILE_INO, "NCGERR_MODIFIED_DBFILE_INO", "");
        insertErrorInfoToMap(NCGERR_MODIFIED_DBFILE_MTIME, "NCGERR_MODIFIED_DBFILE_MTIME", "");
        insertErrorInfoToMap(NCGERR_MODIFIED_DBFILE_HASH, "NCGERR_MODIFIED_DBFILE_HASH", "");
        insertErrorInfoToMap(NCGERR_INVALID_NCG_HEADER, "NCGERR_INVALID_NCG_HEADER", "");
        insertErrorInfoToMap(NCGERR_MODIFIED_NCG_HEADER, "NCGERR_MODIFIED_NCG_HEADER", "");
        insertErrorInfoToMap(NCGERR_INVALID_NCG_XML_HEADER, "NCGERR_INVALID_NCG_XML_HEADER", "");
        insertErrorInfoToMap(NCGERR_NEEDED_MORE_HEADER_DATA, "NCGERR_NEEDED_MORE_HEADER_DATA", "");
        insertErrorInfoToMap(NCGERR_NOT_ALLOWED_CALL, "NCGERR_NOT_ALLOWED_CALL", "");
        insertErrorInfoToMap(NCGERR_FILE_OPEN_FAIL, "NCGERR_FILE_OPEN_FAIL", "");
        insertErrorInfoToMap(NCGERR_FILE_SEEK_FAIL, "NCGERR_FILE_SEEK_FAIL", "");
        insertErrorInfoToMap(NCGERR_TOO_SMALL_FILE_TO_CHECK_HEADER, "NCGERR_TOO_SMALL_FILE_TO_CHECK_HEADER", "");
        insertErrorInfoToMap(NCGERR_CORRUPT_RODB, "NCGERR_CORRUPT_RODB", "");
        insertErrorInfoToMap(NCGERR_RODB_FAILED, "NCGERR_RODB_FAILED", "");
        insertErrorInfoToMap(NCGERR_RODB_NOT_FOUND, "NCGERR_RODB_NOT_FOUND", "");
        insertErrorInfoToMap(NCGERR_NO_LICENSES_IN_DEVICE, "NCGERR_NO_LICENSES_IN_DEVICE", "");
        insertErrorInfoToMap(NCGERR_NO_LICENSE_FOR_FILE, "NCGERR_NO_LICENSE_FOR_FILE", "");
        insertErrorInfoToMap(NCGERR_LICENSE_INDEX_OVERFLOW, "NCGERR_LICENSE_INDEX_OVERFLOW", "");
        insertErrorInfoToMap(NCGERR_UNLIMITED_PLAYCOUNT, "NCGERR_UNLIMITED_PLAYCOUNT", "");
        insertErrorInfoToMap(NCGERR_INVALID_GMT_FORMAT, "NCGERR_INVALID_GMT_FORMAT", "");
        insertErrorInfoToMap(NCGERR_INVALID_CURRENT_GMT, "NCGERR_INVALID_CURRENT_GMT", "");
        insertErrorInfoToMap(NCGERR_NO_PERMISSION_FOR_FILE, "NCGERR_NO_PERMISSION_FOR_FILE", "");
        insertErrorInfoToMap(NCGERR_TO_SMALL_GMT, "NCGERR_TO_SMALL_GMT", "");
        insertErrorInfoToMap(NCGERR_BEFORE_START_DATE, "NCGERR_BEFORE_START_DATE", "");
        insertErrorInfoToMap(NCGERR_AFTER_END_DATE, "NCGERR_AFTER_END_DATE", "");
        insertErrorInfoToMap(NCGERR_PLAYCOUNT_EXHAUSTION, "NCGERR_PLAYCOUNT_EXHAUSTION", "");
        insertErrorInfoToMap(NCGERR_CID_LICENSE_REMOVE_FAIL, "NCGERR_CID_LICENSE_REMOVE_FAIL", "");
        insertErrorInfoToMap(NCGERR_SID_LICENSE_REMOVE_FAIL, "NCGERR_SID_LICENSE_REMOVE_FAIL", "");
        insertErrorInfoToMap(NCGERR_PLAIN_FILE, "NCGERR_PLAIN_FILE", "");
        insertErrorInfoToMap(NCGERR_MEMOEY_ALLOCATION_FAIL, "NCGERR_MEMOEY_ALLOCATION_FAIL", "");
        insertErrorInfoToMap(NCGERR_INVALID_PARAMETER, "NCGERR_INVALID_PARAMETER", "");
        insertErrorInfoToMap(NCGERR_BASE64ENCODE, "NCGERR_BASE64ENCODE", "");
        insertErrorInfoToMap(NCGERR_BASE64DECODE, "NCGERR_BASE64DECODE", "");
        insertErrorInfoToMap(NCGERR_URLENCODE, "NCGERR_URLENCODE", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_DOWNLOAD_CERTIFICATE, "NCGERR_FAILED_TO_DOWNLOAD_CERTIFICATE", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_DOWNLOAD_LICENSE, "NCGERR_FAILED_TO_DOWNLOAD_LICENSE", "");
        insertErrorInfoToMap(NCGERR_LICENSE_SERVER_RESPONSE_ERROR, "NCGERR_LICENSE_SERVER_RESPONSE_ERROR", "");
        insertErrorInfoToMap(NCGERR_SERVER_PKI_NOT_SUPPORTED, "NCGERR_SERVER_PKI_NOT_SUPPORTED", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_GET_SECURETIME, "NCGERR_FAILED_TO_GET_SECURETIME", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_SEND_CUSTOM_REQUEST, "NCGERR_FAILED_TO_SEND_CUSTOM_REQUEST", "");
        insertErrorInfoToMap(NCGERR_UNSUPPORTED_OPERATION, "NCGERR_UNSUPPORTED_OPERATION", "");
        insertErrorInfoToMap(NCGERR_FAILED_HASH_CHECK, "NCGERR_FAILED_HASH_CHECK", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_GET_SECURE_CLOCK, "NCGERR_FAILED_TO_GET_SECURE_CLOCK", "");
        insertErrorInfoToMap(NCGERR_FAILED_TO_INIT_ARCHIVE_CONTEXT, "NCGERR_FAILED_TO_INIT_ARCHIVE_CONTEXT", "");
        insertErrorInfoToMap(NCGERR_CANNOT_START_LOCALWEBSERVER, "NCGERR_CANNOT_START_LOCALWEBSERVER", "");
        // The displayed name here differs from the constant's identifier, and the same is true for
        // the next two entries. Anyone searching logs for the constant name will not find these
        // three; search for the names passed here instead.
        insertErrorInfoToMap(NCGERR_LICENSE_DETECTION_SNIFFING, "NCG_DETECTION_PACKET_SNIFFING","This content can't be played on an environment that a packet sniffing application is running.");
        insertErrorInfoToMap(NCGERR_LICENSE_ABNORMAL_DEVICE,  "ROOTING_DEVICE_NOT_SUPPORTED","This content can't be played on rooting device.");
        insertErrorInfoToMap(NCGERR_CANNOT_EXTERNAL_DISPLAY_DEVICE, "EXTERNAL_DISPLAY_NOT_SUPPORTED","This content can't be played on an environment that the device is conntected with an external display device.");
        // From here on, most entries pass their own description, so those messages explain the
        // condition in words instead of showing the placeholder.
        insertErrorInfoToMap(NCGERR_NETWORK_ERROR, "NCGERR_NETWORK_ERROR", "network error.");
        insertErrorInfoToMap(NCGERR_NEEDED_ONLINE_OFFLINE_TOO_LONG, "NCGERR_NEEDED_ONLINE_OFFLINE_TOO_LONG", "Offline status too long. online status needed ");
        insertErrorInfoToMap(NCGERR_ONLY_SUPPORT_ONLINE_SUPPORT_MODE, "NCGERR_ONLY_SUPPORT_ONLINE_SUPPORT_MODE", "only online status supported. online status needed ");
        insertErrorInfoToMap(NCGERR_DETECTED_DEVICE_TIME_MODIFIED, "NCGERR_DETECTED_DEVICE_TIME_MODIFIED", "device time modified. online status needed");
        // Its description text is what reaches the user through getErrorMsgFromErrCode, so
        // changing the wording changes what callers display or log.
        insertErrorInfoToMap(NCGERR_SECURETIEM_FILE_NOT_FOUND,"NCGERR_SECURETIEM_FILE_NOT_FOUND", "SecureTime file not found. You should reinstall app.");
        // Both this entry and the next one fall back to the placeholder description because they
        // pass an empty string.
        insertErrorInfoToMap(NCGERR_INVALID_TIME, "NCGERR_INVALID_TIME", "");
        insertErrorInfoToMap(NCGERR_NO_FILE_IN_URL, "NCGERR_NO_FILE_IN_URL", "");
        // Network failures have two codes in different numeric ranges: this timeout value and
        // NCGERR_NETWORK_ERROR above. Callers that treat every network problem alike must check
        // both.
        insertErrorInfoToMap(NCGERR_NETWORK_TIMEOUT,"NCGERR_NETWORK_TIMEOUT","timeout occured.");
        insertErrorInfoToMap(NCGERR_DETECTED_SCREEN_RECORDER,"NCGERR_DETECTED_SCREEN_RECORDER","Detected Screen recorder.");
        // This is the last insert. A new constant needs its own call in this block, or its lookup
        // returns the "Unknown error code." fallback.
        insertErrorInfoToMap(NCGERR_NO_AUTH_READ_PHONE_STATE ,"NCGERR_NO_AUTH_READ_PHONE_STATE","Fail to Read Phone State");

    }
}
