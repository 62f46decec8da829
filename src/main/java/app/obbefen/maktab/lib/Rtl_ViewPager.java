/*
 * Lays pages out right to left under RTL while callers keep using logical positions. setAdapter
 * wraps the caller's adapter in Reversed only when the pager is RTL, and flip converts positions
 * both ways using that wrapper's count. Page-change listeners are wrapped in Logical so their
 * callbacks arrive flipped. The raw flag is raised around ViewPager's own key, accessibility and
 * resize code, so that while it is set, setCurrentItem and getCurrentItem pass on-screen positions
 * through unchanged. onRtlPropertiesChanged rebuilds the wrapping when the resolved direction
 * stops matching it.
 */
package app.obbefen.maktab.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * A ViewPager whose pages run right to left when its layout direction is RTL. Callers keep the
 * logical positions: page 0 is the first page in either direction, for setCurrentItem,
 * getCurrentItem, getAdapter and the page-change listeners. Inside, the adapter is wrapped so that
 * the page on screen at position p is the logical page count - 1 - p.
 */
public class Rtl_ViewPager extends ViewPager {
    /**
     * Maps each listener a caller added to the object actually registered with ViewPager, so
     * removal can find the wrapper. Keys are the caller's objects, so adding the same listener
     * twice keeps only the latest wrapper here.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();
    /**
     * Non-null exactly while the adapter is wrapped. Its count drives flip, and its inner adapter
     * is what getAdapter returns.
     */
    private Reversed reversed;
    // True while ViewPager's own code runs (keys, accessibility, resizing): it works in on-screen
    // positions.
    private boolean raw;

    public Rtl_ViewPager(@NonNull Context context) {
        super(context);
    }

    public Rtl_ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The resolved direction once known; before that, the one of the configuration. */
    private boolean isRtl() {
        // Once the direction is resolved, the view's own direction wins, which includes any
        // layoutDirection set on it or inherited from a parent.
        if (isLayoutDirectionResolved()) {
            return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        }
        // Before resolution, RTL needs both an RTL configuration and the supportsRtl flag in the
        // application info.
        return getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0;
    }

    private int flip(int position) {
        // The mapping is its own inverse, so one method converts in both directions: with 5 pages,
        // logical 0 is on-screen 4 and on-screen 4 is logical 0.
        return reversed == null ? position : reversed.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // The old wrapper stops observing its inner adapter before it is dropped, so later changes
        // to that adapter no longer trigger notifications on a wrapper the pager has let go.
        if (reversed != null) {
            reversed.inner.unregisterDataSetObserver(reversed.observer);
        }
        // A null adapter, or an LTR direction, leaves the adapter unwrapped and all positions
        // unflipped.
        reversed = adapter != null && isRtl() ? new Reversed(adapter) : null;
        super.setAdapter(reversed != null ? reversed : adapter);
        // super is called directly, so neither flip nor raw applies; with 5 pages, on-screen 0
        // becomes on-screen 4 with no animation.
        if (reversed != null && super.getCurrentItem() == 0) {
            // A new adapter starts at its first page, which is the last one on screen.
            super.setCurrentItem(reversed.getCount() - 1, false);
        }
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        // Callers always get back the adapter they set, never the Reversed wrapper, so their casts
        // and counts keep working.
        return reversed != null ? reversed.inner : super.getAdapter();
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // getAdapter returns the inner adapter, so the setAdapter call below wraps the caller's
        // adapter afresh rather than wrapping a wrapper.
        PagerAdapter adapter = getAdapter();
        // Rebuilds only when the direction and the wrapping disagree, for example when the pager
        // was wrapped under an RTL configuration but resolves to LTR.
        if (adapter != null && isRtl() != (reversed != null)) {
            // The logical page is read before the adapter is rewrapped and set again afterwards,
            // so the same page stays shown even though its on-screen index flips.
            int item = getCurrentItem();
            setAdapter(adapter);
            setCurrentItem(item, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Outside a raw section the caller passes a logical position. Inside one, the call comes
        // from ViewPager code that already works in on-screen positions, and flipping again would
        // move to the mirrored page.
        super.setCurrentItem(raw ? item : flip(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(raw ? item : flip(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        // The getter obeys the same raw rule as the setters, so ViewPager code reading the item
        // inside a raw section gets the on-screen index.
        return raw ? super.getCurrentItem() : flip(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // The overscroll decorator compares positions with the touches on screen, so it gets the
        // on-screen ones.
        OnPageChangeListener wrapped = listener instanceof IOverScrollDecoratorAdapter
                ? listener : new Logical(listener);
        listeners.put(listener, wrapped);
        super.addOnPageChangeListener(wrapped);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Falls back to the listener itself when it was never added through this class and so has
        // no wrapper in the map.
        OnPageChangeListener wrapped = listeners.remove(listener);
        super.removeOnPageChangeListener(wrapped != null ? wrapped : listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        // The map is cleared along with ViewPager's list, so the wrappers of dropped listeners are
        // not kept.
        listeners.clear();
        super.clearOnPageChangeListeners();
    }

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        // Saves the previous flag instead of resetting it to false, so nested raw sections restore
        // correctly; the finally block restores it even when super throws.
        boolean was = raw;
        raw = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            raw = was;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, @Nullable Bundle arguments) {
        // Accessibility paging runs under raw for the same reason as key events, because it steps
        // through on-screen positions.
        boolean was = raw;
        raw = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            raw = was;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean was = raw;
        // Resizing runs under raw too, so any current item read or set through the overridden
        // methods during it stays on-screen.
        raw = true;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            raw = was;
        }
    }

    /** Hands a listener the logical positions. */
    private class Logical implements OnPageChangeListener {
        /**
         * The caller's own listener; every positional callback is translated before it reaches
         * this listener.
         */
        private final OnPageChangeListener listener;

        Logical(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // raw is forced off during the callback, because the callback can fire inside a raw
            // section, and a listener that calls getCurrentItem or setCurrentItem must still see
            // logical positions.
            boolean was = raw;
            raw = false;
            try {
                // When unwrapped, or at rest (offset 0), the on-screen page maps straight across;
                // unwrapped, flip returns the position unchanged.
                if (reversed == null || positionOffset == 0f) {
                    listener.onPageScrolled(flip(position), positionOffset, positionOffsetPixels);
                } else {
                    // Between on-screen pages p and p + 1 lie logical pages flip(p + 1) and flip(p).
                    int width = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
                    // The page span is the inner width plus the page margin. Example: width 1080,
                    // no padding, margin 0, 5 pages, on-screen 1 at offset 0.25 and 270 px. That
                    // becomes logical page flip(2) = 2 at offset 0.75 and 810 px, heading toward
                    // logical 3. Math.max keeps the pixel value from going negative.
                    listener.onPageScrolled(flip(position + 1), 1f - positionOffset,
                            Math.max(0, width - positionOffsetPixels));
                }
            } finally {
                raw = was;
            }
        }

        @Override
        public void onPageSelected(int position) {
            boolean was = raw;
            raw = false;
            try {
                // The selected page is reported logically; with 5 pages, on-screen 4 is logical 0.
                listener.onPageSelected(flip(position));
            } finally {
                raw = was;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State changes carry no position, so they pass straight through without touching raw.
            listener.onPageScrollStateChanged(state);
        }
    }

    /** The caller's adapter seen from the right: position p is its page count - 1 - p. */
    private static class Reversed extends PagerAdapter {
        /**
         * The caller's adapter; every call is forwarded to it, with the position flipped when
         * there is one.
         */
        final PagerAdapter inner;
        /**
         * Relays the inner adapter's change notices to this wrapper's own observers, which are the
         * ones ViewPager registered, so the pager refreshes.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        // The logical position of each page shown, for pages whose adapter reports them unchanged
        // while the count, and so their place on screen, changes.
        private final Map<Object, Integer> positions = new IdentityHashMap<>();

        /**
         * Registers at construction; setAdapter unregisters when the wrapper is replaced.
         */
        Reversed(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        private int flip(int position) {
            // Uses the current count, so after the count changes the same logical index lands at a
            // different place on screen.
            return getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The inner adapter builds the page for the logical position, and that position is
            // remembered against the returned object for getItemPosition.
            Object object = inner.instantiateItem(container, flip(position));
            positions.put(object, flip(position));
            return object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Forgets destroyed pages, so the map only holds pages that are still instantiated.
            positions.remove(object);
            inner.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A POSITION_UNCHANGED answer is replaced by the remembered logical index, because
            // under RTL a logically unchanged page can still move on screen. Example: logical 0 of
            // 3 pages sits on-screen at 2, and once the adapter grows to 4 it must be reported at
            // 3.
            int position = inner.getItemPosition(object);
            if (position == POSITION_UNCHANGED && positions.containsKey(object)) {
                position = positions.get(object);
            }
            // Negative answers, POSITION_NONE or UNCHANGED for a page with no remembered position,
            // pass through unflipped.
            if (position < 0) {
                return position;
            }
            // Stores the new logical index, so a later UNCHANGED answer for the same page uses it.
            positions.put(object, position);
            return flip(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by logical page, so tab labels line up with the flipped pages.
            return inner.getPageTitle(flip(position));
        }

        @Override
        public float getPageWidth(int position) {
            return inner.getPageWidth(flip(position));
        }

        @Override
        public Parcelable saveState() {
            // State is the inner adapter's own, with no position mapping, so the inner adapter
            // restores exactly what it saved.
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
