/*
 * Opens the launcher activity that the package manager resolves, prints the visible text and web
 * views of its window, and saves a PNG of it. When login.id is set and the first screen is Login,
 * it fills the form, clicks sign-in and shows whichever screen follows, or prints the toast if
 * none starts. show writes the picture after print has walked the decor view depth first, skipping
 * hidden subtrees.
 */
package com.lorralio.kspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, under Robolectric: the stand-in server, LorralioApplication and the launcher screen.
 * Prints what the screen shows and writes target/&lt;screen&gt;.png. With -Dlogin.id and -Dlogin.password it signs in
 * and shows the next screen too. Run it with: mvn -q test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent start = getLauncherIntent();
        Activity screen = open(start);
        show(screen);
        String id = System.getProperty("login.id");
        // The sign-in step runs only when the launcher screen is Login.
        if (id != null && screen instanceof Login) {
            ((EditText) screen.findViewById(R.id.etLoginId)).setText(id);
            ((EditText) screen.findViewById(R.id.etLoginPassword)).setText(System.getProperty("login.password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            // An effectively final copy of screen for the lambda below.
            Activity login = screen;
            // The wait ends on whichever comes first: a started screen or any toast.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                System.out.println("message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            show(open(next));
        }
    }

    private static Intent getLauncherIntent() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the MAIN/LAUNCHER activity of this package. setClassName then makes the intent
        // explicit; with no match, info is null and this throws.
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        return main.setClassName(app, info.activityInfo.name);
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // A root that is not laid out has width or height 0, which createBitmap rejects; Math.max
        // turns that into a 1-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // One file per screen class, overwritten on every run.
        String file = "target/" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in parentheses, so an empty EditText with hint H shows
            // "(H)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        // A WebView is also a ViewGroup, so its children are walked after its URL is printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
