// Stand-in for the material-intro library (not served): shows the added slides one at a time, views built in code.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the slides in the order added, with back and next ("done" on the last). Done ends with
 * RESULT_OK; going back from the first slide ends with RESULT_CANCELED. The buttons carry the
 * tags "back" and "next".
 */
public class IntroActivity extends AppCompatActivity {
    private final List<SimpleSlide> slides = new ArrayList<>();
    private int position;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    /** Adds a slide; subclasses add theirs after super.onCreate. */
    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        show();
    }

    /**
     * Rebuilds the whole screen in code for the current slide on every call. The real library
     * pages through slide fragments in a view pager, so in this stub there is no swiping between
     * slides and only the back and next buttons move.
     */
    private void show() {
        if (root == null || position >= slides.size()) {
            return;
        }
        SimpleSlide slide = slides.get(position);
        boolean last = position == slides.size() - 1;
        root.removeAllViews();
        int background = slide.background != 0 ? ContextCompat.getColor(this, slide.background) : Color.WHITE;
        int dark = slide.backgroundDark != 0 ? ContextCompat.getColor(this, slide.backgroundDark) : background;
        root.setBackgroundColor(background);
        int pad = dp(16);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(pad, pad, pad, pad);
        if (slide.image != 0) {
            image.setImageResource(slide.image);
        }
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(textOn(background));
        title.setPadding(pad, pad, pad, 0);
        if (slide.title != 0) {
            title.setText(slide.title);
        }
        root.addView(title);

        TextView text = new TextView(this);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(textOn(background));
        text.setPadding(pad, pad, pad, pad);
        if (slide.description != 0) {
            text.setText(slide.description);
        }
        if (slide.scrollable) {
            ScrollView scroll = new ScrollView(this);
            scroll.addView(text);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));
        } else {
            root.addView(text);
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.setBackgroundColor(dark);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button back = button("Back", "back", dark, slide.canGoBackward);
        back.setOnClickListener(v -> onBackPressed());
        buttons.addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button next = button(last ? "Done" : "Next", "next", dark, slide.canGoForward);
        next.setOnClickListener(v -> {
            if (last) {
                setResult(RESULT_OK);
                finish();
            } else {
                position++;
                show();
            }
        });
        buttons.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    public void onBackPressed() {
        if (position < slides.size() && !slides.get(position).canGoBackward) {
            return;
        }
        if (position == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            position--;
            show();
        }
    }

    private Button button(String word, String tag, int background, boolean enabled) {
        Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
        button.setText(word);
        button.setTag(tag);
        button.setTextColor(textOn(background));
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
        return button;
    }

    private static int textOn(int background) {
        return ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
