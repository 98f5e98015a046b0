/*
 * Static helpers for the UPI onboarding and payment screens. They pick the next dialog view by
 * returning its class name as a string, based on the SIM list, a saved mobile number and a stored
 * permission-denied count. They also turn response models (ModelBankAccount, ModelVpa,
 * ModelTransactionResponse) into SDK objects, and they show toasts and snackbars, check
 * connectivity and format values. State shared between calls lives in SecurePrefs under keys from
 * UtilConstants. So incrementPermissionDeniedCount must run before
 * getPermissionDialogNameAsPerPermissionDeniedCount for the returned dialog to advance, and
 * getClassNameAsPerSimDetails stores the matched SIM as JSON.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.razorpay.upi.AccountCredentials;
import com.razorpay.upi.AnalyticEvent;
import com.razorpay.upi.AnalyticEventFlow;
import com.razorpay.upi.AnalyticsEventAction;
import com.razorpay.upi.Bank;
import com.razorpay.upi.BankAccount;
import com.razorpay.upi.BankAccounts;
import com.razorpay.upi.Beneficiary;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Transaction;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.UpiEntity;
import com.razorpay.upi.Upipin;
import com.razorpay.upi.Vpa;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;
import com.razorpay.upi.turbo_view.model.ModelTransactionResponse;
import com.razorpay.upi.turbo_view.model.ModelVpa;

import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class that contains App specific Util methods
 */
@Keep
public class UtilApp {

    /**
     * Input filter that judges each inserted chunk as a whole. If any character in source[start,
     * end) is a space, a period or anything other than a letter or digit, it returns an empty
     * string and nothing is inserted. For example, pasting "ab.c" inserts nothing, while "abc1"
     * goes through unchanged.
     */
    static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // can't put any . and white spaces

                if (String.valueOf(source.charAt(i)).equals(" ") || String.valueOf(source.charAt(i)).equals(".")) {
                    // Returning "" replaces the whole inserted range, so one bad character drops
                    // the entire paste, not just that character.
                    return "";
                }
                // Any Unicode letter or digit passes this check, and every other character such as
                // '@' or '-' drops the chunk.
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    System.out.println("Input consist of only characters from 'a' to 'z'");
                    return "";
                }
            }
            // Null tells the framework to keep the source text exactly as typed.
            return null;
        }
    };

    /**
     * Scans every network from getAllNetworkInfo and returns "WIFI" or "CELLULAR" for a connected
     * one, or "NONE" if neither is connected. When both are connected, whichever comes later in
     * the array wins, because each match overwrites networkType.
     */
    public static String checkNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
        String networkType = "NONE";
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    networkType = "WIFI";
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    networkType = "CELLULAR";
        }
        return networkType;
    }

    /**
     * Returns input unchanged when it is non-null, so the generic result needs no cast at the call
     * site.
     */
    @NonNull
    public static <T> T checkNotNull(T input){

        if (input == null){

            // Thrown with no message, so the stack trace is the only clue to which argument was
            // null.
            throw new NullPointerException();

        }

        return input;

    }

    /**
     * Method to check if any Sim contains the given number or not
     */
    private static Sim checkSimsContainMobile(ArrayList<Sim> simList, String number) {

        // Returns the first SIM whose number, cut to its last 10 characters, equals number, or
        // null when none match. For example, "+919876543210" becomes "9876543210" before the
        // comparison, so number has to be in that 10-digit form to match.
        Sim sim = null;
        for (int i = 0; i < simList.size(); i++) {

            String simNumber = simList.get(i).getNumber();
            //Taking last 10 digit from input - sim-number
            if (simNumber.length() > 10) {
                // Numbers of 10 or fewer characters are compared as they are, and longer ones lose
                // their leading prefix.
                simNumber = simNumber.substring(simNumber.length() - 10);
            }
            // A null number never matches, because equals on a non-null simNumber returns false.
            if (simNumber.equals(number)) {
                sim = simList.get(i);
                break;
            }
        }
        return sim;

    }

    /**
     * Scales dp by the device display density and truncates toward zero through the int cast. For
     * example, 10 dp at density 2.75 gives 27.5 and returns 27.
     */
    public static int convertDpToPixels(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Method to clear all activities from backstack by launching TransparentView with custom dialog to finish
     */
    public static void finishAllActivities(Activity currActivity) {

        // Starts BottomSheetTransparentActivity with "HeadlessDialogView" under
        // PARAM_CUSTOM_VIEW_CLASS_NAME. FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an
        // existing instance of that activity in its task.
        Intent intent = new Intent(currActivity, BottomSheetTransparentActivity.class);
        intent.putExtra(UtilConstants.PARAM_CUSTOM_VIEW_CLASS_NAME, "HeadlessDialogView");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currActivity.startActivity(intent);

    }

    /**
     * Method to format account number.
     *
     * @param isCreditCard - true if credit card type. Else false.
     * @return - Account number in masked form
     */
    public static String formatMaskedAccountNumber(String accountNo, boolean isCreditCard) {
        // Null input, or a credit card whose length is not 16, yields this empty string.
        String formattedAccountNo = "";

        if (isCreditCard) {

            if (accountNo != null && accountNo.length() == 16) {
                // Adds a space after every four characters, and trim removes the trailing one. For
                // example, "1234567812345678" becomes "1234 5678 1234 5678".
                formattedAccountNo = accountNo.replaceAll("(.{4})", "$1 ").trim();
            }

        } else if (accountNo != null) {

            // Keeps the last four characters, and Math.max keeps the start index at 0 so a shorter
            // string such as "12" is returned whole.
            formattedAccountNo = accountNo.substring(Math.max(0, accountNo.length() - 4));

        }
        return formattedAccountNo;
    }

    /**
     * Copies a ModelBankAccount into an SDK BankAccount, building the credentials from the UPI PIN
     * flag and length and a Bank from the nested bank data. The account's IFSC is passed to both.
     * The model, its credentials and its bank must all be non-null.
     */
    public static BankAccount getBankAccountInstance(ModelBankAccount modelBankAccount) {
        return new BankAccount(modelBankAccount.getId(),
                modelBankAccount.getIfsc(),
                modelBankAccount.getAccountNumber(),
                modelBankAccount.getBeneficiaryName(),
                new AccountCredentials(
                        new Upipin(modelBankAccount.getAccountCred().isUpiSet(),
                                modelBankAccount.getAccountCred().getUpiLength())),
                new Bank(modelBankAccount.getBank().getIIN(),
                        modelBankAccount.getIfsc(), modelBankAccount.getBank().getName(),
                        modelBankAccount.getBank().getImageUrl()));
    }

    /**
     * If Single Sim is found, continue to Setting Up UPI
     * <p>
     * If Multiple Sim are found, then check with saved mobile number -> if both matches, continue to Setting Up UPI
     * else move to Sim Selection Dialog
     * <p>
     * If no Sim is found, move to Sim Error Dialog
     *
     * @return dialogViewClassName
     */
    public static String getClassNameAsPerSimDetails(Context context, ArrayList<Sim> simList) {

        // The default covers exactly one SIM; only the multi-SIM and empty cases replace it.
        String dialogViewClassName = "SettingUpUpiDialogView";
        // The saved number is matched against the SIM numbers' last 10 digits in
        // checkSimsContainMobile.
        String savedMobileNumber = SecurePrefs.getSecure(context, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER);
        if (simList.size() > 1) {

            // With several SIMs, a match on the saved number skips the selection dialog and the
            // matched SIM is stored as Gson JSON under SELECTED_SIM.
            Sim selectedSim = checkSimsContainMobile(simList, savedMobileNumber);
            if (selectedSim != null) {

                //change the state of variable as mobile number is found in Sims
                SecurePrefs.putSecure(context, UtilConstants.SELECTED_SIM, new Gson().toJson(selectedSim));

            } else {
                dialogViewClassName = "SimSelectionDialogView";
            }

        } else if (simList.size() != 1) {
            // Reached only for an empty list, since a size of 1 keeps the default.
            dialogViewClassName = "SimErrorDialogView";
        }
        return dialogViewClassName;

    }

    public static String getDateFromUnixTime(long unixTime, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // unixTime is in seconds, and multiplying by a long 1000 gives milliseconds without int
        // overflow. The result is formatted in the default locale and time zone.
        calendar.setTimeInMillis(unixTime * 1000L);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Removes from bankAccounts, in place, each account whose number and IFSC match a key of the
     * metadata map from the rank manager, and returns the same object. Keys are read as
     * "accountNumber_ifsc". For example, "1234_ABCD0001" removes the account with number 1234 and
     * IFSC ABCD0001.
     */
    public static BankAccounts getFilteredUPIAccounts(Context context, BankAccounts bankAccounts) {
        UPIAccountRankManager upiAccountRankManager = UPIAccountRankManager.Companion.getInstance(context);
        HashMap<String, UPIAccountMetaData> upiAccountMetaDataList;
        upiAccountMetaDataList = upiAccountRankManager.init();

        if (upiAccountMetaDataList.size() > 0) {

            for (String key : upiAccountMetaDataList.keySet()) {

                // Searches from the end and stops at the first hit, so each key removes at most
                // one account, the last match in the list.
                for (int i = bankAccounts.getBankAccounts().size() - 1; i >= 0; i--) {

                    BankAccount bankAccount = bankAccounts.getBankAccounts().get(i);

                    // Each key needs an underscore: the text before the first one is compared to
                    // the account number, and the text after it, up to any next underscore, is
                    // compared to the IFSC.
                    if (bankAccount.getAccountNumber().equals(key.split("_")[0]) && bankAccount.getIfsc().equals(key.split("_")[1])) {

                        bankAccounts.getBankAccounts().remove(i);
                        break;
                    }
                }
            }
        }
        return bankAccounts;
    }

    public static String getOnboardedNumber(Activity activity) {

        return SecurePrefs.getSecure(activity, UtilConstants.SHARED_PREF_KEYS.ONBOARDED_MOBILE_NUMBER);

    }

    /**
     * Reads the denied count, stored as a decimal string. A missing entry means the user has never
     * denied, and gives 0.
     */
    private static int getPermissionDeniedCount(Context context) {
        String permissionCount = SecurePrefs.getSecure(context, UtilConstants.PERMISSION_DENIED_COUNT);

        if (permissionCount == null) {
            return 0;
        }
        // A stored value that is not numeric makes parseInt throw NumberFormatException.
        return Integer.parseInt(permissionCount);
    }

    /**
     * Maps the denied count to a dialog: 0 gives the first-time view, 1 the denied-once view, and
     * 2 or more (or a negative stored value) the forever-denied view.
     */
    public static String getPermissionDialogNameAsPerPermissionDeniedCount(Context context) {

        int permissionCount = getPermissionDeniedCount(context);
        String permissionDialogName;

        if (permissionCount == 0) {
            permissionDialogName = "PermissionFirstTimeDialogView";

        } else if (permissionCount == 1) {
            permissionDialogName = "PermissionDeniedOnceDialogView";

        } else {
            permissionDialogName = "PermissionForeverDeniedDialogView";
        }

        return permissionDialogName;
    }

    /**
     * Current wall-clock time in milliseconds since the epoch, as a decimal string.
     */
    public static String getTimeStampInMilliSec() {
        Date date = new Date();
        return Long.toString(date.getTime());
    }

    /**
     * Builds an SDK Transaction from a response model. Payer and payee become Beneficiary objects
     * whose handle is the text after '@' in their address, the UPI section becomes a UpiEntity,
     * and the presence of a bank account decides which Transaction constructor is used.
     */
    public static Transaction getTransactionInstance(ModelTransactionResponse modelTransactionResponse) {

        String payerName = "";
        String payerHandle = "";
        // For an address such as "user@bank", the name is "user" and the handle is "bank". An
        // empty address leaves both blank, and a non-empty one must contain '@' because index 1 of
        // the split is read.
        if (!modelTransactionResponse.getPayer().getAddress().isEmpty()) {
            payerName = modelTransactionResponse.getPayer().getAddress().split("@")[0];
            payerHandle = modelTransactionResponse.getPayer().getAddress().split("@")[1];
        }
        // The last three arguments are fixed (false, false, 0L) for every payer and payee built
        // here.
        Beneficiary payer = new Beneficiary(
                modelTransactionResponse.getPayer().getId(),
                modelTransactionResponse.getPayer().getUsername(),
                payerHandle,
                modelTransactionResponse.getPayer().getAddress(),
                modelTransactionResponse.getPayer().isValidated(),
                false,
                false,
                0L);

        String payeeName = "";
        String payeeHandle = "";
        // Same split as for the payer: a non-empty payee address must contain '@', and an empty
        // one leaves the handle blank.
        if (!modelTransactionResponse.getPayee().getAddress().isEmpty()) {
            payeeName = modelTransactionResponse.getPayee().getAddress().split("@")[0];
            payeeHandle = modelTransactionResponse.getPayee().getAddress().split("@")[1];
        }
        Beneficiary payee = new Beneficiary(
                modelTransactionResponse.getPayee().getId(),
                modelTransactionResponse.getPayee().getUsername(),
                payeeHandle,
                modelTransactionResponse.getPayee().getAddress(),
                modelTransactionResponse.getPayee().isValidated(),
                false,
                false,
                0L);

        UpiEntity upiEntity = new UpiEntity(
                modelTransactionResponse.getUpi().getReferenceId(),
                modelTransactionResponse.getUpi().getReferenceUrl(),
                modelTransactionResponse.getUpi().getMcc(),
                modelTransactionResponse.getUpi().getNetworkTransactionId(),
                modelTransactionResponse.getUpi().getReferenceNumber(),
                modelTransactionResponse.getUpi().getGatewayErrorCode(),
                modelTransactionResponse.getUpi().getGatewayErrorDescription(),
                modelTransactionResponse.getUpi().getCreatedAt());
        // With a bank account, the error code and description come from the response. Without one,
        // both are passed as empty strings, and the overload that also takes isConcernEligible and
        // a false flag is used.
        if (modelTransactionResponse.getBankAccount() != null) {

            // Built field by field just as in getBankAccountInstance, so the nested credentials
            // and bank must be non-null.
            BankAccount bankAccount = new BankAccount(
                    modelTransactionResponse.getBankAccount().getId(),
                    modelTransactionResponse.getBankAccount().getIfsc(),
                    modelTransactionResponse.getBankAccount().getAccountNumber(),
                    modelTransactionResponse.getBankAccount().getBeneficiaryName(),
                    new AccountCredentials(
                            new Upipin(modelTransactionResponse.getBankAccount().getAccountCred().isUpiSet(),
                                    modelTransactionResponse.getBankAccount().getAccountCred().getUpiLength())),
                    new Bank(modelTransactionResponse.getBankAccount().getBank().getIIN(),
                            modelTransactionResponse.getBankAccount().getIfsc(),
                            modelTransactionResponse.getBankAccount().getBank().getName(),
                            modelTransactionResponse.getBankAccount().getBank().getImageUrl()));

            return new Transaction(modelTransactionResponse.getTransactionId(),
                    modelTransactionResponse.getType(),
                    modelTransactionResponse.getFlow(),
                    modelTransactionResponse.getAmount(),
                    modelTransactionResponse.getCurrency(),
                    modelTransactionResponse.getDescription(),
                    modelTransactionResponse.getStatus(),
                    modelTransactionResponse.getErrorCode(),
                    modelTransactionResponse.getErrorDescription(),
                    modelTransactionResponse.getExpireAt(),
                    modelTransactionResponse.getCreatedAt(),
                    payer,
                    payee,
                    bankAccount,
                    upiEntity);
        } else
            return new Transaction(modelTransactionResponse.getTransactionId(),
                    modelTransactionResponse.getType(),
                    modelTransactionResponse.getFlow(),
                    modelTransactionResponse.getAmount(),
                    modelTransactionResponse.getCurrency(),
                    modelTransactionResponse.getDescription(),
                    modelTransactionResponse.getStatus(),
                    "",
                    "",
                    modelTransactionResponse.getExpireAt(),
                    modelTransactionResponse.getCreatedAt(),
                    modelTransactionResponse.isConcernEligible(),
                    false,
                    payer,
                    payee,
                    null,
                    upiEntity);
    }

    /**
     * A null model gives an empty Vpa from the no-argument constructor. Otherwise the Vpa's bank
     * account is built from the model's own nested account, so that account must be present.
     */
    public static Vpa getVpaInstance(ModelVpa modelVpa) {
        if (modelVpa != null) {
            return new Vpa(modelVpa.getId(),
                    modelVpa.getAddress(),
                    modelVpa.getHandle(),
                    modelVpa.getUsername(),
                    getBankAccountInstance(modelVpa.getBankAccount()),
                    modelVpa.isActive(),
                    modelVpa.isValidated(),
                    modelVpa.isDefaultVpa());
        } else {
            return new Vpa();
        }
    }

    // Intentionally does nothing
    public static void handleAction(Activity currActivity, com.razorpay.upi.Error error) {
    }

    /**
     * Increment the stored permission_denied_count
     */
    public static void incrementPermissionDeniedCount(Context context) {
        // Starting from 0 when nothing is stored, the first call stores "1", so the next dialog
        // lookup returns the denied-once view.
        int permissionCount = (getPermissionDeniedCount(context));
        permissionCount++;

        SecurePrefs.putSecure(context, UtilConstants.PERMISSION_DENIED_COUNT, String.valueOf(permissionCount));
    }

    /**
     * True for null, empty or whitespace-only text. For example, "  " is blank but " a " is not.
     */
    public static boolean isBlank(CharSequence value) {
        return TextUtils.isEmpty(value) || (TextUtils.getTrimmedLength(value) == 0);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false, never null.
     */
    public static Boolean isNetworkAvailable(Activity currActivity) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) currActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Gives words only for 1 to 5; zero, negatives and anything above 5 return "multiple".
     */
    public static String numberToWords(int number) {
        switch (number) {
            case 1:
                return "One";

            case 2:
                return "Two";

            case 3:
                return "Three";

            case 4:
                return "Four";

            case 5:
                return "Five";

            default:
                return "multiple";
        }
    }

    public static void setOnboardedNumber(Activity activity, String mobNo) {

        SecurePrefs.putSecure(activity, UtilConstants.SHARED_PREF_KEYS.ONBOARDED_MOBILE_NUMBER, mobNo);

    }

    /**
     * Long-duration snackbar whose default content is swapped for the custom layout, with a green
     * check icon, a visible divider and a close icon that dismisses it.
     */
    public static void showCustomSnackBarWithButton(View view, String message) {

        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        // A transparent background lets only the custom layout's own styling show.
        snackView.setBackgroundColor(Color.TRANSPARENT);

        // Inflating with a null parent means the XML root's layout params are not applied, so the
        // snackbar layout sizes the view when it is added.
        View snackBarLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.rzp_turbo_snackbar_custom_view, null);
        AppCompatTextView txtMsg = snackBarLayout.findViewById(R.id.tvMessage);
        txtMsg.setText(message);
        AppCompatImageView ivIcon = snackBarLayout.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.rzp_turbo_ic_check_mark_with_background_green);
        View solidLine = snackBarLayout.findViewById(R.id.solidLine);
        solidLine.setVisibility(View.VISIBLE);

        AppCompatImageView ivClose = snackBarLayout.findViewById(R.id.ivClose);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> snackbar.dismiss());
        // The default snackbar children are removed before the custom view goes in at index 0, so
        // the message appears only through tvMessage.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.removeAllViews();

        layout.addView(snackBarLayout, 0);
        snackbar.show();

    }

    /**
     * Built the same way as the variant with a button, but short-lived, with a close-style icon
     * and with the divider and close control hidden, so it just times out.
     */
    public static void showCustomSnackBarWithoutButton(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(Color.TRANSPARENT);

        View snackBarLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.rzp_turbo_snackbar_custom_view, null);
        AppCompatTextView txtMsg = snackBarLayout.findViewById(R.id.tvMessage);
        txtMsg.setText(message);
        AppCompatImageView ivIcon = snackBarLayout.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.rzp_turbo_ic_close_with_background);
        View solidLine = snackBarLayout.findViewById(R.id.solidLine);
        solidLine.setVisibility(View.GONE);

        AppCompatImageView ivClose = snackBarLayout.findViewById(R.id.ivClose);
        ivClose.setVisibility(View.GONE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.removeAllViews();

        layout.addView(snackBarLayout, 0);
        snackbar.show();
    }

    public static void showErrorOnUI(Activity activity, String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * An indefinite duration keeps it on screen until the OKAY action dismisses it or another
     * snackbar replaces it.
     */
    public static void showSnackBarMessage(View view, String message, int length) {

        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OKAY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();


    }


    /**
     * length goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToastMessage(Activity activity, String message, int length) {
        Toast.makeText(activity, message, length)
                .show();
    }

    /**
     * Moves the first account matching both accountNumber and ifsc to index 0, keeps the others in
     * their order, and returns the same list after changing it. For example, [A, B, C] with C
     * primary becomes [C, A, B]. An empty list, empty keys or no match leave it unchanged, and the
     * list must support remove and add.
     */
    public static List<UpiAccount> sortAccountListByPrimaryFlag(@NonNull List<UpiAccount> upiAccountList, @NonNull String ifsc, @NonNull String accountNumber) {

        if (upiAccountList.isEmpty() || ifsc.isEmpty() || accountNumber.isEmpty()) {
            return upiAccountList;
        }
        UpiAccount primaryAccount = null;
        for (int position = 0; position < upiAccountList.size(); position++) {
            UpiAccount upiAccount = upiAccountList.get(position);
            if ((upiAccount.getAccountNumber().equals(accountNumber) && (upiAccount.getIfsc().equals(ifsc)))) {
                // The removal is followed at once by break, so the loop never runs over the
                // shifted indices.
                upiAccountList.remove(position);
                primaryAccount = upiAccount;
                break;
            }
        }
        if (primaryAccount != null) {
            upiAccountList.add(0, primaryAccount);
        }
        return upiAccountList;

    }

    /**
     * Splits the URL's query on '&' and each pair at its first '=', URL-decoding both sides as
     * UTF-8 into a map that keeps insertion order. For example, "a=1&b=x%20y" gives {a=1, b=x y}.
     * The URL must have a query part, and a later duplicate key overwrites the earlier value.
     */
    public static Map<String, String> splitQuery(java.net.URL url) {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // A pair without '=' gives idx -1, so substring throws; the catch logs it and skips
            // only that pair.
            int idx = pair.indexOf("=");
            try {
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));

            } catch (Exception e) {
                Log.e("EXCEPTION", e.getMessage(), e);
            }

        }
        return query_pairs;
    }

    /**
     * Method to handle analytic tracking based on dialog views by tracking "Viewed" action
     */
    public static AnalyticEventFlow trackEventBasedOnDialogView(String dialogViewClassName) {
        // Maps a dialog class name to a "screen" property and logs one VIEWED event on a new
        // ONBOARDING_HALF_SCREEN flow, returning that flow. The three permission dialogs share one
        // screen value, and any unlisted name, including null, falls back to "loading_screen".
        AnalyticEventFlow analyticEventFlow = new AnalyticEventFlow(AnalyticEvent.ONBOARDING_HALF_SCREEN, null);
        HashMap<String, Object> properties = new HashMap<>();
        // The constant is placed first in each equals call, so a null dialogViewClassName falls
        // through to the default instead of throwing.
        if ("AccountFetchingAndSelectionDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "fetching_upi_account");
        } else if ("BankErrorDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "no_bank_found");
        } else if ("ChangeMobileNumberDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "change_mobile_number_screen");
        } else if ("NoAccountFoundDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "no_bank_account_found");
        } else if ("PermissionFirstTimeDialogView".equals(dialogViewClassName) ||
                "PermissionDeniedOnceDialogView".equals(dialogViewClassName) ||
                "PermissionForeverDeniedDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "allow_phone_permissions");
        } else if ("SettingUpUpiDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "verifying_number");
        } else if ("SimSelectionDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "sim_card_found");
        } else if ("SingleSimErrorDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "no_sim_card_found");
        } else if ("PrefetchTopBanksDialogView".equals(dialogViewClassName)) {
            properties.put("screen", "prefetch_top_banks");
        } else {
            properties.put("screen", "loading_screen");
        }
        analyticEventFlow.logEvent(AnalyticsEventAction.VIEWED, properties);
        return analyticEventFlow;
    }

    /**
     * Overload that takes the bank account separately, so modelVpa's own nested account is not
     * read. modelBankAccount must be non-null whenever modelVpa is.
     */
    public static Vpa getVpaInstance(ModelVpa modelVpa, ModelBankAccount modelBankAccount) {
        if (modelVpa != null) {
            return new Vpa(modelVpa.getId(),
                    modelVpa.getAddress(),
                    modelVpa.getHandle(),
                    modelVpa.getUsername(),
                    getBankAccountInstance(modelBankAccount),
                    modelVpa.isActive(),
                    modelVpa.isValidated(),
                    modelVpa.isDefaultVpa());
        } else {
            return new Vpa();
        }
    }

}
