/*
 * Turns pages like doors: pages a full page or more away are hidden, and the others rotate about
 * their edge nearer the centre and fade.
 */
package app.obbefen.maktab.lib;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page turn: a page leaving the screen swings on its inner edge and fades; the page at rest
 * (position 0) is shown whole.
 */
public class ViewPager_Transformer_Animation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            return;
        }
        page.setCameraDistance(8000f * page.getResources().getDisplayMetrics().density);
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        // At position 0.5 the page rotates 22.5° and its alpha is 0.75, reaching 45° and 0.5 as it
        // approaches a full page away.
        page.setRotationY(45f * position);
        page.setAlpha(1f - Math.abs(position) / 2f);
    }
}
