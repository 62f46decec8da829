// Stand-in for the material-intro library (not served): one intro slide, its title, text, picture and colours.
package com.heinrichreimersoftware.materialintro.slide;

public class SimpleSlide {
    public final int title;
    public final int text;
    public final int image;
    public final int background;
    public final int backgroundDark;
    public final boolean canGoForward;
    public final boolean canGoBackward;
    public final boolean scrollable;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        text = builder.text;
        image = builder.h;
        background = builder.a;
        backgroundDark = builder.c;
        canGoForward = builder.j;
        canGoBackward = builder.k;
        scrollable = builder.scrollable;
    }

    public static class Builder {
        /** Picture (drawable resource). */
        public int h;
        /** Background colour (colour resource). */
        public int a;
        /** Dark background colour (colour resource), behind the buttons. */
        public int c;
        /** May go forward from this slide. */
        public boolean j = true;
        /** May go back from this slide. */
        public boolean k = true;
        private int title;
        private int text;
        private boolean scrollable;

        /** Title (string resource). */
        public Builder b(int title) {
            this.title = title;
            return this;
        }

        /** Text (string resource). */
        public Builder a(int text) {
            this.text = text;
            return this;
        }

        public Builder a(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide a() {
            return new SimpleSlide(this);
        }
    }
}
