package com.privofen.ncg.zip;

/**
 * Holds the SDK core context handle, which callers must initialise through initNcgCore() before
 * creating archives or syncing the clock.
 */
public class NcgZipCore {

    /**
     * Every call to setSecureClockFromServer() uses this fixed time server.
     */
    private static final String SECURE_TIME_SERVER_URL	= "https://license.pallycon.com/ri/licenseManager.do";

    long mNcgSdkCoreContext;

    /**
     * The wrapper class for JNI communication.
     */
    NcgZipJniWrapper mNcgZipJni = new NcgZipJniWrapper(new NcgZipNativeCore());

    /**
     * Initialize the Ncg core.
     *
     * @param dataUri is the full URL of ncg file in the remote server.
     * @param drmUserId is a string Ncg provider issues to identify content provider.
     * @param drmToken is a string Ncg provider issues to authenticate content provider.
     */
    public void initNcgCore(long sdkCoreContext, String dataUri, String drmUserId, String drmToken) throws NcgZipException {

        // The handle is stored before validation, so a failed call leaves the field holding
        // whatever value was passed in, including zero.
        mNcgSdkCoreContext = sdkCoreContext;

        // A zero handle means the caller's context creation failed, so the check is made here
        // before anything is passed to native code.
        if (mNcgSdkCoreContext == 0) {
            throw new NcgZipException("Cannot create NcgSdkCoreContext. \n" +
                    "You should check Logcat log for the reason of the err.");
        }

        // A nonzero result is reported in decimal; initArchiveContext() failures are reported in
        // hexadecimal instead.
        int errCode = mNcgZipJni.initNcgSdkCoreContext(mNcgSdkCoreContext, dataUri, drmUserId, drmToken);
        if (errCode != 0) {
            String message = String.format("initNcgCore() Failed : ErrorCode : %d", errCode);
            throw new NcgZipException(message);
        }
    }

    /**
     * Trusted time, licenses and others depend upon the system clock. NCG needs accurate system time.
     * And this function fetches an accurate timestamp from the secure time server.
     */
    public void setSecureClockFromServer() throws NcgZipException {

        // A zero handle means initNcgCore() has not stored a context yet. A failed init can still
        // leave a nonzero handle, and this check does not catch that case.
        if (mNcgSdkCoreContext == 0) {
            throw new IllegalStateException("Not Valid Status - You need to call initNcgCore() first.");
        }

        int errCode = mNcgZipJni.setSecureClockFromServer(mNcgSdkCoreContext, SECURE_TIME_SERVER_URL);
        if (errCode != 0) {
            String message = String.format("setSecureClockFromServer() Failed : ErrorCode : %d", errCode);
            throw new NcgZipException(message);
        }
    }
}
