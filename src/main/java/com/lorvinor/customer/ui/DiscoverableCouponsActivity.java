/*
 * Shows either the coupon list or, when show_promo_only is true, only the promo-code screen. Both
 * are built from the Bundle in the args extra and put into the single fragment container with
 * replace. The Up button is routed to back navigation.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.core.fragments.DiscoverableCouponsFragment;
import com.lorvinor.olamoneyrest.core.fragments.PromoCodeFragment;

import java.util.ArrayList;

public class DiscoverableCouponsActivity extends androidx.appcompat.app.AppCompatActivity {
   public static final String TAG = DiscoverableCouponsActivity.class.getSimpleName();

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.discoverable_coupons_activity);

      if (getIntent() != null) {
         // The flag defaults to false, so the coupon list is shown; its args Bundle is passed as
         // is and may be null.
         if (!getIntent().getBooleanExtra("show_promo_only", false)) {
            getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.fragment_container,
                DiscoverableCouponsFragment.newInstance(getIntent().getBundleExtra("args")))
              .commit();
         } else {
            // In promo-only mode nothing is added when args is missing, which leaves the container
            // empty.
            if (getIntent().getBundleExtra("args") != null) {
               Bundle arguments = getIntent().getBundleExtra("args");
               // The amount string is the third argument to PromoCodeFragment.newInstance, after
               // the code list and the selected code; the last argument is always false here.
               String initialFragment_backStackTag = arguments.getString("amount");
               ArrayList promoCodes = arguments.getParcelableArrayList("promo_codes");
               String selected_promocode = arguments.getString("selected_code");
               String selected_partner = arguments.getString("promo_code_type");
               String billerId = arguments.getString("biller_id");
               String partnerTag = arguments.getString("service_payment_type");

               getSupportFragmentManager()
                 .beginTransaction()
                 .replace(R.id.fragment_container, PromoCodeFragment
                   .newInstance(promoCodes, selected_promocode
                     , initialFragment_backStackTag, selected_partner, billerId,
                     partnerTag, false))
                 .commit();
            }
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      int itemId = item.getItemId();
      // Home (Up) is handled as Back, so it leaves the same way as the hardware key.
      if (itemId == android.R.id.home) {
         onBackPressed();
         result = true;
      } else {
         result = super.onOptionsItemSelected(item);
      }
      return result;
   }
}
