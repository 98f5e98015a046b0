/*
 * Wraps one reason row, holding its label and radio button, looked up once, so that ReasonAdapter
 * can set the text and checked state when binding and on taps.
 */
package yoda.rearch.corp;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

public class ReasonViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView labelText;
    private final RadioButton radioButton;
    /**
     * Public so the adapter can attach the row click listener directly.
     */
    public View itemView;

    public ReasonViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        labelText = itemView.findViewById(R.id.tv_text);
        radioButton = itemView.findViewById(R.id.radio_button);
    }

    public void setLabel(String label) {
        labelText.setText(label);
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

}
