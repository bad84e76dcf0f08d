/*
 * Adapts a native stream handle to InputStream: reads copy native bytes into the caller's array,
 * skip seeks from the current position, available derives the remaining bytes from size minus
 * position, and close destroys the handle once.
 */
package com.privofen.ncg.zip;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 * use for reading the entries. Unlike other InputStream, close() function should be called in the end.
 */
class NcgZipInputStream extends java.io.InputStream {

	/**
	 * Origin codes for the native seek: 0 start, 1 current, 2 end.
	 */
	final int SEEK_SET = 0;
	final int SEEK_CUR = SEEK_SET + 1;
	final int SEEK_END = SEEK_CUR + 1;

	NcgZipJniWrapper mNcgZipJni;
	long mStreamContext;

	public NcgZipInputStream(NcgZipJniWrapper ncgZipJniWrapper, long streamContext) {

		mNcgZipJni = ncgZipJniWrapper;
		mStreamContext = streamContext;

	}

	@Override
	@SuppressWarnings("RedundantThrows")
	public void close() throws IOException {

		super.close();

		// Zeroing the handle makes a second close a no-op.
		if (mStreamContext != 0) {
			mNcgZipJni.destroyZipInputStream(mStreamContext);
			mStreamContext = 0;
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {

		if (byteCount < 0)
			throw new InvalidParameterException();

		if (mNcgZipJni.seek(mStreamContext, (int) byteCount, SEEK_CUR) != 0) {
			throw new IOException("Failed to seek the file");
		}

		return byteCount;
	}

	@Override
	public void mark(int readlimit) {
		//no support
	}

	@Override
	public void reset() throws IOException {

		// markSupported is always false, so reset always throws.
		if (!markSupported()) {
			throw new IOException("mark/reset not supported");
		}
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int available() {

		// Remaining bytes are size minus position, reported at most 10240, e.g. 50000 remaining
		// reports 10240 while 300 reports 300.
		long available = (long) mNcgZipJni.getContentSize(mStreamContext) - mNcgZipJni.tell(mStreamContext);
		int maxAvailable = 10 * 1024 /* magic number for max available*/;
		return available >= maxAvailable ? maxAvailable : (int)available;

	}

	@Override
	public int read() throws IOException {

		byte[] oneByte = new byte[1];
		// Masking with 0xFF maps a signed byte to 0..255, so a byte of -1 is not mistaken for end
		// of stream.
		return read(oneByte) == 1 ? oneByte[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {

		// Rejects an offset plus count beyond the array length before any native read happens.
		if (buffer.length < byteOffset + byteCount) {
			throw new IndexOutOfBoundsException("Too long length");
		}

		if (byteCount <= 0) {
			return 0;
		}

		// read no more than the caller asked for, so no data past byteCount is consumed
		byte[] byteBuffer = new byte[byteCount];
		int[] outReadSize = new int[1];
		int errCode = mNcgZipJni.read(mStreamContext, byteBuffer, byteBuffer.length, outReadSize);

		if (errCode != 0) {
			throw new IOException("Failed to read : " + Integer.toHexString(errCode));
		}

		int numBytesRead = outReadSize[0];

		// A native read returning zero bytes is treated as end of stream.
		if (numBytesRead == 0) {
			return -1;
		}

		for (int i = 0; i < byteCount; i++) {
			int offset = i + byteOffset;
			if (offset >= (byteOffset + byteCount)) {
				break;
			}
			buffer[offset] = byteBuffer[i];
		}

		return numBytesRead;
	}
}
