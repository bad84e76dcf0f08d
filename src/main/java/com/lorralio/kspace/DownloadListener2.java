/*
 * Callbacks tagged with the file's key report each file's start, size, progress and end. One more
 * callback marks the end of the whole queue, and another reports errors.
 */
package com.lorralio.kspace;

/**
 * Events of LorralioApplication's download queue, delivered on the download thread.
 */
public interface DownloadListener2 {
	void onFileStart(String key);

	/** Content-Length of the file in bytes. */
	void onSize(String key, int total);

	void onProgress(String key, int downloaded, int total);

	/** The file ended: cancelled is false when it was downloaded whole. */
	void onFileFinished(String key, boolean cancelled);

	/** The queue ended. */
	void onRefresh();

	void onError(String description, String errorMessage);
}
