/*
 * Renders a payment result as a single RecyclerView list, in this order: an optional status
 * header, an optional section title, the cards, and an optional footer. getItemCount,
 * getItemViewType and getCardForPosition must agree on this layout; card indexes are found by
 * subtracting the header and title rows from the position. Every view holder sends its clicks to
 * the shared PaymentStatusListener: card rows report the clicked card, while header and footer
 * views report the NetworkAction stored in the clicked view's tag. When a row is attached to the
 * window, a posted task reports it as visible unless it is the header, title or footer.
 * addCardsWithTitle, setFooter and setLoading change this state and then redraw the whole list.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.CommonResourceIds;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMCard;
import com.lorvinor.olamoneyrest.models.PaymentStatusFooter;
import com.lorvinor.olamoneyrest.models.TextIconView;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.responses.DortarixStatusResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class PaymentStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DortarixStatusResponse statusResponse;
    private List<OMCard> cards;
    private PaymentStatusFooter footer;
    /**
     * When true, the status header shows its extra help link; it is changed only through
     * setLoading.
     */
    private boolean loading;
    private String sectionTitle;
    private Context context;
    private LayoutInflater inflater;

    private final PaymentStatusListener listener;

    public PaymentStatusAdapter(DortarixStatusResponse status, List<OMCard> cardList, PaymentStatusFooter paymentStatusFooter, Context context, PaymentStatusListener listener) {
        this.statusResponse = status;
        this.cards = cardList;
        this.footer = paymentStatusFooter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Example: with both header and title present, position 2 maps to card index 0. The caller
     * must pass a card row's position and cards must be non-null.
     */
    private OMCard getCardForPosition(int position) {
        if (statusResponse != null) {
            position--;
        }
        if (sectionTitle != null) {
            position--;
        }
        return cards.get(position);
    }

    /**
     * Runs from a task posted on attach, after layout, so the holder has its final adapter
     * position; header, title and footer rows are skipped and only card rows reach onCardVisible.
     */
    private void reportVisibleCard(RecyclerView.ViewHolder holder) {
        int[] location = new int[2];
        holder.itemView.getLocationOnScreen(location);
        // Logs the position and on-screen coordinates to standard output each time a row is
        // attached.
        System.out.println("view at: " + holder.getAdapterPosition() + "  [" + location[0] + "," + location[1] + "]");
        int position = holder.getAdapterPosition();
        // A negative value is RecyclerView.NO_POSITION, meaning the holder is no longer bound to a
        // row.
        if (position < 0) {
            // no valid adapter position
            return;
        }
        if (position == 0 && statusResponse != null) {
            // status view and unreported
            return;
        }
        // The title is at position 0 when there is no header and at position 1 when there is one.
        if (sectionTitle != null && (position == 0 || position == 1 && statusResponse != null)) {
            // title view and unreported
            return;
        }
        // The footer, when present, is always the last row.
        if (position == getItemCount()-1 && footer != null) {
            // footer view and unreported
            return;
        }
        if (PaymentStatusAdapter.this.listener != null) {
            PaymentStatusAdapter.this.listener.onCardVisible(position, getCardForPosition(position));
        }
    }

    /**
     * A null card list counts as zero cards. Example: 3 cards plus header, title and footer give 6
     * rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (cards != null) {
            count += cards.size();
        }
        if (statusResponse != null) {
            count++;
        }
        if (footer != null) {
            count++;
        }
        if (sectionTitle != null) {
            count++;
        }
        return count;
    }

    /**
     * View types: 0 is the header, 5 the title, 4 the footer, 1, 2 and 3 are card kinds, and -1 is
     * any other card. The header test comes first, so when both header and title exist, position 0
     * is the header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && statusResponse != null) {
            return 0;
        }
        if (sectionTitle != null && (position == 0 || position == 1 && statusResponse != null)) {
            return 5;
        }
        if (position == getItemCount()-1 && footer != null) {
            return 4;
        }
        OMCard card = getCardForPosition(position);
        // A null or unrecognised cardType falls through to -1, which onCreateViewHolder turns into
        // an empty spacer row.
        if (card.cardType != null) {
            switch (card.cardType) {
                case "merchant_card":
                    return 2;
                case "cta_card":
                    return 1;
                case "pitch_card":
                    return 3;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class; a SpacerViewHolder matches no branch and is left unbound.
        if (holder instanceof StatusViewHolder) {
            ((StatusViewHolder) holder).bind(statusResponse);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(footer);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(sectionTitle);
        } else if (holder instanceof CardBaseViewHolder) {
            ((CardBaseViewHolder) holder).bind(getCardForPosition(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // "cta_card" (type 1) uses PitchCardViewHolder with the CTA layout, and "pitch_card" (type
        // 3) uses PitchPointsViewHolder with the pitch layout.
        switch (viewType) {
            case 0:
                return new StatusViewHolder(inflater.inflate(LayoutIds.paymentStatusHeader, parent, false), listener);
            case 1:
                return new PitchCardViewHolder(inflater.inflate(LayoutIds.ctaCard, parent, false), listener);
            case 2:
                return new MerchantCardViewHolder(inflater.inflate(LayoutIds.merchantCard, parent, false), listener);
            case 3:
                return new PitchPointsViewHolder(inflater.inflate(LayoutIds.pitchCard, parent, false), listener);
            case 4:
                return new FooterViewHolder(inflater.inflate(LayoutIds.paymentStatusFooter, parent, false), listener);
            case 5:
                return new TitleViewHolder(inflater.inflate(LayoutIds.sectionTitle, parent, false));
            default:
                return new SpacerViewHolder(inflater.inflate(LayoutIds.emptyItem, parent, false));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // report view as 'visible' once it has a valid adapter position
        // after layout
        holder.itemView.post(() -> reportVisibleCard(holder));
    }

    /**
     * Binds the header row: the success or failure icon, the status texts, the optional help link
     * and the action buttons.
     */
    class StatusViewHolder extends TaggedClickViewHolder<DortarixStatusResponse> {

        private ImageView statusIcon;
        private TextView statusText;
        private TextView messageText;
        private TextView helpLink;

        private ProgressButton actionButton;
        private TextView secondaryButton;
        private View buttonContainer;

        StatusViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView, listener);
            this.listener = listener;
            statusIcon = (ImageView) rootView.findViewById(ViewIds.statusIcon);
            statusText = (TextView) rootView.findViewById(ViewIds.title);
            messageText = (TextView) rootView.findViewById(ViewIds.message);
            helpLink = (TextView) rootView.findViewById(ViewIds.statusExtraAction);
            buttonContainer = rootView.findViewById(ViewIds.buttonContainer);
            actionButton = (ProgressButton) rootView.findViewById(ViewIds.primaryButton);
            secondaryButton = (TextView) rootView.findViewById(ViewIds.secondaryButton);
        }
        public void bind(DortarixStatusResponse data) {
            // The comparison is called on the literal, so a null status counts as failure instead
            // of throwing.
            boolean isSuccess = "success".equalsIgnoreCase(data.status) || "completed".equalsIgnoreCase(data.status);
            statusIcon.setImageResource(isSuccess?
                    ResourceIdTable.statusSuccess :
                    ResourceIdTable.statusFailure);
            Utils.bindStatusText(statusText, data.message);
            // Only the first entry of messages is shown; with none, the message view is hidden.
            if (data.messages != null && data.messages.length > 0) {
                Utils.bindStatusText(messageText, data.messages[0]);
            } else {
                messageText.setVisibility(View.GONE);
            }
            // The help link's click goes to onActionClick through this holder's onClick.
            if (PaymentStatusAdapter.this.loading) {
                helpLink.setVisibility(View.VISIBLE);
                helpLink.setText(StringIds.statusExtraAction);
                helpLink.setOnClickListener(this);
            } else {
                helpLink.setVisibility(View.GONE);
            }

            // set action buttons only when status of operation is not success or operation has additional
            // buttons added in server payload
            if (!isSuccess || (data.buttons != null && data.buttons.length != 0)) {
                // The button area is shown on failure, or on success when the server sent buttons.
                buttonContainer.setVisibility(View.VISIBLE);
                if (data.buttons != null && data.buttons.length > 0) {
                    for (NetworkButton button : data.buttons) {
                        // Each server button is prepared before the list is passed to bindButtons
                        // and getButtonAction.
                        button.combineTypeAndAttr();
                    }

                    // bind new buttons dynamically
                    CommonUtils.bindButtons(context, buttonContainer,
                            Arrays.asList(data.buttons));

                    // bind tags to existing buttons
                    secondaryButton.setTag(Utils.getButtonAction(false, data.buttons));
                    // getButtonAction is called with true for the primary button and false for the
                    // secondary; onClick later reads these tags back as NetworkAction values.
                    actionButton.setTag(Utils.getButtonAction(true, data.buttons));
                } else {
                    // default text and actions
                    secondaryButton.setText(StringIds.secondaryButtonDefault);
                    // With no server buttons, the default labels are set and no tags are assigned
                    // here.
                    actionButton.setText(StringIds.primaryButtonDefault);
                }
                secondaryButton.setOnClickListener(this);
                actionButton.setOnClickListener(this);
            } else {
                // Listeners are still attached even though the container is hidden.
                buttonContainer.setVisibility(View.GONE);
                secondaryButton.setOnClickListener(this);
                actionButton.setOnClickListener(this);
            }


        }

    }

    /**
     * Binds the footer row: an optional quick-action section with tappable subsections, and an
     * optional footer label.
     */
    class FooterViewHolder extends TaggedClickViewHolder<PaymentStatusFooter> {

        private TextView footerText;
        private ViewGroup subsectionContainer;
        private TextView footerLabel;
        private ViewGroup container;

        FooterViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView, listener);
            container = (ViewGroup) rootView.findViewById(ViewIds.quickActionSection);
            footerText = (TextView) rootView.findViewById(ViewIds.title);
            subsectionContainer = (ViewGroup) rootView.findViewById(ViewIds.subSectionContainer);
            footerLabel = (TextView) rootView.findViewById(ViewIds.footerText);
        }

        public void bind(PaymentStatusFooter data) {
            // A missing quick-action section hides the whole container, header text included.
            if (data.quickActionSection == null) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                footerText.setText(data.quickActionSection.sectionHeader);
                ViewGroup view;
                // Subsections are inflated only while the container is empty, so rebinding the
                // same holder does not duplicate rows; rows from the first bind are kept.
                if (subsectionContainer.getChildCount() == 0 && data.quickActionSection.helpSubSections != null) {
                    view = null;
                    for (TextLinkView subsection : data.quickActionSection.helpSubSections) {
                        // With attachToRoot true, inflate adds the item to subsectionContainer, so
                        // the new row is fetched as that container's last child.
                        inflater.inflate(LayoutIds.helpSubSectionItem, subsectionContainer, true);
                        view = (ViewGroup) subsectionContainer.getChildAt(subsectionContainer.getChildCount() - 1);
                        Utils.bindText((TextView) view.findViewById(ViewIds.subSectionText), subsection.text);
                        Utils.bindImage((ImageView) view.findViewById(ViewIds.subSectionIcon), subsection.icon);
                        // The subsection's action becomes the tag, and onClick passes it on only
                        // if it is a NetworkAction; otherwise the action is null.
                        view.setTag(subsection.action);
                        view.setOnClickListener(this);
                    }
                    // view stays null when helpSubSections is empty, so there is nothing to strip.
                    if (view != null) {
                        // remove the separator from the last subsection
                        view.removeView(view.findViewById(ViewIds.subSectionSeparator));
                    }
                }
            }
            // A null or empty footerText hides the label.
            if (TextUtils.isEmpty(data.footerText)) {
                footerLabel.setVisibility(View.GONE);
            } else {
                footerLabel.setVisibility(View.VISIBLE);
                footerLabel.setText(data.footerText);
            }

        }
    }

    /**
     * The inflated root must itself be a TextView; styling is applied once per holder and bind
     * only changes the text.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TitleViewHolder(@NonNull View rootView) {
            super(rootView);

            titleView = (TextView) rootView;
            // The text size is fixed at 16sp regardless of the layout's own setting.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTypeface(ResourcesCompat.getFont(context, CommonResourceIds.sectionTitleFont));
            titleView.setTextColor(ContextCompat.getColor(context, ColorRes.sectionTitleColor));
            titleView.setPadding((int)context.getResources().getDimension(DimenRes.sectionTitleStartPadding), 0, 0,0);
        }


        void bind(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Used for "cta_card" rows; the whole card is clickable and raised with the CTA elevation.
     */
    class PitchCardViewHolder extends CardBaseViewHolder {

        TextView headerView;
        TextView messageView;
        TextView tncView;
        ImageView imageView;

        PitchCardViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView, listener);

            headerView = (TextView) rootView.findViewById(ViewIds.title);
            messageView = (TextView) rootView.findViewById(ViewIds.message);
            tncView = (TextView) rootView.findViewById(ViewIds.ctaText);
            rootView.setOnClickListener(this);
            imageView = (ImageView) rootView.findViewById(ViewIds.cardImage);
            ViewCompat.setElevation(rootView, rootView.getResources().getDimension(DimenRes.ctaCardElevation));
        }

        @Override
        public void bind(OMCard data) {
            Utils.bindText(headerView, data.header);
            Utils.bindText(tncView, data.tncText);
            Utils.bindText(messageView, data.message);
            Utils.bindImage(imageView, data.imageUrl);
            // Uses the card's color, with a fixed fallback color passed in as the default.
            Utils.bindBackgroundColor(itemView, data.cardColor, Color.parseColor("#394e5a"));
        }
    }

    /**
     * Used for "merchant_card" rows; the whole card is clickable.
     */
    class MerchantCardViewHolder extends CardBaseViewHolder {

        TextView headerView;
        TextView messageView;
        ImageView imageView;
        TextView tncView;

        MerchantCardViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView, listener);

            headerView = (TextView) rootView.findViewById(ViewIds.merchantTitle);
            messageView = (TextView) rootView.findViewById(ViewIds.merchantMessage);
            imageView = (ImageView) rootView.findViewById(ViewIds.merchantImage);
            tncView = (TextView) rootView.findViewById(ViewIds.merchantTnc);
            rootView.setOnClickListener(this);
        }

        @Override
        public void bind(OMCard data) {
            Utils.bindText(headerView, data.header);
            Utils.bindText(tncView, data.tncText);
            Utils.bindText(messageView, data.message);
            Utils.bindImage(imageView, data.imageUrl);
            Utils.bindBackgroundColor(itemView, data.cardColor, Color.parseColor("#394e5a"));

        }
    }

    /**
     * Used for "pitch_card" rows; it shows up to four pitch points, and only the terms view, not
     * the whole card, is clickable.
     */
    class PitchPointsViewHolder extends CardBaseViewHolder {

        TextView headerView;
        /**
         * A fixed four slots; pitch points beyond the fourth are never shown.
         */
        TextView[] pitchPointViews = new TextView[4];
        TextView tncView;
        ImageView imageView;

        PitchPointsViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView, listener);
            headerView = (TextView) rootView.findViewById(ViewIds.title);
            tncView = (TextView) rootView.findViewById(ViewIds.pitchTnc);
            tncView.setOnClickListener(this);
            imageView = (ImageView) rootView.findViewById(ViewIds.cardImage);

            pitchPointViews[0] = (TextView) rootView.findViewById(ViewIds.pitchPointOne);
            pitchPointViews[1] = (TextView) rootView.findViewById(ViewIds.pitchPointTwo);
            pitchPointViews[2] = (TextView) rootView.findViewById(ViewIds.pitchPointThree);
            pitchPointViews[3] = (TextView) rootView.findViewById(ViewIds.pitchPointFour);
        }

        @Override
        public void bind(OMCard data) {
            Utils.bindText(headerView, data.header);
            Utils.bindText(tncView, data.tncText);
            Utils.bindImage(imageView, data.imageUrl);
            if (data.pitchPoints != null) {
                // Example: with two points, slots 0 and 1 are shown and slots 2 and 3 are hidden;
                // a point whose text is null also hides its slot.
                for (int i = 0; i < pitchPointViews.length; i++) {
                    TextIconView[] pitchPoints = data.pitchPoints;
                    String pitchPt = null;
                    if (i < pitchPoints.length) {
                        pitchPt = pitchPoints[i].text;
                    }
                    if (pitchPt != null) {
                        pitchPointViews[i].setVisibility(View.VISIBLE);
                        Utils.bindText(pitchPointViews[i], pitchPt);

                        Utils.bindTextIcon(pitchPointViews[i], data.pitchPoints[i].icon);
                    } else {
                        pitchPointViews[i].setVisibility(View.GONE);
                    }
                }
            } else {
                // With no pitch points, every slot is hidden so recycled views do not show old
                // points.
                for (TextView pitchPointView : pitchPointViews) {
                    pitchPointView.setVisibility(View.GONE);
                }
            }
            Utils.bindBackgroundColor(itemView, data.cardColor, Color.parseColor("#394e5a"));
        }
    }

  /**
   * An empty row for cards with an unrecognised type; it has no bind step.
   */
  static class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(@NonNull View v) {
            super(v);
        }

    }

    /**
     * Non-static so onClick can use the adapter's getCardForPosition to hand the clicked card to
     * onCardClick.
     */
    abstract class CardBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PaymentStatusListener listener;

        CardBaseViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView);
            this.listener = listener;
        }
        public abstract void bind(OMCard data);

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or before layout; the click is
            // ignored then.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                listener.onCardClick(position, getCardForPosition(position));
            }
        }
    }

    /**
     * Shared click handling for the header and footer, which report actions rather than cards.
     */
    abstract static class TaggedClickViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
        PaymentStatusListener listener;
        TaggedClickViewHolder(@NonNull View rootView, PaymentStatusListener listener) {
            super(rootView);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                NetworkAction action = null;
                // Any tag that is not a NetworkAction, including no tag, is reported as a null
                // action.
                if (v.getTag() != null && v.getTag() instanceof NetworkAction) {
                    action = (NetworkAction) v.getTag();
                }
                // The listener is called even when action is null, with the clicked view as
                // source.
                listener.onActionClick(v, action);
            }
        }
    }

    /**
     * Appends to the list given to the constructor, which must be non-null and support addAll.
     * Setting a title for the first time shifts every card down by one row.
     */
    public void addCardsWithTitle(String title, List<OMCard> list) {
        sectionTitle = title;
        cards.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Passing null removes the footer row.
     */
    public void setFooter(PaymentStatusFooter f) {
        footer = f;
        notifyDataSetChanged();
    }

    /**
     * A full redraw is needed so the header is rebound and shows or hides the help link.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }


    /**
     * onCardVisible comes from attach reporting, onCardClick from card rows, and onActionClick
     * from header and footer views.
     */
    public interface PaymentStatusListener {
        void onCardVisible(int position, OMCard card);
        void onCardClick(int position,@NonNull OMCard card);
        void onActionClick(View source, NetworkAction action);

    }
}
