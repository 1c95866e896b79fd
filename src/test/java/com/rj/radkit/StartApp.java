/*
 * Runs as a JUnit test only to start the app and show its first screen, at a fixed 360×640 dp,
 * extra-high-density size with native graphics so drawing produces real pixels. start() asks the
 * package manager for the launch intent, and launch() builds each activity through Robolectric's
 * lifecycle. Whenever an activity finishes during creation, the activity it started next is
 * launched in its place. After the main looper is drained, printTexts walks the visible view tree
 * recursively, and the decor view is drawn into a bitmap saved as PNG.
 */
package com.rj.radkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README: the start command): launches the manifest's
 * launcher activity in Robolectric, follows the activities it starts, prints the texts on screen
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher activity comes from the merged manifest, so nothing here names a class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        // For example, a start activity that redirects to registration finishes in onCreate, and
        // the loop moves on to the activity it started.
        while (activity.isFinishing())
            activity = launch(shadowOf(activity).getNextStartedActivity());
        // Runs work posted during creation, such as dialogs or deferred layout, so it appears in
        // the printed texts and the image.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size; with the xhdpi qualifier one dp is two
        // pixels, so a full 360×640 dp screen gives 720×1280.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    /** Creates the activity and, as Android does, resumes it only when it did not finish in onCreate. */
    static Activity launch(Intent intent) throws Exception {
        // Assumes the intent names an explicit component; the class is loaded by name and must be
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so empty inputs still show what they ask
            // for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
