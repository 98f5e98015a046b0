/*
 * A clickable panel that inflates the offline layout into itself and fills its two images and two
 * texts from an OfflineUiModel. Every constructor calls initViews after super, so the child views
 * are cached before setUiModel reads them. setUiModel copies the title, subtitle and image
 * resources into those views. It then routes clicks on the whole panel through onOfflineClick to
 * the model's listener.
 */
package daltetia.olaone.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.R;

public final class OneOfflinePanel extends ConstraintLayout {
    private AppCompatImageView offlineImage;
    private AppCompatTextView titleView;
    private AppCompatTextView subtitleView;
    private AppCompatImageView clickImage;

    /**
     * A null listener turns the click into a no-op instead of throwing.
     */
    private static final void onOfflineClick(OnOfflineClickListener listener, View view) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public OneOfflinePanel(Context context) {
        super(context);
        initViews();
    }

    /**
     * Each call replaces the panel's previous click listener. The given listener is captured and
     * checked for null only when a click happens.
     */
    public final void setOnOfflineClickListener(final OnOfflineClickListener listener) {
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onOfflineClick(listener, view);
            }
        });
    }

    private final void initViews() {
        // The panel itself is the parent, so the inflated children attach directly to it and
        // findViewById on this finds them.
        inflate(getContext(), R.layout.offline_panel, (ViewGroup) this);
        this.offlineImage = (AppCompatImageView) findViewById(R.id.img_offline);
        this.titleView = (AppCompatTextView) findViewById(R.id.tv_text);
        this.subtitleView = (AppCompatTextView) findViewById(R.id.tv_sub_text);
        this.clickImage = (AppCompatImageView) findViewById(R.id.img_click);
    }

    public final void setUiModel(OfflineUiModel uiModel) {
        // A null model leaves the texts, images and existing click listener exactly as they were.
        if (uiModel != null) {
            // Each view is null-checked because findViewById returns null when an id is absent
            // from the inflated layout.
            if (this.titleView != null) {
                this.titleView.setText((CharSequence) uiModel.getTitle());
            }
            if (this.subtitleView != null) {
                this.subtitleView.setText((CharSequence) uiModel.getSubtitle());
            }
            if (this.offlineImage != null) {
                this.offlineImage.setImageResource(uiModel.getImageRes());
            }
            if (this.clickImage != null) {
                this.clickImage.setImageResource(uiModel.getClickImageRes());
            }
            setOnOfflineClickListener(uiModel.getClickListener());
        }
    }

    public OneOfflinePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OneOfflinePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // Accessors have no backing values and always throw.
    public static final class OfflineUiModel {
        public final int getImageRes() {
            throw null;
        }

        public final OnOfflineClickListener getClickListener() {
            throw null;
        }

        public final int getClickImageRes() {
            throw null;
        }

        public final String getSubtitle() {
            throw null;
        }

        public final String getTitle() {
            throw null;
        }
    }

    public interface OnOfflineClickListener {
        void onClick();
    }
}
