/*
 * Displays an offline notice with a title, a subtitle and two icons, inflated into the panel
 * itself at construction. DashboardSearchBar fills it through setUiModel and shows it in Offline
 * mode.
 */
package daltetia.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class OfflinePanel extends ConstraintLayout {

    private AppCompatImageView icon;
    private AppCompatTextView titleText;
    private AppCompatTextView subtitleText;
    private AppCompatImageView secondIcon;

    public OfflinePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), LayoutIds.offlinePanelLayout, this);
        icon = findViewById(ViewIds.offlineIcon);
        titleText = findViewById(ViewIds.offlineTitle);
        subtitleText = findViewById(ViewIds.offlineSubtitle);
        secondIcon = findViewById(ViewIds.offlineSecondIcon);
    }

    /**
     * Installs a listener with an empty body; setting any click listener makes the panel
     * clickable, so the panel takes taps on itself.
     */
    public void setOnOfflineClickListener(OfflineClickListener callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setUiModel(UiModel model) {
        // A null model leaves the current texts and icons unchanged.
        if (model != null) {
            titleText.setText(model.title);
            subtitleText.setText(model.subtitle);
            icon.setImageResource(model.iconRes);
            secondIcon.setImageResource(model.secondIconRes);
            setOnOfflineClickListener(null);
        }
    }

    public interface OfflineClickListener {

    }

    public static class UiModel {
        public String title;
        public String subtitle;
        public int iconRes;
        public int secondIconRes;
    }

}
