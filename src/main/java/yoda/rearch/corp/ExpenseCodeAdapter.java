/*
 * Lists expense code strings in a RecyclerView and reports the tapped code's text to the listener
 * given at construction. setItems copies the passed list into the adapter's own list and redraws
 * every row.
 */
package yoda.rearch.corp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

public class ExpenseCodeAdapter extends RecyclerView.Adapter<ExpenseCodeAdapter.ExpenseCodeViewHolder> {
    private ArrayList<String> items;
    private ExpenseCodeClickListener listener;

    public ExpenseCodeAdapter(ExpenseCodeClickListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Reports the text shown in the row rather than looking the code up by position.
     */
    private void onItemClicked(ExpenseCodeViewHolder holder, View v) {
        listener.onExpenseCodeClick(holder.codeText.getText().toString());
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ExpenseCodeViewHolder holder, int position) {
        holder.codeText.setText(items.get(position));
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public ExpenseCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_expense_code_list_item, parent, false);
        return new ExpenseCodeViewHolder(view);
    }

    /**
     * Copying means later changes to the caller's list do not show until the next call. A null
     * argument empties the list.
     */
    public void setItems(ArrayList<String > items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the row and its code TextView once, so binding only sets the text.
     */
    public static class ExpenseCodeViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView codeText;

        public ExpenseCodeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            codeText = itemView.findViewById(R.id.expense_code);
        }
    }

    public interface ExpenseCodeClickListener {
        void onExpenseCodeClick(String text);
    }
}
