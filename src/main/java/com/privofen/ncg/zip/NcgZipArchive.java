/*
 * Holds one native archive handle: open creates it and initializes it with the core's SDK context
 * and a file URI, findEntry resolves names to entries through it, and close destroys it and zeroes
 * the field so repeated calls do nothing.
 */
package com.privofen.ncg.zip;

import java.util.Iterator;

public class NcgZipArchive {

    private NcgZipCore mNcgZipCore;
    private NcgZipJniWrapper mNcgZipJni;
    private long mArchiveContext = 0;

    public NcgZipArchive(NcgZipCore core) {
        mNcgZipCore = core;
        mNcgZipJni = mNcgZipCore.mNcgZipJni;
    }

    /**
     * Open the archive.
     *
     */
    public void open(String fileUri) throws NcgZipException {

        // A zero handle means native creation failed.
        mArchiveContext = mNcgZipJni.createArchiveContext();
        if (mArchiveContext == 0) {
            throw new NcgZipException("Cannot create ZipArchiveContext.\n" +
                    "You should check Logcat log for the reason of the err.");
        }

        // On a nonzero code the handle stays set, so close still frees it.
        int errCode = mNcgZipJni.initArchiveContext(mArchiveContext, mNcgZipCore.mNcgSdkCoreContext, fileUri);
        if(errCode != 0) {
            // Prints the code as eight hex digits, e.g. 255 gives 0x000000ff.
            String message = String.format("initArchiveContext() Failed : ErrorCode : 0x%08x", errCode);
            throw new NcgZipException(message);
        }
    }

    /**
     * Close the ArchiveContext.
     *
     */
    public void close() {

        if(mArchiveContext != 0 ) {
            mNcgZipJni.destroyArchiveContext(mArchiveContext);
            mArchiveContext = 0;
        }
    }

    /**
     * returns the ZipEntry of the fileName you are looking for.
     *
     * @param entryName The String as a ZipEntry name to search
     * @return ZipEntry if it exists. return null otherwise.
     */
    public NcgZipEntry findEntry(String entryName) throws NcgZipException {

        long entryContext = mNcgZipJni.findEntry(mArchiveContext, entryName);
        // Zero means no such entry (returned as null) and -1 a native failure (thrown); any other
        // value is the entry handle.
        if(entryContext == 0) {
            return null;
        } else if(entryContext == -1) {
            throw new NcgZipException("Cannot create ZipEntryContext.\n" +
                    "You should check Logcat log for the reason of the err.");
        }

        return new NcgZipEntry(entryContext, mNcgZipJni);
    }

    /**
     * Not supported.
     *
     */
    public Iterator<NcgZipEntry> getZipEntryIterator() {
        throw new UnsupportedOperationException();
    }
}
