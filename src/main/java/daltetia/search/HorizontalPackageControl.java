/*
 * A LinearLayout that inflates its fixed child layout into itself when constructed, so it can be
 * declared in XML; its nested UiModel and Item types hold no data.
 */
package daltetia.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvinor.customer.daltetia.LayoutIds;

public class HorizontalPackageControl extends LinearLayout {

    public HorizontalPackageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        View.inflate(getContext(), LayoutIds.horizontalPackageControl, this);
    }


    public static class UiModel {
        public static class Item {
        }
    }
}
