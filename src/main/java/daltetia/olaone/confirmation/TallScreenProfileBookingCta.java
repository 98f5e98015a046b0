package daltetia.olaone.confirmation;

import android.content.Context;
import android.view.View;

import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.confirmation.TallScreenBookingCta;

/**
 * The tall booking CTA with the profile section (template "T3"): a book CTA also shows the
 * profile row and its divider, as ProfileSection does.
 */
public class TallScreenProfileBookingCta extends TallScreenBookingCta {

    public TallScreenProfileBookingCta(Context context, CtaType ctaType) {
        super(context, ctaType);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        if (isBookType()) {
            View divider = getParentView().findViewById(ViewIds.divider2);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            View profileContainer = getParentView().findViewById(ViewIds.profile_container);
            if (profileContainer != null) {
                profileContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
