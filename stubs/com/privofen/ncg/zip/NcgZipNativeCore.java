/*
 * Stand-in for the native zip core behind NcgZipNativeBridge (a native library this build can't have). It does in
 * Java, over java.util.zip, what the bridge's callers expect: it opens a plain zip file (a path or a file: URI; the
 * SDK core context must be nonzero), finds entries, gives their names and sizes, and reads, seeks and tells on an
 * entry's stream. It decrypts nothing and reaches no network: the secure-clock call does nothing. Handles are
 * positive numbers; 0 means failure.
 */
package com.privofen.ncg.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NcgZipNativeCore extends NcgZipNativeBridge {

    private static final int ERR = -1;

    private static class Archive { ZipFile zip; }
    private static class Entry { ZipFile zip; ZipEntry entry; }
    private static class Stream { Entry entry; InputStream in; long pos; }

    private final AtomicLong nextHandle = new AtomicLong(1);
    private final Map<Long, Object> contexts = new ConcurrentHashMap<Long, Object>();

    private long put(Object context) {
        long handle = nextHandle.getAndIncrement();
        contexts.put(handle, context);
        return handle;
    }

    private <T> T get(long handle, Class<T> type) {
        Object context = contexts.get(handle);
        return type.isInstance(context) ? type.cast(context) : null;
    }

    @Override
    public int beSasvCHxglMwoYiaurd(long sdkCoreContext, String ncgDomain, String ncgUserId, String ncgToken) {
        return sdkCoreContext != 0 ? 0 : ERR;
    }

    @Override
    public int GUHsLwIKVxfEoFlfeQhE(long sdkCoreContext, String secureServerUrl) {
        return 0;
    }

    @Override
    public long hPAWEPxAAVDcywArudJS() {
        return put(new Archive());
    }

    @Override
    public int diKHfsyRoXIJpJxnfwpF(long archiveContext, long sdkCoreContext, String fileUri) {
        Archive archive = get(archiveContext, Archive.class);
        if (archive == null || sdkCoreContext == 0 || fileUri == null) {
            return ERR;
        }
        try {
            archive.zip = new ZipFile(fileUri.startsWith("file:") ? new java.io.File(java.net.URI.create(fileUri)).getPath() : fileUri);
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return ERR;
        }
    }

    @Override
    public long ckwyDcbdvYCDVdlQecZN(long archiveContext, String relativePathName) {
        Archive archive = get(archiveContext, Archive.class);
        if (archive == null || archive.zip == null || relativePathName == null) {
            return ERR;
        }
        ZipEntry zipEntry = archive.zip.getEntry(relativePathName);
        if (zipEntry == null) {
            return 0;
        }
        Entry entry = new Entry();
        entry.zip = archive.zip;
        entry.entry = zipEntry;
        return put(entry);
    }

    @Override
    public String dxHIZlLqCjGgQxQSiBXA(long entryContext) {
        Entry entry = get(entryContext, Entry.class);
        return entry == null ? null : entry.entry.getName();
    }

    /** Entry size. */
    @Override
    public long JqMpfOeVyTZjBJQefmxQ(long entryContext) {
        Entry entry = get(entryContext, Entry.class);
        return entry == null ? -1 : entry.entry.getSize();
    }

    /** A stream on the entry. */
    @Override
    public long daErcEqRiafwSONgrbuV(long entryContext) {
        Entry entry = get(entryContext, Entry.class);
        if (entry == null) {
            return 0;
        }
        Stream stream = new Stream();
        stream.entry = entry;
        try {
            stream.in = entry.zip.getInputStream(entry.entry);
        } catch (IOException e) {
            return 0;
        }
        return put(stream);
    }

    @Override
    public int ByhwdDVgPJYWdSrbynSB(long streamContext, byte[] buffer, int size, int[] readsize) {
        Stream stream = get(streamContext, Stream.class);
        if (stream == null || buffer == null || size < 0 || size > buffer.length) {
            return ERR;
        }
        try {
            int n = stream.in.readNBytes(buffer, 0, size);
            stream.pos += n;
            readsize[0] = n;
            return 0;
        } catch (IOException e) {
            return ERR;
        }
    }

    @Override
    public int GaMmvoRuAxxgJzBNRDAT(long streamContext, int offset, int start) {
        Stream stream = get(streamContext, Stream.class);
        if (stream == null || start < 0 || start > 2) {
            return ERR;
        }
        long size = stream.entry.entry.getSize();
        long target = (start == 0 ? 0 : start == 1 ? stream.pos : size) + offset;
        if (target < 0) {
            return ERR;
        }
        target = Math.min(target, size);
        try {
            // The inflater only goes forward: going back opens the entry again.
            if (target < stream.pos) {
                stream.in.close();
                stream.in = stream.entry.zip.getInputStream(stream.entry.entry);
                stream.pos = 0;
            }
            stream.in.skipNBytes(target - stream.pos);
            stream.pos = target;
            return 0;
        } catch (IOException e) {
            return ERR;
        }
    }

    /** Content size of the stream's entry. */
    @Override
    public int XjwUCbCdCvuAwgHLQALY(long streamContext) {
        Stream stream = get(streamContext, Stream.class);
        return stream == null ? ERR : (int) stream.entry.entry.getSize();
    }

    /** Position in the stream. */
    @Override
    public int nSTtsPLVRRHGRxXRWGMQ(long streamContext) {
        Stream stream = get(streamContext, Stream.class);
        return stream == null ? ERR : (int) stream.pos;
    }

    /** Releases an archive (closing its file), entry or stream context. */
    @Override
    public void ARmaodSxbohWjytLUbnp(long context) {
        Object released = contexts.remove(context);
        try {
            if (released instanceof Archive && ((Archive) released).zip != null) {
                ((Archive) released).zip.close();
            } else if (released instanceof Stream) {
                ((Stream) released).in.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
    }

    @Override
    public void TgCbZgvDlYOPLzGjXroB(long context) {
        ARmaodSxbohWjytLUbnp(context);
    }

    @Override
    public void UNTSICumBcnfOFdEQGwE(long context) {
        ARmaodSxbohWjytLUbnp(context);
    }
}
