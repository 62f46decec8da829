// Stand-in for the material-intro library (not served): one intro slide, its title, text, picture and colours.
package com.heinrichreimersoftware.materialintro.slide;

public class SimpleSlide {
    public final int title;
    public final int description;
    public final int image;
    public final int background;
    public final int backgroundDark;
    public final boolean canGoForward;
    public final boolean canGoBackward;
    public final boolean scrollable;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        canGoForward = builder.canGoForward;
        canGoBackward = builder.canGoBackward;
        scrollable = builder.scrollable;
    }

    public static class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean canGoForward = true;
        private boolean canGoBackward = true;
        private boolean scrollable;

        /** Title (string resource). */
        public Builder title(int title) {
            this.title = title;
            return this;
        }

        /** Text (string resource). */
        public Builder description(int description) {
            this.description = description;
            return this;
        }

        /** Picture (drawable resource). */
        public Builder image(int image) {
            this.image = image;
            return this;
        }

        /** Background colour (colour resource). */
        public Builder background(int background) {
            this.background = background;
            return this;
        }

        /** Dark background colour (colour resource), behind the buttons. */
        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        /** May go forward from this slide (true unless set false). */
        public Builder canGoForward(boolean canGoForward) {
            this.canGoForward = canGoForward;
            return this;
        }

        /** May go back from this slide (true unless set false). */
        public Builder canGoBackward(boolean canGoBackward) {
            this.canGoBackward = canGoBackward;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
