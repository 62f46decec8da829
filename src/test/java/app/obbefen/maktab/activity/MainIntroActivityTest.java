/*
 * Drives the first-run intro under Robolectric. A launcher start of StartActivity leads to
 * MainActivity, which must request MainIntroActivity with request code 1, and each test then
 * builds the intro from that captured intent. One test clicks through all six slides and checks
 * each title, text, picture and background. It then hands the OK result back to MainActivity and
 * expects the stored intro flag to be cleared. The other test presses back and expects the
 * canceled result to keep the flag set and to finish the main screen.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainIntroActivityTest {
    /**
     * The activity whose handling of the intro result is checked, after the result is delivered by
     * hand through receiveResult.
     */
    private MainActivity main;
    /**
     * The request MainActivity made. Its intent both builds MainIntroActivity and is passed back
     * with the result, so the two sides stay paired.
     */
    private IntentForResult intro;

    /** English chosen, intro not yet seen: MainActivity asks for the intro. */
    @Before
    public void start() throws Exception {
        MainActivityTest.chosen("en", true);
        // The data directory is linked before anything launches. StartActivity is then built and
        // settled so that MainActivity starts from the intent App.next takes from it, the same
        // path a launch follows.
        AppStart.linkDataDir();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, App.launcher()).setup().get();
        AppStart.settle();
        main = Robolectric.buildActivity(MainActivity.class, App.next(start)).setup().get();
        intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainIntroActivity.class.getName(), intro.intent.getComponent().getClassName());
        // Fixes both the target class and request code 1, so a change to either in MainActivity
        // fails here.
        assertEquals(1, intro.requestCode);
    }

    private boolean introPref() {
        // Defaults to true, so an absent key counts as the intro still pending; the tests tell a
        // cleared flag from a kept one by false versus true.
        return PreferenceManager.getDefaultSharedPreferences(main).getBoolean("intro", true);
    }

    @Test
    public void sixSlidesInTheWrittenOrderAndDoneTurnsTheIntroOff() {
        MainIntroActivity activity = Robolectric.buildActivity(MainIntroActivity.class, intro.intent).setup().get();
        // The slide is the first child of the content frame. Within it, child 0 is the picture,
        // child 1 the title and child 2 the text, which the loop indexes directly.
        ViewGroup slide = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The expected order is not resource order: titles and texts run 1, 2, 4, 3, 6, 5, and the
        // sixth slide reuses pic_0, so these arrays record the order shown.
        int[] titles = {R.string.intro_1, R.string.intro_2, R.string.intro_4, R.string.intro_3, R.string.intro_6, R.string.intro_5};
        int[] texts = {R.string.intro_text_1, R.string.intro_text_2, R.string.intro_text_4, R.string.intro_text_3,
                R.string.intro_text_6, R.string.intro_text_5};
        int[] pictures = {R.drawable.pic_0, R.drawable.pic_1, R.drawable.pic_2, R.drawable.pic_3, R.drawable.pic_4, R.drawable.pic_0};
        for (int i = 0; i < 6; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) slide.getChildAt(1)).getText().toString());
            assertEquals(activity.getString(texts[i]), ((TextView) slide.getChildAt(2)).getText().toString());
            assertEquals(pictures[i], shadowOf(((ImageView) slide.getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(activity.getColor(R.color.sefid), ((ColorDrawable) slide.getBackground()).getColor());
            // After the sixth click, next ends the intro instead of advancing, which the finishing
            // and result checks below confirm.
            slide.findViewWithTag("next").performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(intro.intent, Activity.RESULT_OK, null);
        assertFalse(introPref());
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingTheIntroClosesTheMainScreenAndKeepsItArmed() {
        MainIntroActivity activity = Robolectric.buildActivity(MainIntroActivity.class, intro.intent).setup().get();
        // The back tag is searched from the content root, so it is found on whichever slide is
        // current.
        activity.findViewById(android.R.id.content).findViewWithTag("back").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(intro.intent, Activity.RESULT_CANCELED, null);
        assertTrue(introPref());
        // Canceling the intro closes the main screen too, while the flag stays true so the intro
        // is requested again on the next launch.
        assertTrue(main.isFinishing());
    }
}
