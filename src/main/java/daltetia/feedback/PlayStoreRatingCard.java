/*
 * Holds the three text views of a rating card, found once in the given item view. bind sets only
 * the title, and only when the model supplies non-empty text. The subtitle and footer are exposed
 * as plain Views for callers to configure.
 */
package daltetia.feedback;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.daltetia.ViewIds;

public class PlayStoreRatingCard {
     AppCompatTextView titleView;
     AppCompatTextView subtitleView;
     AppCompatTextView footerView;

    public PlayStoreRatingCard(View itemView) {
        titleView = itemView.findViewById(ViewIds.playStoreRatingTitle);
        subtitleView = itemView.findViewById(ViewIds.playStoreRatingSubtitle);
        footerView = itemView.findViewById(ViewIds.playStoreRatingFooter);
    }

    public View getSubtitleView() {
        return subtitleView;
    }

    public View getFooterView() {
        return footerView;
    }

    public static class UiModel {
        public String title;

    }

    public void bind(UiModel model) {
        // A null or empty title leaves the text already in the view, which includes text kept from
        // the layout.
        if(!TextUtils.isEmpty(model.title))
            titleView.setText(model.title);
    }
}
