/*
 * Forwards every call one to one to the NcgZipNativeBridge given to the constructor and adds no
 * checks, so all results and sentinels are the bridge's own. The usual path is: set up the core
 * context and secure clock, create an archive context and init it on a file, find an entry, create
 * a stream on it, read, seek or tell, then destroy the stream, entry and archive contexts.
 */
package com.privofen.ncg.zip;

/**
 * Names the bridge's native calls by their role. The archive, entry and stream contexts are
 * handles owned by the caller, who must destroy each one exactly once.
 *
 * The bridge documents most calls; the undocumented ones are matched by signature: of the two
 * long(long) calls one gives the entry size and the other opens a stream on the entry, of the two
 * int(long) calls one gives the stream's content size and the other its position, and the two
 * undocumented void(long) calls release entry and stream contexts. The pairing used here is the
 * one the core this app is built with implements.
 */
public class NcgZipJniWrapper {

    /**
     * Set only by the constructor; with a null bridge, every call throws NullPointerException.
     */
    private NcgZipNativeBridge mBridge;

    public NcgZipJniWrapper(NcgZipNativeBridge bridge) {
        mBridge = bridge;
    }

    /**
     * Takes the core context with a domain, user ID and token; the int status comes back
     * unchanged.
     */
    public int initNcgSdkCoreContext(long sdkCoreContext, String ncgDomain, String ncgUserId, String ncgToken) {
        return mBridge.beSasvCHxglMwoYiaurd(sdkCoreContext, ncgDomain, ncgUserId, ncgToken);
    }

    public int setSecureClockFromServer(long sdkCoreContext, String secureServerUrl) {
        return mBridge.GUHsLwIKVxfEoFlfeQhE(sdkCoreContext, secureServerUrl);
    }

    /** 0 if the context could not be created. */
    public long createArchiveContext() {
        return mBridge.hPAWEPxAAVDcywArudJS();
    }

    /** 0 if the archive at fileUri is open. */
    public int initArchiveContext(long archiveContext, long sdkCoreContext, String fileUri) {
        return mBridge.diKHfsyRoXIJpJxnfwpF(archiveContext, sdkCoreContext, fileUri);
    }

    public void destroyArchiveContext(long archiveContext) {
        mBridge.ARmaodSxbohWjytLUbnp(archiveContext);
    }

    /** 0 if there is no such entry, -1 on failure, else the entry context. */
    public long findEntry(long archiveContext, String relativePathName) {
        // Only a value other than 0 and -1 is an entry context that can be used and later
        // destroyed.
        return mBridge.ckwyDcbdvYCDVdlQecZN(archiveContext, relativePathName);
    }

    /** null on failure. */
    public String getEntryName(long entryContext) {
        return mBridge.dxHIZlLqCjGgQxQSiBXA(entryContext);
    }

    /** -1 on failure. */
    public long getSize(long entryContext) {
        return mBridge.JqMpfOeVyTZjBJQefmxQ(entryContext);
    }

    public void destroyEntryContext(long entryContext) {
        mBridge.TgCbZgvDlYOPLzGjXroB(entryContext);
    }

    /** 0 if the stream could not be created. */
    public long createZipInputStreamContext(long entryContext) {
        return mBridge.daErcEqRiafwSONgrbuV(entryContext);
    }

    public void destroyZipInputStream(long streamContext) {
        mBridge.UNTSICumBcnfOFdEQGwE(streamContext);
    }

    /** readSize[0] receives the count, 0 at the end; a nonzero result means a bad stream. */
    public int read(long streamContext, byte[] buffer, int size, int[] readSize) {
        // size is passed through unchanged. The byte count arrives in readSize[0], while the
        // return value is only the status.
        return mBridge.ByhwdDVgPJYWdSrbynSB(streamContext, buffer, size, readSize);
    }

    /** whence: 0 from the start, 1 from the current position, 2 from the end. */
    public int seek(long streamContext, int offset, int whence) {
        // Example: seek(stream, 0, 2) followed by tell(stream) gives the stream's end position.
        return mBridge.GaMmvoRuAxxgJzBNRDAT(streamContext, offset, whence);
    }

    /**
     * Reads the stream, as an int, whereas getSize reads the entry and returns a long.
     */
    public int getContentSize(long streamContext) {
        return mBridge.XjwUCbCdCvuAwgHLQALY(streamContext);
    }

    public int tell(long streamContext) {
        return mBridge.nSTtsPLVRRHGRxXRWGMQ(streamContext);
    }
}
