/*
 * Tests the sign-in screen: application start-up, a good login that reaches Main and is kept for
 * the next start, and refused or empty entries. signIn fills the form as a user would, and each
 * test reads the started intent, the stub server's requests or the latest toast.
 */
package com.lorralio.kspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lorralio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private Login signIn(String id, String password) {
        return signIn(id, password, false);
    }

    /**
     * keep sets the auto-login checkbox, which decides whether the next start signs in without any
     * input.
     */
    private Login signIn(String id, String password, boolean keep) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(keep);
        ((EditText) login.findViewById(R.id.etLoginId)).setText(id);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void startSetsUpTheAppAndShowsLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // Starting the application sets up the static badge store, the https prefix, a
        // notification channel and Login as the launcher activity.
        assertTrue(app instanceof LorralioApplication);
        assertNotNull(LorralioApplication.badgeStore);
        assertEquals("https://", LorralioApplication.urlPrefix);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("MULTICAMPUS_FCM"));
        assertEquals(Login.class.getName(), LorralioApplication.getLauncherActivityName(app));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void goodLoginReachesMainWhichLoadsThePortalAndIsKeptForTheNextStart() {
        Login login = signIn("student1", "pass1234", true);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // The id typed into the form is what the web login request carries.
        assertEquals("student1", StubServer.requestsTo("gateMobileWebLogin.crd").get(0).param("id"));

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        String url = shadowOf((android.webkit.WebView) main.findViewById(R.id.wvStudyHome)).getLastLoadedUrl();
        assertEquals("https://" + LorralioApplication.wwwHost + "/main/mlearning/gate/mobilecweb/main.jsp", url);

        // The next start signs in by itself, and Main goes straight on to the study home.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // No form is filled in here. The auto-login request must carry the id kept by the earlier
        // login.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        java.util.List<StubServer.Request> autoLogins = StubServer.requestsTo("gateMobileAppLoginAuto.crd");
        assertEquals("student1", autoLogins.get(autoLogins.size() - 1).param("mobileid"));
        Main autoMain = Robolectric.buildActivity(Main.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // An auto-login Main moves straight on to the study home.
        assertEquals(StudyHome.class.getName(), shadowOf(autoMain).getNextStartedActivity().getComponent().getClassName());
        // isAutoLogin is static, so the test clears it before it ends.
        LorralioActivity.isAutoLogin = false;
    }

    @Test
    public void refusedOrEmptyLoginStaysWithItsMessage() {
        Login login = signIn("student1", "wrong");
        // A refusal comes back from the server, so the test waits for the toast and then checks
        // that no screen was started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Empty fields are rejected right after the click, with no wait, by showing a string
        // resource.
        signIn("student1", "");
        assertEquals(login.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
        signIn("", "x");
        assertEquals(login.getString(R.string.login_empty_id), ShadowToast.getTextOfLatestToast());
    }
}
