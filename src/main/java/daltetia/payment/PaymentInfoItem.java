/*
 * Binds a text-only row: the constructor finds payment_info_text in a view inflated from
 * basic_payment_text_row, and bind copies the model's text into it.
 */
package daltetia.payment;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.daltetia.R;

public class PaymentInfoItem{

    private final TextView textView;

    public PaymentInfoItem(View view) {
        textView = view.findViewById(R.id.payment_info_text);
    }

    public static class UiModal{
        public String text;
    }

    public static int getLayoutResId() {
        return R.layout.basic_payment_text_row;
    }

    public void bind(UiModal item) {
        textView.setText(item.text);
    }
}
