/*
 * Hosts a web page in the inherited WebView and acts as its native side. The page sends requests
 * through onWebToNative with a callback id, a method name and a JSON payload, and this activity
 * answers by running a JavaScript call on the page. Some requests open a native screen or sheet
 * (date-time picker, place search, photo capture, payment, pending payment, refund), and others
 * reply at once (payment instruments, echo). The last callback id and method are kept in fields,
 * so results that arrive later through onActivityResult or the picker listener go to whichever
 * request came in most recently. Pickup coordinates start from the launch intent, are replaced by
 * a search result, and feed the picker.
 */
package yoda.selfdrive.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.ui.SelfServeActivity;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.fileupload.api.Upload;
import com.lorvinor.fileupload.ui.CaptureActivity;

import org.parceler.Parcels;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import yoda.selfdrive.picker.TimeRangeListener;

import yoda.payment.model.PaymentResponse;
import yoda.selfdrive.DateTimePickerValues;
import yoda.selfdrive.SelfDriveConstants;
import yoda.selfdrive.SelfDriveUtils;
import yoda.selfdrive.config.SelfDriveConfig;
import yoda.selfdrive.picker.DateTimePickerDialog;
import yoda.utils.ValueUtils;

/**
 * Extends SelfServeActivity, which supplies webView and the default onWebToNative handling;
 * implements TimeRangeListener so the picker sheet reports the chosen range back here.
 */
public class SelfDriveWebViewActivity extends SelfServeActivity implements TimeRangeListener {

    /**
     * Default picker bounds read from the launch intent; when absent, buildPickerDialog ignores
     * every bound the page sends.
     */
    private DateTimePickerValues pickerValues;
    /**
     * Id and method of the latest web request; every later reply is addressed with these, so a
     * newer request replaces the target of a result still pending.
     */
    private String callbackId;
    private String callbackMethod;
    /**
     * Last range picked, after normalizeTime; used for the reply.
     */
    private long startTime;
    private long endTime;
    /**
     * Created on the first picker request and reused by each later one.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Pickup point: first from the intent, then overwritten by a search result; passed to the
     * picker as coordinates.
     */
    private double pickupLatitude;
    private double pickupLongitude;
    /**
     * Null when no configuration response is stored; buildPickerDialog then keeps its default
     * limits.
     */
    private SelfDriveConfig selfDriveConfig;
    private AppComponent appSession;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without the nested self-drive bundle, pickerValues stays null and both coordinates stay
        // 0.0.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Bundle selfDriveBundle = bundle.getBundle("attr_self_drive_params");
            if (selfDriveBundle != null) {
                pickerValues = (DateTimePickerValues) Parcels.unwrap(selfDriveBundle.getParcelable("arg_date_time_values"));
                pickupLatitude = selfDriveBundle.getDouble("lat");
                pickupLongitude = selfDriveBundle.getDouble("lng");
            }
        }
        // Pins page text at 100% so the system font scale does not resize the web layout.
        webView.getSettings().setTextZoom(100);
        appSession = AppComponent.getInstance(this);
        ConfigurationResponse configurationResponse =
                appSession.getDataStore().getConfigurationResponse();
        selfDriveConfig = (configurationResponse != null) ? configurationResponse.selfDriveConfig : null;
    }

    @Override
    public void onWebToNative(String callbackId, String callBackMethod, String jsonData) {
        this.callbackId = callbackId;
        this.callbackMethod = callBackMethod;
        // An array or primitive payload is replaced by an empty JSON object. The parse runs
        // before any id check, including for branchEvent.
        JsonElement parsed = new JsonParser().parse(jsonData);
        JsonObject json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        // An empty or invalid id gets no handling and no reply.
        if (ValueUtils.isValidString(callbackId)) {
            if (callbackId.equals("branchEvent")) {
                super.onWebToNative(callbackId, callBackMethod, jsonData);
            } else {
                // Handlers start activities, show dialogs and call webView, which Android requires
                // on the main thread, so the switch runs there.
                runOnUiThread(() -> {
                    switch (callbackId) {
                        case "date_time_picker":
                            showDateTimePicker(json);
                            break;

                        case "map_navigate":
                            openMapNavigation(json);
                            break;

                        case "search":
                            launchSearch();
                            break;

                        case "capture_photos":
                            // The nested upload value is passed on as JSON text:
                            // {"upload":{"a":1}} hands {"a":1} to the capture screen.
                            JsonElement fileUploadData = json.get("upload");
                            openCapture(fileUploadData.toString());
                            break;

                        case "request_instrument_list":
                            sendPaymentDetails();
                            break;

                        case "payment":
                            openPayment(json);
                            break;

                        case "pending_payment":
                            openPendingPayment(json);
                            break;

                        case "refund":
                            openRefund(json);
                            break;
                        default:
                            // Unknown ids are echoed: the raw payload goes straight back to the
                            // same callback.
                            evaluateJs(callbackId, callBackMethod, jsonData);
                            break;
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches a launcher below: 1012 search, 1013 capture, 1014 payment,
        // 1015 refund, 1016 the credit task, 1017 pending payment.
        switch (requestCode) {
            case 1012:
                // When the search screen returns no intent, nothing is sent back and the page gets
                // no reply.
                if (data == null) {
                    break;
                }
                SearchExitResult searchExitResult =
                        (SearchExitResult) Parcels.unwrap(data.getExtras().getParcelable("search_data"));
                Bundle resultBundle = searchExitResult.getBundle();
                // An empty bundle means no place was chosen; the page then gets no reply.
                if (!resultBundle.isEmpty()) {
                    // Stored so the next picker sheet uses the new pickup coordinates.
                    pickupLatitude = resultBundle.getDouble("search_exit_latitude");
                    pickupLongitude = resultBundle.getDouble("search_exit_longitude");
                    JsonObject location = new JsonObject();
                    location.addProperty("lat", pickupLatitude);
                    location.addProperty("lng", pickupLongitude);
                    location.addProperty("pickup_address", resultBundle.getString("search_exit_address"));
                    // Reply shape: {"lat":…,"lng":…,"pickup_address":…}.
                    evaluateJs(callbackId, callbackMethod, location.toString());
                }
                break;
            case 1013:
                String response = null;
                if (data != null) {
                    response = data.getStringExtra("response");
                }
                JsonObject locationObject = new JsonObject();
                // Example: RESULT_CANCELED, or RESULT_OK without a response extra, sends
                // {"status":"failure"}. After this block response is never null, so a reply always
                // goes out.
                if (!isCaptureSuccessful(resultCode, response)) {
                    locationObject.addProperty("status", "failure");
                    response = locationObject.toString();
                }
                if (response != null) {
                    evaluateJs(callbackId, callbackMethod, response);
                }
                break;
            case 1014:
                JsonObject instrumentObject = new JsonObject();
                // On success the chosen instrument id is added when extras exist; any other result
                // code replies FAILURE without it.
                if (resultCode == RESULT_OK) {
                    instrumentObject.addProperty("status", "SUCCESS");
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        instrumentObject.addProperty("instrument_id", extras.getString("instrument_id"));
                    }
                } else {
                    instrumentObject.addProperty("status", "FAILURE");
                }
                evaluateJs(callbackId, callbackMethod, instrumentObject.toString());
                break;
            case 1016:
                // The credit task's result carries no data; the page is only told it finished,
                // with an empty payload.
                evaluateJs(callbackId, callbackMethod, "");
                break;
            case 1017:
                JsonObject object = new JsonObject();
                // Reports SUCCESS whatever the result code.
                object.addProperty("status", "SUCCESS");
                evaluateJs(callbackId, callbackMethod, object.toString());
                break;
            case 1015:
                JsonObject instrumentObj = new JsonObject();
                if (resultCode == RESULT_OK) {
                    instrumentObj.addProperty("status", "SUCCESS");
                } else {
                    instrumentObj.addProperty("status", "FAILURE");
                }
                // Unlike the payment case, the instrument id and title are added on failure too,
                // whenever extras exist.
                if(data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null){
                        instrumentObj.addProperty("instrument_id", extras.getString("instrument_id"));
                        instrumentObj.addProperty("instrument_title", extras.getString("instrument_title"));
                    }
                }
                evaluateJs(callbackId, callbackMethod, instrumentObj.toString());
                break;

        }
    }

    /**
     * Success needs both RESULT_OK and a response string from the capture screen.
     */
    private boolean isCaptureSuccessful(int resultCode, String response) {
        return resultCode == RESULT_OK && response != null;
    }

    private void openCapture(String jsonData) {
        // The capture's review uploads through this client; each request names its own (absolute) upload URL.
        if (Upload.INSTANCE.getRetrofit() == null) {
            Upload.INSTANCE.init(new Retrofit.Builder().baseUrl(BuildConfiguration.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).build());
        }
        // Capture settings go under camera_data; the result comes back under request code 1013.
        Intent intent = new Intent(getBaseContext(), CaptureActivity.class);
        intent.putExtra("camera_data", jsonData);
        startActivityForResult(intent, 1013);
    }

    /**
     * Does nothing, and sends no reply, unless lat, lng and the device's current location are all
     * known.
     */
    private void openMapNavigation(JsonObject json) {
        if (json != null) {
            Double lat = null;
            Double lng = null;

            if (json.get("lat") != null) {
                lat = json.get("lat").getAsDouble();
            }

            if (json.get("lng") != null) {
                lng = json.get("lng").getAsDouble();
            }
            Location location = appSession.getCurrentLocation();
            if (location != null && lat != null && lng != null) {
                // Navigation runs from the current location to the point the page sent.
                SelfDriveUtils.openNavigation(this, location.getLatitude(), location.getLongitude(), lat, lng);
            }

        }
    }

    private void launchSearch() {
        // The search screen offers the current location and is tagged with the self_drive caller.
        SearchData.Builder builder = new SearchData.Builder();
        builder.setShowCurrentLocation(true);
        builder.setCallerTag("self_drive");
        SearchData data = builder.build();
        Intent intent = new Intent(this, SearchActivity.class);
        // Sent under the same search_data key that onActivityResult unwraps from the result.
        intent.putExtra("search_data", Parcels.wrap(data));
        startActivityForResult(intent, 1012);
    }

    private void openPendingPayment(JsonObject object) {
        Intent intent = new Intent(getApplicationContext(), PendingPaymentActivity.class);
        if (object != null) {
            // The credit type, matched case-insensitively, is paid by CreditPaymentTask instead of
            // a screen. The method returns before the pending-payment screen would start, and the
            // task gets code 1016, which onActivityResult answers with an empty payload.
            if ("OLA_CREDIT".equalsIgnoreCase(object.get("instrument_type").getAsString())) {
                CreditPaymentTask creditPaymentTask = new CreditPaymentTask(object, this, 1016);
                creditPaymentTask.start();
                return;
            } else {
                // Other types pass instrument_type and currency_code, both required in the
                // payload.
                intent.putExtra("instrument_type", object.get("instrument_type").getAsString());
                intent.putExtra("currency_code", object.get("currency_code").getAsString());
            }
        }
        startActivityForResult(intent, 1017);
    }

    private void openPayment(JsonObject object) {
        Intent intent = new Intent(getApplicationContext(), SelfDrivePaymentActivity.class);
        if (object != null) {
            // The payload needs category, booking_id, amount and a location object with lat and
            // lng. Amount travels as a string, so a number like 250 arrives as "250".
            intent.putExtra("category", object.get("category").getAsString());
            intent.putExtra("booking_id", object.get("booking_id").getAsString());

            JsonObject objectLocation = object.getAsJsonObject("location");
            intent.putExtra("lat", objectLocation.get("lat").getAsDouble());
            intent.putExtra("lng", objectLocation.get("lng").getAsDouble());
            intent.putExtra("amount", object.get("amount").getAsString());
        }
        startActivityForResult(intent, 1014);
    }

    private void openRefund(JsonObject object) {
        Intent intent = new Intent(getApplicationContext(), SelfDriveRefundActivity.class);
        if (object != null) {
            // Same payload shape as openPayment, but results come back under 1015, which also
            // reports the instrument title.
            intent.putExtra("category", object.get("category").getAsString());
            intent.putExtra("booking_id", object.get("booking_id").getAsString());

            JsonObject objectLocation = object.getAsJsonObject("location");
            intent.putExtra("lat", objectLocation.get("lat").getAsDouble());
            intent.putExtra("lng", objectLocation.get("lng").getAsDouble());
            intent.putExtra("amount", object.get("amount").getAsString());
        }
        startActivityForResult(intent, 1015);
    }

    @Override
    public void onTimeRangeSelected(long start, long end) {
        // Both ends are normalized before they are stored and sent, so the page gets the adjusted
        // values rather than the raw picker times.
        startTime = SelfDriveUtils.normalizeTime(start);
        endTime = SelfDriveUtils.normalizeTime(end);
        // The sheet is closed here, because its dismiss listener does nothing.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        JsonObject result = new JsonObject();
        result.addProperty("start", startTime);
        result.addProperty("end", endTime);
        // Reply shape: {"start":…,"end":…}.
        evaluateJs(callbackId, callbackMethod, result.toString());
    }

    private void showDateTimePicker(JsonObject json) {
        if (json != null) {
            DateTimePickerDialog dateTimePickerDialog = buildPickerDialog(json);
            // If the dialog yields no view, nothing is shown and the page gets no reply.
            View view = dateTimePickerDialog.getView();
            if (ValueUtils.isValid(view)) {
                // A sheet from an earlier request is reused; either way its dismiss listener
                // becomes a no-op.
                if (ValueUtils.isValid(bottomSheet)) {
                    bottomSheet.setOnDismissListener((dialog -> {

                    }));
                } else {
                    bottomSheet = new BottomSheetDialog(this);
                    bottomSheet.setOnDismissListener((dialog -> {
                    }));
                }
                LinearLayout layout_calendar =
                        (LinearLayout) view.findViewById(R.id.layout_calendar);
                // A view can have only one parent, so the calendar layout is detached before it
                // becomes the sheet's content.
                if (layout_calendar.getParent() != null) {
                    ((ViewGroup) layout_calendar.getParent()).removeView(layout_calendar);
                }
                bottomSheet.setContentView(layout_calendar);
                bottomSheet.show();

                // The behavior comes from the container the sheet wrapped the layout in, which
                // exists only after setContentView. Expanding shows the whole picker instead of
                // the peek height.
                BottomSheetBehavior mBehavior =
                        BottomSheetBehavior.from((View) layout_calendar.getParent());
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Page values override the intent defaults one by one: a missing start_earlier_time falls back
     * to pickerValues.minStartTime. Without pickerValues every bound stays 0 and the selection
     * type stays an empty string.
     */
    private DateTimePickerDialog buildPickerDialog(JsonObject json) {
        JsonElement currentType = null;
        JsonElement selectedTime = null;
        JsonElement startEarlierTime = null;
        JsonElement startLaterTime = null;
        JsonElement endEarlierTime = null;
        JsonElement endLaterTime = null;
        JsonElement disableTypeElement = null;
        JsonElement sourceElement = null;

        long earlierPickup = 0;
        long laterPickup = 0;
        long earlierDrop = 0;
        long laterDrop = 0;

        long minInterval = 0;
        String type = "";
        String source = "";
        String disableType = "";
        long dropSelected = 0;

        if (ValueUtils.isValid(pickerValues)) {

            currentType = json.get("current_selection_type");
            selectedTime = json.get("selected_time");
            startEarlierTime = json.get("start_earlier_time");
            startLaterTime = json.get("start_later_time");
            endEarlierTime = json.get("end_earlier_time");
            endLaterTime = json.get("end_later_time");
            disableTypeElement = json.get("disable_type");
            sourceElement = json.get("source");
            // A missing current_selection_type gives null here, unlike the empty string used
            // without pickerValues; both go through getSelectionType.
            type = currentType != null ? currentType.getAsString() : null;
            // No selected_time means a selected time of 0.
            dropSelected = selectedTime != null ? selectedTime.getAsLong() : 0;

            earlierPickup = startEarlierTime != null ? startEarlierTime.getAsLong() : pickerValues.minStartTime;
            laterPickup = startLaterTime != null ? startLaterTime.getAsLong() : pickerValues.maxStartTime;
            earlierDrop = endEarlierTime != null ? endEarlierTime.getAsLong() : pickerValues.minEndTime;
            laterDrop = endLaterTime != null ? endLaterTime.getAsLong() : pickerValues.maxEndTime;
            disableType = disableTypeElement != null ? disableTypeElement.getAsString() : "";
            source = sourceElement != null ? sourceElement.getAsString() : "";
        }

        // These defaults apply first and change only through the config below.
        minInterval = SelfDriveConstants.DEFAULT_MIN_START_INTERVAL;
        long minBlock = SelfDriveConstants.DEFAULT_MAX_BOOKING_DURATION;

        // Config values replace both defaults only when a timeConfig block is present; a booking
        // duration it omits (0) keeps the default.
        if (ValueUtils.isValid(selfDriveConfig)) {
            if (selfDriveConfig.timeConfig != null) {
                // minStartInterval is copied even when it is 0.
                minInterval = selfDriveConfig.timeConfig.minStartInterval;
                minBlock = selfDriveConfig.timeConfig.maxBookingDuration > 0
                        ? selfDriveConfig.timeConfig.maxBookingDuration : minBlock;
            }
        }

        // With the start fixed, the latest drop becomes the earliest pickup plus the booking
        // limit. Example: earlierPickup 1000 and minBlock 500 give laterDrop 1500, replacing
        // end_later_time.
        if (disableType.equalsIgnoreCase("start")) {
            laterDrop = earlierPickup + minBlock;
        }

        DateTimePickerValues dateTimePickerValues = new DateTimePickerValues();
        dateTimePickerValues.minStartTime = earlierPickup;
        dateTimePickerValues.maxStartTime = laterPickup;
        dateTimePickerValues.minEndTime = earlierDrop;
        dateTimePickerValues.maxEndTime = laterDrop;
        dateTimePickerValues.selectedTime = dropSelected;
        dateTimePickerValues.minStartInterval = minInterval;
        dateTimePickerValues.disableType = disableType;

        // Coordinates come from the intent or the latest search result.
        Bundle coordinates = new Bundle();
        coordinates.putDouble("lat", pickupLatitude);
        coordinates.putDouble("lng", pickupLongitude);
        DateTimePickerDialog.BookingSheetBuilder sheetBuilder = new DateTimePickerDialog.BookingSheetBuilder();
        sheetBuilder.setContext(this);
        sheetBuilder.setPickerValues(dateTimePickerValues);
        sheetBuilder.setTimeConfig(ValueUtils.isValid(selfDriveConfig) ? selfDriveConfig.timeConfig : null);
        sheetBuilder.setSelectionType(SelfDriveUtils.getSelectionType(type));
        // A missing or empty source is sent as NA.
        sheetBuilder.setSource((ValueUtils.isValidString(source)) ? source : "NA");
        sheetBuilder.setCoordinates(coordinates);
        // The chosen range comes back to onTimeRangeSelected.
        sheetBuilder.setTimeRangeListener(this);

        return sheetBuilder.build();
    }

    @Deprecated
    private void evaluateJs(String callbackId, String callbackMethod, String data) {
        // loadUrl with a javascript: URL runs the call in the current page; a reply is sent even
        // when data is empty.
        String jsCall = buildJsCall(callbackId, callbackMethod, data);
        webView.loadUrl(jsCall);
    }

    private String buildJsCall(String callbackId, String callbackMethod, String jsonData) {
        // Escape the method name, callback id and payload so each stays inside its single-quoted JS string literal
        String escapedMethod = escapeJsString(callbackMethod);
        String escapedId = escapeJsString(callbackId);
        String escapedData = escapeJsString(jsonData);
        // Example: method onDone, id search and payload {"a":1} call the bridge entry 'onDone'
        // with 'search' and '{\"a\":1}  ', so the page always receives the payload followed by two
        // spaces.
        return "javascript:OlaJSNativeBridge['" + escapedMethod + "']('" + escapedId + "','" + escapedData + "  ')";
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '%':
                    sb.append("\\u0025");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // These two separators end a line inside older JavaScript string literals, so they
                // are escaped as well.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private void sendPaymentDetails() {
        // Sends only the stored instruments list, serialized by Gson; with no stored details the
        // page gets no reply.
        PaymentResponse data = appSession.getDataStore().getPaymentDetails();
        if (data != null) {
            Gson gson = new Gson();
            String instruments = gson.toJson(data.instruments);
            evaluateJs(callbackId, callbackMethod, instruments);
        }
    }
}
