/*
 * Hosts the payment options screen in its own activity. On first creation it passes the launching
 * intent's extras to PaymentOptionsFragment, which it places in the container view.
 */
package yoda.rearch.payment.sidemenu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AddInstrumentActivity extends AppCompatActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Fragment f = getSupportFragmentManager().findFragmentById(com.razorpay.R.id.container);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvinor.customer.R.layout.add_instrument_layout);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would put a duplicate on the stack.
        if (savedInstanceState != null) return;
        Bundle b = getIntent().getExtras();
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Because the first fragment is on the back stack, one back press pops it and leaves the
        // activity empty; a second press finishes the activity.
        ft.replace(com.razorpay.R.id.container, PaymentOptionsFragment.newInstance(b), "PaymentOptions")
                .addToBackStack("PaymentOptions")
                .commit();
    }
}
