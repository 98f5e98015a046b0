package yoda.rearch;

import android.content.Context;

import java.util.ArrayList;

import daltetia.cabcategory.DefaultCabCategory;
import daltetia.search.track.TrackSearchBar;

/**
 * The bottom sheet message dialog under the name most screens use for it; all of its work is done
 * by DialogHelper, whose listener types it shares.
 */
public class BottomSheetMessageDialog extends DialogHelper {

    public BottomSheetMessageDialog(Context context, boolean vertical) {
        super(context, vertical);
    }

    public BottomSheetMessageDialog(Context context) {
        super(context);
    }

    /**
     * The cancel blocker's two CTAs: positive (go on with the cancel) and negative (keep the ride).
     */
    public interface CancelListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    /**
     * The cross-sell card on the cancel blocker: its book button and its close.
     */
    public interface CrossSellListener {
        void onBookClick();

        void onCloseClick();
    }

    /**
     * The stock-out sheet: its cancel CTA, its book CTA and any dismissal.
     */
    public interface StockOutListener {
        void onCancelClick();

        void onBookClick();

        void onDismiss();
    }

    /**
     * The cancel blocker with the cross-sell category card, on the content message: the card shows
     * the sub header, sub text, features and book button; selectCab shows it loading while the
     * cross-sell data is fetched.
     */
    public DialogHelper showCrossSellBlocker(String header, String text, String positiveCta, String negativeCta,
                                             long autoCancelDuration, int imageRes, boolean hasFareText,
                                             String subHeader, String subText, String bookButtonText, boolean selectCab,
                                             boolean hasCrossSellFare, ArrayList<String> featureTexts, String template,
                                             String imageUrl) {
        return showContentMessage(header, text, positiveCta, negativeCta, imageUrl, imageRes, hasFareText,
                subHeader, subText, bookButtonText, selectCab, hasCrossSellFare, featureTexts, template, imageUrl);
    }

    public DialogHelper showStockOutSheet(String title, String subTitle, String positiveCta, String negativeCta,
                                          DefaultCabCategory.UiModel categoryModel, TrackSearchBar.UiModel searchModel,
                                          TrackSearchBar.BarMode barMode) {
        return showStockOutMessage(title, subTitle, positiveCta, negativeCta, categoryModel, searchModel, barMode);
    }

    // The first action is the positive CTA, the second the negative one.
    public void setCancelListener(CancelListener listener) {
        setActionListener(new ActionListener() {
            @Override
            public void onFirstAction() {
                listener.onPositiveClick();
            }

            @Override
            public void onSecondAction() {
                listener.onNegativeClick();
            }
        });
    }

    // The card's button puts it into its loading state and books; the sheet's close closes it.
    public void setCrossSellListener(CrossSellListener listener) {
        setInfoListener(new InfoListener() {
            @Override
            public void onContentLoading() {
                listener.onBookClick();
            }

            @Override
            public void onInfoClicked() {
            }
        });
        setCloseListener(listener::onCloseClick);
    }

    // On the stock-out sheet the positive CTA reports the secondary click and the negative CTA the
    // primary one.
    public void setStockOutListener(StockOutListener listener) {
        setCtaListener(new CtaListener() {
            @Override
            public void onPrimaryClick() {
                listener.onBookClick();
            }

            @Override
            public void onSecondaryClick() {
                listener.onCancelClick();
            }

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }
}
