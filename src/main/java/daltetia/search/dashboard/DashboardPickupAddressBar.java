/*
 * Shows the pickup location: a TextSwitcher animates between address texts, alongside a bold
 * saved-place name, a favourite toggle, zone details and a marker icon that can switch to an
 * expanded form or to a walking Lottie animation. The child views are looked up once during base
 * construction, and everything after that is driven by setters that DashboardSearchBar calls in a
 * fixed order. The favourite setters act only while the favourite icon is visible, so its
 * visibility has to be set first. The firstLoad and snapToRoad flags carry state between
 * setPickupImage, setReviewScreenPickup and successive binds.
 */
package daltetia.search.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.AnimRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DesignStyles;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.StringIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.utils.Utils;
import daltetia.widget.CustomLottieAnimationView;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Represents the Pickup dashboard address bar with zone support.
 */
public class DashboardPickupAddressBar extends DashboardAddressBase {
    /**
     * Holds two text children; setText writes into the hidden one and flips to it with the in and
     * out animations, so the child counted as current alternates with each animated update.
     */
    private TextSwitcher addressSwitcher;

    private AppCompatImageView favouriteIcon;

    private View container;

    private AppCompatImageView zoneIcon;

    private AppCompatTextView zoneNameText;

    private AppCompatTextView zoneSubText;

    private AppCompatImageView pickupIcon;

    private CustomLottieAnimationView walkingAnimation;

    private AppCompatImageView walkingIcon;

    /**
     * Set only through setSnapToRoadPoint and read only by setReviewScreenPickup to choose the
     * snapped layout.
     */
    private boolean snapToRoad;
    /**
     * Stays true until the first setPickupImage(false) call or a snapped setReviewScreenPickup; on
     * that first setPickupImage(false) the favourite icon is hidden instead of shown.
     */
    private boolean firstLoad = true;
    /**
     * Set by setAddresses to the text that was displayed before the update.
     */
    String previousAddress = "";

    public DashboardPickupAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Returns whichever switcher child is displayed right now, so text and style changes made
     * through it reach only that child; the other child keeps its own text and appearance until it
     * is flipped in.
     */
    public TextView getPickupAddressView() {
        return (TextView) addressSwitcher.getCurrentView();
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflating the layout for a pickup address bar
        View view = inflate(parent.getContext(), LayoutIds.pickupAddressBarLayout, parent);
        // These fields have no initializers because this method runs inside the base constructor,
        // before this class's initializers run; firstLoad and previousAddress, which do have
        // initializers, are assigned only after it returns.
        addressSwitcher = view.findViewById(ViewIds.pickupAddressSwitcher);
        favouriteIcon = view.findViewById(ViewIds.favouriteIcon);
        container = view.findViewById(ViewIds.pickupContainer);
        zoneIcon = view.findViewById(ViewIds.zoneIcon);
        zoneNameText = view.findViewById(ViewIds.zoneNameText);
        zoneSubText = view.findViewById(ViewIds.zoneSubText);
        pickupIcon = view.findViewById(ViewIds.pickupIcon);
        walkingAnimation = view.findViewById(ViewIds.walkingAnimation);
        walkingIcon = view.findViewById(ViewIds.walkingIcon);
        // The animations are attached before any text is set, so every later switcher setText
        // animates.
        setupAnimations();
        return view;
    }

    /**
     * With a non-empty name, the current child is rewritten in place as the bold name, two spaces
     * and then the address. For example, "Home" and "12 Main St" give "Home  12 Main St"; the
     * comparison below then finds the text already matching, so no switch animation runs. Without
     * a name, the target is the plain address: if it differs from what is shown (say "Old Rd"
     * becoming "New Rd"), the switcher animates to it.
     */
    public void setAddresses(String name, String address) {
        this.name = name;
        this.address = address;

        // Captured before any rewrite below, so it holds the old text.
        previousAddress = getPickupAddressView().getText().toString();
        String labelledAddress = "";
        if (Utils.isNonEmpty(name)) {
            SpannableString nameText = new SpannableString(name);
            nameText.setSpan(new StyleSpan(Typeface.BOLD), 0, nameText.length(), 0);
            getPickupAddressView().setText("");
            getPickupAddressView().append(nameText);
            if (Utils.isNonEmpty(address)) {
                getPickupAddressView().append("  ");
                getPickupAddressView().append(address);
            }
            labelledAddress = getPickupAddressView().getText().toString();
        }

        // A null address skips the comparison, leaving any name written above on screen.
        if (address != null) {
            String address_goal = labelledAddress;
            if (TextUtils.isEmpty(name)) {
                // labelledAddress is still empty in this case, so the goal is the address alone.
                address_goal = labelledAddress + address;
            }

            String previousText = getPickupAddressView().getText().toString();
            if (!(address_goal.equals(getPickupAddressView().getText().toString()))) {
                if (Utils.isNonEmpty(name)) {
                    addressSwitcher.setText(getPickupAddressView().getText());
                } else {
                    addressSwitcher.setText(address);
                }
            } else if (Utils.isEmpty(previousText)) {
                getPickupAddressView().setText(address);
            }
        }
    }

    /**
     * Only the displayed child is restyled; after the next animated setText, the other child
     * appears with whatever appearance it last had.
     */
    public void setAddressLoadingState(boolean loading) {
        getPickupAddressView().setTextAppearance(getContext(),
                loading ? DesignStyles.addressLoading : DesignStyles.addressDefault);
    }

    /**
     * Updates the address text and manages text switcher animations.
     */
    public void setAddressText(String address) {
        // Unlike setAddresses, this always flips the switcher, even when the text is unchanged,
        // and never renders the name.
        this.address = address;
        addressSwitcher.setText(address);
    }

    /**
     * Marks this location as a saved favourite, updating relevant UI.
     */
    public void setAsFavourite(boolean isFavourite) {
        // Has no effect while the icon is hidden, so callers set the icon's visibility first.
        if (isFavouriteVisible()) {
            favouriteIcon.setSelected(isFavourite);
        }
    }

    /**
     * Highlights the address when it's been snapped to road
     */
    public void setAsSnapped(boolean snapped) {
        getPickupAddressView().setTextAppearance(getContext(),
                snapped ? DesignStyles.addressSnapped : DesignStyles.addressDefault);
    }

    /**
     * Configures the zone display with provided styling information.
     */
    public void setAsZone(DashboardSearchBar.UiModel.ZoneInfo zoneInfo) {
        // A zone replaces the favourite icon with the zone name, subtext and icon. Without a zone,
        // the zone views are hidden and the switcher gets equal top and bottom margins from
        // addressVerticalMargin, while the favourite icon keeps its current visibility.
        if (zoneInfo != null) {
            zoneNameText.setText(zoneInfo.name);
            zoneSubText.setText(zoneInfo.subText);
            zoneIcon.setImageResource(zoneInfo.iconRes);

            zoneNameText.setVisibility(View.VISIBLE);
            zoneSubText.setVisibility(View.VISIBLE);
            zoneIcon.setVisibility(View.VISIBLE);
            favouriteIcon.setVisibility(View.GONE);
        } else {
            zoneNameText.setVisibility(View.GONE);
            zoneSubText.setVisibility(View.GONE);
            zoneIcon.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) addressSwitcher.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(Dimens.addressVerticalMargin);
            params.bottomMargin = (int) getResources().getDimension(Dimens.addressVerticalMargin);
            addressSwitcher.setLayoutParams(params);
        }
    }

    public void setCallback(final DashboardSearchBar.ClickCallback callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not reach child views, so the inner container is enabled or
        // disabled explicitly.
        container.setEnabled(enabled);
    }

    public void setFavouriteCallback(final DashboardSearchBar.FavouriteCallback callback) {
        if (isFavouriteVisible()) {
            // While the icon is hidden, any listener installed earlier stays in place.
            favouriteIcon.setOnClickListener((DebounceClickListener) view -> invokeFavouriteCallback(callback, view));
        }
    }

    public void setFavouriteVisible(int visibility) {
        favouriteIcon.setVisibility(visibility);
    }

    public void setNameText(String name) {
        // Only stores the name in the inherited field; the displayed text is not touched.
        DashboardPickupAddressBar.this.name = name;
    }

    public void setPickupImage(boolean isAnimating) {
        // True switches to the expanded marker at wrap_content size. The size change takes effect
        // because applyMargins fetches the same params object again and calls setLayoutParams on
        // it.
        if (isAnimating) {
            pickupIcon.setImageResource(DrawableRes.pickupMarkerExpanded);
            ViewGroup.LayoutParams layoutParams = pickupIcon.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            applyMargins(Dimens.pickupIconStartMargin, Dimens.addressStartMargin);
            walkingIcon.setVisibility(VISIBLE);
        } else {
            // The first non-animating call hides the favourite icon; later calls reveal it if it
            // is hidden.
            if (firstLoad) {
                firstLoad = false;
                favouriteIcon.setVisibility(GONE);
            } else {
                if (!isFavouriteVisible()) {
                    favouriteIcon.setVisibility(VISIBLE);
                }
            }
            pickupIcon.setImageResource(DrawableRes.pickupMarkerDefault);
            walkingIcon.setVisibility(INVISIBLE);
        }
    }

    public void setWalkingAnimation(boolean animating) {
        if (animating) {
            // The static marker is hidden while the Lottie view plays in its place.
            pickupIcon.setVisibility(INVISIBLE);
            startWalkingAnimation();
            walkingIcon.setVisibility(VISIBLE);
            ConstraintLayout.LayoutParams switcherLp = (ConstraintLayout.LayoutParams) addressSwitcher.getLayoutParams();
            // Shifts the address start so it clears the walking animation; the top, right and
            // bottom margins are preserved.
            switcherLp.setMargins((int) getResources().getDimension(Dimens.walkingAddressStartMargin), switcherLp.topMargin, switcherLp.rightMargin, switcherLp.bottomMargin);
            addressSwitcher.setLayoutParams(switcherLp);
        } else {
            pickupIcon.setVisibility(VISIBLE);
            pickupIcon.setImageResource(DrawableRes.pickupMarkerDefault);
            walkingAnimation.setVisibility(INVISIBLE);
            walkingIcon.setVisibility(INVISIBLE);
            stopWalkingAnimation();
        }
    }

    public void setPickupAddressText(String addressText) {
        // Writes straight to the displayed child, bypassing the switcher animation, and skips the
        // write when the text already matches.
        if (!getPickupAddressView().getText().equals(addressText)) {
            getPickupAddressView().setText(addressText);
        }
    }

    public void setSnapToRoadPoint(boolean snapToRoadPoint) {
        snapToRoad = snapToRoadPoint;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Applies horizontal margins to the pickup icon and address switcher views.
     */
    private void applyMargins(int startMargin, int endMargin) {
        // Both arguments are dimension resource ids, resolved to pixels and truncated to int, so
        // 12.75px becomes 12. The first sets the pickup icon's left margin and the second sets the
        // address switcher's left margin; all other margins are kept.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pickupIcon.getLayoutParams();
        layoutParams.setMargins((int) getResources().getDimension(startMargin), layoutParams.topMargin, layoutParams.rightMargin,
                layoutParams.bottomMargin);
        pickupIcon.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams addressSwitcherLp = (ConstraintLayout.LayoutParams) addressSwitcher.getLayoutParams();
        addressSwitcherLp.setMargins((int) getResources().getDimension(endMargin), addressSwitcherLp.topMargin, addressSwitcherLp.rightMargin,
                addressSwitcherLp.bottomMargin);
        addressSwitcher.setLayoutParams(addressSwitcherLp);
    }

    /**
     * Invokes the favourite callback if provided.
     */
    private static void invokeFavouriteCallback(final DashboardSearchBar.FavouriteCallback callback, View view) {
        if (callback != null) {
            callback.onFavouriteClick();
        }
    }

    /**
     * Checks if the favourite icon is visible to the user.
     */
    private boolean isFavouriteVisible() {
        return favouriteIcon.getVisibility() == VISIBLE;
    }

    /**
     * Configures animations for the address text switcher.
     */
    private void setupAnimations() {
        // Loaded once at construction; every later switcher setText reuses these two animations.
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.addressIn);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.addressOut);
        addressSwitcher.setInAnimation(inAnimation);
        addressSwitcher.setOutAnimation(outAnimation);
    }

    /**
     * Starts the walking animation for the Lottie view.
     */
    private void startWalkingAnimation() {
        // The view is made visible only after playback starts; setWalkingAnimation(false) hides it
        // again and stops it through stopWalkingAnimation.
        walkingAnimation.setAnimation(StringIds.walkingLottie);
        walkingAnimation.playAnimation();
        walkingAnimation.setRepeatCount(1);
        walkingAnimation.setVisibility(VISIBLE);
    }

    public void setReviewScreenPickup(boolean isReviewScreenReenter) {
        // On reenter, shows the expanded marker using the review start margin instead of the
        // normal icon margin. Otherwise, only when snapToRoad is set, it shows the default marker
        // with snapped margins, hides the favourite icon and clears firstLoad, so the next
        // setPickupImage(false) reveals the icon instead of hiding it. In every case the pickup
        // icon ends up visible.
        if (isReviewScreenReenter) {
            pickupIcon.setImageResource(DrawableRes.pickupMarkerExpanded);
            ViewGroup.LayoutParams layoutParams = pickupIcon.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            applyMargins(Dimens.reviewPickupIconStartMargin, Dimens.addressStartMargin);
            walkingIcon.setVisibility(VISIBLE);

        } else if (snapToRoad) {
            firstLoad = false;
            favouriteIcon.setVisibility(GONE);
            pickupIcon.setImageResource(DrawableRes.pickupMarkerDefault);
            walkingIcon.setVisibility(INVISIBLE);
            applyMargins(Dimens.snappedPickupIconStartMargin, Dimens.snappedAddressStartMargin);
        }
        pickupIcon.setVisibility(VISIBLE);
    }

    /**
     * Stop and clear cached animation.
     */
    private void stopWalkingAnimation() {
        // findViewById yields null when the layout has no view with that id, hence the check.
        if (walkingAnimation != null) {
            walkingAnimation.cancelAnimation();
            walkingAnimation.clearAnimation();
        }
    }
}
