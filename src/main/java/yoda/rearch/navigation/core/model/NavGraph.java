/*
 * Holds the navigation setup for a host: the kind of target it navigates to, the layer it lives
 * on, and the NavOptions to apply. Instances come only from Builder.build. The builder starts from
 * defaults of FRAGMENT, CONTAINER and animated options and lets callers override them. It then
 * checks the target type and layer before handing itself to the private constructor, which copies
 * its values through the static accessors and exposes them only through getters.
 */
package yoda.rearch.navigation.core.model;

import yoda.rearch.navigation.core.data.NavGraphLayer;
import yoda.rearch.navigation.core.data.NavTargetType;

import quanolor.utils.Preconditions;

/**
 * This acts like a configuration to represent the activity graph that will be the navigation flow.
 */
public class NavGraph {

    private NavTargetType navigatorType;
    private NavGraphLayer hostViewType;
    private NavOptions options;

    public static Builder builder() {
        return new Builder();
    }

    public NavGraphLayer getHostViewType() {
        return hostViewType;
    }

    public NavOptions getOptions() {
        return options;
    }

    public NavTargetType getNavigatorType() {
        return navigatorType;
    }


    /**
     * Reads the builder's values once, so setter calls made on the builder afterwards affect later
     * graphs, not this one; the NavOptions object itself is shared by reference.
     */
    private NavGraph(Builder builder) {
        navigatorType = Builder.getNavigatorType(builder);
        hostViewType = Builder.getHostViewType(builder);
        options = Builder.getOptions(builder);
    }


    public static final class Builder {
        private NavTargetType navigatorType;
        private NavGraphLayer hostViewType;
        private NavOptions options;

        /**
         * These defaults let build succeed with no setter calls: a FRAGMENT target, the CONTAINER
         * layer, and options with only animated set to true.
         */
        public Builder() {
            navigatorType = NavTargetType.FRAGMENT;
            hostViewType = NavGraphLayer.CONTAINER;
            options = new NavOptions.Builder()
                    .setAnimated(true)
                    .build();
        }

        static NavGraphLayer getHostViewType(Builder builder) {
            return builder.hostViewType;
        }

        static NavOptions getOptions(Builder builder) {
            return builder.options;
        }

        static NavTargetType getNavigatorType(Builder builder) {
            return builder.navigatorType;
        }

        /**
         * A null layer passes, so setHostViewType(null) builds a graph whose getHostViewType
         * returns null.
         */
        private boolean isValidHostView() {
            return hostViewType == null || NavGraphLayer.CONTAINER.equals(hostViewType) || NavGraphLayer.OVERLAY.equals(hostViewType);
        }

        /**
         * Unlike the layer check, a null target type fails here.
         */
        private boolean isValidNavigator() {
            return NavTargetType.FRAGMENT.equals(navigatorType) || NavTargetType.ACTIVITY.equals(navigatorType);
        }


        /**
         * The target check runs first, so when both values are invalid only the target message is
         * reported.
         */
        public NavGraph build() {
            Preconditions.checkArgument(isValidNavigator(), "Navigator shoud be either fragment or activity.");
            Preconditions.checkArgument(isValidHostView(), "Invalid Host view. It can be either Container or overlay");

            return new NavGraph(this);
        }


        public Builder setHostViewType(NavGraphLayer hostViewType) {
            this.hostViewType = hostViewType;
            return this;
        }

        public Builder setOptions(NavOptions options) {
            this.options = options;
            return this;
        }


        public Builder setNavigatorType(NavTargetType navigatorType) {
            this.navigatorType = navigatorType;
            return this;
        }

        public Builder setTargetType(NavTargetType navigatorType) {
            return setNavigatorType(navigatorType);
        }

        public Builder setLayer(NavGraphLayer hostViewType) {
            return setHostViewType(hostViewType);
        }

        public Builder setNavOptions(NavOptions options) {
            return setOptions(options);
        }
    }
}
