/*
 * Drives the app's two entry points under Robolectric at a fixed 960×600 dp landscape size and
 * records what each screen shows. The class setup starts the replacement servers once, before
 * either test runs. splashScreen builds the splash activity from a launcher intent and then
 * follows, one by one, each activity that the current screen starts. webLauncher builds the web
 * launcher on its own. Each screen goes through show, which prints its title and view tree and
 * hands its decor view, and that of each dialog still showing, to save for a PNG snapshot; the
 * tests assert nothing.
 */
package com.welvitia.hereaderepubv2;

import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvitia.ui.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program as a device's launcher would, under Robolectric, with the replacement
 * servers of stubs/servers running: SplashScreen and the library it opens, and the web launcher.
 * Each screen that opens is printed (title, views, dialogs) and saved as target/start/NAME.png.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class StartApp {

    /**
     * Runs once for the whole class, so both tests share the same running servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        startServers();
    }

    @Test
    public void splashScreen() throws IOException {
        // setup() takes the activity through its full start, so its window is laid out and has a
        // size before show draws it.
        Activity screen = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show("1-splash-screen", screen);
        // Each pass waits, takes the next activity the current screen started, and shows it; the
        // loop ends by the return below once a screen starts nothing more.
        while (screen != null) {
            settle(1500);
            // Robolectric removes each intent from the started queue as it hands it out, so
            // repeated calls walk through the intents in the order they were started.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component is an implicit request that no class here can build, so
            // it is printed and skipped until an explicit one turns up or the queue is empty.
            while (next != null && next.getComponent() == null) {
                System.out.println("--- asks the system: " + next);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                return;
            }
            screen = follow(next);
            settle(3000);
            // A followed screen of class X is saved as target/start/2-X.png, after a longer wait
            // than the splash so that its loading can finish.
            show("2-" + screen.getClass().getSimpleName(), screen);
        }
    }

    @Test
    public void webLauncher() throws IOException {
        Activity screen = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        settle(3000);
        show("3-web-launcher", screen);
    }

    /**
     * Loads the explicit intent's target class by name and passes the intent itself, so the new
     * screen sees its extras; a class that cannot be loaded ends the test with
     * IllegalStateException.
     */
    private static Activity follow(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String name, Activity screen) throws IOException {
        System.out.println("=== " + name + ": " + screen.getClass().getName()
                + " \"" + screen.getTitle() + "\"");
        System.out.print(describe(screen.getWindow().getDecorView()));
        save(name, screen.getWindow().getDecorView());
        // Numbers the showing dialogs from 1 in the order ShadowDialog lists them, giving
        // NAME-dialog-1, NAME-dialog-2 and so on.
        int i = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list also keeps dialogs already dismissed, so only those still on
            // screen are printed and saved.
            if (dialog.isShowing()) {
                System.out.println("--- dialog");
                System.out.print(describe(dialog.getWindow().getDecorView()));
                save(name + "-dialog-" + (++i), dialog.getWindow().getDecorView());
            }
        }
    }

    private static void save(String name, View view) throws IOException {
        // A view that was never measured has zero width or height, and Bitmap.createBitmap rejects
        // a zero size, so such a view is skipped and no file is written for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // It is the class's native graphics mode that lets view.draw put real pixels onto this
        // bitmap.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start on the first save; the result is not checked, so a directory that
        // cannot be made shows up as the FileOutputStream failing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
