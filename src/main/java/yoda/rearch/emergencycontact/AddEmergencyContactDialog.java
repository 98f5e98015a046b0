/*
 * Bottom-sheet form that collects a contact name and phone, enables its done button only while
 * both are non-empty, and hands both strings to a SubmitListener while showing a loader. show
 * inflates the layout once, looks the views up again, expands the sheet, and posts bindListeners
 * to wire clicks, editor actions and focus. dismiss resets that state by clearing the fields,
 * focus, the loader and the click listener. While the loader is visible, back presses and outside
 * touches do not close the sheet, and the caller ends that state through hideDialog.
 */
package yoda.rearch.emergencycontact;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;

import yoda.ui.BouncingDotsDrawable;

/**
 * Registered as the text watcher of both fields, so any edit re-evaluates the done button.
 */
public class AddEmergencyContactDialog extends BottomSheetDialog implements TextWatcher{

    private AppCompatEditText phoneInput;
    private AppCompatEditText nameInput;
    private View doneButton;
    private SubmitListener submitListener;
    private View loadingView;
    private final Context context;
    private View rootView;

    public AddEmergencyContactDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void clearFocusAndHideKeyboard(View editText){
        if(editText != null){
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0 );
        }

    }

    /**
     * With a listener, this turns off outside-touch cancel and shows the loader before calling
     * onSubmit with the raw field text; without one, the dialog just closes.
     */
    private void onDoneClicked(View v){
        if(submitListener != null){
            setCanceledOnTouchOutside(false);
            loadingView.setVisibility(View.VISIBLE);
            submitListener.onSubmit(nameInput.getText().toString(), phoneInput.getText().toString());
        }else{
            hideDialog();
        }

    }

    /**
     * Attached to the name field: pressing Done there while the phone field is empty moves focus
     * to the phone field and opens the keyboard. Returning false lets the default editor handling
     * still run.
     */
    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE && TextUtils.isEmpty(phoneInput.getText())){
            phoneInput.requestFocus();
            showKeyboard(phoneInput);
        }
        return false;
    }

    /**
     * Attached to the phone field, so when the phone field gains focus the name field gives up its
     * focus.
     */
    private void onNameFocusChange(View v, boolean hasFocus){
        if(hasFocus) nameInput.clearFocus();
    }

    /**
     * Attached to the phone field: Done there clears its focus and hides the keyboard.
     */
    private boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE){
            clearFocusAndHideKeyboard(phoneInput);
        }
        return false;
    }

    /**
     * Posted from initViews, so it runs after the current layout pass; the done click listener
     * must be set on each show because dismiss removes it.
     */
    private void bindListeners(){
        doneButton.setOnClickListener((View v)->onDoneClicked(v));
        nameInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event)->onPhoneEditorAction(v, actionId, event));
        phoneInput.setOnFocusChangeListener((View v, boolean hasFocus)->onNameFocusChange(v, hasFocus));
        phoneInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event)->onNameEditorAction(v, actionId, event));
        nameInput.requestFocus();
        // Posted so the keyboard request follows the focus change; showKeyboard does nothing
        // unless the dialog is showing.
        nameInput.post(()->focusPhoneInput());
    }

    private void focusPhoneInput(){
        showKeyboard(nameInput);
    }

    private void initViews() {
        // The layout is inflated and set only on the first call; later shows reuse rootView but
        // still look up the views and add the text watchers again.
        if(rootView == null){
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = layoutInflater.inflate(R.layout.add_emergency_contact_dialog, null,false);
            setContentView(rootView);
        }
        doneButton = rootView.findViewById(R.id.done_cta);
        phoneInput = rootView.findViewById(R.id.contact_phone);
        nameInput = rootView.findViewById(R.id.contact_name);
        phoneInput.addTextChangedListener(this);
        nameInput.addTextChangedListener(this);
        loadingView = rootView.findViewById(R.id.ec_added_loader);
        ProgressBar progressBar =rootView.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(context.getResources().getDimensionPixelSize(R.dimen.margin_3),context.getResources().getColor(R.color.white)));
        // Before the first show, isShowing is false, so this does nothing; if show is called while
        // the dialog is already visible, this dismisses it and resets the form first.
        hideDialog();
        rootView.post(()->bindListeners());
    }

    private void showKeyboard(View v){
        if(v != null && isShowing()){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v,0);
        }
    }

    /**
     * Hides the loader before dismissing; it does nothing when the dialog is not showing.
     */
    public void hideDialog(){
        if(isShowing()){
            loadingView.setVisibility(View.GONE);
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: name "A" with an empty phone leaves the button disabled, and typing any phone
        // character enables it.
        if(!TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())){
            doneButton.setEnabled(true);
        }else{
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
        // Clearing the text fires afterTextChanged, which leaves the done button disabled for the
        // next show.
        nameInput.setText("");
        phoneInput.setText("");
        nameInput.clearFocus();
        phoneInput.clearFocus();
        // bindListeners sets this listener again on the next show.
        doneButton.setOnClickListener(null);
    }

    @Override
    public void show() {
        initViews();
        // Relies on initViews having called setContentView, which places the content inside the
        // sheet view with this id.
        BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        super.show();
    }

    @Override
    public void onBackPressed() {
        // The loader is visible only after a submit, so back is ignored until hideDialog or
        // dismiss hides it.
        if(loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }

    }

    /**
     * Receives the name and phone exactly as typed, untrimmed.
     */
    public interface SubmitListener{
        void onSubmit(String name,String phone);
    }


}
