/*
 * Inflates a card layout into itself and, through setCard, tints the card background, shows a logo
 * chosen by brand and displays the given text. The brand is matched after upper-casing, so "visa"
 * and "Visa" both count as VISA. Unknown brands get the card_dummy colour and visa_dummy logo. A
 * null brand leaves the view unchanged.
 */
package com.lorvinor.customer.payments.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;

public class CreditCardWidget extends RelativeLayout {

    private Context context;
    private RelativeLayout cardLayout;
    private ImageView logoView;
    private TextView numberText;

    public CreditCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view as root makes the inflated views children of the widget; v is
        // this widget, so the lookups search its new children.
        View v = inflater.inflate(R.layout.credit_card_widget, this, true);
        cardLayout = v.findViewById(R.id.cc_layout);
        logoView = v.findViewById(R.id.cc_logo);
        numberText = v.findViewById(R.id.cc_no);
    }

    public void setCard(String brand, String number) {
        if (brand != null) {
            int bg;
            int logo;
            // For example, "Discover" matches no case and falls to the default colour and logo.
            switch (brand.toUpperCase()) {
                case "MASTERCARD":
                    bg = R.color.card_mastercard;
                    logo = R.drawable.ic_mastercard;
                    break;
                case "AMEX":
                    bg = R.color.card_amex;
                    logo = R.drawable.amex;
                    break;
                case "VISA":
                    bg = R.color.card_visa;
                    logo = R.drawable.visa;
                    break;
                case "RUPAY":
                    bg = R.color.card_rupay;
                    logo = R.drawable.rupay;
                    break;
                case "MAESTRO":
                    bg = R.color.card_maestro;
                    logo = R.drawable.maestro_card;
                    break;
                case "DINERS":
                    bg = R.color.card_dinner;
                    logo = R.drawable.diners_card;
                    break;
                default:
                    bg = R.color.card_dummy;
                    logo = R.drawable.visa_dummy;
                    break;
            }
            Drawable background = cardLayout.getBackground();
            // Only a GradientDrawable background is recoloured; with any other background the
            // colour stays as is, but the logo and text are still updated.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(context, bg));
            }
            logoView.setImageResource(logo);
            // Shows whatever text is passed; EnterCvvActivity passes the card title here.
            numberText.setText(number);
        }
    }
}
