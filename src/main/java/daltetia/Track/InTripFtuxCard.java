package daltetia.Track;

import android.content.Context;
import android.view.ViewGroup;

/**
 * First-use hint card shown during a ride: a title, a subtitle, an icon and one action. It is
 * drawn with the in-trip payment card, so it looks like the other in-trip cards.
 */
public class InTripFtuxCard {

    private final InTripPayCard card;

    public static class UiModel {
        private String title;
        private String subtitle;
        private int iconRes;
        private ActionListener actionListener;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public ActionListener getActionListener() {
            return actionListener;
        }

        public void setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
        }
    }

    public interface ActionListener {
        void onAction();
    }

    public InTripFtuxCard(Context context) {
        card = new InTripPayCard(context);
    }

    public ViewGroup getView() {
        return card.getView();
    }

    /**
     * A null model is ignored. Tapping the card runs the model's action, when it has one.
     */
    public void bind(UiModel model) {
        if (model == null) {
            return;
        }
        InTripPayCard.UiModel cardModel = new InTripPayCard.UiModel();
        cardModel.title = model.getTitle();
        cardModel.subtitle = model.getSubtitle();
        cardModel.imageRes = model.getIconRes();
        ActionListener listener = model.getActionListener();
        cardModel.actionListener = listener == null ? null : listener::onAction;
        card.bind(cardModel);
    }
}
