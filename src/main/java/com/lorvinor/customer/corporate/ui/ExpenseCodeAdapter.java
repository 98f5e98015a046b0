/*
 * Shows a list of expense codes in a RecyclerView and reports the tapped code to a listener
 * supplied at construction. setItems replaces the whole contents and refreshes the list. Each
 * row's click reads the text from the holder's view, so the reported value is exactly what the row
 * displays.
 */
package com.lorvinor.customer.corporate.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

public class ExpenseCodeAdapter extends RecyclerView.Adapter<ExpenseCodeAdapter.ExpenseCodeViewHolder> {
    private ArrayList<String> items;
    private OnExpenseCodeSelectedListener listener;

    public ExpenseCodeAdapter(OnExpenseCodeSelectedListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public ExpenseCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expense_code_list_item, parent, false);
        return new ExpenseCodeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ExpenseCodeViewHolder holder, int position) {
        holder.codeText.setText(items.get(position));
        // The click listener is set again on every bind, because holders are recycled across
        // positions.
        holder.rootView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Copies the given codes into the adapter's own list. Passing null leaves the list empty.
     */
    public void setItems(ArrayList<String> code) {
        items.clear();
        if (code != null) {
            items.addAll(code);
        }
        notifyDataSetChanged();
    }

    private void onItemClicked(ExpenseCodeViewHolder holder, View v) {
        listener.onCodeSelected(holder.codeText.getText().toString());
    }

    public interface OnExpenseCodeSelectedListener{
        void onCodeSelected(String msg);
    }

    public static class ExpenseCodeViewHolder extends RecyclerView.ViewHolder{
        private TextView codeText;
        private View rootView;

        public ExpenseCodeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            codeText = itemView.findViewById(R.id.expense_code);
        }
    }
}
