/*
 * Forwards every SDK operation to the object given at construction, pairing each call with one of
 * three kinds of long handle. A core handle, held in mNcgCoreContext, is obtained by init and
 * released by clear. File and CENC handles are created from that core handle and then passed back
 * explicitly by the caller. Methods without a handle argument use the stored core handle, so they
 * belong between init and clear. Results pass through unchanged, except in
 * isSecureTimeSetByOnline, which turns an int into a boolean.
 */
package com.privofen.ncg.jni;

public class NcgCoreWrapper {

    /**
     * Core handle. The value -1 stands for no context, both before init and after clear, and any
     * method called at those times forwards -1 as it is.
     */
    private long mNcgCoreContext = -1;

    /**
     * Receives every call. It is assigned once in the constructor and, being private with no
     * setter, is never replaced.
     */
    private LsoSqEPSTPtksWokcBvZ ncgCore;

    public NcgCoreWrapper(LsoSqEPSTPtksWokcBvZ ncgCore) {
        this.ncgCore = ncgCore;
    }

    /**
     * Called only from init. Each call stores a new handle in mNcgCoreContext and overwrites
     * whatever value was held before.
     */
    private void createNcgCoreContext() {
        mNcgCoreContext = ncgCore.nzbPWHqRZLoZWaEexlZP();
    }

    /**
     * Releases the handle, then sets the field back to -1, so getNcgCoreContext and later calls
     * see the uninitialised value rather than a released handle.
     */
    private void destroyNcgCoreContext() {
        ncgCore.WeZidAytfxNYhVVrZPhY(mNcgCoreContext);
        mNcgCoreContext = -1;
    }


    /**
     * The file handle is derived from the current core handle, so it is created after init; the
     * caller holds it and releases it with destroyNcgFileContext.
     */
    public long createNcgFileContext() {
        return ncgCore.OAbYkzjFrJlhRrdFgphq(mNcgCoreContext);
    }

    public void destroyNcgFileContext(long ncgFileContext) {
        ncgCore.qBOjfxwdyPmsPTYLPvqY(ncgFileContext);
    }

    /**
     * Same ownership pattern as the file handle: obtained from the core handle and handed back by
     * the caller to destroyNcgCencContext.
     */
    public long createNcgCencContext() {
        return ncgCore.riBrvAWrHwviPAODBcTB(mNcgCoreContext);
    }

    public void destroyNcgCencContext(long ncgCencContext) {
        ncgCore.WgiXBZQFrgAWHcmrKbKZ(ncgCencContext);
    }


    /**
     * The core context is created first because the setup call needs its handle. The setup result
     * is returned as is, and the handle stays in mNcgCoreContext even when that result reports a
     * failure.
     */
    public int init(String iniPath, String cacheDir, String ncgCoreLibPath, String extendedInfo) {
        createNcgCoreContext();
        return ncgCore.YnCYrpvrKNaBDVbdhRFZ(mNcgCoreContext, iniPath, cacheDir, ncgCoreLibPath, extendedInfo);
    }

    /**
     * Runs the clear call while the handle is still live, then destroys the context; in the
     * reverse order the clear call would receive a released handle.
     */
    public void clear() {
        ncgCore.UuNfHgAiGSVYpBRfEtaF(mNcgCoreContext);
        destroyNcgCoreContext();
    }

    /**
     * The enable methods take int flags and forward them unchanged together with the core handle.
     */
    public void enableLog(int flag) {
        ncgCore.IhAcwqaLKSaRnTlikJqU(mNcgCoreContext, flag);
    }

    public void enableParsedXMLLog(int flag) {
        ncgCore.BaLNrdjqhMtxIvjVslXG(mNcgCoreContext, flag);
    }

    public void enableSeucreDeviceID(int flag) {
        ncgCore.FXQgCfYBkpnGPFwrPBzL(mNcgCoreContext, flag);
    }

    public long convertGMTtoCount(String strGMT) {
        return ncgCore.vlZqbMJffZyTmLtTLDWP(mNcgCoreContext, strGMT);
    }

    public String convertCountToGMT(long tickCount) {
        return ncgCore.jVcjWGzSMGGOVBsxviml(mNcgCoreContext, tickCount);
    }

    /**
     * encIV and excludeIndex are arrays, so the callee gets references to the caller's own arrays,
     * not copies.
     */
    public int LicMgr_MakeContentsRORequestMsg(String contentInfoID, String userID, String pan, byte[] encIV, int[] excludeIndex) {
        return ncgCore.ZVjYcraxbidCKaAzTxQN(mNcgCoreContext, contentInfoID, userID, pan, encIV, excludeIndex);
    }

    public int LicMgr_ParseAndSaveROMsg(String roMsg, boolean verify) {
        return ncgCore.OIZBDZqpShULaKQYvxol(mNcgCoreContext, roMsg, verify);
    }

    public int LicMgr_RemoveContentsLicense(String userID, String cid) {
        return ncgCore.ARONrFOCigMfJcgOmZGL(mNcgCoreContext, userID, cid);
    }

    /**
     * The only license call that passes no handle: it works from filePath alone and so does not
     * depend on init.
     */
    public int LicMgr_RemoveRODBFile(String filePath) {
        return ncgCore.VdifekAfjvuuQfQGFCdL(filePath);
    }

    public void LicMgr_RemoveAllTemporaryLicense() {
        ncgCore.VIymGmFacDekWYLwYMWO(mNcgCoreContext);
    }

    public void LicMgr_DeleteAllContentsLicense() {
        ncgCore.CvLrrOppjAVIlUCutjTC(mNcgCoreContext);
    }

    /**
     * licenseLength travels separately from licenseData, and nothing here checks it against
     * licenseData.length.
     */
    public int LicMgr_AddExtraLicense(String contentsInfoID, byte[] licenseData, int licenseLength, int licenseType
            , String userID, String pan, int availableCount, int availablePeriod, int tampered) {
        return ncgCore.RwjhIqweoPhRykEKZkfa(mNcgCoreContext, contentsInfoID, licenseData, licenseLength, licenseType
                , userID, pan, availableCount, availablePeriod, tampered);
    }

    public int isNcgFile(String filePath) {
        return ncgCore.uNlAhARKFtqyymjasrcX(mNcgCoreContext, filePath);
    }

    public int isNcgHeader(byte[] fileHeader) {
        return ncgCore.APYURQAhuxtkGRIFIzrp(mNcgCoreContext, fileHeader);
    }

    public int isPallyconFile(String filePath) {
        return ncgCore.dfoAdufFQWoiBPdgqwEb(mNcgCoreContext, filePath);
    }

    public int checkMethodTypeA(String filePath) {
        return ncgCore.EauieviEfhjqSWQjkdof(mNcgCoreContext, filePath);
    }

    public String readPallyconInternalInfoTypeA() {
        return ncgCore.cheuqEgVVweEaDBgdqod(mNcgCoreContext);
    }

    public String readPallyconInfoTypeA() {
        return ncgCore.DegdifypaEEfgQkodyuf(mNcgCoreContext);
    }

    public String readPallyconInfoTypeB() {
        return ncgCore.qwudbkdDwhGsjWtdBDfa(mNcgCoreContext);
    }


    /**
     * From here on, the file methods take the file handle from the caller instead of the stored
     * core handle, so each acts on whichever file context is passed in.
     */
    public int openAndVerifyFile(long ncgFileContext, String filePath, int rangeDecryptMode) {
        return ncgCore.HipbfpOEpaTNzajcWSUW(ncgFileContext, filePath, rangeDecryptMode);
    }

    public int openAndVerifyHeader(long ncgFileContext, byte[] headerBuffer, int bufferLen, long totalFileLength) {
        return ncgCore.OhDyjPjLXDfbIoGoffdZ(ncgFileContext, headerBuffer, bufferLen, totalFileLength);
    }

    public void closeFile(long ncgFileContext) {
        ncgCore.yXLdHDYQWaKwSqzXqUuo(ncgFileContext);
    }

    /**
     * The five byte arrays are passed by reference, so anything the callee writes into them is
     * visible to the caller after return.
     */
    public int getHeaderInfo(long ncgFileContext, byte[] status, byte[] protect, byte[] chcID, byte[] vendorName, byte[] compatibility) {
        return ncgCore.dcdmItulVPwKylwOVxan(ncgFileContext, status, protect, chcID, vendorName, compatibility);
    }

    public int setLicense(long ncgFileContext) {
        return ncgCore.NRuaiArgdFYKIkqmsWEZ(ncgFileContext);
    }

    public int setLicenseForCenc(long ncgFileContext, String deviceData, String scryptResultHexStringData) {
        return ncgCore.zLjXSOUYjgFeheVzyFlz(ncgFileContext, deviceData, scryptResultHexStringData);
    }

    /**
     * Uses the core handle, not a file handle. Like getHeaderInfo, it hands over its array
     * arguments by reference, so values can come back through them.
     */
    public int getLicenseInfoExByCID (String licenseID, String contentsInfoID,
                                      byte[] deviceData, byte[] mac,
                                      int[] deviceSn, long[] userEmbedCount, long[] expireData1,
                                      long[] expireData2, byte[] sequence) {
        return ncgCore.yhvEfcYCGavsnqeqzOLF(mNcgCoreContext, licenseID, contentsInfoID, deviceData, mac, deviceSn, userEmbedCount, expireData1, expireData2, sequence);
    }

    public long getHeaderSize(long ncgFileContext) {
        return ncgCore.WHpQLRjnQqGUlieuTEIy(ncgFileContext);
    }

    public long getContentSize(long ncgFileContext) {
        return ncgCore.ZEiOzjGwiytyMidBLbek(ncgFileContext);
    }

    /**
     * bufferSize is a long given separately from buffer. filePos is an array, so a position can
     * come back alongside the int result.
     */
    public int NcgFile_fread(long ncgFileContext, byte[] buffer, long bufferSize, long[] filePos) {
        return ncgCore.AGUUkgFerylagBDUjcqJ(ncgFileContext, buffer, bufferSize, filePos);
    }

    public int NcgFile_fseek(long ncgFileContext, long seekPos, int moveMethod) {
        return ncgCore.iTlVWKvqQvukfZfgXdTY(ncgFileContext, seekPos, moveMethod);
    }

    public long NcgFile_ftell(long ncgFileContext) {
        return ncgCore.twPmCwRfRPjFhXflKAQk(ncgFileContext);
    }


    /**
     * Takes a CENC handle from createNcgCencContext rather than the core handle, as do the two
     * CENC methods after it.
     */
    public int prepareCencDecrypt(long ncgCencContext) {
        return ncgCore.bkdFhOodcmTJuUNCYzff(ncgCencContext);
    }

    /**
     * encryptedBuffer and decryptedBuffer are separate arrays, and bufferSize is passed on its own
     * with no length check in this method.
     */
    public int decryptCencSample(long ncgCencContext, byte[] encryptedBuffer, byte[] decryptedBuffer, int bufferSize, byte[] iv) {
        return ncgCore.AnmXLmZeNEUkhhKGSTGg(ncgCencContext, encryptedBuffer, decryptedBuffer, bufferSize, iv);
    }

    public void clearCencDecrypt(long ncgCencContext) {
        ncgCore.iWOglOEbvLxkwIGfDKRb(ncgCencContext);
    }


    /**
     * Each HTTP method below acts through the stored core handle, so these server settings belong
     * to the context created by the latest init.
     */
    public int HTTP_Start(String webServerRootPath, String licenseHistoryPath) {
        return ncgCore.MniizCpZhcOglBdYJANZ(mNcgCoreContext, webServerRootPath, licenseHistoryPath);
    }

    public void HTTP_Stop() {
        ncgCore.wrOEbQoMXjAjluOaNKSi(mNcgCoreContext);
    }

    public int HTTP_GetPort() {
        return ncgCore.zWOCLqnUdWGStFfbDWXl(mNcgCoreContext);
    }

    public void HTTP_ClearPlaybackUrls() {
        ncgCore.EjplLPycMkmmtATXkNnH(mNcgCoreContext);
    }

    public String HTTP_AddHttpLiveStreamUrlForPlayback(String liveStreamBaseURL, boolean playIndexUrl) {
        return ncgCore.fDiaFFEXSjQOiDNVbJog(mNcgCoreContext, liveStreamBaseURL, playIndexUrl);
    }

    public String HTTP_AddLocalContentPathForPlayback(String filePath, String userID, String CID, String extraInfo, long rangeDecryptOffset) {
        return ncgCore.VQLELhbsRaBomPhjGTKt(mNcgCoreContext, filePath, userID, CID, extraInfo, rangeDecryptOffset);
    }

    public String HTTP_AddProgressiveDownloadUrlForPlayback(String httpUrl, String userID, String CID) {
        return ncgCore.WTAFKoywCBguBhBJdoOa(mNcgCoreContext, httpUrl, userID, CID);
    }

    /**
     * The listener is passed straight to the callee; this class keeps no reference to it.
     */
    public void HTTP_SetOnNcgLocalWebServerListener(OnNcgLocalWebServerListener onNcgLocalWebServerListener) {
        ncgCore.FWRFfEJNgijLqAvdnHls(mNcgCoreContext, onNcgLocalWebServerListener);
    }

    public void HTTP_SetLowPerfermenceDevice(boolean lowDevice) {
        ncgCore.ftftwtwttxtxwyUJabcd(mNcgCoreContext, lowDevice);
    }

    public void HTTP_SetMultipleConnectionDeny(boolean deny) {
        ncgCore.lmHYkscdlPKTdFEEjoeL(mNcgCoreContext, deny);
    }

    public void HTTP_SetUserAgentChecking(boolean checkUserAgent) {
        ncgCore.diGuGkjwuDhwofGsGGdu(mNcgCoreContext, checkUserAgent);
    }

    public void HTTP_SetCookieChecking(boolean checkCookie) {
        ncgCore.xuUyIoweeCjYwyUJmXLQ(mNcgCoreContext, checkCookie);
    }

    public void setCustomCookie(String cookie) {
        ncgCore.diUIdjdihGjEjkCkdfiF(mNcgCoreContext, cookie);
    }


    public int decreaseRemainPlayCount(long ncgFileContext) {
        return ncgCore.wkDEpLLrYSWnSKEFuFfi(ncgFileContext);
    }

    public String getServerGmtTime() {
        return ncgCore.pgshtLVAXGEawqJhExJi(mNcgCoreContext);
    }

    public int checkLicenseValidationByCID(String licCID, String trustedSapi_LoginID) {
        return ncgCore.oaHHHMoEirtbXJXHOljh(mNcgCoreContext, licCID, trustedSapi_LoginID);
    }

    /**
     * ssl and the callback are forwarded as given. The outcome is the returned int, and the
     * last-server error getters below read from the same core handle.
     */
    public int downloadLicense(String licServerURL, String appID, String contentInfoIDs, String userID
            , String userName, String extData, boolean ssl, HttpRequestJniCallback httpRequestJniCallback) {
        return ncgCore.hjOptaguyrILGDGhOFTk(mNcgCoreContext, licServerURL, appID, contentInfoIDs, userID
                , userName, extData, ssl, httpRequestJniCallback);
    }


    /**
     * Same forwarding as downloadLicense, but with a token in front and no userID argument.
     */
    public int downloadLicenseByToken (String token, String licServerURL, String appID, String contentInfoIDs, String userName, String extData, boolean ssl, HttpRequestJniCallback httpRequestJniCallback) {
        return ncgCore.JmzsyZObAqspZNkFFrDY(mNcgCoreContext, token, licServerURL, appID, contentInfoIDs, userName, extData, ssl, httpRequestJniCallback);
    }

    public int getLastServerErrorCode() {
        return ncgCore.XnkrGIYGNxAqYcMqxRGo(mNcgCoreContext);
    }

    public String getLastServerErrorMsg() {
        return ncgCore.WAuhrXnBgZCKGzFkwrkS(mNcgCoreContext);
    }

    public String getLastRequestRowData() {
        return ncgCore.GKEiKewEKvWAhCMKZwQT(mNcgCoreContext);
    }

    public String getLastRequestPlainData() {
        return ncgCore.WlNnILCEnXJUgAPPIyda(mNcgCoreContext);
    }

    public String getLastResponseRowData() {
        return ncgCore.wLuSxlBMmCkVEYMWSVjw(mNcgCoreContext);
    }

    public void addHttpCustomHeader(String header, String value) {
        ncgCore.ikDckXExwEZdrnVfWEtG(mNcgCoreContext, header, value);
    }

    public void clearHttpCustomHeader() {
        ncgCore.aybvsKIjLHEOoxIXmKxD(mNcgCoreContext);
    }

    public void setHttpRequestJniCallback(HttpRequestJniCallback httpRequestJniCallback) {
        ncgCore.BeeyKrDdGlyPHraVmvkj(mNcgCoreContext, httpRequestJniCallback);
    }

    /**
     * Takes a file handle, unlike most neighbouring calls, which use the core handle.
     */
    public void cancelPermission(long ncgFileContext) {
        ncgCore.EWItWJsjfhfqnvFEMjOa(ncgFileContext);
    }

    public String getLastErrorMsg() {
        return ncgCore.GKFKJqDqnToPUWRHgblU(mNcgCoreContext);
    }


    public String SDCARDBINDING_CreateCID(String filePath, long offset) {
        return ncgCore.pbjqJlbSpoBSchmLFkFJ(mNcgCoreContext, filePath, offset);
    }

    public void SDCARDBINDING_AddLicense(String filePath, long offset) {
        ncgCore.OcYRsGHGPiKILGgAAuSH(mNcgCoreContext, filePath, offset);
    }


    /**
     * useOnlineTime and validateAppID are ints, not booleans, and are forwarded unchanged along
     * with the NTP server list and the callback.
     */
    public int initSecureTimeAndCheckAppID(String appID, int useOnlineTime, int validateAppID, String ntpServerList, HttpRequestJniCallback httpRequestJniCallback) {
        return ncgCore.VDNfeJnDzQWNsYCiNsQX(mNcgCoreContext, appID, useOnlineTime, validateAppID, ntpServerList, httpRequestJniCallback);
    }

    public void writeSecureTimeToFile () {
        ncgCore.BBbwknpqGLMaNHXbXQGk(mNcgCoreContext);
    }

    public String getCurrentSecureTime () {
        return ncgCore.CeeWXkGzVGYAzZCtJYuG(mNcgCoreContext);
    }


    public int isDeviceRooted() {
        return ncgCore.abcdIoweeCjYwyUJabcd(mNcgCoreContext);
    }

    public int isVirtualMachine() {
        return ncgCore.dkeDeiHGsheWfvAdwwiM(mNcgCoreContext);
    }

    /**
     * requiredCertPaths is an array passed by reference next to the callback. The int result is
     * returned unchanged.
     */
    public int sendCustomChannelRequest (String channelUrl, String requestBody, HttpRequestJniCallback httpRequestJniCallback, String[] requiredCertPaths) {
        return ncgCore.AfMFQjGOQluesWDlqBBX(mNcgCoreContext, channelUrl, requestBody, httpRequestJniCallback, requiredCertPaths);
    }

    public int downloadAndDecryptByNcgSdkPrivateKey (String downloadUrl, HttpRequestJniCallback httpRequestJniCallback, String[] requiredCertPaths) {
        return ncgCore.NxxvrlMyuXeUglTubPCj(mNcgCoreContext, downloadUrl, httpRequestJniCallback, requiredCertPaths);
    }

    public void setNcgSdkHelperCallback (NcgSdkHelperCallback ncgSdkHelperCallback) {
        ncgCore.GlcDJOyjgJbHXKZkOybC(mNcgCoreContext, ncgSdkHelperCallback);
    }

    /**
     * True only for a native result of exactly 1; 0, -1 or any other value gives false.
     */
    public boolean isSecureTimeSetByOnline() {
        return ncgCore.DwfdRgyVCWfdfWtasdvW(mNcgCoreContext) == 1;
    }

    /**
     * Forwards every caller value and fixes the fourth argument to false, which is what separates
     * this overload from the short one.
     */
    public int addLicense(String userID, String pan, String licenseResponse, String applicationInfo
            , int extLen, int roType, int tampered, boolean saveMobileDb) {

        return ncgCore.CVbpGhsZRbuKJdyyYmaZ(mNcgCoreContext, userID, pan, false, licenseResponse
                , applicationInfo, extLen, roType, tampered, saveMobileDb);

    }

    /**
     * Short form of the other overload. It puts licenseResponse in the slot where that overload
     * puts pan, sets the fourth argument to true and fills the rest with defaults. For example,
     * addLicense("u", r) reaches the callee as (handle, "u", r, true, empty string, empty string,
     * 0, -1, -1, false).
     */
    public int addLicense(String userID, String licenseResponse) {
        return ncgCore.CVbpGhsZRbuKJdyyYmaZ(mNcgCoreContext, userID, licenseResponse, true, ""
                , "", 0, -1, -1, false);
    }


    /**
     * Returns -1 before init and after clear, and the live core handle otherwise.
     */
    public long getNcgCoreContext() {
        return mNcgCoreContext;
    }
}
