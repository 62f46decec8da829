/*
 * Starts the app through StartActivity with the launcher intent and follows the activities it
 * starts to the one it ends on. AppStart.linkDataDir must run before StartActivity is built, and
 * AppStart.settle after it. launchMain first seeds the preferences of a returning English user.
 */
package app.obbefen.maktab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.obbefen.maktab.activity.MainActivity;
import app.obbefen.maktab.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as its launcher does, with AppStart doing the host's part. */
public final class App {

    /** The launcher intent, fired at StartActivity. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
    }

    /** Starts the app from StartActivity and follows it to the screen it ends on. */
    public static Activity launch() throws Exception {
        AppStart.linkDataDir();
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        AppStart.settle();
        return AppStart.follow(start);
    }

    /** Starts the app as a user who has chosen English and seen the intro: it ends on MainActivity. */
    public static MainActivity launchMain() throws Exception {
        // commit writes synchronously, so the values are stored before launch builds
        // StartActivity; "locz" is set true together with the language.
        RuntimeEnvironment.getApplication().getSharedPreferences("obbefen_prefs", 0).edit()
                .putString("loc", "en").putBoolean("locz", true).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("intro", false).commit();
        return (MainActivity) launch();
    }

    /** The next activity the given one started. */
    public static Intent next(Activity activity) {
        // Takes the intent off the shadow's queue: each call returns the next one, or null once
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
