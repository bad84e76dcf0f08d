/*
 * A fixed reply with result OK, status ING, no DRM and an empty item list; both fields are public,
 * mutable and off by default.
 */
package com.lorralio.kspace.offline;

/**
 * A built-in mDownload.crd reply that DownloadMgr reads instead of the server's when enabled.
 */
public class OfflineTestData {
	public static boolean enabled = false;

	public static String json = "{\"result\":\"OK\",\"channel\":{\"openSubj\":\"close\",\"statusType\":\"ING\",\"isDrm\":\"N\",\"item\":[]}}";
}
