/*
 * Vertical list of frequent destinations whose adapter is created on the first non-null
 * FrequentInfo and reused afterwards. DashboardSearchBar passes it info in the drop modes and
 * controls its visibility.
 */
package daltetia.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.composeui.models.OneTapCategorySuggestions;

import daltetia.search.adapter.FrequentItemAdapter;

import java.util.ArrayList;

/**
 * RecyclerView responsible for showing the frequent-list.
 */
public class SearchFrequentList extends RecyclerView {

    private FrequentItemAdapter adapter;
    private FrequentInfo frequentInfo;

    public SearchFrequentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutManager();
    }

    private void setupLayoutManager() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setFrequentInfo(FrequentInfo frequentInfo) {
        this.frequentInfo = frequentInfo;
        // Once the adapter exists, later infos replace only the items and the click listener;
        // itemCallback reaches the adapter only at creation, so a later info's itemCallback is not
        // applied.
        if (adapter != null) {
            if (frequentInfo != null) {
                adapter.updateItems(this.frequentInfo.items, this.frequentInfo.onItemClick, null);
            } else {
                adapter.updateItems(null, null, null);
            }
        } else if (frequentInfo != null) {
            adapter = new FrequentItemAdapter(getContext(), this.frequentInfo.items, this.frequentInfo.onItemClick, null, frequentInfo.itemCallback);
            setAdapter(adapter);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class FrequentInfo {
        public ArrayList<FrequentItem> items;
        public ItemClickListener onItemClick;
        public IndexPairCallback itemCallback;

        public static class FrequentItem {
            public String title;
            public String subtitle;
            public String tag;
            public String label;
            public boolean highlighted;
            public int itemId;
            public boolean tappable;
            public String iconUrl;
            public OneTapCategorySuggestions categorySuggestions;
        }
    }

    public interface FrequentListMarker {
    }

    public interface IndexPairCallback {
        void onIndexPair(int topIndex, int bottomIndex);
    }

}
