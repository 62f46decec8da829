package app.obbefen.maktab.activity;

import android.os.Bundle;

import app.obbefen.maktab.R;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

/**
 * Intro shown on first launch. Its result is handled by MainActivity request code 1.
 */
public class MainIntroActivity extends IntroActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides are added in the order written, so intro_4 precedes intro_3 and intro_6 precedes
        // intro_5; the builder numbers don't give the order.
        SimpleSlide.Builder builder1 = new SimpleSlide.Builder();
        builder1.b(R.string.intro_1);
        builder1.a(R.string.intro_text_1);
        // All six slides share R.color.sefid and R.color.Back. The last slide reuses pic_0 from
        // the first.
        builder1.h = R.drawable.pic_0;
        builder1.a = R.color.sefid;
        builder1.c = R.color.Back;
        builder1.a(false);
        SimpleSlide slide1 = builder1.a();
        a(slide1);
        SimpleSlide.Builder builder2 = new SimpleSlide.Builder();
        builder2.b(R.string.intro_2);
        builder2.a(R.string.intro_text_2);
        builder2.h = R.drawable.pic_1;
        builder2.a = R.color.sefid;
        builder2.c = R.color.Back;
        // The first slide sets neither j nor k, the middle four set both, and the last sets only
        // k.
        builder2.j = true;
        builder2.k = true;
        builder2.a(false);
        SimpleSlide slide2 = builder2.a();
        a(slide2);
        SimpleSlide.Builder builder4 = new SimpleSlide.Builder();
        builder4.b(R.string.intro_4);
        builder4.a(R.string.intro_text_4);
        builder4.h = R.drawable.pic_2;
        builder4.a = R.color.sefid;
        builder4.c = R.color.Back;
        builder4.j = true;
        builder4.k = true;
        builder4.a(false);
        SimpleSlide slide4 = builder4.a();
        a(slide4);
        SimpleSlide.Builder builder3 = new SimpleSlide.Builder();
        builder3.b(R.string.intro_3);
        builder3.a(R.string.intro_text_3);
        builder3.h = R.drawable.pic_3;
        builder3.a = R.color.sefid;
        builder3.c = R.color.Back;
        builder3.j = true;
        builder3.k = true;
        builder3.a(false);
        SimpleSlide slide3 = builder3.a();
        a(slide3);
        SimpleSlide.Builder builder5 = new SimpleSlide.Builder();
        builder5.b(R.string.intro_6);
        builder5.a(R.string.intro_text_6);
        builder5.h = R.drawable.pic_4;
        builder5.a = R.color.sefid;
        builder5.c = R.color.Back;
        builder5.j = true;
        builder5.k = true;
        builder5.a(false);
        SimpleSlide slide5 = builder5.a();
        a(slide5);
        SimpleSlide.Builder builder6 = new SimpleSlide.Builder();
        builder6.b(R.string.intro_5);
        builder6.a(R.string.intro_text_5);
        builder6.k = true;
        builder6.h = R.drawable.pic_0;
        builder6.a = R.color.sefid;
        builder6.c = R.color.Back;
        builder6.a(false);
        SimpleSlide slide6 = builder6.a();
        a(slide6);
    }
}
