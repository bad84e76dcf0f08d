/*
 * Loads the intent's URL in a WebView with JavaScript and DOM storage on. Back walks the page
 * history before leaving. The static view field is shared by every such screen. The script bridge
 * returns a script and its parameter as the activity result. The static helpers turn gallery picks
 * into StudyHome's upload fields and file list.
 */
package com.lorralio.kspace;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A web page of the portal in a screen of its own: shows the page of the extra "url" (links stay in it).
 * handleSelectedFiles hands the images picked in GalleryListMain to StudyHome's page (only Main and StudyHome open the
 * gallery, and Main's picks go to Main.buildUploadFileList).
 * A page opened for a result closes itself with callWebView.closeWithScript(script, param): the opener then
 * runs script('param') on its own page.
 */
public class WebPageView extends LorralioActivity {
	/**
	 * Static and shared by every open WebPageView and subclass; the newest screen's view replaces
	 * it.
	 */
	public static WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also the layout of the subclasses (the newActivity popup, the my page), which have none named after them.
		setContentView(R.layout.webpageview);

		webView = (WebView) findViewById(R.id.wvWebPage);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Without a WebViewClient, followed links would leave for an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// Page scripts see this object as callWebView; only its @JavascriptInterface methods can
		// be called from the page.
		webView.addJavascriptInterface(new PageBridge(), "callWebView");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// A screen opened later may own the static field by now. It is cleared only while it still
		// points to this screen's view, so a newer screen keeps its reference.
		if (webView == findViewById(R.id.wvWebPage)) {
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		// The portal closes when it opens a page here; back from the first page returns to it.
		if (isTaskRoot()) {
			startActivity(new Intent(this, Main.class));
		}
		finish();
	}

	/** The files picked in the gallery ("@@"-separated paths) go to StudyHome's upload and its page's setFileList. */
	public static void handleSelectedFiles(String paths) {
		StudyHome.uploadFilePaths = paths;
		StudyHome.uploadFileInfo = fileList(paths);
		// Both StudyHome fields are set before its handler receives message 0, half a second
		// later.
		StudyHome.mWebViewSetFileListHandler.sendEmptyMessageDelayed(0, 500);
	}

	/** "name##size@@..." of the files picked in the gallery ("@@"-separated paths). */
	static String fileList(String paths) {
		StringBuilder list = new StringBuilder();
		for (String path : paths.split("@@")) {
			File file = new File(path);
			// A missing or empty file has length 0 and is left out of the list.
			if (file.length() <= 0) {
				continue;
			}
			try {
				// Example: "/a/my photo.jpg@@/b/x.png" with files of 1200 and 300 bytes gives
				// "my+photo.jpg##1200@@x.png##300". Names are URL-encoded, so an "@" or "#" in a
				// name cannot break the separators.
				list.append(list.length() > 0 ? "@@" : "").append(URLEncoder.encode(file.getName(), "UTF-8")).append("##").append(file.length());
			} catch (UnsupportedEncodingException e) {
			}
		}
		return list.toString();
	}

	class PageBridge {
		@JavascriptInterface
		public void closeWithScript(String script, String param) {
			Intent result = new Intent();
			result.putExtra("script", script);
			// A null param is sent as an empty string.
			result.putExtra("param", param == null ? "" : param);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
