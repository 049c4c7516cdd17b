/*
 * Starts the app as a device would: it resolves the launcher activity from the package manager and
 * runs it until it asks for another activity. It starts that activity as NavActivity and waits for
 * the completed row to fill. After a further two seconds of looper time it draws the window's
 * decor view into a bitmap, writes it as a PNG and prints the path.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity, follows it to the
 * main screen, waits for the home rows and saves a picture of the screen.
 */
public class StartApp extends ReaderTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher in the manifest", launch);
        // The launcher class is loaded by name from the manifest's intent, so the test follows
        // whatever activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        // peek leaves the intent in place for startNext to take.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        NavActivity main = startNext(start, NavActivity.class);
        RecyclerView completed = main.findViewById(R.id.rvCompleted);
        waitFor(() -> completed.getAdapter() != null && completed.getAdapter().getItemCount() > 0);
        // let the covers arrive
        long until = System.currentTimeMillis() + 2000;
        // A time-only condition keeps waitFor idling the main looper for at least two seconds.
        waitFor(() -> System.currentTimeMillis() > until);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; making it absolute puts the full location
        // in the printed line.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + png);
    }
}
