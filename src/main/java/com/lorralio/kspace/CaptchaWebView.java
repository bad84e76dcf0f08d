/*
 * Shows a captcha web page, loaded from the "url" intent extra, in a WebView and lets that page
 * call back into the app through JavaScript bridges. When the page calls SuccessCaptCha through
 * either callWebView or callStudyHome, the call is posted to the main thread, which then calls
 * setCurrentPage with the parsed monthString and dayString. JavaScript alerts become toasts and
 * confirms become modal dialogs. A progress dialog is shown and hidden as each page load starts
 * and finishes. Connection-type load errors switch the WebView to a bundled setup page.
 */
package com.lorralio.kspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class CaptchaWebView extends LorralioActivity {
    /**
     * Static, so the WebView created most recently can be reached through the class; it is
     * assigned only when a usable url arrives.
     */
    public static WebView webView;
    Context                  context;
    final String logTag = "CaptchaWebView";
    ProgressDialog 	progressDialog;
    /**
     * Starts true because onCreate shows the progress dialog right after loadUrl. onPageStarted
     * and onPageFinished flip it, so show and dismiss calls always alternate.
     */
    private boolean progressShowing = true;
    SharedPreferences prefs2 = null;
    MediaPlayer mediaPlayer;


    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper
     * and posted work runs on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    private class CaptchaCallBridge {

        /**
         * WebView calls JavaScript-interface methods on a background thread, so the page change is
         * handed to uiHandler and not done here.
         */
        @JavascriptInterface
        public void SuccessCaptCha() {
            uiHandler.post(new Runnable() {
                public void run() {
                    // Both strings must hold decimal integers; parseInt throws
                    // NumberFormatException otherwise, and nothing around this call catches it.
                    setCurrentPage(Integer.parseInt(monthString), Integer.parseInt(dayString));
                }
            });


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        context = this;

        mediaPlayer = new MediaPlayer();

        Bundle extras = getIntent().getExtras();
        // With no extras the url is empty, so the check below skips all WebView setup.
        String url = extras == null ? "" : extras.getString("url");

        // The "http" prefix admits both http and https addresses; any other scheme leaves the
        // WebView unconfigured.
        if(url.length() > 0 && url.startsWith("http")) {
            try {
                webView = ((WebView) findViewById(R.id.viewWebSetupPage));
                // The same bridge type is registered under two JavaScript names, so pages that use
                // either name reach SuccessCaptCha.
                webView.addJavascriptInterface(new CaptchaCallBridge(), "callWebView");

                webView.addJavascriptInterface(new CaptchaCallBridge(), "callStudyHome");
                webView.addJavascriptInterface(new CaptchaAudioBridge(this),"captchaAudio");

                // The bridges added above can only be called from the page once JavaScript is
                // enabled.
                webView.getSettings().setJavaScriptEnabled(true);

                webView.requestFocus();
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                webView.loadUrl(url);

                // Indeterminate and cancelable, so the user can dismiss it with back before the
                // page finishes loading.
                progressDialog = ProgressDialog.show(CaptchaWebView.this, null,loadingMessage, true, true);


                // JavaScript alerts are shown as toasts
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {

                        Toast toast = Toast.makeText(CaptchaWebView.this,message,3000);

                        toast.show();
                        // Confirming at once lets the page script go on without waiting for the
                        // toast to disappear.
                        result.confirm();

                        return true;

                    }
                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {

                        // The dialog cannot be cancelled by touch or back, so the result is always
                        // settled by OK or cancel, and the page script stays blocked until then.
                        new AlertDialog.Builder(CaptchaWebView.this)
                                .setTitle("알림")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.cancel();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }               });

                webView.setWebViewClient(new WebViewClient(){

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        // Returning null lets the WebView fetch every resource itself.
                        return null;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                        // Returning false lets the WebView handle all key events.
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        super.onPageStarted(view, url, favicon);

                        // Shows the dialog again only if onPageFinished has hidden it, so a new
                        // load such as the fallback page brings the indicator back.
                        if (progressDialog != null && progressShowing == false) {
                            progressDialog.onStart();
                            progressDialog.show();
                            progressShowing = true;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (progressDialog != null && progressShowing == true) {
                            progressDialog.dismiss();
                            progressShowing = false;
                        }

                    }

                    @Override
                    public void  onReceivedError (WebView view, int errorCode, String description, String failingUrl){

                        super.onReceivedError(view, errorCode,description,failingUrl);

                        // on network errors fall back to the local setup page
                        switch(errorCode){
                            case ERROR_TOO_MANY_REQUESTS:
                            case ERROR_CONNECT:
                            case ERROR_HOST_LOOKUP:
                            case ERROR_REDIRECT_LOOP:
                            case ERROR_TIMEOUT:
                                // Only these connection-level errors switch to the local page; any
                                // other error code leaves the failed page as it is.
                                webView.loadUrl("file:///android_asset/www/html/front/setup.html");
                                break;
                            default:
                                break;
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The player listeners below only log: the duration once media is prepared, and the codes
        // on error.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 자원준비가 끝나면 호출되는 메서드
            public void onPrepared(MediaPlayer mp) {
                Log.e(logTag, "[onPrepared getDuration]============ " + mp.getDuration() + "\n");
            }

        });

        // 재생이 완료된 걸 알리기 위한 리스너 객체의 참조변수
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                Log.e("onCompletion", "onCompletion");
            }

        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(logTag, "mPlayer.setOnErrorListener ");
                Log.e(logTag, "mPlayer.setOnErrorListener what : " + what);
                Log.e(logTag, "mPlayer.setOnErrorListener extra : " + extra);
                // Returning false from onError means the player then calls the completion listener
                // as well.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back presses are swallowed: without the super call, the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
