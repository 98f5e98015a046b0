/*
 * Picks the BookingCta subclass for a template code string; each subclass inflates its own layout
 * when it is constructed.
 */
package daltetia.confirmation

import android.content.Context
import daltetia.confirmation.BookingCta.CtaType

class BookingCtaFactory {
    companion object {

        /**
         * Codes are compared by exact, case-sensitive string equality. So "T3" gives
         * ProfileSection, while "t3", or any code from T1 to T5 not matched this way, falls back
         * to TallScreenCta.
         */
        enum class TemplateType(val templateType: String) {
            /**
             * The only template that builds the single-row variant; every other template builds a
             * tall one.
             */
            SINGLE_LAYER("T1"),
            TALL_SCREEN("T2"),
            TALL_SCREEN_WITH_PROFILE("T3"),
            TALL_SCREEN_WITH_PROFILE_AMOUNT("T4"),
            TALL_SCREEN_WITH_PARCEL_AMOUNT("T5")
        }

        // Unknown template types fall back to the tall screen CTA.
        @JvmStatic
        fun create(ctaTemplateType: String,
                   context: Context,
                   ctaType: CtaType): BookingCta =
                if (ctaTemplateType == TemplateType.SINGLE_LAYER.templateType) SingleLayerCta(context, ctaType)
                else if (ctaTemplateType == TemplateType.TALL_SCREEN.templateType) TallScreenCta(context, ctaType)
                else if (ctaTemplateType == TemplateType.TALL_SCREEN_WITH_PROFILE.templateType) ProfileSection(context, ctaType)
                else if (ctaTemplateType == TemplateType.TALL_SCREEN_WITH_PROFILE_AMOUNT.templateType) AmountOnlySection(context, ctaType)
                else if (ctaTemplateType == TemplateType.TALL_SCREEN_WITH_PARCEL_AMOUNT.templateType) AmountCtaSection(context, ctaType)
                else TallScreenCta(context, ctaType)

    }
}
