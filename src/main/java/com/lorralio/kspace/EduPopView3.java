/*
 * Shows the web page for the url passed in the intent in a WebView with JavaScript turned on, with
 * a progress dialog over it while loading. onCreate reads the url, then showNetworkErrorDialog
 * sets up the WebView and starts the load. It also installs clients that turn JavaScript alerts
 * into toasts and that show or hide the dialog as pages start, finish or fail. The pageLoading
 * flag pairs each show of the dialog with a dismiss, and the inherited awaitingEndResponse flag is
 * cleared when a page finishes or the screen closes.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 웹 콘텐츠 뷰
 */
public class EduPopView3 extends LorralioActivity {
	
	Context context;
	final String tag = "EduPopView3";
	
	WebView webView;
	ProgressDialog progressDialog9;
	
	String url = "";
	
	/**
	 * True from a page start until it finishes or fails, which keeps redirects from showing the
	 * dialog a second time.
	 */
	private boolean pageLoading = false;
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		if( "com.multicampus.kspace.mhme".equals( context.getPackageName() ) ){
			// 기기 화면 캡처 방지 기능 설정값
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		
		webView = (WebView) findViewById(R.id.wvEduHTML);
		

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			url = extras.getString("url");
			extras.getString("subjCode");
		} else {
			Toast toast = Toast.makeText(this, "과정정보가 없습니다.", 3000);
        	toast.show();
        	finish();
		}

		showNetworkErrorDialog();
	}
	
	/**
	 * 웹 페이지 로드 처리
	 */
	public void showNetworkErrorDialog() {
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			
			webView.requestFocus();
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// Client callbacks arrive later on the main thread, so the dialog and clients set just
			// below are in place by the first onPageStarted.
			webView.loadUrl(url);
			progressDialog9 = ProgressDialog.show(this, null, loadingMessage, true, true);
			
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view,
				        String url, String message, final JsResult result)   {
				    // Alerts become toasts and are confirmed at once, so the page script carries
				    // on without a blocking dialog.
				    Toast.makeText(context, message, 3000).show();
				    result.confirm(); 
				    return true;
				}
			});
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, null);
					if(!pageLoading) {
			    		progressDialog9.onStart();
			    		progressDialog9.show();
			    		pageLoading = true;
					}
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// Dismisses when either the flag or a visible dialog shows a load in progress,
					// which covers the dialog opened by ProgressDialog.show before pageLoading was
					// set.
					if(pageLoading || progressDialog9.isShowing()) {
						progressDialog9.dismiss();
						pageLoading = false;
						
						awaitingEndResponse = false;
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    	// An error needs both the flag and a visible dialog, so a failure after the
			    	// user cancelled the dialog leaves pageLoading true.
			    	if(pageLoading && progressDialog9.isShowing()) {
			    		progressDialog9.dismiss();
			    		pageLoading = false;
			    		
						awaitingEndResponse = false;
			    	}
			    }

			});
			                		
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/// 콘텐츠 팝업을 닫고 되돌아가는 기능 처리
	public void btnCloseClick(View view) {
		finish();
	}
	
    @Override
    public void onDestroy() {
    	awaitingEndResponse = false;    	
    	super.onDestroy();
    }
}
