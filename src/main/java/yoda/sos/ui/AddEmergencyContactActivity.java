/*
 * Shows the add-emergency-contact layout and nothing more; SosActivity starts it and re-reads the
 * contact count when it resumes.
 */
package yoda.sos.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;

public class AddEmergencyContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emergency_contact);
    }
}
