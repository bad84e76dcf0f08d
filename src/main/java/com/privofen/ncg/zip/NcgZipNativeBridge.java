package com.privofen.ncg.zip;

/**
 * JNI wrapper class to discretize ZipCore specific functions from JNI methods.
 * The method names are bound to the native library and must not be changed.
 */
@SuppressWarnings("unused")
public class NcgZipNativeBridge {

    /**
     * Releases the given context.
     *
     * @param context : Context to release.
     */
    public native void ARmaodSxbohWjytLUbnp(long context);

    /**
     * Reads a maximum of size consecutive bytes from the stream to the buffer array.
     *
     * @param streamContext     : Created InputStreamContext.
     * @param buffer            : Receives the data read from the file.
     * @param size              : The number of bytes to receive.
     * @param readsize          : The number of bytes read.
     * @return Zero if it is valid
     *         nonzero if the streamContext is in an invalid state.
     */
    public native int ByhwdDVgPJYWdSrbynSB(long streamContext, byte[] buffer, int size, int[] readsize);

    /**
     * Synchronizes the secure clock with the given server.
     *
     * @param sdkCoreContext  : The ncg sdk core context.
     * @param secureServerUrl : The URL of the secure time server.
     * @return Zero if succeed, nonzero otherwise.
     */
    public native int GUHsLwIKVxfEoFlfeQhE(long sdkCoreContext, String secureServerUrl);

    /**
     * Moves the read position of the stream.
     *
     * @param streamContext : Created InputStreamContext.
     * @param offset        : The offset to move by.
     * @param start         : SEEK_SET = 0 : Start with beginning of file. SEEK_CUR = 1 : Start with current location. SEEK_END = 2 : Start with end of file
     * @return Zero if it is valid
     *         nonzero if the streamContext is in an invalid state.
     */
    public native int GaMmvoRuAxxgJzBNRDAT(long streamContext, int offset, int start);

    /**
     * Check if the given context is valid.
     *
     * @param context : The context to check.
     * @return true if the context is valid.
     */
    public native boolean GgKbJYwkUJwPqIWaLOCK(long context);

    /**
     * Takes a native context handle and returns a long from native code; the method name is bound
     * to the native library, so renaming it breaks the JNI link.
     */
    public native long JqMpfOeVyTZjBJQefmxQ(long context);

    /**
     * Takes a native context handle and returns nothing; like every native method here, its name
     * must match the symbol exported by the native library.
     */
    public native void TgCbZgvDlYOPLzGjXroB(long context);

    /**
     * Takes a native context handle and returns nothing; its name must stay unchanged so the JNI
     * binding resolves at call time.
     */
    public native void UNTSICumBcnfOFdEQGwE(long context);

    /**
     * Takes a native context handle and returns an int; the name is part of the native binding and
     * must not be changed.
     */
    public native int XjwUCbCdCvuAwgHLQALY(long context);

    /**
     * Initiate ncg sdk core context with user credentials to access remote NCG file.
     *
     * @param sdkCoreContext : The ncg sdk core context.
     * @param NcgDomain : Provided domain from ncg-packager.
     * @param NcgUserID : Authorized User ID.
     * @param NcgToken : Authorized Token for the user
     * @return Zero if it is valid
     *         nonzero if it is invalid. Check Logcat for the reason.
     */
    public native int beSasvCHxglMwoYiaurd(long sdkCoreContext, String NcgDomain, String NcgUserID, String NcgToken);

    /**
     * Search for the given path name in the provided ArchiveContext.
     *
     * @param archiveContext   : The archive context.
     * @param relativePathName : File path to search.
     * @return 0 if there is no such entry.
     *         -1 if failed. Check native log for the reason of failure.
     *         otherwise the EntryContext.
     */
    public native long ckwyDcbdvYCDVdlQecZN(long archiveContext, String relativePathName);

    /**
     * Takes a native context handle and returns a long; the name must match the native library for
     * the call to resolve.
     */
    public native long daErcEqRiafwSONgrbuV(long context);

    /**
     * Initiate ArchiveContext with given fileUri path string.
     *
     * @param archiveContext : The archive context.
     * @param sdkCoreContext : The ncg sdk core context.
     * @param fileUri        : The path of the file to access.
     * @return Zero if succeed.
     *         nonzero if failed. Check Logcat for the reason of it.
     */
    public native int diKHfsyRoXIJpJxnfwpF(long archiveContext, long sdkCoreContext, String fileUri);

    /**
     * Get the filename of the EntryContext.
     *
     * @param entryContext : The entry context.
     * @return Filename string. null on failed.
     */
    public native String dxHIZlLqCjGgQxQSiBXA(long entryContext);

    /**
     * Create a context.
     *
     * @return 0 if failed. Check Logcat for the reason of the failure.
     */
    public native long hPAWEPxAAVDcywArudJS();

    /**
     * Takes a native context handle and returns an int; renaming it would make the call fail to
     * link against the native library.
     */
    public native int nSTtsPLVRRHGRxXRWGMQ(long context);

}
