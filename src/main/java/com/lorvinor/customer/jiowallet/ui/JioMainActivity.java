/*
 * Hosts the wallet-connect fragment in the activity's container.
 */
package com.lorvinor.customer.jiowallet.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.R;

public class JioMainActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jio_main);


		// After recreation the fragment manager restores the existing fragment; adding another
		// would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		ConnectJioFragment connectJioFragment = ConnectJioFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.activity_jio_main, connectJioFragment);
		fragmentTransaction.commit();
	}

}
