// The start harness (host's part only): runs the app from its launcher under Robolectric, the
// stand-in for Android. Run it with `mvn test -Pstart`.
package app.obbefen.maktab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import app.obbefen.maktab.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing the decor view into a bitmap in start paint real pixels for
 * the screenshot; settle is also used by other tests as a helper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Points /data/data/app.obbefen.maktab, where the app writes its files, at this run's data folder. */
    public static void linkDataDir() throws Exception {
        Path link = Paths.get("/data/data/app.obbefen.maktab");
        Files.createDirectories(link.getParent());
        // Removes a link left by an earlier run, because createSymbolicLink throws if the path
        // exists; a real non-empty folder at that path makes deleteIfExists throw instead.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    /** Lets the main looper, its timers and the background tasks run until the app is idle. */
    public static void settle() throws InterruptedException {
        // Runs a fixed 20 rounds, about 2 s of main-looper time and 1 s of wall time, rather than
        // waiting for true idle. The real sleep gives background threads time to post their
        // results to the looper before the next round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Starts each activity the given one has started, in turn, and returns the last one. */
    public static Activity follow(Activity activity) throws InterruptedException {
        Intent next;
        // Stops when nothing more was started or the intent names no component (an implicit
        // intent), since only an explicit class can be built here.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                // Builds the activity with the same intent so that its extras arrive; setup takes
                // it through create, start and resume.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        linkDataDir();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        settle();
        // The screen is the last activity in the chain of starts, or start itself if it launched
        // nothing.
        Activity screen = follow(start);
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The latest dialog may belong to an earlier activity or may have been dismissed, so it is
        // printed and drawn only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // The root must already be laid out: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog's window over the screen. For example, a 1080×1920 root and a
            // 900×600 dialog translate the canvas by (90, 660).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory, so the PNG lands in the project's target
        // folder when run from the project dir.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here also skips every child, so nothing inside a hidden or off-screen group is
        // printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        // A list prints its adapter items through toString instead of walking its row views. This
        // way, rows not laid out still appear and row texts are not printed twice.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) System.out.println("- " + list.getItemAtPosition(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
