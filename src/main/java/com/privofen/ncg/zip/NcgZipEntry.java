package com.privofen.ncg.zip;

import java.io.InputStream;

/**
 * Represents one native entry context handed out by NcgZipArchive.findEntry(); close() frees that
 * context.
 */
public class NcgZipEntry {

    private long mEntryContext = 0;
    private NcgZipJniWrapper mNcgZipJni;

    NcgZipEntry(long entryContext, NcgZipJniWrapper ncgZipJniWrapper) {

        this.mEntryContext = entryContext;
        this.mNcgZipJni = ncgZipJniWrapper;
    }

    /**
     * get the entry name of the file.
     *
     * @return The filename. null on failed.
     */
    public String getEntryName() {

        return mNcgZipJni.getEntryName(mEntryContext);
    }

    /**
     * get the file size of the entry.
     *
     * @return fileSize . -1 on failed.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public long getSize() {

        return mNcgZipJni.getSize(mEntryContext);
    }

    /**
     * Get InputStream for reading the entry.
     *
     * @return InputStream for reading the entry
     */
    public InputStream getInputStream() throws NcgZipException {

        // Each call creates a new native stream context; the returned stream must be closed to
        // free it.
        long streamContext = mNcgZipJni.createZipInputStreamContext(mEntryContext);
        if (streamContext == 0) {
            throw new NcgZipException("Cannot create ZipInputStream. \n" +
                    "You should check Logcat log for the reason of the err.");
        }
        return new NcgZipInputStream(mNcgZipJni, streamContext);
    }

    /**
     * Close the entry.
     */
    public void close() {

        // Zeroing the handle after destroying it makes a second close() call do nothing.
        if (mEntryContext != 0) {

            mNcgZipJni.destroyEntryContext(mEntryContext);
            mEntryContext = 0;
        }
    }
}
