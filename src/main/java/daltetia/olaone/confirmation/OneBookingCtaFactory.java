/*
 * Chooses which booking CTA subclass to build from a template code string. The static companion's
 * create compares the code with the codes held by OneBookingCtaViewType and builds the matching
 * subclass with the given context and CTA type.
 */
package daltetia.olaone.confirmation;

import android.content.Context;

import daltetia.confirmation.SingleLayerBookingCta;
import daltetia.confirmation.TallScreenBookingCta;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OneBookingCtaFactory {
    
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored. This constructor only gives outside code a way to reach the
         * private one.
         */
        public Companion(DefaultConstructorMarker gVar) {
            this();
        }

        // Unknown template types fall back to the tall-screen layout.
        public final OneBaseBookingCta create(String str, Context context, OneBaseBookingCta.CtaType ctaType) {
            // Intrinsics.areEqual is null-safe, so a null code matches nothing and also gets
            // TallScreenBookingCta. T2 and the fallback build the same class.
            return Intrinsics.areEqual(str, OneBookingCtaViewType.SINGLE_LAYER.getTemplateType()) ? new SingleLayerBookingCta(context, ctaType) :
                    Intrinsics.areEqual(str, OneBookingCtaViewType.TALL_SCREEN.getTemplateType()) ? new TallScreenBookingCta(context, ctaType) :
                            Intrinsics.areEqual(str, OneBookingCtaViewType.TALL_SCREEN_WITH_PROFILE
                                    .getTemplateType()) ? new TallScreenProfileBookingCta(context, ctaType) : new TallScreenBookingCta(context, ctaType);
        }

        public enum OneBookingCtaViewType {
            /**
             * create matches each constant's code exactly, so "t1" does not select SINGLE_LAYER.
             */
            SINGLE_LAYER("T1"), TALL_SCREEN("T2"), TALL_SCREEN_WITH_PROFILE("T3");

            private final String templateType;

            private OneBookingCtaViewType(String str) {
                this.templateType = str;
            }

            public final String getTemplateType() {
                return this.templateType;
            }
        }

    }
}
