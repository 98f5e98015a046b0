package v2.ui;

import android.view.View;

/**
 * What a category panel asks of the sheet that holds it: its action, status changes, its footer
 * and a refresh.
 */
public interface PanelCallbacks {

    void onCategoryAction(String categoryId);

    void onStatusChanged(int status);

    void setFooterView(View view);

    void onRefresh();
}
