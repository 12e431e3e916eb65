/*
 * Runs as a start-up tool in the form of a test. It finds the app's launcher activity through the
 * package manager and brings it up visible under Robolectric with native graphics on a 360×640 dp
 * xhdpi screen. It writes the view tree as text to target/start/screen.txt, renders the decor view
 * to target/start/screen.png, and prints the tree to the console. main runs it through JUnit so it
 * can be started as a program. Inheriting AppTest gives it the server replacement and the
 * after-test wait.
 */
package com.galtavex.dealer;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Starts the server replacement and the app under Robolectric on the manifest's launcher
 * activity, prints what the screen shows and writes target/start/screen.png. Run with ./start
 * (mvn -q test -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    public static void main(String[] args) {
        // Exits with 0 only when the test passed, so a calling script can tell a failed start.
        Result result = JUnitCore.runClasses(StartApp.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        // The class comes from the manifest's launcher intent rather than being named here.
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Runs what the activity posted while starting, before the screen is read.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            dump(root, 0, out);
        }
        // The bitmap takes the decor view's laid-out size. visible() above attached the window;
        // without it, width and height could be 0 and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, "screen.png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        PrintWriter console = new PrintWriter(System.out, true);
        console.println("== " + cls.getName());
        dump(root, 0, console);
        console.println("== screenshot " + png.getAbsolutePath());
    }

    /**
     * Depth-first print of the shown views, two spaces per level. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void dump(View v, int depth, PrintWriter out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        // Only positive ids are looked up. A generated id may have no entry name, and that
        // exception is swallowed so the line still prints.
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        Rect r = new Rect();
        // Bounds are printed only for a view at least partly on screen, as left,top then width x
        // height in pixels, e.g. [0,96 720x112].
        if (v.getGlobalVisibleRect(r)) {
            sb.append(" [").append(r.left).append(',').append(r.top).append(' ')
                    .append(r.width()).append('x').append(r.height()).append(']');
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
