/*
 * Builds a standalone payment card view and fills it from a UiModel. The constructor inflates the
 * layout without a parent and looks up its child views, so the caller must add getView() to a
 * parent itself. bind can run again and again on the same card. Each call sets visibility, text
 * colour, background, click listeners and loader state again from the new model, and it cancels
 * the logo load of the previous call. Every clickable area reports to the model's one
 * ActionListener.
 */
package daltetia.Track;

import daltetia.ImageExtensionsKt;
import daltetia.loaders.ThreeDotsDrawable;

public class InTripPayCard {
    private final android.content.Context context;
    private android.view.ViewGroup rootView;
    private androidx.constraintlayout.widget.ConstraintLayout cardLayout;
    private androidx.appcompat.widget.AppCompatImageView logoImage;
    private androidx.appcompat.widget.AppCompatImageView iconImage;
    private androidx.appcompat.widget.AppCompatTextView titleText;
    private androidx.appcompat.widget.AppCompatTextView subtitleText;
    private androidx.appcompat.widget.AppCompatTextView primaryActionText;
    private androidx.appcompat.widget.AppCompatTextView changeText;
    private android.widget.ProgressBar progressBar;
    /**
     * Target of the latest remote logo request, replaced whenever bind receives a non-empty
     * imageUrl.
     */
    private com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap> logoTarget;


    /**
     * Mutable holder read by bind. primaryAction, changeAction and actionListener together decide
     * which action area the card shows.
     */
    public static class UiModel {
        public String tag;
        public String title;
        public int titleColorRes;
        public String subtitle;
        public String extraText;
        public String imageUrl;
        public int imageRes;
        public android.graphics.Bitmap imageBitmap;
        public boolean showIcon;
        public boolean highlighted;
        public String primaryAction;
        public String changeAction;
        public boolean changeHighlighted;
        public boolean loading;
        public boolean compact;
        public boolean darkTheme;
        /**
         * bind hides the icon only when this equals View.GONE, so the default -1 and any other
         * value show it when the listener-only branch is taken.
         */
        public int iconVisibility = -1;
        public ActionListener actionListener;
        /** Set by the track ride payment card: o = instrument enabled, p = split payment, r = change-payment CTA disabled. */
        public boolean o, p, r;
    }

    /**
     * One callback shared by the primary action text, the change text and the card body.
     */
    public interface ActionListener {
        void onAction();
    }

    public InTripPayCard(android.content.Context context) {
        this.context = context;
        inflateView();
    }

    private void inflateView() {
        // Inflated with no parent and not attached, so the returned view stands alone until the
        // caller adds it somewhere.
        rootView = (android.view.ViewGroup) android.view.LayoutInflater.from(context).inflate(com.lorvinor.customer.daltetia.LayoutIds.inTripPayCard, null, false);
        bindViews(rootView);
    }

    private void bindViews(android.view.ViewGroup root) {
        cardLayout = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardContainer);
        logoImage = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardLogo);
        iconImage = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardIcon);
        titleText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardTitle);
        subtitleText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardSubtitle);
        primaryActionText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardAction);
        changeText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardChange);
        progressBar = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.payCardProgress);
        // The progress bar's spinner is replaced by dots sized from a dimension resource and drawn
        // in the card background colour.
        progressBar.setIndeterminateDrawable(new ThreeDotsDrawable
                (context.getResources().getDimensionPixelSize(com.lorvinor.customer.daltetia.Dimens.payCardLoaderSize),
                        context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.cardBackground)));
    }


    public android.view.ViewGroup getView() {
        return rootView;
    }

    public void bind(UiModel model) {
        // A null model leaves every view as the previous bind left it.
        if (model == null) return;
        titleText.setText(model.title);
        // An empty or null title hides the whole card, but the rest of bind still runs and
        // prepares the hidden views.
        if (android.text.TextUtils.isEmpty(model.title)) {
            cardLayout.setVisibility(android.view.View.GONE);
        } else {
            cardLayout.setVisibility(android.view.View.VISIBLE);
        }

        if (!android.text.TextUtils.isEmpty(model.subtitle)) {
            subtitleText.setVisibility(android.view.View.VISIBLE);
            subtitleText.setText(model.subtitle);
        } else {
            subtitleText.setVisibility(android.view.View.GONE);
        }

        // Only one action area is shown, in priority order: primary action, then change action,
        // then the bare icon when a listener exists, else none. Example: primaryAction "Pay" with
        // changeAction "Change" shows only "Pay".
        if (!android.text.TextUtils.isEmpty(model.primaryAction)) {
            primaryActionText.setText(model.primaryAction);
            primaryActionText.setVisibility(android.view.View.VISIBLE);
            changeText.setVisibility(android.view.View.GONE);
            iconImage.setVisibility(android.view.View.GONE);
            if (model.showIcon) {
                primaryActionText.setCompoundDrawablesWithIntrinsicBounds(com.lorvinor.customer.daltetia.DrawableRes.payActionIcon, 0, 0, 0);
            } else {
                primaryActionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (!android.text.TextUtils.isEmpty(model.changeAction)) {
            changeText.setText(model.changeAction);

            // The label "Change", in any letter case, gets "Payment Mode" appended for
            // accessibility; any other label is read as written.
            if (model.changeAction.equalsIgnoreCase("Change")) {
                changeText.setContentDescription(model.changeAction + "Payment Mode");
            } else {
                changeText.setContentDescription(model.changeAction);
            }

            changeText.setVisibility(android.view.View.VISIBLE);
            primaryActionText.setVisibility(android.view.View.GONE);
            iconImage.setVisibility(android.view.View.GONE);
        } else if (model.actionListener != null) {
            primaryActionText.setVisibility(android.view.View.GONE);
            changeText.setVisibility(android.view.View.GONE);
            if (model.iconVisibility == android.view.View.GONE)
                iconImage.setVisibility(android.view.View.GONE);
            else
                iconImage.setVisibility(android.view.View.VISIBLE);
        } else {
            primaryActionText.setVisibility(android.view.View.GONE);
            changeText.setVisibility(android.view.View.GONE);
            iconImage.setVisibility(android.view.View.GONE);
        }


        // a remote logo replaces the local bitmap/icon once loaded; the load of an earlier bind is
        // cleared first, so it cannot land over this model's logo
        com.bumptech.glide.Glide.with(logoImage).clear(logoTarget);
        if (!android.text.TextUtils.isEmpty(model.imageUrl)) {
            logoTarget = com.bumptech.glide.Glide.with(logoImage)
                    .asBitmap()
                    .load(model.imageUrl)
                    .into(new com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap>() {
                        @Override
                        public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                            // The callbacks capture this bind's model, so a cleared load falls
                            // back to this model's local bitmap or resource icon.
                            ImageExtensionsKt.setBitmapOrIcon(logoImage, model.imageBitmap, model.imageRes);
                        }

                        @Override
                        public void onResourceReady(@androidx.annotation.NonNull android.graphics.Bitmap resource, com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> transition) {
                            ImageExtensionsKt.setBitmapOrIcon(logoImage, resource, model.imageRes);
                        }
                    });
        } else {
            ImageExtensionsKt.setBitmapOrIcon(logoImage, model.imageBitmap, model.imageRes);
        }

        // Compact cards use drawable backgrounds and a single-line subtitle cut off with an
        // ellipsis. Full cards use plain background colours. titleColorRes is honoured only for a
        // full card on the light theme.
        if (model.compact) {
            if (model.darkTheme) {
                cardLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, com.lorvinor.customer.daltetia.DrawableRes.compactCardDark));
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.titleOnDark));
            } else {
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.titleDefault));
                cardLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, com.lorvinor.customer.daltetia.DrawableRes.compactCardLight));
            }
            subtitleText.setTextAppearance(context, com.lorvinor.customer.daltetia.DesignStyles.payCardSubtitleCompact);
            subtitleText.setMaxLines(1);
            subtitleText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        } else {
            subtitleText.setTextAppearance(context, com.lorvinor.customer.daltetia.DesignStyles.payCardSubtitle);
            if (model.darkTheme) {
                cardLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.cardBackgroundDark));
                titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.titleOnDark));
            } else {
                cardLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.cardBackground));
                // A value of 0 or less counts as "no custom colour" and falls back to the default
                // title colour.
                if (model.titleColorRes > 0) {
                    titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, model.titleColorRes));
                } else {
                    titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.titleDefault));
                }
            }
        }
        // This runs after the theme colours, so a highlighted title always wins over the dark,
        // light or custom colour chosen above.
        if (model.highlighted) {
            titleText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.lorvinor.customer.daltetia.ColorRes.titleHighlighted));
        }

        // Listeners are set or cleared on every bind, so a card rebound without a listener cannot
        // fire the previous model's callback. The lambdas capture this model.
        if (model.actionListener != null) {
            primaryActionText.setOnClickListener(v -> onHeaderClick(model, v));
            changeText.setOnClickListener(v -> onChangeClick(model, v));
            cardLayout.setOnClickListener(v -> onCardClick(model, v));
        } else {
            primaryActionText.setOnClickListener(null);
            changeText.setOnClickListener(null);
            cardLayout.setOnClickListener(null);
        }

        // This depends on the visibility set by the action block above, so it must stay after it.
        // Example: loading true with only a changeAction leaves the progress hidden and the
        // primary text enabled.
        if (primaryActionText.getVisibility() == android.view.View.VISIBLE && model.loading) {
            progressBar.setVisibility(android.view.View.VISIBLE);
            primaryActionText.setEnabled(false);
        } else {
            progressBar.setVisibility(android.view.View.GONE);
            primaryActionText.setEnabled(true);
        }

        // The highlight colour applies only while the change text is showing. Otherwise the change
        // text is reset to its default colour.
        if (changeText.getVisibility() == android.view.View.VISIBLE && model.changeHighlighted) {
            changeText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.changeHighlighted));
        } else {
            changeText.setTextColor(context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.changeDefault));
        }
    }

    /**
     * Bound only when actionListener is non-null, so the listener is present whenever this runs.
     * The clicked view is not used.
     */
    private static void onHeaderClick(UiModel model, android.view.View view) {
        model.actionListener.onAction();
    }

    private static void onChangeClick(UiModel model, android.view.View view) {
        model.actionListener.onAction();
    }

    private static void onCardClick(UiModel model, android.view.View view) {
        model.actionListener.onAction();
    }

}
