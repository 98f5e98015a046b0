/*
 * Binds a subheading row: the constructor finds payment_subheading_text in a view inflated from
 * basic_payment_subheading_1, and bind sets its text from the model.
 */
package daltetia.payment;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.daltetia.R;

public class PaymentSubheadingItem{
    private final TextView textView;

    public static class UiModal{
        public String text;
    }

    public PaymentSubheadingItem(View view) {
        textView = view.findViewById(R.id.payment_subheading_text);
    }

    public static int getLayoutResId() {
        return R.layout.basic_payment_subheading_1;
    }

    public void bind(UiModal item) {
        textView.setText(item.text);
    }
}
