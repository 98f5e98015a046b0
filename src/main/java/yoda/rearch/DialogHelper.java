/*
 * Builds and shows one reusable bottom sheet for single-button messages, two-button prompts,
 * stock-out upsells and content cards that load in place. Each show method inflates a fresh layout
 * into the same BottomSheetDialog, keeps the root and key child views in fields, fills texts and
 * images, and wires taps to private handlers. Those handlers dismiss the sheet unless
 * dismissLocked is set, then report through the listener that fits the layout: OnCloseListener,
 * ActionListener, CtaListener or InfoListener. updateContentMessage, the loader methods and
 * setPositiveVisible act on the views found by the most recent show call, so they are meant to be
 * called after one.
 */
package yoda.rearch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.utils.OlaWebView;

import daltetia.buttons.LoaderButton;
import daltetia.cabcategory.DefaultCabCategory;
import daltetia.search.track.TrackSearchBar;
import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;

import kotlin.Unit;

import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.LoaderButtonExtensionsKt;
import yoda.extensions.TextViewExtensionsKt;
import yoda.extensions.ViewExtensionsKt;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;

public class DialogHelper {

    /**
     * Views from the most recent show call. Each show overwrites only the fields its layout uses,
     * and the rest keep whatever earlier calls stored. loaderContainer is set by setLoaderVisible,
     * and defaultContainer by bindDefaultViews.
     */
    private ConstraintLayout loaderContainer, mainLayout, containerLayout, defaultContainer;
    /**
     * Created once in a constructor and never reassigned, so every show call swaps new content
     * into the same dialog.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Root of the layout inflated by the latest show call; setLoaderVisible and setPositiveVisible
     * look up their children in it.
     */
    private View contentView;
    /**
     * When true, taps on the close CTA, the first or positive action and the stock-out positive
     * CTA, and the cancel path, leave the sheet open but still notify listeners; second and
     * negative actions dismiss regardless.
     */
    private boolean dismissLocked;
    private Context context;
    /**
     * Only showStockOutMessage and showContentMessage assign these, so that updateContentMessage
     * and bindContainerActions can change the CTAs and texts after the sheet is shown.
     */
    private AppCompatTextView positiveCta, negativeCta,
            titleView, subTitleView, defaultTitle, defaultCta,
            containerTitle, containerSubTitle, containerFeature;
    /**
     * One-shot: invokeCloseListener clears it after calling it, so each dialog needs its own
     * setCloseListener call.
     */
    private OnCloseListener closeListener;
    private ActionListener actionListener;
    private CtaListener ctaListener;
    /**
     * Set only by the two-argument constructor; when true, showCustomMessage picks the vertical
     * layout ahead of the loader layout.
     */
    private boolean vertical;
    private LoaderButton containerButton;
    /**
     * Reused by setLoaderVisible; clone replaces its whole contents each time, so no constraints
     * carry over between calls.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private ShimmerFrameLayout shimmerLayout;
    private AppCompatImageView defaultBackdrop, defaultImage, containerImage;
    /**
     * Receives info-icon taps and the start of a retry (case 3 in handleAction).
     */
    private InfoListener infoListener;

    /**
     * Any dismissal runs onSheetDismissed, which hides the loader, until showStockOutMessage
     * replaces this listener.
     */
    public DialogHelper(Context context, boolean vertical) {

        this.context = context;
        this.vertical = vertical;
        this.bottomSheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        bottomSheet.setOnDismissListener(dialog -> onSheetDismissed(dialog));
    }

    /**
     * Leaves vertical false, so showCustomMessage never picks the vertical layout for helpers
     * built this way.
     */
    public DialogHelper(Context context) {
        this.context = context;
        this.bottomSheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        bottomSheet.setOnDismissListener(dialog -> onDialogDismissed(dialog));
    }

    /**
     * Passes an empty image URL and resource 0, so no image is shown. It also passes empty bottom
     * text, so the plain layout with a stretched loader CTA is used.
     */
    public DialogHelper showOkMessage(final String title, final String subTitle) {
        showCustomMessageDialog(title, subTitle, context.getString(R.string.text_ok_caps), "", 0, "", "");
        return this;
    }

    public DialogHelper showOkMessageWithImage(final String title, final String subTitle, int imagesRes) {
        showCustomMessageDialog(title, subTitle, context.getString(R.string.text_ok_caps), "", imagesRes, "", "");
        return this;
    }

    /**
     * An empty buttonText still falls back to the OK string inside showCustomMessageDialog.
     */
    public DialogHelper showMessageWithButton(final String title, final String subTitle, String buttonText) {
        showCustomMessageDialog(title, subTitle, buttonText, "", 0, "", "");
        return this;
    }

    public DialogHelper showMessageWithButtonAndImage(final String title, final String subTitle, String buttonText, int imagesRes) {
        showCustomMessageDialog(title, subTitle, buttonText, "", imagesRes, "", "");
        return this;
    }

    /**
     * The bottom link appears only when both bottomText and bottomUrl are non-empty; otherwise
     * this looks like showMessageWithButtonAndImage.
     */
    public DialogHelper showImageMessage(final String title, final String subTitle, String buttonText, int imagesRes, String bottomText, String bottomUrl) {
        showCustomMessageDialog(title, subTitle, buttonText, "", imagesRes, bottomText, bottomUrl);
        return this;
    }

    /**
     * Passes null bottom text and URL. TextUtils.isEmpty treats null as empty, so this also takes
     * the plain-layout branch.
     */
    public DialogHelper showMessageWithImageAndTitle(final String title, final String subTitle, String buttonText,
                                                     final String imagesUrl,
                                                     int imagesRes) {
        showCustomMessageDialog(title, subTitle, buttonText, imagesUrl, imagesRes, null, null);
        return this;
    }

    /**
     * Single-button message. An empty or null title, subtitle or button text falls back to the
     * generic failure header, the failure description or the OK string. The bottom-text layout is
     * used only when both bottomTxt and bottomUrl are non-empty; for example, bottomTxt "Terms"
     * with an empty URL still gets the plain layout. The CTA runs onCloseClicked.
     */
    private DialogHelper showCustomMessageDialog(final String title_, final String subTitle_,
                                                 String buttonText, final String imagesUrl,
                                                 int imagesRes, final String bottomTxt, final String bottomUrl) {
        String title = title_;
        String subTitle = subTitle_;
        if (TextUtils.isEmpty(title_)) {
            title = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(subTitle_)) {
            subTitle = context.getString(R.string.generic_failure_desc);
        }
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = context.getString(R.string.ok);
        }
        // If no inflater is returned, nothing is shown, but this is still returned so chained
        // calls keep working.
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory != null) {
            if (TextUtils.isEmpty(bottomTxt) || TextUtils.isEmpty(bottomUrl)) {
                contentView = factory.inflate(R.layout.bottom_message_dialog_rearch, null, false);
                // true stretches the loader CTA across the loader container; see setLoaderVisible.
                setLoaderVisible(true);
            } else {
                contentView = factory.inflate(R.layout.bottom_message_dialog_with_bottom_text, null, false);
                ((AppCompatTextView) contentView.findViewById(R.id.bottom_text)).setText(bottomTxt);
                // Tapping the bottom text opens the URL in the in-app web view and leaves the
                // sheet open.
                contentView.findViewById(R.id.bottom_text).setOnClickListener(view -> openWebUrl(bottomUrl, view));
            }

            if (contentView != null) {
                bottomSheet.setContentView(contentView);
                if (bottomSheet != null) {
                    ((AppCompatTextView) contentView.findViewById(R.id.dialog_title)).setText(title);
                    AccessibilityKt.setAppCompatTextViewHeading((AppCompatTextView) contentView.findViewById(R.id.dialog_title));
                    ((AppCompatTextView) contentView.findViewById(R.id.dialog_sub_title)).setText(subTitle);
                    AppCompatImageView img = contentView.findViewById(R.id.dialog_image);
                    if (imagesRes > 0 || URLUtil.isNetworkUrl(imagesUrl)) {
                        GlideHelper.withContext(contentView.getContext())
                                .load(imagesUrl)
                                .placeholder(imagesRes)
                                .into(img);
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                    AppCompatTextView cta = contentView.findViewById(R.id.positive_cta);
                    cta.setText(buttonText);
                    cta.setOnClickListener(view -> onCloseClicked(view));
                    // Not cancelable, so back presses and outside touches do nothing; the CTA is
                    // the way out unless dismissLocked keeps it open.
                    bottomSheet.setCancelable(false);
                    bottomSheet.show();
                }
            }
        }
        return this;
    }

    /**
     * Casts the helper's context to Activity, so a helper that shows a bottom link must be built
     * with an Activity context.
     */
    private void openWebUrl(String url, View view) {
        OlaWebView.openWithoutToolbar((Activity) context, url, null);
    }

    /**
     * Two-button prompt with no image and no loader. The first button reports onFirstAction and
     * the second onSecondAction.
     */
    public DialogHelper showSimpleMessage(final String title, final String subTitle, final String buttonText1,
                                          final String buttonText2) {
        showCustomMessage(title, subTitle, buttonText1, buttonText2, "", 0, false);
        return this;
    }

    public DialogHelper showMessageWithImage(final String title, final String subTitle, final String buttonText1,
                                             final String buttonText2, int imagesRes) {
        showCustomMessage(title, subTitle, buttonText1, buttonText2, "", imagesRes, false);
        return this;
    }

    /**
     * loader selects the gray loader layout, but only when the helper was not built as vertical.
     */
    public DialogHelper showLoaderMessage(final String title, final String subTitle, final String buttonText1, final String buttonText2,
                                          int imagesRes, boolean loader) {
        showCustomMessage(title, subTitle, buttonText1, buttonText2, "", imagesRes, loader);
        return this;
    }

    /**
     * A URL that is not http or https, paired with resource 0, leaves the image hidden.
     */
    public DialogHelper showSubImageMessage(final String title, final String subTitle, final String buttonText1,
                                            final String buttonText2, final String imgeUrl, int imagesRes) {
        showCustomMessage(title, subTitle, buttonText1, buttonText2, imgeUrl, imagesRes, false);
        return this;
    }

    /**
     * Two-button prompt. Only the title and subtitle get fallbacks; button texts are shown as
     * given, even when empty. The layout is chosen in order: vertical first, then loaderEnabled,
     * then the plain message layout. For example, vertical=true with loaderEnabled=true still
     * inflates the vertical layout.
     */
    public DialogHelper showCustomMessage(final String title_, final String subTitle_, final String buttonText1,
                                          final String buttonText2, final String imageUrl, int imagesRes, boolean loaderEnabled) {
        String title = title_;
        String subTitle = subTitle_;
        if (TextUtils.isEmpty(title_)) {
            title = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(subTitle_)) {
            subTitle = context.getString(R.string.generic_failure_desc);
        }

        LayoutInflater factory = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory != null) {
            if (vertical) {
                contentView = factory.inflate(R.layout.bottom_message_dialog_rearch_vertical, null, false);
            } else if (loaderEnabled) {
                contentView = factory.inflate(R.layout.bottom_dialog_gray_button_loader, null, false);
            } else {
                contentView = factory.inflate(R.layout.bottom_message_dialog_rearch, null, false);
            }

            if (contentView != null) {
                bottomSheet.setContentView(contentView);
                if (bottomSheet != null) {
                    ((AppCompatTextView) contentView.findViewById(R.id.dialog_title)).setText(title);
                    ((AppCompatTextView) contentView.findViewById(R.id.dialog_sub_title)).setText(subTitle);
                    AppCompatImageView img = contentView.findViewById(R.id.dialog_image);
                    if (imagesRes > 0 || URLUtil.isNetworkUrl(imageUrl)) {
                        GlideHelper.withContext(context)
                                .load(imageUrl)
                                .placeholder(imagesRes)
                                .into(img);
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                    AppCompatTextView cta1 = contentView.findViewById(R.id.positive_cta);
                    cta1.setText(buttonText1);
                    cta1.setOnClickListener(view -> onActionOneClicked(view));
                    AppCompatTextView cta2 = contentView.findViewById(R.id.negative_cta);
                    // The negative CTA is set visible explicitly rather than relying on the
                    // layout's own default.
                    cta2.setVisibility(View.VISIBLE);
                    cta2.setText(buttonText2);
                    cta2.setOnClickListener(view -> onActionTwoClicked(view));
                    // false binds the loader and its dots drawable without moving the loader CTA.
                    setLoaderVisible(false);
                    bottomSheet.setCancelable(false);
                    bottomSheet.show();
                }
            }
        }
        return this;
    }

    /**
     * Upsell sheet with a cab category card and an optional search bar. Unlike the other shows, it
     * applies no fallback text, it is cancelable, and it reports through CtaListener. The positive
     * CTA calls onSecondaryClick, the negative CTA calls onPrimaryClick, and any dismissal calls
     * onDismiss.
     */
    public DialogHelper showStockOutMessage(final String title, final String subTitle,
                                            final String buttonText1, final String buttonText2,
                                            DefaultCabCategory.UiModel categoryModel, TrackSearchBar.UiModel searchModel, TrackSearchBar.BarMode barMode) {
        LayoutInflater factory = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory != null) {
            contentView = factory.inflate(R.layout.bottom_message_dialog_stock_out, null, false);
            if (contentView != null) {
                bottomSheet.setContentView(contentView);
                if (bottomSheet != null) {

                    titleView = contentView.findViewById(R.id.stock_out_title);
                    TextViewExtensionsKt.runIfNotNull(
                            titleView, title_ -> setStockOutTitle(title, title_));

                    subTitleView = contentView.findViewById(R.id.stock_out_sub_title);
                    TextViewExtensionsKt.runIfNotNull(
                            subTitleView, text -> setStockOutSubTitle(subTitle, text));

                    positiveCta = contentView.findViewById(R.id.positive_cta);
                    TextViewExtensionsKt.runIfNotNull(
                            positiveCta, cta -> bindPositiveCta(buttonText1, cta));

                    negativeCta = contentView.findViewById(R.id.negative_cta);
                    TextViewExtensionsKt.runIfNotNull(
                            negativeCta, cta -> bindNegativeCta(buttonText2, cta));

                    FrameLayout categorySection = contentView.findViewById(R.id.category_upsell_card);
                    // The category card is inflated on its own and added to the frame. Because
                    // each call inflates a new sheet layout, no card from an earlier call remains.
                    View categoryItem = LayoutInflater.from(context).inflate(DefaultCabCategory.getLayoutResId(), null, false);
                    categorySection.addView(categoryItem);
                    DefaultCabCategory categoryItemView = new DefaultCabCategory(categoryItem);
                    categoryItemView.bind(categoryModel);
                    categoryItemView.updateSelectionState(true, false);

                    TrackSearchBar searchView = contentView.findViewById(R.id.upsell_address_layout);
                    // A null searchModel hides the search bar, and barMode is then not used.
                    if (searchModel != null) {
                        searchView.setVisibility(View.VISIBLE);
                        searchView.bind(barMode, searchModel);
                    } else {
                        searchView.setVisibility(View.GONE);
                    }
                    setLoaderVisible(false);
                    // Cancelable, so a back press or an outside tap dismisses the sheet and lands
                    // in onCancelled.
                    bottomSheet.setCancelable(true);
                    // Replaces the constructor's dismiss listener on the shared dialog. From now
                    // on, every dismissal of this helper's sheet, including those from later show
                    // calls and dismissDialog, calls onCancelled instead of hiding the loader
                    // through the dismiss listener.
                    bottomSheet.setOnDismissListener(
                            dismissedDialog -> onCancelled(dismissedDialog));
                    bottomSheet.show();
                }
            }
        }
        return this;
    }

    /**
     * Message with a content card that can load in place. isLoading swaps the main layout for a
     * shimmer placeholder, which updateContentMessage later swaps back while filling in the real
     * data. layoutType "T1" selects the container card with a loader button and a feature line.
     * Any other value, including null, selects the default card, whose CTA retries.
     */
    public DialogHelper showContentMessage(final String mainTitle, final String subTitle, final String cta1, final String cta2,
                                           final String imageUrl, int imageRes, boolean defaultLayoutFlag,
                                           final String containerTitle, final String containerSubTitle, final String containerCTA,
                                           boolean isLoading, boolean showInfoIcon, ArrayList<String> featureList, String layoutType, String contaierUrl) {
        String title = mainTitle;
        String message = subTitle;
        if (TextUtils.isEmpty(mainTitle)) {
            title = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(subTitle)) {
            message = context.getString(R.string.generic_failure_desc);
        }

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory != null) {
            contentView = factory.inflate(R.layout.bottom_message_dialog_with_content_loader, null, false);

            if (contentView != null) {
                bottomSheet.setContentView(contentView);
                if (bottomSheet != null) {
                    mainLayout = contentView.findViewById(com.razorpay.R.id.main_layout);
                    shimmerLayout = contentView.findViewById(R.id.shimmer_loader);
                    if (isLoading) {
                        ViewExtensionsKt.runIfNotNull(mainLayout, group -> {
                            group.setVisibility(View.GONE);
                            return Unit.INSTANCE;
                        });
                        ViewExtensionsKt.runIfNotNull(shimmerLayout, group -> {
                            group.setVisibility(View.VISIBLE);
                            return Unit.INSTANCE;
                        });
                    } else {
                        ViewExtensionsKt.runIfNotNull(mainLayout, group -> {
                            group.setVisibility(View.VISIBLE);
                            return Unit.INSTANCE;
                        });
                        ViewExtensionsKt.runIfNotNull(shimmerLayout, group -> {
                            group.setVisibility(View.GONE);
                            return Unit.INSTANCE;
                        });
                    }
                    titleView = contentView.findViewById(R.id.dialog_title);
                    titleView.setText(title);
                    subTitleView = contentView.findViewById(R.id.dialog_sub_title);
                    subTitleView.setText(message);
                    AppCompatImageView img = contentView.findViewById(R.id.dialog_image);
                    if (imageRes > 0 || URLUtil.isNetworkUrl(imageUrl)) {
                        GlideHelper.withContext(context)
                                .load(imageUrl)
                                .placeholder(imageRes)
                                .into(img);
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }

                    // Case-insensitive: "t1" and "T1" both pick the container card, while null
                    // picks the default card.
                    boolean isT1Layout = "T1".equalsIgnoreCase(layoutType);
                    containerLayout = contentView.findViewById(R.id.dialog_container_layout);

                    // Stored in fields so that updateContentMessage and bindContainerActions can
                    // reach these views after the sheet is shown.
                    this.containerTitle = contentView.findViewById(R.id.container_title);
                    this.containerSubTitle = contentView.findViewById(R.id.container_sub_title);
                    containerButton = contentView.findViewById(R.id.cta_btn_container);
                    containerFeature = contentView.findViewById(R.id.container_feature);
                    containerImage = contentView.findViewById(R.id.conatiner_image);

                    // Must run before the branches below, which read the default-card fields;
                    // otherwise those fields would still hold views from an earlier layout, or
                    // null.
                    bindDefaultViews();

                    // There are three outcomes. Flag on with T1 shows the container card and hides
                    // the default card and backdrop. Flag on without T1 hides the container card
                    // and shows the default card with its backdrop. Flag off hides both cards.
                    if (defaultLayoutFlag) {
                        if (isT1Layout) {
                            bindShimmerGroup();
                            bindContainerLayout(containerTitle, containerSubTitle, contaierUrl);
                        } else {
                            showContainerGroup();
                            bindDefaultLayout(containerTitle, containerCTA, contaierUrl);
                        }
                    } else {
                        showContainerGroup();
                        bindShimmerGroup();
                    }

                    // This binding follows the layout type whatever the flag is. T1 puts the info
                    // icon on the container title and arms the loader button and the features;
                    // other types put it on the default title and arm the default CTA's retry.
                    if (isT1Layout) {
                        bindInfoIcon(showInfoIcon, this.containerTitle);
                        bindContainerButton(containerCTA);
                        bindFeatures(featureList);
                    } else {
                        bindInfoIcon(showInfoIcon, defaultTitle);
                        bindDefaultCta(containerCTA);
                    }

                    positiveCta = contentView.findViewById(R.id.positive_cta);
                    positiveCta.setText(cta1);
                    positiveCta.setOnClickListener(view -> onPositiveActionClicked(view));
                    negativeCta = contentView.findViewById(R.id.negative_cta);
                    negativeCta.setVisibility(View.VISIBLE);
                    negativeCta.setText(cta2);
                    negativeCta.setOnClickListener(view -> onNegativeActionClicked(view));
                    setLoaderVisible(false);
                    // Not cancelable, so the bottom CTAs are the way out, and both call
                    // handleAction after their dismissal step.
                    bottomSheet.setCancelable(false);
                    bottomSheet.show();
                }
            }
        }
        return this;
    }

    /**
     * Refills the sheet shown by showContentMessage without inflating anything, working only
     * through the fields set there. It always ends the loading state by hiding the shimmer and
     * showing the main layout. It also re-enables both bottom CTAs through setPositiveCtaText and
     * setNegativeCtaText, undoing bindContainerActions. The bottom CTAs keep the click handlers
     * from the show call.
     */
    public void updateContentMessage(final String mainTitle, final String subTitle, final String cta1, final String cta2,
                                     final String containerTitle, final String containerSubTitle, final String containerCTA,
                                     boolean defaultLayoutFlag, boolean showInfoIcon, ArrayList<String> featureList, String layoutType, String contaierUrl) {

        ViewExtensionsKt.runIfNotNull(shimmerLayout, group -> hideShimmerLoader(group));
        ViewExtensionsKt.runIfNotNull(mainLayout, group -> showMainLayoutContainer(group));

        TextViewExtensionsKt.runIfNotNull(
                titleView, title -> setContainerTitle(mainTitle, title)
        );

        TextViewExtensionsKt.runIfNotNull(
                subTitleView, text -> setContainerSubTitle(subTitle, text)
        );

        boolean isT1Layout = "T1".equalsIgnoreCase(layoutType);

        if (defaultLayoutFlag) {
            if (isT1Layout) {
                bindShimmerGroup();
                bindContainerLayout(containerTitle, containerSubTitle, contaierUrl);
                LoaderButtonExtensionsKt.runIfNotNull(
                        containerButton, cta -> setButtonLabel(containerCTA, cta));
            } else {
                showContainerGroup();
                bindDefaultLayout(containerTitle, containerCTA, contaierUrl);
            }
        } else {
            showContainerGroup();
            bindShimmerGroup();
        }

        TextViewExtensionsKt.runIfNotNull(
                positiveCta, cta -> setPositiveCtaText(cta1, cta));
        TextViewExtensionsKt.runIfNotNull(
                negativeCta, cta -> setNegativeCtaText(cta2, cta));

        if (isT1Layout) {
            bindInfoIcon(showInfoIcon, this.containerTitle);
            bindContainerButton(containerCTA);
            bindFeatures(featureList);
        } else {
            bindInfoIcon(showInfoIcon, defaultTitle);
        }
    }


    /**
     * Shows the container card and fills its title and subtitle, then loads its image from the URL
     * over a transparent placeholder.
     */
    private void bindContainerLayout(String mainTitle, String layoutSubTitle, String imageUrl) {
        ViewExtensionsKt.runIfNotNull(containerLayout, layout -> showContainerLayout(layout));
        TextViewExtensionsKt.runIfNotNull(containerTitle, title -> setContainerTitleText(mainTitle, title));
        TextViewExtensionsKt.runIfNotNull(containerSubTitle, title -> setContainerSubTitleText(layoutSubTitle, title));
        ImageViewExtensionsKt.runIfNotNull(containerImage, image -> loadContainerImage(imageUrl, image));
    }

    /**
     * Shows the default card and its backdrop, and fills its title, its CTA text and its image;
     * the CTA's click handler is left to bindDefaultCta.
     */
    private void bindDefaultLayout(String mainTitle, String containerCTA, String imageUrl) {
        ViewExtensionsKt.runIfNotNull(defaultContainer, layout -> showDefaultContainer(layout));
        TextViewExtensionsKt.runIfNotNull(defaultTitle, title -> setDefaultTitleText(mainTitle, title));
        TextViewExtensionsKt.runIfNotNull(defaultCta, cta -> setDefaultCtaText(containerCTA, cta));
        ImageViewExtensionsKt.runIfNotNull(defaultImage, image -> loadDefaultImage(imageUrl, image));
        ImageViewExtensionsKt.runIfNotNull(defaultBackdrop, backdrop -> showBackdrop(backdrop));
    }

    /**
     * Retry state: the T1 button shows its white loader, and both bottom CTAs are disabled until a
     * later updateContentMessage or a new dialog.
     */
    private void bindContainerActions() {
        LoaderButtonExtensionsKt.runIfNotNull(containerButton, button -> startButtonLoading(button));
        TextViewExtensionsKt.runIfNotNull(negativeCta, title -> disableTitle(title));
        TextViewExtensionsKt.runIfNotNull(positiveCta, subTitle -> disableSubTitle(subTitle));
    }

    /**
     * Hides the loader first, which also re-allows cancelling on outside touch, then dismisses;
     * the dismiss listener still runs afterwards.
     */
    public void dismissDialog() {
        if (bottomSheet != null) {
            hideLoader();
            bottomSheet.dismiss();
        }
    }

    /**
     * Ends the loading look by showing the main layout and hiding the shimmer and the container
     * card; the default card is left as it is.
     */
    public void hideLoaderViews() {
        ViewExtensionsKt.runIfNotNull(mainLayout, layout -> showMainContainer(layout));
        ViewExtensionsKt.runIfNotNull(shimmerLayout, loader -> hideShimmerContainer(loader));
        ViewExtensionsKt.runIfNotNull(containerLayout, layout -> hideContainerLayout(layout));
    }

    /**
     * Hiding the loader re-enables cancel on outside touch. Nothing happens until setLoaderVisible
     * has found a loader container.
     */
    public void hideLoader() {
        if (loaderContainer != null) {
            loaderContainer.setVisibility(View.GONE);
            setCanceledOnTouch(true);
        }
    }

    /**
     * Returns false when no loader container has been bound yet.
     */
    public boolean isLoaderVisible() {
        return loaderContainer != null && loaderContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isShowing() {
        return bottomSheet != null && bottomSheet.isShowing();
    }

    public void setCancelableState(boolean state) {
        if (bottomSheet != null) {
            bottomSheet.setCancelable(state);
        }
    }

    /**
     * Needs no null check, since both constructors create the sheet.
     */
    public DialogHelper setCanceledOnTouch(boolean cancel) {
        bottomSheet.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogHelper setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
        return this;
    }

    public DialogHelper setCtaListener(CtaListener listener) {
        this.ctaListener = listener;
        return this;
    }

    // The calls below are the same sheet under the names some screens use.

    public void dismiss() {
        dismissDialog();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public void setCancelable(boolean cancelable) {
        setCancelableState(cancelable);
    }

    public DialogHelper showMessage(String title, String subTitle) {
        return showOkMessage(title, subTitle);
    }

    public DialogHelper showMessage(String title, String subTitle, String buttonText, int imagesRes) {
        return showMessageWithButtonAndImage(title, subTitle, buttonText, imagesRes);
    }

    public DialogHelper showMessageWithAction(String title, String subTitle, String buttonText) {
        return showMessageWithButton(title, subTitle, buttonText);
    }

    public DialogHelper showTwoActionMessage(String title, String subTitle, String buttonText1,
                                             String buttonText2, int imagesRes) {
        return showMessageWithImage(title, subTitle, buttonText1, buttonText2, imagesRes);
    }

    public DialogHelper setOnCloseListener(OnCloseListener listener) {
        return setCloseListener(listener);
    }

    public DialogHelper setDismissAction(OnCloseListener listener) {
        return setCloseListener(listener);
    }

    /**
     * A payment that failed in the payments SDK: its result's header, text and CTA on the failure
     * sheet (see setOnRetryListener for the CTA).
     */
    public DialogHelper showPaymentStatus(String title, String subTitle, String buttonText) {
        return showMessageWithButtonAndImage(title, subTitle, buttonText, R.drawable.ic_dialog_failure);
    }

    // The failure sheet's CTA closes it and retries with this listener.
    public DialogHelper setOnRetryListener(OnCloseListener listener) {
        return setCloseListener(listener);
    }

    public DialogHelper setActionListener(ActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift. Acts on
     * the latest content view and does nothing before any show call.
     */
    public void setPositiveVisible(boolean visibility) {
        if (contentView != null) {
            AppCompatTextView cta = contentView.findViewById(R.id.positive_cta);
            cta.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Shows the loader and blocks cancelling on outside touch while it is visible; hideLoader
     * undoes both.
     */
    public void showLoader() {
        if (loaderContainer != null) {
            loaderContainer.setVisibility(View.VISIBLE);
            setCanceledOnTouch(false);
        }
    }

    public DialogHelper setDismissLocked(boolean locked) {
        dismissLocked = locked;
        return this;
    }

    /**
     * Binds loaderContainer to the current content view's loader and gives its progress bar a
     * bouncing-dots drawable sized by margin_3 and colored white. The parameter does not toggle
     * visibility: true also stretches the loader CTA edge to edge, while false leaves its layout
     * alone. The inflated layout has to contain both the loader and progressbar ids.
     */
    private void setLoaderVisible(boolean setText) {
        if (contentView != null) {
            loaderContainer = contentView.findViewById(R.id.message_dialog_loader);
            ProgressBar progress = contentView.findViewById(R.id.progressbar);
            BouncingDotsDrawable loaderDrawable = new BouncingDotsDrawable(context.getResources().
                    getDimensionPixelSize(R.dimen.margin_3), context.getResources().getColor(com.razorpay.R.color.white));
            progress.setIndeterminateDrawable(loaderDrawable);
            if (setText) {
                // Stretch the loader CTA across the full width of the loader container.
                View titleView = loaderContainer.findViewById(R.id.loader_cta);
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
                constraintSet.clone(loaderContainer);
                constraintSet.connect(R.id.loader_cta, ConstraintSet.LEFT, R.id.message_dialog_loader, ConstraintSet.LEFT, 0);
                constraintSet.connect(R.id.loader_cta, ConstraintSet.RIGHT, R.id.message_dialog_loader, ConstraintSet.RIGHT, 0);
                constraintSet.applyTo(loaderContainer);
            }
        }
    }

    /**
     * Dismisses unless dismissLocked is set, then notifies the close listener, which is cleared
     * after that call.
     */
    private void onCloseClicked(View view) {
        if (bottomSheet != null && !dismissLocked) {
            bottomSheet.dismiss();
        }
        invokeCloseListener();
    }

    /**
     * Runs on every dismissal, whatever caused it, so the loader from this sheet is hidden before
     * the next show.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        hideLoader();
    }

    private void onSheetDismissed(DialogInterface dialog) {
        hideLoader();
    }

    /**
     * The first action honours dismissLocked, while onActionTwoClicked below dismisses regardless.
     */
    private void onActionOneClicked(View view) {
        if (bottomSheet != null && !dismissLocked) {
            bottomSheet.dismiss();
        }
        handleAction(1);
    }

    private void onActionTwoClicked(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        handleAction(2);
    }

    /**
     * Applies the same rules as onActionOneClicked to the content sheet's positive CTA.
     */
    private void onPositiveActionClicked(View view) {
        if (bottomSheet != null && !dismissLocked) {
            bottomSheet.dismiss();
        }
        handleAction(1);
    }

    private void onNegativeActionClicked(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        handleAction(2);
    }

    /**
     * Ignored when no InfoListener is set.
     */
    private void onInfoIconClicked(View view) {
        if (infoListener != null) {
            infoListener.onInfoClicked();
        }
    }

    private void invokeCloseListener() {
        if (closeListener == null) {
            return;
        }
        closeListener.onClose();
        // Cleared after the call, so a second tap or a later dialog does not reach an old
        // listener; callers register again for each dialog.
        closeListener = null;
    }

    /**
     * Maps 1 and 2 to the ActionListener and 3 to the retry flow, and ignores other values.
     * Because of the early return, the retry in case 3, which itself uses only InfoListener, still
     * needs an ActionListener to be set; with none set, retry taps do nothing.
     */
    private void handleAction(int actionType) {
        if (actionListener == null) {
            return;
        }
        switch (actionType) {
            case 1:
                actionListener.onFirstAction();
                break;
            case 2:
                actionListener.onSecondAction();
                break;
            case 3:
                // Puts the card into its retry state before asking the InfoListener to load
                // content; updateContentMessage reverses that state.
                bindContainerActions();
                if (infoListener != null) {
                    infoListener.onContentLoading();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positive stock-out CTA: honours dismissLocked and reports onSecondaryClick.
     */
    private void onDismissAndCtaClicked(View view) {
        if (bottomSheet != null && !dismissLocked) {
            bottomSheet.dismiss();
        }
        if (ObjectsUtils.isNonNull(ctaListener)) {
            ctaListener.onSecondaryClick();
        }
    }

    /**
     * Negative stock-out CTA: dismisses regardless of dismissLocked and reports onPrimaryClick.
     */
    private void onSecondaryCtaClicked(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        if (ObjectsUtils.isNonNull(ctaListener)) {
            ctaListener.onPrimaryClick();
        }
    }

    /**
     * Taps on the default-card CTA and on the loader button both start the retry flow through case
     * 3.
     */
    private void onRetryTapped(View view) {
        handleAction(3);
    }

    private void onLoaderRetry(View view) {
        handleAction(3);
    }

    /**
     * Runs as the dismiss listener after showStockOutMessage, so it also follows CTA-driven
     * dismissals. A CTA tap reports its own callback first, and then onDismiss when the dialog's
     * dismiss message is handled.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        if (this.bottomSheet != null && !dismissLocked) {
            bottomSheet.dismiss();
        }
        if (ObjectsUtils.isNonNull(ctaListener)) {
            ctaListener.onDismiss();
        }
    }

    /**
     * Returns Unit so it can serve as the body of the Kotlin runIfNotNull callbacks; the helpers
     * below follow the same pattern.
     */
    private Unit setStockOutTitle(String title, AppCompatTextView titleView) {
        titleView.setText(title);
        return Unit.INSTANCE;
    }

    private Unit setStockOutSubTitle(String title, AppCompatTextView titleView) {
        titleView.setText(title);
        return Unit.INSTANCE;
    }

    private Unit setContainerTitle(String title, AppCompatTextView titleView) {
        titleView.setText(title);
        return Unit.INSTANCE;
    }

    private Unit setContainerSubTitle(String title, AppCompatTextView titleView) {
        titleView.setText(title);
        return Unit.INSTANCE;
    }

    /**
     * LoaderButton takes its label through setButtonText rather than setText.
     */
    private Unit setButtonLabel(String title, LoaderButton titleView) {
        titleView.setButtonText(title);
        return Unit.INSTANCE;
    }

    private Unit setContainerTitleText(String text, AppCompatTextView container) {
        container.setText(text);
        return Unit.INSTANCE;
    }

    /**
     * The transparent placeholder keeps the image slot empty while the URL loads.
     */
    private Unit loadContainerImage(String imageUrl, AppCompatImageView image) {
        GlideHelper.withContext(context)
                .load(imageUrl)
                .placeholder(R.drawable.transparent)
                .into(image);
        return Unit.INSTANCE;
    }

    private Unit loadDefaultImage(String imageUrl, AppCompatImageView image) {
        GlideHelper.withContext(context)
                .load(imageUrl)
                .placeholder(R.drawable.transparent)
                .into(image);
        return Unit.INSTANCE;
    }

    private Unit setDefaultTitleText(String text, AppCompatTextView container) {
        container.setText(text);
        return Unit.INSTANCE;
    }

    private Unit setDefaultCtaText(String text, AppCompatTextView container) {
        container.setText(text);
        return Unit.INSTANCE;
    }

    private Unit showBackdrop(AppCompatImageView image) {
        image.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    /**
     * Also re-enables the button, undoing disableSubTitle from the retry state.
     */
    private Unit setPositiveCtaText(String cta, AppCompatTextView cta_) {
        cta_.setText(cta);
        cta_.setEnabled(true);
        return Unit.INSTANCE;
    }

    /**
     * Also re-enables the button, undoing disableTitle from the retry state.
     */
    private Unit setNegativeCtaText(String cta, AppCompatTextView cta_) {
        cta_.setText(cta);
        cta_.setEnabled(true);
        return Unit.INSTANCE;
    }

    private Unit setContainerSubTitleText(String text, AppCompatTextView container) {
        container.setText(text);
        return Unit.INSTANCE;
    }

    /**
     * Sets the container card to GONE; callers pair it with bindDefaultLayout or bindShimmerGroup.
     */
    private void showContainerGroup() {
        ViewExtensionsKt.runIfNotNull(containerLayout, layout -> hideDefaultContainer(layout));
    }

    /**
     * Sets the default card and its backdrop to GONE.
     */
    private void bindShimmerGroup() {
        ViewExtensionsKt.runIfNotNull(defaultContainer, group -> hideGroup(group));
        ImageViewExtensionsKt.runIfNotNull(defaultBackdrop, image -> hideImage(image));
    }

    /**
     * Looks up the default card's views in the current content view; with no content view, the
     * fields keep their old values.
     */
    private void bindDefaultViews() {
        if (ObjectsUtils.isNonNull(contentView)) {
            defaultContainer = contentView.findViewById(R.id.default_dialog_container_layout);
            defaultTitle = contentView.findViewById(R.id.default_container_title);
            defaultCta = contentView.findViewById(R.id.cta_tv_book);
            defaultImage = contentView.findViewById(R.id.default_conatiner_image);
            defaultBackdrop = contentView.findViewById(R.id.default_backdrop);
        }
    }

    /**
     * Wires the stock-out positive CTA to onDismissAndCtaClicked.
     */
    private Unit bindPositiveCta(final String buttonText, AppCompatTextView cta) {
        cta.setText(buttonText);
        cta.setOnClickListener(view -> onDismissAndCtaClicked(view));
        return Unit.INSTANCE;
    }

    /**
     * Makes the stock-out negative CTA visible and wires it to onSecondaryCtaClicked.
     */
    private Unit bindNegativeCta(final String buttonText, AppCompatTextView cta) {
        cta.setVisibility(View.VISIBLE);
        cta.setText(buttonText);
        cta.setOnClickListener(view -> onSecondaryCtaClicked(view));
        return Unit.INSTANCE;
    }

    private void bindInfoIcon(boolean showInfoIcon, AppCompatTextView textView) {
        TextViewExtensionsKt.runIfNotNull(textView, view -> applyInfoIcon(showInfoIcon, view));
    }

    private void bindContainerButton(String cta) {
        LoaderButtonExtensionsKt.runIfNotNull(containerButton, button -> bindLoaderButton(cta, button));
    }

    private void bindDefaultCta(String cta) {
        TextViewExtensionsKt.runIfNotNull(defaultCta, view -> bindDefaultCtaText(cta, view));
    }

    /**
     * Joins the features with a bullet padded by two spaces on each side, so [AC, Music] gives "AC
     * •  Music". When hasItems rejects the list, the feature view is not touched and keeps
     * whatever it showed before.
     */
    private void bindFeatures(ArrayList<String> featureList) {
        if (ObjectsUtils.hasItems(featureList)) {
            String features = TextUtils.join("  \u2022  ", featureList);
            TextViewExtensionsKt.runIfNotNull(containerFeature, view -> bindFeatureText(features, view));
        }
    }

    /**
     * Sets the default CTA's label and makes each tap start the retry flow.
     */
    private Unit bindDefaultCtaText(String cta_, AppCompatTextView cta) {
        cta.setText(cta_);
        cta.setOnClickListener(v -> onRetryTapped(v));
        return Unit.INSTANCE;
    }

    /**
     * Non-empty text shows the view, while empty text hides it.
     */
    private static Unit bindFeatureText(String feature, AppCompatTextView container) {
        if (ObjectsUtils.isNotEmpty(feature)) {
            container.setText(feature);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }

    private static Unit hideGroup(ViewGroup group) {
        group.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    private static Unit hideImage(AppCompatImageView image) {
        image.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    /**
     * Puts the blue info icon at the right end of the text and makes the whole text view report
     * onInfoClicked; false removes both.
     */
    private Unit applyInfoIcon(boolean showCta, AppCompatTextView textView) {
        if (showCta) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icr_info_blue, 0);
            textView.setOnClickListener(view -> onInfoIconClicked(view));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setOnClickListener(null);
        }
        return Unit.INSTANCE;
    }

    private static Unit hideShimmerLoader(ViewGroup layout) {
        layout.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    private static Unit showMainLayoutContainer(ViewGroup layout) {
        layout.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    private static Unit showMainContainer(ViewGroup layout) {
        layout.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    private static Unit hideShimmerContainer(ViewGroup loader) {
        loader.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    private static Unit hideContainerLayout(ViewGroup layout) {
        layout.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    private static Unit hideDefaultContainer(ViewGroup layout) {
        layout.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    private static Unit showContainerLayout(ViewGroup layout) {
        layout.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    private static Unit showDefaultContainer(ViewGroup layout) {
        layout.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    /**
     * Disables both the wrapper and its inner view and turns off clicks, so a second tap cannot
     * start another retry while loading, then shows the loader in white.
     */
    private Unit startButtonLoading(LoaderButton button) {
        button.setEnabled(false);
        button.getView().setEnabled(false);
        button.setClickable(false);
        button.setLoading(true);
        button.setLoaderColor(context.getResources().getColor(R.color.dk_white));
        return Unit.INSTANCE;
    }

    private static Unit disableTitle(AppCompatTextView text) {
        text.setEnabled(false);
        return Unit.INSTANCE;
    }

    private static Unit disableSubTitle(AppCompatTextView text) {
        text.setEnabled(false);
        return Unit.INSTANCE;
    }

    /**
     * Reverses startButtonLoading: it sets the label, white text, the green background, enabled
     * and clickable, and loading off. Each tap then starts the retry flow.
     */
    private Unit bindLoaderButton(final String cta_, LoaderButton button) {
        button.setButtonText(cta_);
        button.setTextColor(context.getResources().getColor(R.color.dk_white));
        button.setButtonBackground(R.drawable.bg_green_8ecc2f_action_button);
        button.setEnabled(true);
        button.getView().setEnabled(true);
        button.setClickable(true);
        button.setLoading(false);
        button.setOnClickListener(null);
        button.setOnClickListener(v -> onLoaderRetry(v));
        return Unit.INSTANCE;
    }

    /**
     * Callbacks for two-button sheets: the first is the first or positive CTA, the second the
     * second or negative CTA.
     */
    public interface ActionListener {

        void onFirstAction();

        void onSecondAction();
    }

    /**
     * Called once per registration when a single-button sheet's CTA is tapped.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Stock-out sheet callbacks; the CTA handlers above show which button calls which.
     */
    public interface CtaListener {
        void onPrimaryClick();

        void onSecondaryClick();

        void onDismiss();
    }

    /**
     * onContentLoading starts a retry from the content card; onInfoClicked comes from the info
     * icon on its title.
     */
    public interface InfoListener {
        void onContentLoading();

        void onInfoClicked();
    }
}
