/*
 * Shows the signed-in user's name, mobile number, email state and password state as tappable rows,
 * each opening its own edit or verify screen. onCreate binds the views and takes the profile from
 * the app component, and onResume renders it through refreshDetails. Tapping the email row sets
 * refreshPending, so the next onResume first refetches the profile behind a progress dialog and
 * renders only after the fetch succeeds. A failed fetch shows a dialog that closes this screen.
 * Row taps are routed to the DebounceClickListener default onClick, and deBounceOnClick picks the
 * screen by row id.
 */
package yoda.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.model.ExtraDataEmail;
import com.lorvinor.customer.model.ExtraDataPassword;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.ui.ChangeEmailNewLoginActivity;
import com.lorvinor.customer.ui.SetPasswordActivity;
import com.lorvinor.customer.ui.VerifyEmailActivity;

import yoda.utils.ObjectsUtils;
import com.squareup.phrase.Phrase;

import quanolor.clicklistener.DebounceClickListener;

import yoda.ui.GreyProgressDialog;

public class AccountDetailsActivity extends AppCompatActivity implements DebounceClickListener {
    private Toolbar toolbar;
    private TextView nameText;
    private TextView mobileText;
    private TextView emailText;
    private TextView passwordText;
    private TextView emailHintText;
    private TextView passwordHintText;

    private View nameRow;
    private View mobileRow;
    private View emailRow;
    private View passwordRow;

    private UserProfile profile;
    /**
     * Set only by an email row tap and cleared by the next onResume, so a refetch happens once per
     * return from the email screens.
     */
    private boolean refreshPending;
    private GreyProgressDialog progressDialog;

    /**
     * Resolved once in onCreate: coral marks an email that still needs verifying, and the other
     * color is for the plain email label.
     */
    private int coralColor, blackColor;

    /**
     * Writes every row from the profile field. Each branch sets the hint's text, color and
     * visibility together, so a row never keeps state from the previous render.
     */
    private void refreshDetails() {
        nameText.setText(profile.getName());

        // A missing dialing code becomes an empty string, so the formatted number starts with just
        // the phone number.
        String dialingCode = profile.getDialingCode() != null ? profile.getDialingCode() : "";

        Phrase formatter = Phrase.from(getString(R.string.user_number));
        formatter.put("arg_one", dialingCode);
        formatter.put("arg_two", profile.getPhoneNumber());
        mobileText.setText(formatter.format());

        // A pending temporary email is checked first, so it replaces any existing address on
        // screen until it is verified, even an already verified one.
        if (ObjectsUtils.hasText(profile.getTempEmail())) {
            // This is the case when user has a temp mail but mail code is not verified
            emailHintText.setText(R.string.verify_email_text);
            emailHintText.setTextColor(coralColor);
            emailHintText.setVisibility(View.VISIBLE);
            emailText.setText(profile.getTempEmail());
        } else if (!profile.hasEmail()) {
            // User doesn't have an email associated with his profile
            emailText.setText(R.string.update_email_text);
            emailHintText.setVisibility(View.GONE);
            emailHintText.setText(R.string.empty);
        } else if (!profile.isEmailVerified()) {
            // User has email associated but it is not verified
            emailHintText.setText(R.string.verify_email_text);
            emailHintText.setTextColor(coralColor);
            emailHintText.setVisibility(View.VISIBLE);
            emailText.setText(profile.getUserLoginEmail());
        } else {
            // User has a verified email
            emailHintText.setText(R.string.email);
            emailHintText.setTextColor(blackColor);
            emailHintText.setVisibility(View.VISIBLE);
            emailText.setText(profile.getUserLoginEmail());
        }

        // Plain text input type keeps the "set password" label readable, while the else branch
        // uses the password variation so the dummy value shows masked.
        if (profile.isPasswordSetUpNeeded()) {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordText.setText(R.string.set_password);
            passwordHintText.setVisibility(View.GONE);
            passwordHintText.setText(R.string.empty);
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordHintText.setText(R.string.password);
            passwordHintText.setVisibility(View.VISIBLE);
            passwordText.setText(R.string.dummy_password);
        }
    }

    /**
     * Not cancelable, and OK also finishes the activity, so after a failed refresh the user goes
     * back instead of seeing stale details.
     */
    private void showErrorDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
            dialog1.dismiss();
            finish();
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        // Read once here; refreshDetails always reads this same field, including after a refetch.
        profile = AppComponent.getInstance(this).getProfile();

        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.textName);
        mobileText = findViewById(R.id.textMobile);
        emailText = findViewById(R.id.textEmail);
        passwordText = findViewById(R.id.textPassword);
        emailHintText = findViewById(R.id.textEmailHint);
        passwordHintText = findViewById(R.id.textPasswordHint);
        nameRow = findViewById(R.id.layoutName);
        mobileRow = findViewById(R.id.layoutMobile);
        emailRow = findViewById(R.id.layoutEmail);
        passwordRow = findViewById(R.id.layoutPassword);

        coralColor = ContextCompat.getColor(this, R.color.coral);
        blackColor = ContextCompat.getColor(this, R.color.ola_black_five_four_transparency);

        nameRow.setOnClickListener(this);
        mobileRow.setOnClickListener(this);
        emailRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);

        // The toolbar's navigation button reuses onBackPressed so it gets the same left-to-right
        // slide-out transition.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        progressDialog = new GreyProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the flag before the fetch starts, so another onResume while it is running does
        // not start a second fetch.
        if (refreshPending) {
            refreshPending = false;
            progressDialog.showIfNotShown(getSupportFragmentManager());
            // The rows are redrawn only on success; until then the previous values stay under the
            // progress dialog.
            new ProfileLoader(this).fetchProfile(new ResultCallback() {
                @Override
                public void onFailure(Throwable err) {
                    progressDialog.dismiss();
                    showErrorDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
                }

                @Override
                public void onSuccess(Object response) {
                    progressDialog.dismiss();
                    refreshDetails();
                }
            });
        } else {
            refreshDetails();
        }
    }

    /**
     * Every branch pairs startActivity with the right-to-left slide; only the email branch asks
     * for a refetch on return.
     */
    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.layoutName:
                startActivity(new Intent(this, ChangeNameActivity.class));
                overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
                break;
            case R.id.layoutMobile:
                startActivity(new Intent(this, ChangeMobileActivity.class));
                overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
                break;
            case R.id.layoutEmail:
                // Same condition refreshDetails uses for the coral "verify" hint: a pending
                // temporary email, or an existing unverified one.
                if (ObjectsUtils.hasText(profile.getTempEmail()) || (profile.hasEmail() && !profile.isEmailVerified())) {
                    Intent intent = new Intent(this, VerifyEmailActivity.class);
                    // Prefers the temporary email, matching the address the email row currently
                    // shows.
                    String email = ObjectsUtils.hasText(profile.getTempEmail()) ? profile.getTempEmail() : profile.getUserLoginEmail();
                    intent.putExtra("EMAIL", email);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha,R.anim.slide_out_right_to_left_no_alpha);
                } else {
                    Intent intent = new Intent(this, ChangeEmailNewLoginActivity.class);
                    // Navigation type 0: the change screen's default transitions.
                    intent.putExtra("extra_data", new ExtraDataEmail(null, null, null, null, 0));
                    // The "email" extra is added only when the profile has one, so with no address
                    // the change screen gets no current email.
                    if (profile.hasEmail()) {
                        intent.putExtra("email", profile.getUserLoginEmail());
                    }
                    intent.putExtra("IS_EMAIL_VERIFIED", profile.isEmailVerified());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
                }
                // Set for both email branches, because either screen can change the email state
                // this activity shows.
                refreshPending = true;
                break;
            case R.id.layoutPassword:
                // Matches the password row: a profile needing setup goes to set a password, others
                // must verify the current one first.
                if (profile.isPasswordSetUpNeeded()) {
                    Intent intent = new Intent(this, SetPasswordActivity.class);
                    intent.putExtra("extra_data", new ExtraDataPassword(0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha,R.anim.slide_out_right_to_left_no_alpha);
                } else {
                    startActivity(new Intent(this, VerifyPasswordActivity.class));
                    overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
                }
                break;
        }
    }

    public void handleDebouncedClick(View v) {
        lifeCycleOnClick(v);
    }

    /**
     * Delegates to the interface's default implementation instead of handling the tap directly.
     */
    @Override
    public void onClick(View v) {
        DebounceClickListener.super.onClick(v);
    }
}
