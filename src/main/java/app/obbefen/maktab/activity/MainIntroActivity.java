/*
 * Fills an IntroActivity with six slides, each with a title, description, image, light and dark
 * background, and scrolling turned off. Slides appear in the order of the addSlide calls, which
 * does not follow the builder or string numbering. The third slide uses intro_4, the fourth
 * intro_3, the fifth intro_6 and the last intro_5.
 */
package app.obbefen.maktab.activity;

import android.os.Bundle;

import app.obbefen.maktab.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class MainIntroActivity extends IntroActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleSlide.Builder builder1 = new SimpleSlide.Builder();
        builder1.title(R.string.intro_1);
        builder1.description(R.string.intro_text_1);
        builder1.image(R.drawable.pic_0);
        builder1.background(R.color.sefid);
        builder1.backgroundDark(R.color.Back);
        builder1.scrollable(false);
        addSlide(builder1.build());
        SimpleSlide.Builder builder2 = new SimpleSlide.Builder();
        builder2.title(R.string.intro_2);
        builder2.description(R.string.intro_text_2);
        builder2.image(R.drawable.pic_1);
        builder2.background(R.color.sefid);
        builder2.backgroundDark(R.color.Back);
        // The first slide sets neither canGoForward nor canGoBackward, the middle four set both,
        // and the last sets only canGoBackward.
        builder2.canGoForward(true);
        builder2.canGoBackward(true);
        builder2.scrollable(false);
        addSlide(builder2.build());
        SimpleSlide.Builder builder4 = new SimpleSlide.Builder();
        builder4.title(R.string.intro_4);
        builder4.description(R.string.intro_text_4);
        builder4.image(R.drawable.pic_2);
        builder4.background(R.color.sefid);
        builder4.backgroundDark(R.color.Back);
        builder4.canGoForward(true);
        builder4.canGoBackward(true);
        builder4.scrollable(false);
        addSlide(builder4.build());
        // Display order comes only from the addSlide sequence, so builder3 shows fourth, after
        // builder4, despite its name; reorder slides by moving these calls.
        SimpleSlide.Builder builder3 = new SimpleSlide.Builder();
        builder3.title(R.string.intro_3);
        builder3.description(R.string.intro_text_3);
        builder3.image(R.drawable.pic_3);
        builder3.background(R.color.sefid);
        builder3.backgroundDark(R.color.Back);
        builder3.canGoForward(true);
        builder3.canGoBackward(true);
        builder3.scrollable(false);
        addSlide(builder3.build());
        SimpleSlide.Builder builder5 = new SimpleSlide.Builder();
        builder5.title(R.string.intro_6);
        builder5.description(R.string.intro_text_6);
        builder5.image(R.drawable.pic_4);
        builder5.background(R.color.sefid);
        builder5.backgroundDark(R.color.Back);
        builder5.canGoForward(true);
        builder5.canGoBackward(true);
        builder5.scrollable(false);
        addSlide(builder5.build());
        SimpleSlide.Builder builder6 = new SimpleSlide.Builder();
        builder6.title(R.string.intro_5);
        builder6.description(R.string.intro_text_5);
        builder6.canGoBackward(true);
        // The last slide reuses pic_0, the same image as the first slide.
        builder6.image(R.drawable.pic_0);
        builder6.background(R.color.sefid);
        builder6.backgroundDark(R.color.Back);
        builder6.scrollable(false);
        addSlide(builder6.build());
    }
}
