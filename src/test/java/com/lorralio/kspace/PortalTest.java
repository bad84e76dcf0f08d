/*
 * Tests the portal screen Main: its start page and request headers, the screens its links start,
 * the offline page, and the calls of its JS bridge. startPortal resets the static flags Main
 * reads, starts it, and sets a Wi-Fi network. route() feeds a URL to the WebView's client as a
 * link click would and returns whatever activity it started.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The portal (Main) loads its start page, routes its links and answers its JS bridge. */
public class PortalTest extends AppTestBase {

    private Main main;
    private WebView web;

    @Before
    public void startPortal() {
        // These LorralioActivity statics keep their values across tests, so they are reset before
        // Main is built.
        LorralioActivity.isAutoLogin = false;
        LorralioActivity.isUpdateRequired = false;
        LorralioActivity.countryCode = "";
        LorralioActivity.titleText = "";
        LorralioActivity.yearCode = "";
        main = Robolectric.buildActivity(Main.class).setup().get();
        web = main.findViewById(R.id.wvStudyHome);
        onWifi(main);
    }

    /** A connected Wi-Fi network (Robolectric's default one has no type name, which the screens compare). */
    static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is set by reflection because ShadowNetworkInfo.newInstance leaves it empty.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    private Intent route(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling the client directly copies a link click without loading a page. A route that
        // starts nothing returns null.
        client.shouldOverrideUrlLoading(web, url);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void portalLoadsItsStartPageAndOpensMyClassroom() {
        String host = "http://" + LorralioApplication.wwwHost;
        assertEquals("https://" + LorralioApplication.wwwHost + "/main/mlearning/gate/mobilecweb/main.jsp", shadowOf(web).getLastLoadedUrl());
        // Every load sends the x_os and x_package headers, as the last loaded headers show.
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("x_os"));
        assertEquals(main.getPackageName(), shadowOf(web).getLastAdditionalHttpHeaders().get("x_package"));

        String classroom = host + "/main/mlearning/myhome/studyhome/zu_studyHome_stu_L.jsp";
        Intent next = route(classroom);
        assertEquals(StudyHome.class.getName(), next.getComponent().getClassName());
        // The classroom URL is kept in the static yearCode, Main finishes, and the study home
        // loads that same URL.
        assertEquals(classroom, LorralioActivity.yearCode);
        assertTrue(main.isFinishing());

        StudyHome home = Robolectric.buildActivity(StudyHome.class, next).setup().get();
        assertEquals(classroom, shadowOf((WebView) home.findViewById(R.id.wvStudyHome)).getLastLoadedUrl());
    }

    @Test
    public void linksStartTheirScreens() {
        String host = "http://" + LorralioApplication.wwwHost;
        Object[][] routes = {
                {"/main/mlearning/gate/mobileweb/mypage.jsp", WebPageSetupView.class},
                {"/main/mlearning/gate/mobileweb/edu_notice_L.jsp", WebPageView.class},
                {"/main/board/other_page.jsp", WebPageView.class},
                {"/SAMPLE01/download/001/001_01.mp4", MovieView.class},
                {"/main/mlearning/gate_login.jsp", Login.class},
        };
        // "saved" is true before the routes, so the assert after the loop shows that one of them
        // clears it.
        main.getSharedPreferences("account", 0).edit().putBoolean("saved", true).commit();
        for (Object[] r : routes) {
            Intent next = route(host + r[0]);
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            // A movie gets its address in movieUrl, other pages in url. Login gets no URL, hence
            // the null expected below.
            String extra = next.getStringExtra(r[1] == MovieView.class ? "movieUrl" : "url");
            assertEquals(r[1] == Login.class ? null : host + r[0], extra);
        }
        assertFalse(main.getSharedPreferences("account", 0).getBoolean("saved", false));

        // A tel: link starts the dialer with the number as data.
        Intent dial = route("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void withoutNetworkOrOnALoadErrorTheOfflinePageShows() {
        // The load error -2 replaces the page with the bundled offline page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://x/");
        assertEquals("file:///android_asset/offline.html", shadowOf(web).getLastLoadedUrl());

        // Loading about:blank first means that offline.html, if it shows up again, comes from the
        // route below.
        web.loadUrl("about:blank");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, a link starts nothing and the offline page is shown again.
        assertEquals(null, route("http://" + LorralioApplication.wwwHost + "/main/board/other_page.jsp"));
        assertEquals("file:///android_asset/offline.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsStartTheRightIntents() {
        // This bridge is registered under "callWebView", not "callStudyHome".
        Main.JsBridge bridge = (Main.JsBridge) shadowOf(web).getJavascriptInterface("callWebView");
        bridge.showToastMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        bridge.call_phone("0212345678");
        assertEquals("tel:0212345678", shadowOf(main).getNextStartedActivity().getDataString());

        bridge.newActivity("/main/mlearning/gate/mobileweb/popup.jsp");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebNewActivityPageView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://" + LorralioApplication.wwwHost + "/main/mlearning/gate/mobileweb/popup.jsp", page.getStringExtra("url"));

        bridge.goOutLink("http://other.example/page");
        assertEquals("http://other.example/page", shadowOf(main).getNextStartedActivity().getDataString());

        // Another app: its store page while missing, its screen (with the code) once installed.
        String names = "com.other.app!com.other.app.Start!market://details?id=com.other.app!C7";
        // The argument is split on "!" into package, start class, store link and code. While the
        // package is missing, the store link opens and a toast is shown.
        bridge.goCheckApp(names);
        assertEquals("market://details?id=com.other.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(main.getString(R.string.start_download_app), ShadowToast.getTextOfLatestToast());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other.app";
        // Once the package is installed, the same call starts its class with the code in the
        // "code" extra.
        shadowOf(main.getPackageManager()).installPackage(other);
        bridge.goCheckApp(names);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("com.other.app.Start", app.getComponent().getClassName());
        assertEquals("C7", app.getStringExtra("code"));
        // Here the parts are package, app link and store link; since the package is installed, the
        // app link opens.
        bridge.goCheckAppInstall("com.other.app!otherapp://open!market://details?id=com.other.app");
        assertEquals("otherapp://open", shadowOf(main).getNextStartedActivity().getDataString());

        bridge.deleteCache();
        // The cache clearing runs later on the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        bridge.finishApp();
        assertTrue(main.isFinishing());
    }
}
