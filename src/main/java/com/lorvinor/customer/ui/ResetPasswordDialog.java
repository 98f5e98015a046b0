/*
 * Dialog that shows a title and a message and closes when the got-it button is tapped. setTitle
 * and setMessage only store text; show() writes both into the layout after super.show(), so call
 * them before show for the text to appear.
 */
package com.lorvinor.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;

public class ResetPasswordDialog extends Dialog implements View.OnClickListener{

    private String title,message;

    public ResetPasswordDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_reset_password);
        findViewById(R.id.got_it).setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.got_it) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        ((TextView) findViewById(R.id.reset_your_password_text)).setText(this.title);
        ((TextView) findViewById(R.id.we_have_set_reset_pwd_link)).setText(this.message);
    }

}
