/*
 * A vertical RecyclerView that shows the items held in a FrequentInfo. setFrequentInfo creates a
 * FrequentListAdapter on the first non-null info and attaches it. Later calls push the new items,
 * item-click listener and clear listener into that same adapter through setData, or clear it with
 * nulls. Each constructor installs the layout manager first, so a list exists before any adapter
 * is set.
 */
package daltetia.olaone.search.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class OneSearchFrequentList extends RecyclerView {
    private FrequentInfo frequentInfo;
    private FrequentListAdapter adapter;

    /**
     * Holds the item list together with the two callbacks the adapter receives. setItems stores
     * the list reference itself.
     */
    public static final class FrequentInfo {
        private ArrayList<FrequentItem> items;
        private OnItemClickListener itemClickListener;
        private OnClearListener clearListener;

        /**
         * One row's data, made of an id, a label and a recent flag.
         */
        public static final class FrequentItem {
            private int id;
            private String label;
            private boolean recent;

            public final int getId() {
                return this.id;
            }

            public final String getLabel() {
                return this.label;
            }

            public final boolean isRecent() {
                return this.recent;
            }

            public final void setId(int id) {
                this.id = id;
            }

            public final void setLabel(String label) {
                this.label = label;
            }

            public final void setRecent(boolean recent) {
                this.recent = recent;
            }
        }

        public final void setItems(ArrayList<FrequentItem> items) {
            this.items = items;
        }

        public final OnItemClickListener getItemClickListener() {
            return this.itemClickListener;
        }

        public final ArrayList<FrequentItem> getItems() {
            return this.items;
        }

        public final void setItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        public final OnClearListener getClearListener() {
            return this.clearListener;
        }
    }

    public interface OnClearListener {
        void onClear();
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public OneSearchFrequentList(Context context) {
        super(context);
        initLayoutManager();
    }

    private final void initLayoutManager() {
        // The 1 is the vertical orientation constant, and false keeps items in normal,
        // non-reversed order.
        setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
    }

    /**
     * Example: a call with null before any adapter exists only stores null. The first non-null
     * info creates and attaches the adapter. A later null keeps that adapter but sends it
     * setData(null, null, null).
     */
    public final void setFrequentInfo(FrequentInfo frequentInfo) {
        OnItemClickListener onItemClickListener = null;
        FrequentInfo frequentInfo2;
        this.frequentInfo = frequentInfo;
        if (this.adapter != null) {
            // this.frequentInfo was just set to the parameter, so this test and the repeated reads
            // below all see the same object.
            if (this.frequentInfo != null) {
                FrequentListAdapter listAdapter = this.adapter;
                if (listAdapter != null) {
                    ArrayList<FrequentInfo.FrequentItem> items = null;
                    frequentInfo2 = this.frequentInfo;
                    if (frequentInfo2 != null) {
                        items = frequentInfo2.getItems();
                    }
                    ArrayList<FrequentInfo.FrequentItem> arrayList = items;
                    frequentInfo2 = this.frequentInfo;
                    if (frequentInfo2 != null) {
                        onItemClickListener = frequentInfo2.getItemClickListener();
                    }
                    listAdapter.setData(arrayList, onItemClickListener, frequentInfo == null ? null : frequentInfo.getClearListener());
                }
            } else {
                FrequentListAdapter listAdapter2 = this.adapter;
                if (listAdapter2 != null) {
                    listAdapter2.setData(null, null, null);
                }
            }
        } else if (this.frequentInfo != null) {
            // The adapter is created at most once per view, because every later call takes the
            // setData branch above.
            this.adapter = new FrequentListAdapter(frequentInfo.getItems(), (frequentInfo2 = this.frequentInfo) == null ? null : frequentInfo2.getItemClickListener(), frequentInfo == null ? null : frequentInfo.getClearListener());
            setAdapter(this.adapter);
        }
    }

    /**
     * Only delegates to the superclass. There is no extra behaviour on visibility change.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public OneSearchFrequentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager();
    }

    public OneSearchFrequentList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutManager();
    }
}
