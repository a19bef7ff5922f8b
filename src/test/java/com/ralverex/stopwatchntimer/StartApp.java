/*
 * Launches the app as a device launcher would, through Robolectric, lets it run for about two
 * seconds, prints every visible text on the screen and saves a drawing of the screen as a PNG.
 * launch is shared with StopwatchActivityTest, which uses it to check which activity the launcher
 * gets. Drawing the screen needs the native graphics mode set on the class.
 */
package com.ralverex.stopwatchntimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric stands in for the device. It launches the activity
 * the manifest names MAIN/LAUNCHER, lets it run, prints the texts on screen and saves a picture of
 * it to target/screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Launches the activity that the manifest names MAIN/LAUNCHER, as the launcher does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The package is set so only this app's MAIN/LAUNCHER activity is resolved, not another
        // app's.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0);
        // The resolved class name is loaded and must be an Activity. The launch intent is passed
        // so the activity sees what a launcher would send, and setup takes it through create,
        // start and resume.
        return Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        // Twenty rounds of 100 ms let background threads run and post to the UI for about two
        // seconds before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + ", screen texts:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the drawing covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children, so only what a user
        // would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out so the output lists only real texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
