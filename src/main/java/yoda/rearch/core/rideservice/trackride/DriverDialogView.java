/*
 * Binds a driver greeting dialog: the constructor looks up the header, rating, image and button
 * views inside a root view once, and render then fills them from a UiModel and wires the button.
 * The root view must contain the views of the layout given by getLayoutId, or the lookups return
 * null and render fails. Pressing the button calls the DoneListener if one was given.
 */
package yoda.rearch.core.rideservice.trackride;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

import quanolor.clicklistener.DebounceClickListener;
import yoda.utils.ObjectsUtils;

public class DriverDialogView {

    private final View rootView;
    private DoneListener listener;

    private AppCompatTextView headerText;
    private AppCompatTextView ratingText;
    private AppCompatTextView doneButton;
    private AppCompatImageView driverImage;

    public DriverDialogView(View rootView, DoneListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        // Lookups run here so that every render call can use the bound fields directly.
        bindViews();
    }

    public static int getLayoutId() {return R.layout.driver_dialog_view;}

    private void bindViews() {

        this.headerText = rootView.findViewById(R.id.tv_header);
        this.ratingText = rootView.findViewById(R.id.rating);
        this.driverImage = rootView.findViewById(R.id.driver_image);
        this.doneButton = rootView.findViewById(R.id.done_button);

    }

    private void onDoneClicked(View view) {
        if (ObjectsUtils.isNonNull(listener))
            this.listener.onDone();
    }

    public void render(UiModel uiModel) {
        if (!ObjectsUtils.isNonNull(uiModel)) return;

        // The greeting comes from the say_hello format string, with the driver name as its
        // argument.
        this.headerText.setText(rootView.getContext().getString(R.string.say_hello,uiModel.driverName));
        this.ratingText.setText(uiModel.rating);

        GlideHelper.withContext(rootView.getContext())
                .load(uiModel.imageUrl)
                .into(driverImage);

        this.doneButton.setOnClickListener((DebounceClickListener) this::onDoneClicked);

    }

    public static class UiModel {
        public String rating;
        public String driverName;
        public String imageUrl;
    }

    public interface DoneListener {
        void onDone();
    }
}
