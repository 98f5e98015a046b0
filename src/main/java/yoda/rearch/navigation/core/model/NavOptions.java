package yoda.rearch.navigation.core.model;

import androidx.annotation.NonNull;

/**
 * Options for navigating. Can be viewed as a configurations.
 */
public class NavOptions {


    private boolean animated;

    private String tag;
    private boolean inclusive;
    private int enterAnim;
    private int exitAnim;
    private int popEnterAnim;
    private int popExitAnim;


    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public int getPopEnterAnim() {
        return popEnterAnim;
    }

    public int getPopExitAnim() {
        return popExitAnim;
    }

    public String getTag() {
        return tag;
    }

    public boolean isInclusive() {
        return inclusive;
    }


    public boolean isAnimated() {
        return animated;
    }


    /**
     * Private, so instances come only from Builder.build.
     */
    private NavOptions(boolean animated, String tag, boolean inclusive, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.animated = animated;
        this.tag = tag;
        this.inclusive = inclusive;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }


    /**
     * Each animation id starts at -1, meaning unset. FragmentNavigator applies custom animations
     * only when at least one id differs from -1.
     */
    public static final class Builder {
        boolean animated;
        String tag;
        boolean inclusive;
        int enterAnim = -1;
        int exitAnim = -1;
        /**
         * No setter exists for popEnterAnim, so built options always carry -1 there.
         */
        int popEnterAnim = -1;
        int popExitAnim = -1;

        /**
         * Creates a {@link NavOptions} instance with the values set on this
         * {@link Builder}.
         */
        @NonNull
        public NavOptions build() {
            // Unset animation ids pass through as -1. tag stays null and inclusive stays false
            // unless setTag was called.
            return new NavOptions(animated, tag, inclusive,enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }

        /**
         * Set any custom animations you would like to run when navigating
         * to this {@link NavDestination}.
         *
         * @param enterAnim animation resource ID to use as an enter animation
         * @return this {@link Builder}
         */
        @NonNull
        public Builder setEnterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        /**
         * Set any custom animations you would like to run when navigating
         * away from this {@link NavDestination}.
         *
         * @param exitAnim  animation resource ID to use as an exit animation
         */
        @NonNull
        public Builder setExitAnim(int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }


        /**
         * animated defaults to false here. NavGraph.Builder's default options set it to true.
         */
        @NonNull
        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * Set any custom animations you would like to to run when navigating
         * away from this {@link NavDestination} via the back button.
         *
         * @param popExitAnim   animation resource ID to use as a pop exit animation
         * @return this {@link Builder}
         */
        @NonNull
        public Builder setPopExitAnim(int popExitAnim) {
            this.popExitAnim = popExitAnim;
            return this;
        }

        /**
         * Pop all existing destinations up to (and optionally including)
         * the destination with the given tag.
         *
         * @param tag    The destination tag to pop until.
         * @param inclusive If true, pop the given destination as well.
         * @return this {@link Builder}
         */
        @NonNull
        public Builder setTag(String tag, boolean inclusive) {
            // Tag and inclusive are always set together, so a later call replaces both.
            this.tag = tag;
            this.inclusive = inclusive;
            return this;
        }
    }

}
