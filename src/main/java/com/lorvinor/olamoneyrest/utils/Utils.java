/*
 * Static helpers for the wallet's screens. They turn a small <style ...> markup into spans, format
 * phone numbers, amounts and dates, load images from density folders, bind transaction rows, and
 * show toasts, notifications and bottom sheets. They also route server actions to deeplinks,
 * in-app web pages, external links or API calls, running from showFirstMatchingInterruption or
 * handleNetworkAction through handleNetworkActionType or handleDeeplink into openKycActivity,
 * DeeplinkHandler or OlaClient. The class keeps no state except a log-tag constant; shared state
 * lives in view tags, OMSessionInfo and SessionPrefs. The one-line methods near the end forward to
 * the helpers above them.
 */
package com.lorvinor.olamoneyrest.utils;

import android.widget.EditText;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoney.activities.RazorpayPaymentActivity;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.CommonResourceIds;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.TwoFactorFromCabsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.facilitators.ResponseListener;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledUrlViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ClickableNoUnderlineURLSpan;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetMessage;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.InterceptionDetail;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.InterruptionStatus;
import com.lorvinor.olamoneyrest.models.KeyValuePair;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.models.enums.RatingTriggerActionEnum;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

import in.dortarix.services.HyperServices;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Log tag for every message that sendSmsFromSimSlot writes, so its whole send path can be
     * filtered under one name.
     */
    private static final String SMS_TAG = "SmsSender";

    /**
     * Called from loadTextViewImageAsync inside view.post, because getHeight is still 0 before
     * layout. The height is used for both sides of the request, so the icon is square and as tall
     * as the text view. The name goes through buildImageUrl, so a name that does not end in .png
     * resolves to a density folder.
     */
    static private void setCompoundDrawableFromUrl(TextView textView, String imageUrl) {
        final WeakReference textViewRef = new WeakReference<TextView>(textView);
        int height = textView.getHeight();
        Glide.with(textView.getContext())
                .load(buildImageUrl(textView.getContext(), imageUrl))
                .apply(RequestOptions.placeholderOf(ResourceIdTable.textIconPlaceholder))
                .override(height, height)
                .into(new DrawableTarget(height, height, textViewRef));
    }

    /**
     * Sends message to mobile through the SIM in slotIndex, using the active subscription whose
     * slot matches. The caller's intent becomes the sent-status broadcast. Because request code 0
     * is used with FLAG_UPDATE_CURRENT, a matching pending intent from an earlier call gets the
     * new extras. A missing subscription manager or subscription only logs and sends nothing. Any
     * exception, including a SecurityException when the SMS permission is missing, is caught and
     * logged, so the caller learns of failure only through that broadcast.
     */
    public static void sendSmsFromSimSlot(Context context, int slotIndex, String mobile, String message, Intent intent) {
        try {
            // Get the SubscriptionManager
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);

            if (subscriptionManager != null) {
                Log.d(SMS_TAG, "SubscriptionManager initialized.");

                // Get the active subscription info for the selected SIM slot
                SubscriptionInfo subscriptionInfo = findSubscriptionForSlot(subscriptionManager, slotIndex);

                // A slot with no active subscription gives null from findSubscriptionForSlot, and
                // the message is not sent.
                if (subscriptionInfo != null) {
                    Log.d(SMS_TAG, "Retrieved SubscriptionInfo for SIM slot: " + slotIndex);

                    // Get the SmsManager for the subscription
                    SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId());
                    Log.d(SMS_TAG, "Using SmsManager for subscription ID: " + subscriptionInfo.getSubscriptionId());

                    // Prepare the PendingIntent for sending the SMS
                    PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // Send the SMS
                    smsManager.sendTextMessage(mobile, null, message, sentIntent, null);

                    Log.d(SMS_TAG, "SMS sent successfully via slot " + slotIndex);
                } else {
                    Log.e(SMS_TAG, "Failed to retrieve SubscriptionInfo for slot " + slotIndex + ". SubscriptionInfo is null.");
                }
            } else {
                Log.e(SMS_TAG, "Failed to initialize SubscriptionManager. It is null.");
            }
        } catch (Exception e) {
            Log.e(SMS_TAG, "Exception while sending SMS: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of the active subscriptions that returns the first one whose slot index equals
     * slotIndex. A null list or no match gives null.
     */
    private static SubscriptionInfo findSubscriptionForSlot(SubscriptionManager subscriptionManager, int slotIndex) {
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfoList != null) {
            for (SubscriptionInfo info : subscriptionInfoList) {
                if (info.getSimSlotIndex() == slotIndex) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Decodes the image at uri and draws it into a size-by-size square clipped to a circle, for
     * round thumbnails. The whole source is stretched to fill the square, whatever its aspect
     * ratio. Null comes back for an empty uri, a null context, a null stream, an undecodable
     * image, or a SecurityException or IOException on open. size is truncated to int, so 48.7
     * gives a 48-pixel bitmap; below 1 it truncates to 0, and createBitmap then throws outside the
     * caught types.
     */
    static public Bitmap loadCircularBitmap(Context context, String uri, float size) {
        if (!TextUtils.isEmpty(uri) && context != null) {
            Uri bmpUri = Uri.parse(uri);
            try (InputStream in = context.getContentResolver().openInputStream(bmpUri)) {
                Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
                Bitmap output = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
                if (in != null && bmp != null && output != null) {
                    Canvas canvas = new Canvas(output);
                    Path circlePath = new Path();
                    // The centre is (size-1)/2 and the radius is size/2. For size 100 that is
                    // centre 49.5 and radius 50, so the circle spans pixel columns 0 to 99.
                    circlePath.addCircle((size - 1) / 2, (size - 1) / 2, (size / 2), Path.Direction.CCW);
                    canvas.clipPath(circlePath);
                    // The full source rectangle maps onto the full destination square, so a
                    // 200x100 image is squeezed horizontally before the circular clip is applied.
                    canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, (int) size, (int) size), null);
                    return output;
                }
            } catch (SecurityException | IOException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Labels the active network by checking transports in the order wifi, cellular, VPN, and the
     * first match wins. A network with several transports therefore gets the earliest label in
     * that order, and ethernet or bluetooth alone give OTHER. A missing connectivity service or
     * null capabilities give UNKNOWN.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "UNKNOWN";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            }
            return "OTHER";
        }
        return "UNKNOWN";
    }

    /**
     * Sizes a dialog's button row when both buttons are visible: the secondary button gets half
     * the screen width minus buttonInsetWidth, and the row gets half plus buttonOverlapWidth.
     * Example: 1080 px wide with a 16 px inset and a 24 px overlap gives 524 and 564. Both views
     * must use RelativeLayout params, because the casts assume it. The whole display width is
     * used, not the dialog's own width.
     */
    static public void adjustButtonWidths(Context context, ViewGroup dialogView) {
        View secondaryButton = dialogView.findViewById(ViewIds.buttonSecondary);
        View primaryButton = dialogView.findViewById(ViewIds.buttonPrimary);
        View buttonRow = dialogView.findViewById(ViewIds.buttonRow);
        if (primaryButton != null
                && primaryButton.getVisibility() == View.VISIBLE
                && secondaryButton != null
                && secondaryButton.getVisibility() == View.VISIBLE) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondaryButton.getLayoutParams();
            layoutParams.width = width / 2 - (int) context.getResources().getDimension(DimenRes.buttonInsetWidth);
            secondaryButton.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) buttonRow.getLayoutParams();
            relativeLayoutParams.width = width / 2 + (int) context.getResources().getDimension(DimenRes.buttonOverlapWidth);
            buttonRow.setLayoutParams(relativeLayoutParams);
        }

        // A gone primary button hides the whole row. buttonRow is dereferenced here without a
        // check, so it must exist whenever the primary button is gone.
        if (primaryButton != null
                && primaryButton.getVisibility() == View.GONE) {
            buttonRow.setVisibility(View.GONE);
        }
    }

    /**
     * The flags parameter is the fallback stroke color, replaced only when color parses; parse
     * errors, including a null string, are swallowed and keep it. The background must be a
     * GradientDrawable, or the cast throws ClassCastException.
     */
    static public void setStrokeColor(final View view, String color, int flags) {

        try {
            flags = Color.parseColor(color);
        } catch (Exception e) {
        }

        GradientDrawable drawable = ((GradientDrawable) view.getBackground());
        if (drawable != null) {

            // mutate followed by a new drawable from the constant state sets the stroke on a
            // private copy, so other views built from the same drawable resource keep their own
            // stroke.
            drawable = (GradientDrawable) drawable.mutate().getConstantState().newDrawable();
            float strokeWidth = view.getResources().getDimension(DimenRes.strokeWidth);
            drawable.setStroke((int) strokeWidth, flags);
            view.setBackground(drawable);
        }
    }

    /**
     * Fills the view's GradientDrawable background with color, or with flags when color is empty
     * or does not parse. Unlike setStrokeColor, it sets the color on the existing background
     * without making a copy first. A null or non-gradient background throws.
     */
    static public void setBackgroundColorSafe(final View view, String color, int flags) {

        try {
            if(!TextUtils.isEmpty(color)) {
                flags = Color.parseColor(color);
            }
        } catch (Exception e) {
        }

        GradientDrawable background = (GradientDrawable)view.getBackground();
        background.setColor(flags);
    }

    /**
     * Accepts a color only if it is not opaque white and has both a non-zero alpha byte and a
     * non-zero red byte. Example: 0xFFFF8800 passes, 0xFF00FF00 fails on red although it is
     * opaque, and 0x00FF0000 fails on alpha.
     */
    static public boolean isValidColor(int color) {
        return color != Color.WHITE && (color & 0xFF000000) != 0 && (color & 0xFF0000) != 0;
    }

    /**
     * Insets are dispatched only to attached views. A detached view therefore gets a listener that
     * repeats the request once it is attached, and then removes itself so it fires a single time.
     */
    static public void requestInsetsWhenAttached(final View anchorView) {
        if (anchorView.isAttachedToWindow()) {
            anchorView.requestApplyInsets();
        } else {
            anchorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    v.requestApplyInsets();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Bundle put that tolerates null: a null bundle, as on a fragment created without arguments,
     * makes the value be dropped silently. handleNetworkAction relies on this when it saves an
     * action into a fragment's arguments.
     */
    static public void putParcelableSafe(final Bundle bundle, String key, Parcelable value) {
        if (bundle != null) {
            bundle.putParcelable(key, value);
        }
    }

    /**
     * Returns null for a null bundle as well as for a missing key, so callers cannot tell the two
     * cases apart.
     */
    public static Parcelable getParcelableSafe(final Bundle bundle, String key) {
        if (bundle != null) {
            return bundle.getParcelable(key);
        }
        return null;
    }

    /**
     * Rebuilds the text so that each URLSpan becomes a ClickableNoUnderlineURLSpan over the same range,
     * colored with linkColor, and every tap goes to listener.
     */
    public static void replaceUrlSpansWithListener(final Context context, TextView view, View.OnClickListener listener) {

        // Copying the text into a SpannableString keeps its existing spans, so each URLSpan's
        // range can be read and then reused for the replacement spans.
        final SpannableString sp = new SpannableString(view.getText());
        final URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            final int start = sp.getSpanStart(span);
            final int end = sp.getSpanEnd(span);
            // The original span is removed first, so only the listener span reacts to taps over
            // that range.
            sp.removeSpan(span);
            ClickableNoUnderlineURLSpan listenerSpan = new ClickableNoUnderlineURLSpan(span.getURL(), listener);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.linkColor));
            sp.setSpan(listenerSpan, start, end, 0);
            sp.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(sp);
    }

    /**
     * Body of the insets listener. The bits of flags pick sides: 1 left, 2 top, 4 right, 8 bottom.
     * Each chosen side gets its system window inset added to the padding captured when the
     * listener was installed, so repeated inset passes do not add up. Example: flags 10 with a 24
     * px status bar and a 48 px navigation bar adds 24 to the top and 48 to the bottom.
     */
    private static WindowInsetsCompat applyInsetsPadding(int flags, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean forceConsume, View view, View paddingView, WindowInsetsCompat insets) {
        paddingView.setPadding(
                (flags & 1) > 0 ? paddingLeft + insets.getSystemWindowInsetLeft() : paddingLeft,
                (flags & 2) > 0 ? paddingTop + insets.getSystemWindowInsetTop() : paddingTop,
                (flags & 4) > 0 ? paddingRight + insets.getSystemWindowInsetRight() : paddingRight,
                (flags & 8) > 0 ? paddingBottom + insets.getSystemWindowInsetBottom() : paddingBottom);
        // Without forceConsume, a ViewGroup hands the same insets to each child in turn until one
        // consumes them, and the insets are returned unconsumed. With forceConsume, the
        // system-window insets are returned consumed, so none remain for views dispatched after
        // this one.
        if (!forceConsume && view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0, end = vg.getChildCount(); i < end; i++) {
                if (!insets.isConsumed()) {
                    final View cv = vg.getChildAt(i);
                    ViewCompat.dispatchApplyWindowInsets(cv, insets);
                }
            }
            return insets;
        } else if (forceConsume) {
            return insets.consumeSystemWindowInsets();
        } else {
            return insets;
        }
    }

    /**
     * Installs the insets listener on view and captures its current padding as the base. Call it
     * once per view: a second call would capture padding that already includes insets, and they
     * would be added twice. A null view is ignored.
     */
    public static void applyWindowInsetsPadding(final View view, final int flags,
                                                final boolean forceConsume) {
        if (view == null) {
            return;
        }

        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(view, (paddingView, insets) ->
                applyInsetsPadding(flags, paddingLeft, paddingTop, paddingRight, paddingBottom,
                        forceConsume, view, paddingView, insets));
        // Makes the new listener run even if insets were dispatched before it was set.
        requestInsetsWhenAttached(view);
    }

    /**
     * Defers the focus event to the view's message queue, so it runs after work already queued
     * there, such as layout of a view that was just shown.
     */
    public static void postAccessibilityFocus(final View view) {
        if (view != null) {
            view.post(() -> sendAccessibilityFocus(view));
        }
    }

    /**
     * Sends nothing when accessibility is off. Otherwise the view is made focusable and the
     * focused event goes out twice: once through the view itself, and once as an event built by
     * hand and sent straight to the AccessibilityManager.
     */
    private static void sendAccessibilityFocus(View view) {
        if (view == null) {
            return;
        }
        AccessibilityManager am = (AccessibilityManager)
                view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return;
        }
        view.setFocusable(true);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        event.setSource(view);
        event.setEventType(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        am.sendAccessibilityEvent(event);
    }

    /**
     * Announces text to accessibility services through the view's parent, tagged with the view's
     * class and the app's package. A view without a parent, such as one not yet added to a layout,
     * announces nothing.
     */
    public static void announceAccessibilityText(final View view, final CharSequence text) {
        final Context context = view.getContext();
        AccessibilityManager am = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!am.isEnabled()) {
            return;
        }
        final AccessibilityEvent event =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        event.setEnabled(view.isEnabled());
        event.setClassName(view.getClass().getName());
        event.setPackageName(context.getPackageName());
        event.setSource(view);
        if (view.getParent() != null) {
            view.getParent().requestSendAccessibilityEvent(view, event);
        }
    }

    /**
     * Same as setHtmlStyledText with no view model. link tokens therefore become plain URLSpans
     * and inLink tokens become ClickableUrlSpans.
     */
    static public void setLinkifiedText(final TextView textView, final String text) {
        setHtmlStyledText(textView, text, null);
    }

    /**
     * LinkMovementMethod is set so the link spans from the markup respond to taps. An
     * IllegalArgumentException from malformed markup passes through to the caller. A null text
     * view does nothing.
     */
    static public void setHtmlStyledText(TextView textView, final String text, StyledUrlViewModel urlViewModel) {
        if (textView != null) {
            final Context context = textView.getContext();
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(buildStyledText(context, text, urlViewModel));
        }
    }

    /**
     * Empty text hides the view. Non-empty text is set but the view is not made visible, so a view
     * hidden by an earlier empty call stays gone.
     */
    static public void setTextOrHide(final TextView textView, final String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(toStyledText(textView.getContext(), text));
            }
        }
    }

    static public SpannableStringBuilder toStyledText(final Context context, final String text) {
        return buildStyledText(context, text, null);
    }

    /**
     * Entry point for the markup. Null or empty text gives an empty builder, and text without
     * "<style" comes back as-is with no spans. The format is <style attr attr>body</style>, with
     * attributes separated by single spaces, and tags may nest.
     */
    static public SpannableStringBuilder buildStyledText(final Context context, final String text, StyledUrlViewModel urlViewModel) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        if (text.contains("<style")) {
            return parseStyleTags(context, text, 0, text.length(), urlViewModel);
        } else {
            return new SpannableStringBuilder(text);
        }
    }

    /**
     * Recursive parser over text from startIndex up to finalIndex. It appends the plain text
     * before the first tag, then the tag's body with its spans, and then hands the rest to
     * appendStyledSegment, which recurses for any later tag. Example: "Pay <style
     * type='bold'>now</style>!" gives "Pay now!" with a bold span over "now".
     */
    static private SpannableStringBuilder parseStyleTags(final Context context, final String text, final int startIndex, final int finalIndex, StyledUrlViewModel urlViewModel) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int nextStart = text.indexOf("<style", startIndex);
        // A tag at index 0 has no prefix; otherwise the text from startIndex up to the tag is
        // plain. When startIndex already points at the tag, that substring is empty.
        if (nextStart > 0) {
            ssb.append(text.substring(startIndex, nextStart));
        }
        // endPoint closes the opening tag, closingPoint is the first </style> after it, and
        // nextStyleStartTag is any later opening tag. Comparing the three decides between a flat
        // tag and a nested one.
        int endPoint = text.indexOf(">", nextStart);
        int closingPoint = text.indexOf("</style>", endPoint);
        int nextStyleStartTag = text.indexOf("<style", nextStart + 1);
        if (endPoint >= 0 && endPoint <= finalIndex && closingPoint >= 0 &&
                (nextStyleStartTag <= 0 || endPoint <= nextStyleStartTag) &&
                endPoint <= closingPoint) {
            // Flat case: there is no further opening tag, or it starts only after this tag's first
            // </style>.
            if (nextStyleStartTag < 0 || closingPoint < nextStyleStartTag) {
                int start = ssb.length();
                ssb.append(text.substring(endPoint + 1, closingPoint));
                int end = ssb.length();
                applyStyleSpans(context, ssb, text.substring(nextStart + 6, endPoint), start, end, urlViewModel);
                // Parsing resumes after the 8-character </style>. A later tag at or beyond
                // finalIndex is passed as -1, so only plain text up to finalIndex is appended.
                appendStyledSegment(context, ssb, text, closingPoint + 8,
                        nextStyleStartTag < finalIndex ? nextStyleStartTag : -1, finalIndex, urlViewModel);
            } else if (closingPoint > nextStyleStartTag) {
                // nextStyleStartTag < closingPoint
                int firstIdx = ssb.length();
                // Nested case: an inner tag opens before the first </style>. The outer body's text
                // up to that inner tag is added now.
                ssb.append(text.substring(endPoint + 1, nextStyleStartTag));

                int innerClosingTagIdx = closingPoint;
                int iterStyleTagIdx = nextStyleStartTag;
                // Finds the closing tag that belongs to the outer tag by advancing one </style>
                // and one <style per round, until no opening tag remains or the current closing
                // tag comes first. Example: in "<style type='bold'>a <style
                // color='#FF0000'>b</style> c</style>" it stops at the second </style>.
                do {
                    innerClosingTagIdx = text.indexOf("</style>", innerClosingTagIdx + 8);
                    iterStyleTagIdx = text.indexOf("<style", iterStyleTagIdx + 6);
                } while (iterStyleTagIdx >= 0 && innerClosingTagIdx > iterStyleTagIdx);

                // No closing tag left for the outer tag means the tags are unbalanced.
                if (innerClosingTagIdx < 0) {
                    throw new IllegalArgumentException("Malformed string");
                }

                // The inner region ends after the last </style> before the outer close. It is
                // parsed recursively, and then the text between it and the outer close is added,
                // so the example yields "a b c" with "b" red.
                int firstClosingTagIdx = text.lastIndexOf("</style>", innerClosingTagIdx - 1);
                int secondIdx = firstClosingTagIdx + 8;
                ssb.append(parseStyleTags(context, text, nextStyleStartTag, secondIdx, urlViewModel));
                ssb.append(text.substring(secondIdx, innerClosingTagIdx));

                int secondLastIdx = ssb.length();
                // The outer attributes cover everything from firstIdx, inner text included, so in
                // the example all of "a b c" is bold and "b" is also red.
                applyStyleSpans(context, ssb, text.substring(nextStart + 6, endPoint), firstIdx, secondLastIdx, urlViewModel);
                // After the outer close, iterStyleTagIdx is the next opening tag not yet parsed,
                // or -1 when none is left.
                appendStyledSegment(context, ssb, text, innerClosingTagIdx + 8,
                        iterStyleTagIdx < finalIndex ? iterStyleTagIdx : -1, finalIndex, urlViewModel);
            }
        } else {
            // Raised when the opening tag has no '>' within finalIndex, no </style> follows it, or
            // its '>' comes after the next opening tag.
            throw new IllegalArgumentException("Malformed string");
        }
        return ssb;
    }

    /**
     * Splits the tag text on spaces and applies spans over startIndex up to endIndex. Values are
     * cut at fixed offsets after each attribute name: 7 characters for color=', 6 for link=' and 8
     * for inLink=', plus one trailing character. Each value therefore needs exactly one quote
     * character on each side and no spaces. Example: color='#1A73E8' yields #1A73E8.
     */
    static private void applyStyleSpans(final Context context, SpannableStringBuilder ssb, String tag, int startIndex, int endIndex, StyledUrlViewModel urlViewModel) {
        String[] tags = tag.split(" ");
        for (String s : tags) {
            // type is matched by substring, so one token such as type='bold,underline' sets both
            // spans. bold uses the app's bold font through StyledTypefaceSpan rather than a
            // StyleSpan.
            if (s.startsWith("type")) {
                if (s.contains("bold")) {
                    Typeface typeface = ResourcesCompat.getFont(context, CommonResourceIds.boldFont);
                    StyledTypefaceSpan ss = new StyledTypefaceSpan("", typeface);
                    ssb.setSpan(ss, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (s.contains("italic")) {
                    ssb.setSpan(new StyleSpan(Typeface.ITALIC), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (s.contains("underline")) {
                    ssb.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (s.startsWith("color")) {
                // parseColor throws IllegalArgumentException on a bad value and nothing catches it
                // here, so one bad color aborts the whole styled text.
                String colorStr = s.substring(7, s.length() - 1);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(colorStr));
                ssb.setSpan(fcs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (s.startsWith("link")) {
                // Without a view model, link becomes a plain URLSpan and inLink a
                // ClickableUrlSpan. With one, both become a LiveDataUrlSpan tied to the model's
                // styled-url data, marked 1 for link and 2 for inLink.
                if (urlViewModel == null) {
                    URLSpan span = new URLSpan(s.substring(6, s.length() - 1));
                    ssb.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    LiveDataUrlSpan span = new LiveDataUrlSpan(s.substring(6, s.length() - 1), urlViewModel.getStyledUrl(), 1);
                    ssb.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (s.startsWith("inLink")) {
                if (urlViewModel == null) {
                    ClickableUrlSpan span = new ClickableUrlSpan(s.substring(8, s.length() - 1));
                    ssb.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    LiveDataUrlSpan span = new LiveDataUrlSpan(s.substring(8, s.length() - 1), urlViewModel.getStyledUrl(), 2);
                    ssb.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Finishes a segment after a closing tag. With no next tag (indexB below 0) it appends the
     * remaining plain text up to finalIndex, if there is any. Otherwise it appends the plain text
     * up to the next tag and recurses into parseStyleTags from there.
     */
    static private void appendStyledSegment(final Context context, SpannableStringBuilder ssb, String text, int indexA, int indexB,
                                            int finalIndex, StyledUrlViewModel urlViewModel) {

        if (indexB < 0) {
            if (indexA < finalIndex) {
                ssb.append(text.substring(indexA, finalIndex));
            }
        } else {
            ssb.append(text.substring(indexA, indexB));
            ssb.append(parseStyleTags(context, text, indexB, finalIndex, urlViewModel));
        }
    }

    /**
     * Copies each entry as a string extra. A null map gives an empty Bundle, never null.
     */
    static public Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Only a CardView is colored, and only with the gradient's first color, as a flat background.
     * A null gradient, a missing or empty colors array, or a bad color string is swallowed and
     * leaves the card unchanged.
     */
    static public void setCardGradient(View view, PaymentInstrument.Gradient gradient) {
        if (view instanceof CardView) {
            CardView cv = ((CardView) view);
            try {
                cv.setCardBackgroundColor(Color.parseColor(gradient.colors[0]));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Matches the brand case-insensitively against five known brands. Unknown brands and empty
     * strings leave whatever image the view already shows.
     */
    static public void setCardBrandIcon(final String cardBrand, ImageView cardBrandIcon) {
        if (!TextUtils.isEmpty(cardBrand)) {
            String cardBrandLowerCase = cardBrand.toLowerCase(Locale.ENGLISH);
            if ("VISA".toLowerCase(Locale.ENGLISH).equals(cardBrandLowerCase)) {
                cardBrandIcon.setImageResource(ResourceIdTable.visaIcon);
            } else if ("Maestro".toLowerCase(Locale.ENGLISH).equals(cardBrandLowerCase)) {
                cardBrandIcon.setImageResource(ResourceIdTable.maestroIcon);
            } else if ("MasterCard".toLowerCase(Locale.ENGLISH).equals(cardBrandLowerCase)) {
                cardBrandIcon.setImageResource(ResourceIdTable.masterCardIcon);
            } else if ("AMEX".toLowerCase(Locale.ENGLISH).equals(cardBrandLowerCase)) {
                cardBrandIcon.setImageResource(ResourceIdTable.amexIcon);
            } else if ("RuPay".toLowerCase(Locale.ENGLISH).equals(cardBrandLowerCase)) {
                cardBrandIcon.setImageResource(ResourceIdTable.rupayIcon);
            }
        }
    }

    /**
     * Posts so that focus and showSoftInput run after work already queued on the view, such as its
     * layout. A null view does nothing.
     */
    public static void showKeyboardAsync(final View view) {
        if (view != null) {
            view.post(() -> focusAndShowKeyboard(view));
        }
    }

    /**
     * Focus is requested first because the input method is shown for the focused view.
     */
    public static void focusAndShowKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Shows message and, when timeout is positive, hides the view after timeout ms. The running
     * timer is stored in the view's tag, so a new message cancels the old timer instead of being
     * hidden early by it. The timer reaches the view only through a weak reference. This method
     * takes over the view's tag, and onFinish clears it. A null view or empty message does
     * nothing; a timeout of 0 or less shows the message without hiding it.
     */
    public static void setTextWithAutoHide(final TextView view, final String message, long timeout) {
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof CountDownTimer) {
            ((CountDownTimer) tag).cancel();
            view.setTag(null);
        }
        view.setText(message);
        view.setVisibility(View.VISIBLE);
        if (timeout > 0) {
            WeakReference<TextView> viewRef = new WeakReference<>(view);
            // The tick interval equals the whole timeout, so only onFinish has any effect.
            CountDownTimer hideTimer = new CountDownTimer(timeout, timeout) {
                @Override
                public void onTick(long millis) {
                }

                @Override
                public void onFinish() {
                    if (viewRef.get() != null) {
                        viewRef.get().setTag(null);
                        viewRef.get().setVisibility(View.GONE);
                    }
                }
            };
            view.setTag(hideTimer);
            hideTimer.start();
        }
    }

    /**
     * Removes spaces and dashes, drops the first three characters when the number starts with '+',
     * parses the rest as a long, and inserts spaces at output positions 2 and 5. Example: "+91
     * 12345-67890" becomes "1234567890" and then "12 34 567890". Leading zeros vanish in the
     * parse, so "0123" becomes "12 3". Non-digits, values beyond the long range, or a '+' with too
     * few characters give an empty string.
     */
    static public String formatPhoneNumber(@NonNull String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String number = phone.replace(" ", "").replace("-", "");
        long value;
        if (number.startsWith("+")) {
            if (number.length() < 3) {
                return "";
            }
            number = number.substring(3);
        }
        try {
            value = Long.parseLong(number);
        } catch (NumberFormatException e) {
            return "";
        }
        number = String.valueOf(value);
        int newLength = number.length();
        // The length grows by the spaces to be inserted: two for more than 4 digits, one for 3 or
        // 4 digits, and none for 1 or 2.
        if (newLength > 4) {
            newLength += 2;
        } else if (newLength > 2) {
            newLength += 1;
        }
        char[] chars = new char[newLength];
        // idx walks the digits and i walks the output. At a space position idx is stepped back, so
        // the same digit fills the next position.
        for (int idx = 0, i = 0; i < newLength; ++i, ++idx) {
            if (i == 2 || i == 5) {
                chars[i] = ' ';
                --idx;
            } else {
                chars[i] = number.charAt(idx);
            }
        }
        return new String(chars);
    }

    /**
     * Same cleanup and parse as formatPhoneNumber, but with a single space after the fifth digit
     * when there are more than five. Example: "1234567890" gives "12345 67890", while five or
     * fewer digits come back without a space.
     */
    static public String formatMobileNumber(@NonNull String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String number = phone.replace(" ", "").replace("-", "");
        long value;
        if (number.startsWith("+")) {
            if (number.length() < 3) {
                return "";
            }
            number = number.substring(3);
        }
        try {
            value = Long.parseLong(number);
        } catch (NumberFormatException e) {
            return "";
        }
        number = String.valueOf(value);
        int newLength = number.length();
        if (newLength > 5) {
            newLength += 1;
        }
        char[] chars = new char[newLength];
        for (int idx = 0, i = 0; i < newLength; ++i, ++idx) {
            if (i == 5) {
                chars[i] = ' ';
                --idx;
            } else {
                chars[i] = number.charAt(idx);
            }
        }
        return new String(chars);
    }

    /**
     * Opens the in-app web page for url. No separate context is passed, so the context comes from
     * activity or fragment.
     */
    public static void openKycPage(final Activity activity, final Fragment fragment, String url, HashMap<String, String> headers, int requestCode) {
        openKycActivity(null, activity, fragment, url, headers, requestCode);
    }

    /**
     * Starts the in-app web page activity with url and headers as extras. The context comes from
     * activity, then fragment, then context, and null from all three does nothing. A fragment,
     * when given, starts it so the result returns to the fragment; otherwise the activity does. A
     * requestCode of 0 or below starts it without waiting for a result. CLEAR_TOP with SINGLE_TOP
     * reuses an existing instance in the task instead of stacking a new one.
     */
    public static void openKycActivity(final Context context, final Activity activity, final Fragment fragment, String url, HashMap<String, String> headers, int requestCode) {
        final Context ctxt = activity != null ?
                activity :
                fragment != null ? fragment.getContext() : context;
        if (ctxt == null) {
            return;
        }
        Intent kycIntent = new Intent(ctxt, KYCActivity.class);
        kycIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        kycIntent.putExtra("url", url);
        kycIntent.putExtra("params", headers);

        if (fragment != null) {
            if (requestCode > 0) {
                fragment.startActivityForResult(kycIntent, requestCode);
            } else {
                fragment.startActivity(kycIntent);
            }
        } else if (activity != null) {
            if (requestCode > 0) {
                activity.startActivityForResult(kycIntent, requestCode);
            } else {
                activity.startActivity(kycIntent);
            }
        } else {
            ctxt.startActivity(kycIntent);
        }
    }

    /**
     * Starts the web page in a new task, clearing that task first, which lets a non-Activity
     * context start it. Here the params extra is a String, not the map the other overload sends,
     * so the receiving activity sees a different extra type.
     */
    public static void openKycActivity(final Context context, String url, String headers) {
        Intent kycIntent = new Intent(context, KYCActivity.class);
        kycIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        kycIntent.putExtra("url", url);
        kycIntent.putExtra("params", headers);

        context.startActivity(kycIntent);
    }

    /**
     * True only when there is an active network with cellular, wifi, ethernet, bluetooth or VPN
     * transport. It checks that such a transport is present, not that the network reaches the
     * internet.
     */
    public static boolean isNetworkAvailable2(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (manager != null) {
            Network network = manager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            isAvailable = capabilities == null ?
                    false :
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        }
        return isAvailable;
    }

    public static boolean isDeviceSecure2(final Context context) {
        return checkKeyguardSecure(context);
    }

    @TargetApi(23)
    private static boolean checkKeyguardSecure(final Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceSecure();
    }

    /**
     * Sorts an amount into labels with inclusive upper bounds: 500 gives "less than 500" and 501
     * gives "less than 1000". Anything above 2000, even 9000, gives "less than 5000", and zero or
     * negative amounts fall in the first label.
     */
    static public String getAmountRangeLabel(int amount) {
        String labels = null;
        if (amount <= 500) {
            labels = "less than 500";
        } else if (amount <= 1000) {
            labels = "less than 1000";
        } else if (amount <= 2000) {
            labels = "less than 2000";
        } else {
            labels = "less than 5000";
        }
        return labels;
    }

    /**
     * Capitalizes the first letter, lowercases the rest and appends " Card", so "DEBIT" becomes
     * "Debit Card". Null or one-character input is returned unchanged, without the suffix. Case
     * conversion uses the default locale.
     */
    static public String formatCardType(String cardType) {
        return cardType != null && cardType.length() > 1
                ? cardType.substring(0, 1).toUpperCase() + cardType.substring(1).toLowerCase() + " Card"
                : cardType;
    }

    /**
     * Formats milliseconds as mm:ss, dropping partial seconds: 125999 gives "02:05". Minutes are
     * not capped, so 6000000 gives "100:00". Zero or negative input gives "00:00".
     */
    static public String formatCountdown(long millis) {
        if (millis > 0) {
            long seconds = millis / 1000;
            int minutes = (int) (seconds / 60);
            int remainingSeconds = (int) (seconds % 60);
            return (minutes > 9 ? String.valueOf(minutes) : "0" + minutes) + ":"
                    + (remainingSeconds > 9 ? String.valueOf(remainingSeconds) : "0" + remainingSeconds);
        }
        return "00:00";
    }

    /**
     * Time left until endTime, as h:mm with minutes rounded up. Example: 1 h 20 min 10 s left
     * gives "1:21", and 2 h 59 min 30 s carries over to "3:00". An exact minute also gets one
     * added. A past or current endTime returns null, which callers must handle.
     */
    static public String formatTimeRemaining(long endTime) {
        long remaining = endTime - Calendar.getInstance().getTimeInMillis();
        if (remaining > 0) {
            int hours = (int) (remaining / 3600000L);
            int minutes = (int) (remaining / 60000L - hours * 60);
            int roundedMinutes;
            // round the minutes up, carrying a full hour over
            if (minutes == 59) {
                hours++;
                roundedMinutes = 0;
            } else {
                roundedMinutes = minutes + 1;
            }
            String minuteText = String.valueOf(roundedMinutes);
            return hours + ":" + (minuteText.length() == 1 ? "0" + minuteText : minuteText);
        }
        return null;
    }

    /**
     * Copies every query parameter of uri into headers, overwriting keys with the same name. For a
     * repeated parameter only its first value is kept, because getQueryParameter returns the
     * first.
     */
    public static void putQueryParams(@NonNull Map<String, String> headers,
                                      @NonNull Uri uri) {
        Set<String> queryParams = uri.getQueryParameterNames();
        for (String queryParam : queryParams) {
            headers.put(queryParam, uri.getQueryParameter(queryParam));
        }
    }

    /**
     * A non-empty src wins and becomes the only entry. Otherwise the query parameters of imageUrl
     * fill the map, so a URL ending in ?w=64&h=64 gives w and h. Both empty gives an empty map.
     */
    public static Map<String, String> buildImageSourceParams(String src,
                                                             String imageUrl) {
        Map<String, String> headers = new HashMap<>();
        if (TextUtils.isEmpty(src)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                Uri uri = Uri.parse(imageUrl);
                putQueryParams(headers, uri);
            }
        } else {
            headers.put("src", src);
        }

        return headers;
    }

    /**
     * A name ending in .png is used as-is. Anything else is treated as a folder and gets the
     * density bucket and index.png appended: "icons/wallet" on a 320 dpi screen gives
     * "icons/wallet/xhdpi/index.png". An empty name or null context gives "".
     */
    static public String buildImageUrl(Context context, String imageName) {
        String imageUrl = "";
        if (!TextUtils.isEmpty(imageName) && context != null) {
            imageUrl = imageName;
            if (!imageName.endsWith(".png")) {
                imageUrl = imageName + File.separator + getDensityBucket(context) + File.separator + "index.png";
            }
        }
        return imageUrl;
    }

    /**
     * Collapses runs of two or more slashes into one and removes every '@': "a//b///c@2x" becomes
     * "a/b/c2x". The double slash after a URL scheme is collapsed as well. A null path throws.
     */
    static public String normalizePath(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("@", "");
    }

    /**
     * Looks up a phone contact whose data4 column, the normalized number for phone rows, contains
     * number. It returns the thumbnail uri and the display name in that order. Only a single
     * matching row fills the array; no rows or several rows give two nulls. Missing READ_CONTACTS
     * permission, an empty number, a null context or a query error give null. The cursor is closed
     * on every path.
     */
    static public String[] lookupContactDetails(Context context, String number) {
        final String[] projection = new String[]{"photo_thumb_uri", "display_name"};
        final String selection = "data4 LIKE ? AND has_phone_number > ?";
        String[] selectionArgs = null;
        Cursor contacts = null;
        String[] contactDetails = null;

        if (TextUtils.isEmpty(number) || context == null ||
                !PermissionUtil.isPermissionGranted(context, "android.permission.READ_CONTACTS")) {
            return null;
        }
        try {
            // Wrapping the number in % lets LIKE match it anywhere in the stored number, so it
            // also matches a stored form that carries a country prefix.
            selectionArgs = new String[]{"%" + number + "%", "0"};
            contacts = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, selection, selectionArgs, null);
            contactDetails = new String[2];
            // isAfterLast is false right after a successful moveToFirst, so this test reduces to
            // "the cursor has rows".
            if (contacts != null && contacts.moveToFirst() && !contacts.isAfterLast()) {
                if (contacts.getCount() == 1) {
                    contactDetails[0] = contacts.getString(0);
                    contactDetails[1] = contacts.getString(1);
                }
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (contacts != null) {
                contacts.close();
            }
        }

        return contactDetails;
    }

    /**
     * Returns an open cursor that the caller must close. selectionArgs needs two entries: its
     * first is overwritten with %key%, and its second is the has_phone_number bound, such as "0"
     * for any contact with a number. A number search matches data4 and a name search matches
     * display_name; the fourth column is data4 or data1 to match. Empty key, null context, missing
     * permission or a query exception give null.
     */
    static public Cursor queryContactsCursor(final Context context, String[] selectionArgs, boolean isNumber, String key) {
        Cursor contacts = null;

        if (TextUtils.isEmpty(key) || context == null) {
            return null;
        }

        if (!PermissionUtil.isPermissionGranted(context, "android.permission.READ_CONTACTS")) {
            return null;
        }

        try {
            if (isNumber) {
                selectionArgs[0] = "%" + key + "%";
                contacts = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{"contact_id", "photo_thumb_uri", "display_name", "data4"},
                        "data4 LIKE ? AND has_phone_number > ?", selectionArgs, null);
            } else {
                selectionArgs[0] = "%" + key + "%";
                contacts = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{"contact_id", "photo_thumb_uri", "display_name", "data1"},
                        "display_name LIKE ? AND has_phone_number > ?",
                        selectionArgs, null);
            }
        } catch (Exception ex) {
        }

        return contacts;
    }

    /**
     * Checks an entered bill amount against the operator's rule and shows a toast for the first
     * failure. A null context fails, and a non-positive amount always fails. Only BBPS operators
     * are constrained: ADHOC allows any amount, EXACTUP needs at least payableAmount, EXACTDOWN at
     * most, and EXACT equality. Other rules and non-BBPS operators pass. Example: EXACTUP with
     * payable 499.0 rejects 450.0 and accepts 500.0.
     */
    static public boolean validateBbpsAmount(Context context, @NonNull Operator operator, double payableAmount, double amount) {
        if (context == null) {
            return false;
        }
        if (amount <= 0) {
            showCustomToast(context, context.getString(StringIds.amountZeroError));
            return false;
        }
        if (operator.isBBPSTransaction) {
            if ("ADHOC".equals(operator.amountAllowed)) {
                return true;
            } else if ("EXACTUP".equals(operator.amountAllowed)) {
                if (amount < payableAmount) {
                    showCustomToast(context, context.getString(StringIds.amountTooLowError));
                    return false;
                }
            } else if ("EXACTDOWN".equals(operator.amountAllowed)) {
                if (amount > payableAmount) {
                    showCustomToast(context, context.getString(StringIds.amountTooHighError));
                    return false;
                }
            } else if ("EXACT".equals(operator.amountAllowed)) {
                // The doubles are compared exactly, so 100.0 and 99.99999 count as different
                // amounts.
                if (amount != payableAmount) {
                    showCustomToast(context, context.getString(StringIds.amountMismatchError));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Formats with two fixed decimals using "#.00", which leaves the integer part empty below 1,
     * so a leading 0 is added back: 0.5 gives ".50" and then "0.50". DecimalFormat rounds
     * half-even and uses the default locale's decimal separator. A negative fraction gives "-.50",
     * because only the first character is checked.
     */
    static public String formatAmount(double amount) {
        DecimalFormat formatter = new DecimalFormat("#.00");
        String s = formatter.format(amount);
        if (s.startsWith(".")) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Reformats a numeric string with two decimals, "12.5" giving "12.50". A non-numeric string
     * comes back unchanged. A null string makes parseDouble throw NullPointerException, which this
     * catch does not cover.
     */
    static public String formatDecimalString(String amountStr) {
        try {
            double amount = Double.parseDouble(amountStr);
            amountStr = formatAmount(amount);
        } catch (NumberFormatException ex) {
        }
        return amountStr;
    }


    /**
     * Whole amounts print without decimals and others with two: 250.0 gives "250" and 250.5 gives
     * "250.50". The int cast limits whole values to the int range.
     */
    static public String formatAmountDisplay(double amount) {
        String amountDisplay = null;
        if (amount % 1.0 == 0) {
            amountDisplay = String.valueOf((int) amount);
        } else {
            amountDisplay = String.valueOf(amount);
            amountDisplay = formatDecimalString(amountDisplay);
        }
        return amountDisplay;
    }

    /**
     * String version of formatAmountDisplay: "100.00" gives "100" and "99.9" gives "99.90".
     * Strings that do not parse come back unchanged.
     */
    static public String formatAmountFromString(String amountStr) {
        try {
            double amount = Double.parseDouble(amountStr);
            if (amount % 1.0 == 0) {
                amountStr = String.valueOf((int) amount);
            } else {
                amountStr = formatDecimalString(amountStr);
            }
        } catch (NumberFormatException ex) {
        }
        return amountStr;
    }

    /**
     * Maps densityDpi to an image folder name: below 200 mdpi, below 280 hdpi, below 400 xhdpi,
     * otherwise xxhdpi. Example: 240 dpi gives hdpi and 420 dpi gives xxhdpi. Low-density screens
     * also fall into mdpi.
     */
    public static String getDensityBucket(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density < 200) {
            return "mdpi";
        } else if (density < 280) {
            return "hdpi";
        } else if (density < 400) {
            return "xhdpi";
        } else {
            return "xxhdpi";
        }
    }

    /**
     * Label for a transaction's direction. Credit rows split into refund, cashback or plain credit
     * by sub-type, matched case-insensitively. Every non-credit type, null included, gets the
     * debit label.
     */
    public static String getCreditTypeLabel (Context context, OMTransaction omTransaction) {
        if ("credit".equalsIgnoreCase(omTransaction.transactionType)) {
            if ("refund".equalsIgnoreCase(omTransaction.transactionSubType)) {
                return context.getString(StringIds.refundLabel);
            } else if ("cashback".equalsIgnoreCase(omTransaction.transactionSubType)) {
                return context.getString(StringIds.cashbackLabel);
            } else {
                return context.getString(StringIds.creditLabel);
            }
        } else {
            return context.getString(StringIds.debitLabel);
        }
    }

    /**
     * Draws one white letter, centered, at text size iconSize over the letterIconBackground
     * drawable, in a targetSize square bitmap. The baseline sits at two thirds of the height, so
     * targetSize 96 draws at x 48 and y 64. A targetSize below 1 makes createBitmap throw.
     */
    static public BitmapDrawable buildLetterIcon(Context context, char iconText, float targetSize, float iconSize) {
        Drawable drawable = ContextCompat.getDrawable(context, ResourceIdTable.letterIconBackground);
        int target = (int) targetSize;
        Bitmap bitmap = Bitmap.createBitmap(target, target, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(iconSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float xpos = targetSize / 2;
        float ypos = targetSize * 2 / 3;
        canvas.drawText(String.valueOf(iconText), xpos, ypos, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Formats as day, short English month and two-digit year, then 12-hour time with AM/PM, in the
     * device time zone.
     */
    static public String formatDateTimeShort(final long createdAt) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdAt);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy, hh:mm a", Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Full English month name and the year, in the device time zone.
     */
    static public String formatMonthYear(final long createdAt) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdAt);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Date label for a transaction row. Times from local midnight today onward get today's label,
     * including future times; the previous day gets yesterday's label; anything older is "MMM dd"
     * with English month names.
     */
    static private String formatShortDateLabel(final Context context, final long createdAt) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String key = "";
        String label = "";
        if (createdAt >= calendar.getTimeInMillis()) {
            label = context.getString(StringIds.todayLabel);
        } else {
            // Setting HOUR_OF_DAY to -24 on the lenient Calendar rolls back to midnight of the
            // previous day, which is the lower bound for yesterday.
            calendar.set(Calendar.HOUR_OF_DAY, -24);
            if (createdAt >= calendar.getTimeInMillis()) {
                label = context.getString(StringIds.yesterdayLabel);
            } else {
                key = "MMM dd";
                SimpleDateFormat sdf = new SimpleDateFormat(key, Locale.US);
                label = sdf.format(createdAt);
            }
        }
        return label;
    }

    /**
     * Same day test as formatShortDateLabel, with the time added. Today and yesterday get their
     * label followed by ", hh:mm a"; older times get day, short month and time.
     */
    public static String formatRelativeDateTime(Context context, long createdAt) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat sdf = null;
        String label = null;
        if (createdAt >= calendar.getTimeInMillis()) {
            label = context.getString(StringIds.todayLabel);
            sdf = new SimpleDateFormat(", hh:mm a", Locale.US);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, -24);
            if (createdAt >= calendar.getTimeInMillis()) {
                label = context.getString(StringIds.yesterdayLabel);
                sdf = new SimpleDateFormat(", hh:mm a", Locale.US);
            } else {
                label = "";
                sdf = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);
            }
        }
        label += sdf.format(new Date(createdAt));
        return label;
    }

    /**
     * Inflates the custom toast layout and shows it along the bottom across the full width, raised
     * by toastYOffset, for the long duration. A null context does nothing.
     */
    @SuppressLint("InflateParams")
    public static void showCustomToast(Context context, String message) {

        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(LayoutIds.toastLayout,
                null, false);
        TextView toastText = layout.findViewById(ViewIds.toastMessage);
        toastText.setText(message);
        Toast toast = new Toast(context);
        toast.setView(layout);
        int yOffset = context.getResources().getDimensionPixelSize(DimenRes.toastYOffset);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds the bottom-sheet message view, not yet attached to vg. The image loads through
     * buildImageUrl, or is hidden when imgUrl is empty. Each entry of texts becomes one inflated
     * text view filled through setLinkifiedText. data and data.texts must be non-null, and
     * malformed <style markup in any text throws.
     */
    static public View inflateBottomSheetMessage(Context context, ViewGroup vg, BottomSheetMessage data) {

        if (context == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(LayoutIds.bottomSheetMessageLayout, vg, false);
        ImageView imageView = (ImageView) v.findViewById(ViewIds.messageImage);
        if (!TextUtils.isEmpty(data.imgUrl)) {
            Glide.with(context)
                    .load(buildImageUrl(context, data.imgUrl))
                    .apply(RequestOptions.placeholderOf(ResourceIdTable.messageImagePlaceholder))
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        LinearLayout msgLayout = (LinearLayout) v.findViewById(ViewIds.messageContainer);
        for (int i = 0; i < data.texts.length; ++i) {
            TextView tv = (TextView) inflater.inflate(LayoutIds.messageTextLayout,
                    msgLayout, false);
            setLinkifiedText(tv, data.texts[i]);
            msgLayout.addView(tv);
        }
        return v;
    }

    /**
     * Posts so the text view has a measured height by the time setCompoundDrawableFromUrl reads
     * it. A null view or empty url does nothing.
     */
    static public void loadTextViewImageAsync(final TextView view, final String imageUrl) {
        if (view != null && !TextUtils.isEmpty(imageUrl)) {
            view.post(() -> setCompoundDrawableFromUrl(view, imageUrl));
        }
    }

    /**
     * Glide.with(view) ties the load to the lifecycle of the screen holding the view. The path is
     * resolved through buildImageUrl.
     */
    static public void loadImageIntoView(ImageView view, String imageUrl) {
        if (view != null && !TextUtils.isEmpty(imageUrl)) {
            Glide.with(view)
                    .load(buildImageUrl(view.getContext(), imageUrl))
                    .apply(RequestOptions.placeholderOf(ResourceIdTable.imagePlaceholder))
                    .into(view);
        }
    }

    /**
     * Clears the focused view's focus and hides the soft keyboard for its window. An activity with
     * no focused view is left alone.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * toggleSoftInput with SHOW_FORCED shows the keyboard when it is hidden and hides it when it
     * is shown.
     */
    public static void toggleSoftKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Intent for the two-factor screen with userRequestData under USER_REQUEST_DATA. A null
     * context gives null. CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task.
     */
    static public Intent buildTwoFactorIntent(final Context context, UserDetails userRequestData) {
        if (context == null) {
            return null;
        }
        Intent goToTwoFactor = new Intent(context, TwoFactorFromCabsActivity.class);
        goToTwoFactor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goToTwoFactor.putExtra("USER_REQUEST_DATA", userRequestData);
        return goToTwoFactor;
    }

    /**
     * Builds the same web page intent that openKycActivity starts, without starting it. When
     * OMSessionInfo reports isThisCabsApp, from_navigation_bar is also set to false.
     */
    static public Intent buildKycIntent(final Context context, String url, HashMap<String, String> headers) {
        if (context == null) {
            return null;
        }
        Intent kycIntent = new Intent(context, KYCActivity.class);
        kycIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        kycIntent.putExtra("url", url);
        kycIntent.putExtra("params", headers);
        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            String from_navigation_bar = "from_navigation_bar";
            Bundle bundle = new Bundle();
            bundle.putBoolean(from_navigation_bar, false);
            kycIntent.putExtras(bundle);
        }
        return kycIntent;
    }

    /**
     * Intent for a home-screen shortcut to the main wallet activity. ACTION_MAIN with SINGLE_TOP
     * hands a launch to the existing instance when it is already on top, instead of creating
     * another.
     */
    static public Intent buildHomeShortcutIntent(final Context context) {
        Intent shortcutIntent = new Intent(context, OlaMoneyActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra("from_shortcut", true);
        return shortcutIntent;
    }

    /**
     * Icon for the compact transaction row, picked in priority order. A bank name in the comments
     * comes first; then settlement rows (a B2B child, a settled sub-type, or a PostpaidClear
     * credit); then cashback; else the default icon. && binds tighter than ||, so only the
     * PostpaidClear test also needs the credit sub-type.
     */
    public static int getSimpleTransactionIconRes(OMTransaction transaction) {
        int imageRes;
        String comments;

        if (TextUtils.isEmpty(transaction.comments)) {
            comments = "";
        } else {
            comments = transaction.comments.toLowerCase(Locale.US);
        }
        if (comments.contains("icici bank")) {
            imageRes = ResourceIdTable.bankIcon;
        } else if ("B2B".equals(transaction.childTransaction) ||
                "settled_credit".equalsIgnoreCase(transaction.transactionSubType) ||
                "settled_debit".equalsIgnoreCase(transaction.transactionSubType) ||
                "PostpaidClear".equalsIgnoreCase(transaction.childTransaction) &&
                        "credit".equalsIgnoreCase(transaction.transactionSubType)
        ) {
            imageRes = ResourceIdTable.settlementIcon;
        } else if ("CASHBACK".equalsIgnoreCase(transaction.transactionSubType)) {
            imageRes = ResourceIdTable.cashbackIcon;
        } else {
            imageRes = ResourceIdTable.defaultTransactionIcon;
        }
        return imageRes;
    }

    /**
     * Fuller icon choice, tested in this order: peer-to-peer credit or a PG child, peer-to-peer
     * debit, settlement rows, service payment, cashback, then comment keywords for rides, the
     * wallet and the bank, else the default. Comments are lowercased with Locale.US, so keyword
     * matches do not depend on the device locale. Example: a CASHBACK row whose comments mention a
     * ride still gets the cashback icon, because cashback is tested first.
     */
    public static int getTransactionIconRes(OMTransaction transaction) {
        int imageRes;
        String comments;

        if (TextUtils.isEmpty(transaction.comments)) {
            comments = "";
        } else {
            comments = transaction.comments.toLowerCase(Locale.US);
        }
        if ("p2pcredit".equalsIgnoreCase(transaction.transactionSubType) ||
                "PG".equals(transaction.childTransaction)) {
            imageRes = ResourceIdTable.p2pCreditIcon;
        } else if ("p2pdebit".equalsIgnoreCase(transaction.transactionSubType)) {
            imageRes = ResourceIdTable.p2pDebitIcon;
        } else if ("B2B".equals(transaction.childTransaction) ||
                "settled_credit".equalsIgnoreCase(transaction.transactionSubType) ||
                "settled_debit".equalsIgnoreCase(transaction.transactionSubType) ||
                "PostpaidClear".equalsIgnoreCase(transaction.childTransaction) &&
                        "credit".equalsIgnoreCase(transaction.transactionSubType)
        ) {
            imageRes = ResourceIdTable.settlementIcon;
        } else if ("Service Payment".equals(transaction.childTransaction)) {
            imageRes = ResourceIdTable.servicePaymentIcon;
        } else if ("CASHBACK".equalsIgnoreCase(transaction.transactionSubType)) {
            imageRes = ResourceIdTable.cashbackIcon;
        } else if (comments.contains("olacabs") ||
                comments.contains("ola shuttle") ||
                comments.contains("taxiforsure") ||
                comments.contains("ola auto")) {
            imageRes = ResourceIdTable.rideIcon;
        } else if (comments.contains("ola money")) {
            imageRes = ResourceIdTable.walletIcon;
        } else if (comments.contains("icici bank")) {
            imageRes = ResourceIdTable.bankIcon;
        } else {
            imageRes = ResourceIdTable.defaultTransactionIcon;
        }
        return imageRes;
    }


    /**
     * Binds one transaction row. The compact icon is loaded through Glide with full disk caching,
     * and then bindTransactionStatus fills in colors, amount, title and date.
     */
    public static void bindTransactionViews(final Context context, final ImageView imageView,
                                            final TextView headerText, final TextView amountView,
                                            final TextView txnDate, final TextView splitAmountText,
                                            final OMTransaction omTransaction) {

        int imageRes = getSimpleTransactionIconRes(omTransaction);
        String transactionImagePath = omTransaction.mImagePath;
        String separator = File.separator;
        getDensityBucket(context);

        Glide.with(context)
                .load(imageRes)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false))
                .into(imageView);

        bindTransactionStatus(context, headerText, amountView, txnDate, splitAmountText,
                omTransaction);
    }

    /**
     * Settled rows, PostpaidClear or PG credits and peer-to-peer credits hide the amount and use
     * the accent color for the title. Other credits show the amount in accent on the credit
     * background. Everything else is treated as a debit, in primary text color on white.
     * showAmount records whether the amount is visible, which bindSplitDetails uses.
     */
    static private void bindTransactionStatus(final Context context, final TextView headerText,
                                              final TextView amountView, final TextView txnDate,
                                              final TextView splitAmountText, final OMTransaction omTransaction) {

        boolean showAmount = false;
        if ("settled_credit".equalsIgnoreCase(omTransaction.transactionSubType) ||
                "settled_debit".equalsIgnoreCase(omTransaction.transactionSubType) ||
                "PostpaidClear".equalsIgnoreCase(omTransaction.childTransaction) &&
                        "credit".equalsIgnoreCase(omTransaction.transactionSubType) ||
                "PG".equalsIgnoreCase(omTransaction.childTransaction) &&
                        "credit".equalsIgnoreCase(omTransaction.transactionSubType) ||
                "p2pcredit".equalsIgnoreCase(omTransaction.transactionSubType)) {
            amountView.setVisibility(View.GONE);
            headerText.setTextColor(ContextCompat.getColor(context, ColorRes.accentColor));
        } else if ("credit".equalsIgnoreCase(omTransaction.transactionType)) {
            showAmount = true;
            amountView.setVisibility(View.VISIBLE);
            amountView.setTextColor(ContextCompat.getColor(context, ColorRes.accentColor));
            amountView.setBackgroundResource(ResourceIdTable.creditAmountBackground);
            headerText.setTextColor(ContextCompat.getColor(context, ColorRes.primaryTextColor));
        } else {
            // debit transaction
            showAmount = true;
            amountView.setVisibility(View.VISIBLE);
            int colorRed = ColorRes.primaryTextColor;
            amountView.setTextColor(ContextCompat.getColor(context, colorRed));
            amountView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            headerText.setTextColor(ContextCompat.getColor(context, colorRed));
        }

        // The amount goes through formatAmountDisplay, so 250.0 appears as "250" inside the credit
        // or debit message format.
        int msgFmt = "credit".equalsIgnoreCase(omTransaction.transactionType) ? StringIds.creditAmountMessage :
                StringIds.debitAmountMessage;
        String amount = formatAmountDisplay(omTransaction.amount);
        String amountMsg = context.getString(msgFmt, amount);

        amountView.setText(amountMsg);
        headerText.setText(omTransaction.transactionHeader);
        // txnDate is set first and then appended to, so the transaction message and split label
        // follow the date, each after a bullet.
        txnDate.setText(formatShortDateLabel(context, omTransaction.createdAt));

        if (!TextUtils.isEmpty(omTransaction.transactionMessage)) {
            txnDate.append(" \u2022 " + omTransaction.transactionMessage);
        }

        bindSplitDetails(context, splitAmountText, omTransaction, showAmount, txnDate);
    }

    /**
     * A payment split over several sources lists each one with its amount after the credit label.
     * Example: parts A=100 and B=50.5 give "<label> A (100) + B (50.50) ". A single part only adds
     * the label and that part's key to the date line, and only when no transaction message was
     * shown and the amount is visible. A null split does nothing, and an empty one leaves the
     * label as it was.
     */
    static private void bindSplitDetails(Context context, final TextView splitAmountText, final OMTransaction omTransaction,
                                         boolean showAmount, final TextView txnDate) {
        if (omTransaction.split == null) {
            return;
        }
        if (omTransaction.split.length > 1) {
            splitAmountText.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder(getCreditTypeLabel(context, omTransaction) + " ");

            for (KeyValuePair pair : omTransaction.split) {
                sb.append(pair.key);
                sb.append(" (");
                sb.append(formatAmountFromString(pair.value));
                sb.append(")");
                sb.append(" + ");
            }
            // Removes the final " +" (characters length-3 to length-1) and keeps the trailing
            // space, so "…(50.50) + " becomes "…(50.50) ".
            sb.replace(sb.length() - 3, sb.length() - 1, "");

            splitAmountText.setText(sb.toString());
        } else if (omTransaction.split.length == 1) {
            // Not a split transaction, hide the label
            splitAmountText.setVisibility(View.GONE);

            if (TextUtils.isEmpty(omTransaction.transactionMessage) && showAmount) {
                txnDate.append(" \u2022 " + getCreditTypeLabel(context, omTransaction) + " " + omTransaction.split[0].key);
            }
        }
    }

    /**
     * Dismisses each dialog that is showing. Null entries, hidden dialogs, and a null or empty
     * list are skipped.
     */
    static public void dismissDialogs(ArrayList<? extends Dialog> dialogs) {

        if (dialogs == null || dialogs.size() <= 0) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Appends each entry to baseUrl as an encoded query parameter. Parameters already in the URL
     * stay, so a key present in both appears twice. A null or empty map returns baseUrl unchanged.
     */
    static public String appendQueryParams(String baseUrl, Map<String, String> queryParams) {
        String url = baseUrl;
        if (queryParams != null && !queryParams.isEmpty()) {
            Uri parsedUrl = Uri.parse(baseUrl);
            Uri.Builder uriBuilder = parsedUrl.buildUpon();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = uriBuilder.build().toString();
        }
        return url;
    }

    /**
     * Analytics attributes for the current user and device: getSecondaryEncUserId's value as
     * Identity, the OS release, the app version code and name, and manufacturer plus model.
     */
    public static HashMap<String, Object> buildDeviceInfoMap(OMSessionInfo sessionInfo) {

        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("Identity", sessionInfo.getSecondaryEncUserId());

        attrs.put("device_os", "Android");
        attrs.put("device_os_version", android.os.Build.VERSION.RELEASE);
        attrs.put("App_version", sessionInfo.getAppVersionCode());
        attrs.put("App_version_name", sessionInfo.getAppVersionName());
        attrs.put("device_manufacturer", android.os.Build.MANUFACTURER +
                " " + android.os.Build.MODEL);

        return attrs;
    }

    /**
     * Callback for the positive answer of showLogoutConfirmation.
     */
    public interface LogoutListener {
        public void onConfirm();
    }

    /**
     * Yes calls listener.onConfirm, and the dialog then closes by the standard button behavior; No
     * only dismisses. The texts are fixed English strings. context must be able to host a dialog,
     * such as an Activity.
     */
    public static void showLogoutConfirmation(Context context, final LogoutListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Logout Confirmation");
        builder.setMessage("Are you sure you want to close the app?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One-second fade-in with no completion callback.
     */
    static public void fadeIn(final ViewGroup group) {
        fadeInWithCallback(group, null);
    }

    /**
     * Fades to transparent over 400 ms and sets GONE when the animation ends. The view stays
     * VISIBLE during the fade and takes touches until then.
     */
    static public void fadeOutView(final View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Fades from transparent over one second. The group is set VISIBLE when the animation starts,
     * and callback runs once at its end when given.
     */
    static public void fadeInWithCallback(final ViewGroup group, final ViewAnimationQueue.AnimationCallback callback) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                group.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        group.startAnimation(fadeIn);
    }

    /**
     * Stores transaction_id in the session for the postpaid flow, then starts the payment activity
     * with the whole request map; results return with request code 304. transaction_id must be
     * present, since toString on a missing value throws NullPointerException. isFromPostpaid is
     * added only when the caller is OMPostpaidActivity.
     */
    static public void openRazorpayPayment(final Activity activity, HashMap<String, Object> requestData) {
        String transactionId = requestData.get("transaction_id").toString();
        OMSessionInfo.getInstance().setTransactionIdForPostpaid(transactionId);
        Intent intent = new Intent(activity, RazorpayPaymentActivity.class);

        intent.putExtra("payment_data", requestData);
        if (activity instanceof OMPostpaidActivity) {
            intent.putExtra("isFromPostpaid", true);
        }
        activity.startActivityForResult(intent, 304);
    }

    /**
     * Runs a server action by its type, compared case-insensitively. deeplink goes to
     * DeeplinkHandler, internal_web to openKycActivity, hyperlink to an external viewer when one
     * resolves, bottom_sheet builds and returns an interception sheet, and api sends the action
     * and its attributes through OlaClient. Only bottom_sheet returns a dialog; other types,
     * unknown types and null inputs return null. An UnsupportedOperationException is swallowed.
     */
    static public BottomSheetDialog handleNetworkActionType(final Context context, final Activity activity, final Fragment fragment, NetworkAction action, int requestCode) {
        if (context == null || action == null || TextUtils.isEmpty(action.actionType)) {
            return null;
        }
        try {
            switch (action.actionType.toLowerCase(Locale.ENGLISH)) {
                case "deeplink": {
                    DeeplinkHandler handler = new DeeplinkHandler(context);
                    // Deeplinks get request code -1 here; only internal_web passes requestCode on.
                    handler.handleDeeplink(Uri.parse(action.action), activity, fragment, -1);
                    break;
                }
                case "internal_web": {
                    openKycActivity(context, activity, fragment, action.action, action.actionAttr, requestCode);
                    break;
                }
                case "hyperlink": {
                    Intent hyperLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.action));
                    // resolveActivity returns null when no app can open the link, and then nothing
                    // is started, avoiding ActivityNotFoundException.
                    if (hyperLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(hyperLinkIntent);
                    }
                    break;
                }
                case "bottom_sheet": {
                    if (action.sheetInfo != null) {
                        return buildInterceptionDialog(activity, fragment, context, action.sheetInfo);
                    }
                    break;
                }
                case "api": {
                    // The result goes to the fragment when it implements ResponseListener, else to
                    // the activity when it does; with neither, the response is dropped. Success
                    // data is cast to StatusResponse, so another payload type would throw inside
                    // the callback.
                    final ResponseListener responseListener;
                    if (fragment instanceof ResponseListener) {
                        responseListener = (ResponseListener) fragment;
                    } else if (activity instanceof ResponseListener) {
                        responseListener = (ResponseListener) activity;
                    } else {
                        responseListener = null;
                    }
                    OlaClient.getInstance(context).sendMapRequest(action.action, action.actionAttr, new OlaMoneyCallback() {
                        @Override
                        public void onFailure(OlaResponse failure) {
                            if (responseListener != null) {
                                responseListener.onOlaResponse(failure);
                            }
                        }

                        @Override
                        public void onSuccess(OlaResponse success) {
                            if (responseListener != null) {
                                responseListener.onStatusResponse((StatusResponse) success.data);
                            }
                        }
                    }, 999, "putApi");
                    break;
                }
            }
        } catch (UnsupportedOperationException ec) {

        }
        return null;
    }

    /**
     * When midAction is set and a fragment exists, the action is saved into the fragment's
     * arguments under intentKey and midAction runs instead, returning null. Otherwise the action
     * itself runs through handleNetworkActionType with request code -1. A fragment without an
     * arguments bundle loses the saved action, because putParcelableSafe skips a null bundle.
     */
    static public BottomSheetDialog handleNetworkAction(final Context context, final Activity activity, final Fragment fragment,
                                          NetworkAction networkAction, String intentKey, int requestCode) {
        if (context == null || networkAction == null) {
            return null;
        }
        if (!TextUtils.isEmpty(networkAction.midAction) && fragment != null) {
            Utils.putParcelableSafe(fragment.getArguments(), intentKey, networkAction);
            handleDeeplink(context, activity, fragment, networkAction.midActionType, networkAction.midAction, networkAction.midActionAttr, requestCode);
        } else {
            return handleNetworkActionType(context, activity, fragment, networkAction, -1);
        }
        return null;
    }

    /**
     * Opens the success page for a completed payment or the pending page for a pending one,
     * matched case-insensitively. Other statuses, a null status or a missing link do nothing.
     * Exceptions are caught and logged.
     */
    static public void handleCreditProtectPayment(final Context context, final Activity activity,
                                                  final Fragment fragment, CreditProtectPayment payment, int requestCode) {
        if (context == null || payment == null) {
            return;
        }
        String status = payment.status;
        if (status == null) {
            return;
        }
        try {
            switch (status.toLowerCase(Locale.ENGLISH)) {
                case "completed": {
                    String successPageLink = payment.successPageLink;
                    if (successPageLink != null) {
                        openKycActivity(context, activity, fragment, successPageLink, null, requestCode);
                    }
                    break;
                }
                case "pending": {
                    String pendingPageLink = payment.pendingPageLink;
                    if (pendingPageLink != null) {
                        openKycActivity(context, activity, fragment, pendingPageLink, null, requestCode);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("exception is ", e.getMessage());
        }
    }

    /**
     * Credit benefit action: deeplink goes to DeeplinkHandler with request code -1, and
     * internal_web opens the web page with no headers. Other types are ignored.
     */
    static public void handleCreditBenefitAction(final Context context, final Activity activity,
                                                 final Fragment fragment, CreditBenefits.action action, int requestCode) {
        if (context == null || action == null || TextUtils.isEmpty(action.type)) {
            return;
        }
        try {
            switch (action.type.toLowerCase(Locale.ENGLISH)) {
                case "deeplink": {
                    DeeplinkHandler handler = new DeeplinkHandler(context);
                    handler.handleDeeplink(Uri.parse(action.link), activity, fragment, -1);
                    break;
                }
                case "internal_web": {
                    openKycActivity(context, activity, fragment, action.link, null, requestCode);
                    break;
                }
            }
        } catch (UnsupportedOperationException ec) {

        }
    }

    /**
     * Same dispatch as handleCreditBenefitAction, for the cross-sell opt-in button's action.
     */
    static public void handleCrossSellAction(final Context context, final Activity activity,
                                             final Fragment fragment, CrossSellProduct.optInButtonAction action, int requestCode) {
        if (context == null || action == null || TextUtils.isEmpty(action.type)) {
            return;
        }
        try {
            switch (action.type.toLowerCase(Locale.ENGLISH)) {
                case "deeplink": {
                    DeeplinkHandler handler = new DeeplinkHandler(context);
                    handler.handleDeeplink(Uri.parse(action.link), activity, fragment, -1);
                    break;
                }
                case "internal_web": {
                    openKycActivity(context, activity, fragment, action.link, null, requestCode);
                    break;
                }
            }
        } catch (UnsupportedOperationException ec) {

        }
    }

    /**
     * Runs a typed action: deeplink, internal_web or hyperlink, matched case-insensitively; other
     * types do nothing. headers reach the web page as its params extra. For internal_web, headers
     * whose context is personal-loan also fire a tracking event before the page opens.
     */
    static public void handleDeeplink(final Context context, final Activity activity, final Fragment fragment,
                                      final String deeplinkType, final String deeplink, HashMap<String, String> headers,
                                      int requestCode) {
        if (context == null || TextUtils.isEmpty(deeplinkType)) {
            return;
        }
        try {
            switch (deeplinkType.toLowerCase(Locale.ENGLISH)) {
                case "deeplink": {
                    Log.e("Biometric_22", "handleDeeplink_!"+activity+fragment);

                    DeeplinkHandler handler = new DeeplinkHandler(context);
                    handler.handleDeeplink(Uri.parse(deeplink), activity, fragment, -1);
                    break;
                }
                case "internal_web": {
                    // equalsIgnoreCase is called on the stored value, so a context key must map to
                    // a non-null value.
                    if (headers != null && headers.containsKey("context")
                            && headers.get("context").equalsIgnoreCase("personal-loan")) {
                        EventTagger.trackFlowEvent("PL_reg_upsell_clicked_cdb", "", "",
                                context, OlaMoneyActivity.TAG);
                    }
                    openKycActivity(context, activity, fragment, deeplink, headers, requestCode);
                    break;
                }
                case "hyperlink": {
                    Intent hyperLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    if (hyperLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(hyperLinkIntent);
                    }
                    break;
                }
            }
        } catch (UnsupportedOperationException ec) {

        }
    }

    /**
     * Bottom sheet for a bottom_sheet action. The view comes from CommonUtils with header,
     * messages, image and buttons. buttons[0] and buttons[1] are stored in the tags of the primary
     * and secondary views, where the shared click listener reads them back, so the array needs at
     * least two entries. Returns the shown dialog, or null when no view was built.
     */
    static private BottomSheetDialog buildInterceptionDialog(Activity activity, Fragment fragment, Context context,
                                                InterceptionDetail intrusionAction) {

        View.OnClickListener listener;
        View view = CommonUtils.createBottomSheetView(context,
                new BottomSheetViewBuilder().setHeader(intrusionAction.header).setMessages(intrusionAction.message)
                        .setImageUrl(context, intrusionAction.imageUrl)
                        .setButtons(intrusionAction.buttons));
        if (view != null) {
            View primaryButton = view.findViewById(ViewIds.buttonPrimary);
            primaryButton.setTag(ViewIds.buttonDataTag, intrusionAction.buttons[0]);
            View secondaryButton = view.findViewById(ViewIds.buttonSecondary);
            secondaryButton.setTag(ViewIds.buttonDataTag, intrusionAction.buttons[1]);

            BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.bottomSheetTheme);

            listener = v -> {
                onActionButtonClick(dialog, activity, fragment, v);
            };
            CommonUtils.showSheetWithButtons(dialog, view, primaryButton, listener, secondaryButton, listener, null, false);
            return dialog;
        }
        return null;
    }

    /**
     * Reads the tapped button's NetworkButton from its tag. When it carries an event name, the
     * event is tagged and the sheet closes; a ProgressButton on a non-api action shows loading
     * instead and keeps the sheet open. The action then runs through handleNetworkActionType. A
     * button without an event name runs its action without closing the sheet.
     */
    private static void onActionButtonClick(BottomSheetDialog dialog, Activity activity, Fragment fragment, View v) {
        NetworkButton networkButton = (NetworkButton) v.getTag(ViewIds.buttonDataTag);
        if (networkButton != null && networkButton.eventAttr != null && networkButton.eventAttr.get("name") != null) {
            OMSessionInfo.getInstance().tagEvent(networkButton.eventAttr.get("name"));
            if ("api".equalsIgnoreCase(networkButton.actionType) ||
                    !(v instanceof ProgressButton)) {
                dialog.dismiss();
            } else {
                ((ProgressButton) v).startLoading();
            }
        }
        handleNetworkActionType(v.getContext(), activity, fragment, networkButton, -1);
    }

    /**
     * Tracks the tap with the sheet's categories and the button text, then runs the button's
     * action with session_id added to its attributes.
     */
    private static void onDialogButtonClick(String s, String id, String s1,
                                            NetworkButton networkButton, Context context, Activity activity,
                                            Fragment fragment, int requestCode, View v) {
        EventTagger.trackIntrusionPopUpClick(s, id, s1, networkButton.text);
        handleDeeplink(context, activity, fragment, networkButton.getActionType(),
                networkButton.action,
                addSessionId(networkButton.getAttr(), id), requestCode);
    }

    /**
     * Same steps as onDialogButtonClick, used for the secondary button.
     */
    private static void onDialogSecondaryClick(String s, String id, String s1,
                                               NetworkButton networkButton, Context context, Activity activity,
                                               Fragment fragment, int requestCode, View v) {
        EventTagger.trackIntrusionPopUpClick(s, id, s1, networkButton.text);
        handleDeeplink(context, activity, fragment, networkButton.getActionType(),
                networkButton.action,
                addSessionId(networkButton.getAttr(), id), requestCode);
    }

    /**
     * With interceptionDetail, builds a modal sheet whose primary and secondary buttons are the
     * entries with selected true and false. A missing one passes a null view and listener for that
     * button. Without interceptionDetail, the fallback action given by type, deeplink and headers
     * runs at once with session_id added, and null is returned. dismissListener runs when the
     * sheet is dismissed.
     */
    static public BottomSheetDialog showInterceptionSheet(Context context, InterceptionDetail interceptionDetail, Activity activity, Fragment fragment,
                                             String type, String deeplink, HashMap<String, String> headers, int requestCode,
                                             Runnable dismissListener, String subCategory,
                                             String sessionId, String category) {

        if (context == null) {
            return null;
        }

        if (interceptionDetail != null) {

            View view = CommonUtils.createBottomSheetView(context,
                    new BottomSheetViewBuilder().setHeader(interceptionDetail.header).setMessages(interceptionDetail.message)
                            .setButtons(interceptionDetail.buttons).setImageUrl(context, interceptionDetail.imageUrl));
            if (view != null) {
                // findSelectedButton keeps the last match, so when two buttons are selected the
                // later one becomes primary.
                NetworkButton primaryNetworkButton = findSelectedButton(true, interceptionDetail.buttons);
                NetworkButton secondaryNetworkButton = findSelectedButton(false, interceptionDetail.buttons);

                View primaryButton = primaryNetworkButton == null ? null : view.findViewById(ViewIds.buttonPrimary);
                View.OnClickListener primaryOCL = primaryNetworkButton == null ? null :
                        v -> onDialogButtonClick(subCategory, sessionId, category, primaryNetworkButton, context, activity, fragment, requestCode, v);

                View secondaryButton = secondaryNetworkButton == null ? null : view.findViewById(ViewIds.buttonSecondary);
                View.OnClickListener secondaryOCL = secondaryNetworkButton == null ? null :
                        v -> onDialogSecondaryClick(subCategory, sessionId, category, secondaryNetworkButton, context, activity, fragment, requestCode, v);

                DialogInterface.OnDismissListener onDismissListener = dialog -> runOnDismiss(dismissListener, dialog);

                return CommonUtils.createModalDialog(context, view, primaryButton,
                        primaryOCL,
                        secondaryButton,
                        secondaryOCL,
                        onDismissListener);
            }
            return null;
        } else {
            handleDeeplink(context, activity, fragment, type, deeplink, Utils.addSessionId(headers, sessionId), requestCode);
        }

        return null;
    }

    private static void runOnDismiss(Runnable dismissListener, final DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.run();
        }
    }

    /**
     * Puts session_id into attrs and creates a map when attrs is null. A given map is changed in
     * place and returned, so the caller's map carries the id afterwards. A null sessionId is
     * stored as a null value.
     */
    public static HashMap<String, String> addSessionId(HashMap<String, String> attrs, String sessionId) {
        if (attrs == null) {
            attrs = new HashMap<>();
        }
        attrs.put("session_id", sessionId);
        return attrs;
    }

    /**
     * Returns the last button whose selected flag equals primaryButton, or null when none does.
     * networkButtons must not be null.
     */
    public static NetworkButton findSelectedButton(boolean primaryButton, NetworkButton[] networkButtons) {
        NetworkButton selectedButton = null;
        for (NetworkButton button : networkButtons) {
            if (button.selected == primaryButton) {
                selectedButton = button;
            }
        }
        return selectedButton;
    }

    /**
     * Builds the initiate payload and prefetches the in.dortarix.hyperpay service. An empty clientId
     * falls back to clientIdTemplate formatted with defaultClientId, and betaAssets follows the
     * debuggable flag. A JSON error is only printed; prefetch still runs with whatever was built.
     */
    public static void preFetchHyperServices(FragmentActivity activity, String clientId) {

        final JSONObject initiatePayload = new JSONObject();
        try {
            String service = "in.dortarix.hyperpay";
            JSONArray services = new JSONArray().put(service);
            initiatePayload.put("services", services);

            JSONObject payload = new JSONObject();
            if (TextUtils.isEmpty(clientId)) {
                payload.put("clientId", activity.getString(StringIds.clientIdTemplate, activity.getString(StringIds.defaultClientId)));
            } else {
                payload.put("clientId", clientId);
            }
            initiatePayload.put("payload", payload);
            initiatePayload.put("betaAssets", OMSessionInfo.getInstance().isDebuggable());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HyperServices.preFetch(activity, initiatePayload);
    }

    /**
     * Parses with Gson. Null or empty input gives null, and invalid JSON or a non-object top level
     * such as an array is logged and gives null.
     */
    public static JsonObject parseJsonObject(String jsonString) {
        JsonObject jsonObject = null;
        if (jsonString == null || jsonString.isEmpty()) {
            return jsonObject;
        }
        try {
            JsonParser parser = new JsonParser();
            jsonObject = (JsonObject) parser.parse(jsonString).getAsJsonObject();
        } catch (Exception ex) {
            OlaLog.logInfo("OMUtils", ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Asks the client to start the rating flow only when isEnable is set, details are present,
     * their trigger action is SHOW_FEEDBACK, and OMSessionInfo does not report isThisCabsApp. The
     * details go under rating_details with action code 9 and no callback.
     */
    static public void setHasTriggeredRatingDialog(Context context, boolean isEnable,
                                                   RatingDetailResponse obj) {
        boolean shouldTriggerFlow = false;

        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            shouldTriggerFlow = false;
        } else if (isEnable && obj != null) {
            if (RatingTriggerActionEnum.SHOW_FEEDBACK == obj.getRatingTriggerAction()) {
                shouldTriggerFlow = true;
            }
        }
        if (shouldTriggerFlow) {
            OlaClient.getInstance(context).callAction(9,
                    new HashMap<String, Object>() {{
                        put("rating_details", obj);
                    }}, null);
        }
    }

    /**
     * Posts a notification on the transactional channel, with contents hidden on a secure lock
     * screen. iconId and colorRes apply only when positive. With notificationIntent, the back
     * stack of the target's declared parents is built, so Back from it moves up the app's
     * hierarchy. urgent sets maximum priority and an empty vibration pattern. Returns -1 for a
     * null message or context or a missing manager, otherwise the id used.
     */
    static public int showNotification(Context context, final int iconId,
                                       int colorRes, final String title, final String message,
                                       Intent notificationIntent,
                                       boolean urgent) {
        if (message == null || context == null) {
            return -1;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return -1;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "transactional");

        notificationBuilder.setContentTitle(title)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        if (iconId > 0) {
            notificationBuilder.setSmallIcon(iconId);
        }
        if (colorRes > 0) {
            notificationBuilder.setColor(ContextCompat.getColor(context, colorRes));
        }
        // message is non-null by this point, so this check only skips the empty string.
        if (!TextUtils.isEmpty(message)) {
            notificationBuilder.setContentText(message);
        }

        if (notificationIntent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            ComponentName target = notificationIntent.resolveActivity(context.getPackageManager());
            if (target != null) {
                stackBuilder.addParentStack(target);
            }
            stackBuilder.addNextIntent(notificationIntent);

            // With request code 0 and only FLAG_IMMUTABLE, an existing pending intent whose intent
            // matches by filter equality is reused as it is.
            PendingIntent notifPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(notifPendingIntent);
        }

        if (urgent) {
            notificationBuilder.setPriority(2)
                    .setVibrate(new long[]{});
        }


        // A new AtomicInteger starts at 0, so the id notified and returned is 0 on every call, and
        // each notification replaces the previous one with that id.
        AtomicInteger requestId = new AtomicInteger();
        int requestLoadingId = requestId.get();

        Notification notification = notificationBuilder.build();
        try {
            // A SecurityException from notify is dropped, and the id is still returned.
            notificationManager.notify(requestLoadingId, notification);
        } catch (SecurityException ex) {
        }

        return requestLoadingId;
    }

    /**
     * Walks interruptions in order and acts on the first whose stored status satisfies it. It tags
     * the event with the show count about to be reached, runs it through handleNetworkAction with
     * no intent key, then stores the new count and the current time. Example: a stored count of 2
     * records show 3. Interruptions with no stored status are skipped.
     */
    public static void showFirstMatchingInterruption(Context context, Activity activity,
                                                     Fragment fragment, @NonNull Interruption[] interruptions,
                                                     int requestCode) {
        for (Interruption interruption : interruptions) {
            InterruptionStatus status = SessionPrefs.getInterruptionStatus(context, interruption.pageId);
            if (status != null && status.satisfies(interruption)) {
                EventTagger.trackBlockerShown(interruption.pageId, status.currentShowCount + 1);
                Utils.handleNetworkAction(context, activity, fragment, interruption, null, requestCode);
                SessionPrefs.setInterruptionStatus(context, interruption.pageId,
                        status.currentShowCount + 1, System.currentTimeMillis());
                break;
            }
        }
    }

    // ---- The names the wallet's screens call these helpers by ----

    static public BitmapDrawable R(Context context, char iconText, float targetSize, float iconSize) {
        return buildLetterIcon(context, iconText, targetSize, iconSize);
    }

    /**
     * Same letter icon as buildLetterIcon; createLetterDrawable, createLetterIcon and
     * getLetterDrawable below forward the same way.
     */
    static public BitmapDrawable createInitialDrawable(Context context, char iconText, float targetSize, float iconSize) {
        return buildLetterIcon(context, iconText, targetSize, iconSize);
    }

    static public BitmapDrawable createLetterDrawable(Context context, char iconText, float targetSize, float iconSize) {
        return buildLetterIcon(context, iconText, targetSize, iconSize);
    }

    static public BitmapDrawable createLetterIcon(Context context, char iconText, float targetSize, float iconSize) {
        return buildLetterIcon(context, iconText, targetSize, iconSize);
    }

    static public BitmapDrawable getLetterDrawable(Context context, char iconText, float targetSize, float iconSize) {
        return buildLetterIcon(context, iconText, targetSize, iconSize);
    }

    static public String T(Context context) {
        return getDensityBucket(context);
    }

    /**
     * Density bucket name from getDensityBucket, such as xhdpi at 320 dpi. All five methods from
     * here to getDeviceDensityFolder return the same value.
     */
    static public String getResourceFolder(Context context) {
        return getDensityBucket(context);
    }

    static public String getDensityFolder(Context context) {
        return getDensityBucket(context);
    }

    static public String getDensityName(Context context) {
        return getDensityBucket(context);
    }

    static public String getDensitySuffix(Context context) {
        return getDensityBucket(context);
    }

    static public String getDeviceDensityFolder(Context context) {
        return getDensityBucket(context);
    }

    /**
     * Forwards to addSessionId, so the value is stored under session_id and attrs is changed in
     * place. This method and the six after it, through withRequestId, all do the same.
     */
    static public HashMap<String, String> addRequestId(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> attachRequestId(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> buildActionAttributes(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> buildActionParams(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> buildAttributes(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> buildAttributesParam(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    static public HashMap<String, String> withRequestId(HashMap<String, String> attrs, String requestId) {
        return addSessionId(attrs, requestId);
    }

    /**
     * Event attributes naming where a screen was opened from: "source" and "deeplink_data" when
     * given.
     */
    static public HashMap<String, String> buildEventAttributes(String source, String deeplinkData) {
        HashMap<String, String> attributes = new HashMap<>();
        // Empty values are left out rather than stored as empty strings, so the map may be empty.
        if (!TextUtils.isEmpty(source)) {
            attributes.put("source", source);
        }
        if (!TextUtils.isEmpty(deeplinkData)) {
            attributes.put("deeplink_data", deeplinkData);
        }
        return attributes;
    }

    /**
     * Attributes of a page-shown event: how long the page took and the flow it belongs to.
     */
    static public HashMap<String, String> buildPageShowAttributes(String pageShowTime, String flowId) {
        HashMap<String, String> attributes = new HashMap<>();
        // page_show_time is stored even when null or empty, unlike flow_id.
        attributes.put("page_show_time", pageShowTime);
        if (!TextUtils.isEmpty(flowId)) {
            attributes.put("flow_id", flowId);
        }
        return attributes;
    }

    static public Bundle p0(Map<String, String> params) {
        return toBundle(params);
    }

    /**
     * Fades the whole group in over one second through fadeIn; its children are not animated one
     * by one.
     */
    static public void animateItems(ViewGroup list) {
        fadeIn(list);
    }

    /**
     * Accessibility announcement through announceAccessibilityText; the view needs a parent for
     * anything to be sent.
     */
    static public void announce(View view, CharSequence text) {
        announceAccessibilityText(view, text);
    }

    /**
     * This method, highlightMessage and highlightView all post accessibility focus to the view
     * through postAccessibilityFocus.
     */
    static public void announceForAccessibility(View view) {
        postAccessibilityFocus(view);
    }

    static public void highlightMessage(View view) {
        postAccessibilityFocus(view);
    }

    static public void highlightView(View view) {
        postAccessibilityFocus(view);
    }

    /**
     * Both gradient methods color a CardView with the gradient's first color only.
     */
    static public void applyBackgroundGradient(View view, PaymentInstrument.Gradient gradient) {
        setCardGradient(view, gradient);
    }

    static public void applyGradient(View view, PaymentInstrument.Gradient gradient) {
        setCardGradient(view, gradient);
    }

    /**
     * Fills the GradientDrawable background, using defaultColor when color is empty or does not
     * parse; bindBackgroundColor below does the same.
     */
    static public void applyCardColor(View view, String color, int defaultColor) {
        setBackgroundColorSafe(view, color, defaultColor);
    }

    static public void bindBackgroundColor(View view, String color, int defaultColor) {
        setBackgroundColorSafe(view, color, defaultColor);
    }

    /**
     * Stroke color through setStrokeColor, whose private copy keeps the change to this view.
     */
    static public void setBoundaryColor(View view, String color, int defaultColor) {
        setStrokeColor(view, color, defaultColor);
    }

    /**
     * Colors the text with color, or with defaultColor when color is empty or not a color.
     */
    static public void setTextColorOrDefault(TextView view, String color, int defaultColor) {
        int textColor = defaultColor;
        try {
            if (!TextUtils.isEmpty(color)) {
                textColor = Color.parseColor(color);
            }
        } catch (Exception e) {
            // keeps defaultColor
        }
        view.setTextColor(textColor);
    }

    /**
     * Text color with a fallback, through setTextColorOrDefault.
     */
    static public void applyTint(TextView view, String color, int defaultColor) {
        setTextColorOrDefault(view, color, defaultColor);
    }

    /**
     * Glide load through loadImageIntoView; an empty url leaves the view as it is.
     */
    static public void bindImage(ImageView view, String imageUrl) {
        loadImageIntoView(view, imageUrl);
    }

    /**
     * bindText, bindStatusText, setMessageText and setText all use setTextOrHide, so empty text
     * hides the view and other text does not show it again.
     */
    static public void bindText(TextView view, String text) {
        setTextOrHide(view, text);
    }

    static public void bindStatusText(TextView view, String text) {
        setTextOrHide(view, text);
    }

    static public void setMessageText(TextView view, String text) {
        setTextOrHide(view, text);
    }

    static public void setText(TextView view, String text) {
        setTextOrHide(view, text);
    }

    /**
     * Left compound icon, loaded after layout through loadTextViewImageAsync.
     */
    static public void bindTextIcon(TextView view, String iconUrl) {
        loadTextViewImageAsync(view, iconUrl);
    }

    /**
     * The argument order differs from bindTransactionViews: titleView gets the header, amountView
     * the amount, dateView the date, and labelView becomes the split label.
     */
    static public void bindTransaction(Context context, ImageView imageView, TextView titleView, TextView labelView,
                                       TextView dateView, TextView amountView, OMTransaction transaction) {
        bindTransactionViews(context, imageView, titleView, amountView, dateView, labelView, transaction);
    }

    /**
     * Same mapping as bindTransaction, with subtitleView as the split label and titleView as the
     * header.
     */
    static public void bindTransactionView(Context context, ImageView imageView, TextView subtitleView, TextView titleView,
                                           TextView dateView, TextView amountView, OMTransaction transaction) {
        bindTransactionViews(context, imageView, titleView, amountView, dateView, subtitleView, transaction);
    }

    /**
     * configureView and setViewPadding install the insets padding listener. Call them once per
     * view, since the base padding is captured at install time.
     */
    static public void configureView(View view, int flags, boolean forceConsume) {
        applyWindowInsetsPadding(view, flags, forceConsume);
    }

    static public void setViewPadding(View view, int flags, boolean forceConsume) {
        applyWindowInsetsPadding(view, flags, forceConsume);
    }

    /**
     * Bottom-sheet message view through inflateBottomSheetMessage; a null context gives null.
     */
    static public View createMessageView(Context context, ViewGroup container, BottomSheetMessage message) {
        return inflateBottomSheetMessage(context, container, message);
    }

    /**
     * Web page intent from buildKycIntent, returned without being started.
     */
    static public Intent createWebAppIntent(Context context, String url, HashMap<String, String> headers) {
        return buildKycIntent(context, url, headers);
    }

    /**
     * Shortcut intent for the main wallet activity.
     */
    static public Intent getDashboardIntent(Context context) {
        return buildHomeShortcutIntent(context);
    }

    /**
     * Runs normalizePath: collapses repeated slashes and strips '@'. No percent-decoding happens.
     */
    static public String decodeValue(String value) {
        return normalizePath(value);
    }

    /**
     * Copies into an ArrayList to fit dismissDialogs; a null list throws NullPointerException
     * during the copy.
     */
    static public void dismissAll(List<? extends Dialog> dialogs) {
        dismissDialogs(new ArrayList<Dialog>(dialogs));
    }

    /**
     * findButton, pickButton and getButtonAction return the last button whose selected flag equals
     * primaryButton.
     */
    static public NetworkButton findButton(boolean primaryButton, NetworkButton[] buttons) {
        return findSelectedButton(primaryButton, buttons);
    }

    static public NetworkButton pickButton(boolean primaryButton, NetworkButton[] buttons) {
        return findSelectedButton(primaryButton, buttons);
    }

    static public NetworkButton getButtonAction(boolean primaryButton, NetworkButton[] buttons) {
        return findSelectedButton(primaryButton, buttons);
    }

    /**
     * Two-decimal string through formatDecimalString; non-numbers come back unchanged.
     */
    static public String formatAmountInTwoDigitDecimal(String amount) {
        return formatDecimalString(amount);
    }

    /**
     * formatDate and formatTime give the same text from formatDateTimeShort, with the time
     * included in both.
     */
    static public String formatDate(long time) {
        return formatDateTimeShort(time);
    }

    static public String formatTime(long time) {
        return formatDateTimeShort(time);
    }

    /**
     * Month name and year only, not a full date.
     */
    static public String getFormattedDate(long time) {
        return formatMonthYear(time);
    }

    /**
     * Today- or yesterday-relative label with time, from formatRelativeDateTime.
     */
    static public String formatTransactionDate(Context context, long time) {
        return formatRelativeDateTime(context, time);
    }

    /**
     * Rounded-up h:mm until endTime, or null once it has passed.
     */
    static public String formatRemainingTime(long endTime) {
        return formatTimeRemaining(endTime);
    }

    /**
     * Amount bucket label; 2001 and above all get the top label.
     */
    static public String getAmountBucket(int amount) {
        return getAmountRangeLabel(amount);
    }

    /**
     * Capitalized type followed by " Card"; null or one-character input is returned unchanged.
     */
    static public String getCardTypeName(String cardType) {
        return formatCardType(cardType);
    }

    /**
     * Spacing from formatPhoneNumber: "1234567890" gives "12 34 567890".
     */
    static public String formatNumber(String phone) {
        return formatPhoneNumber(phone);
    }

    static public String w(String phone) {
        return formatPhoneNumber(phone);
    }

    /**
     * Same 2-3-rest spacing as formatNumber, not the single space of formatMobileNumber.
     */
    static public String formatPhone(String phone) {
        return formatPhoneNumber(phone);
    }

    /**
     * formatHtml and the five methods after it all return toStyledText's result. None of them
     * parse HTML or look up translations; only the <style markup is handled.
     */
    static public SpannableStringBuilder formatHtml(Context context, String text) {
        return toStyledText(context, text);
    }

    static public SpannableStringBuilder formatText(Context context, String text) {
        return toStyledText(context, text);
    }

    static public SpannableStringBuilder getFormattedText(Context context, String text) {
        return toStyledText(context, text);
    }

    static public SpannableStringBuilder getStyledText(Context context, String text) {
        return toStyledText(context, text);
    }

    static public SpannableStringBuilder resolveText(Context context, String text) {
        return toStyledText(context, text);
    }

    static public SpannableStringBuilder localize(Context context, String text) {
        return toStyledText(context, text);
    }

    /**
     * Both set the <style markup with LinkMovementMethod and plain link spans, without a view
     * model.
     */
    static public void setHtmlText(TextView view, String text) {
        setLinkifiedText(view, text);
    }

    static public void setLinkedText(TextView view, String text) {
        setLinkifiedText(view, text);
    }

    /**
     * With a view model, link and inLink tokens become LiveDataUrlSpan tied to its styled-url
     * data.
     */
    static public void setStyledText(TextView view, String text, StyledUrlViewModel urlViewModel) {
        setHtmlStyledText(view, text, urlViewModel);
    }

    static public void setStyledUrlText(TextView view, String text, StyledUrlViewModel urlViewModel) {
        setHtmlStyledText(view, text, urlViewModel);
    }

    /**
     * The transaction's amount as shown on its detail screen.
     */
    static public String getTransactionAmount(Context context, OMTransaction transaction) {
        return formatAmountDisplay(transaction.amount);
    }

    /**
     * Reads a Parcelable argument, tolerating a null bundle.
     */
    static public Parcelable getArgument(Bundle arguments, String key) {
        return getParcelableSafe(arguments, key);
    }

    /**
     * All three return the circular bitmap from loadCircularBitmap, or null when the read fails.
     */
    static public Bitmap getBitmapFromUri(Context context, String uri, float size) {
        return loadCircularBitmap(context, uri, size);
    }

    static public Bitmap loadBitmapFromUri(Context context, String uri, float size) {
        return loadCircularBitmap(context, uri, size);
    }

    static public Bitmap loadContactThumbnail(Context context, String uri, float size) {
        return loadCircularBitmap(context, uri, size);
    }

    /**
     * Photo uri and name of a single matching contact, or nulls; see lookupContactDetails.
     */
    static public String[] getContactDetails(Context context, String number) {
        return lookupContactDetails(context, number);
    }

    /**
     * Returns an open cursor the caller must close; selectionArgs[0] is overwritten with the
     * search pattern.
     */
    static public Cursor queryContacts(Context context, String[] selectionArgs, boolean isNumber, String key) {
        return queryContactsCursor(context, selectionArgs, isNumber, key);
    }

    /**
     * Four names for buildImageUrl: .png names pass through, and other names get the density
     * folder and index.png.
     */
    static public String getIconUrl(Context context, String path) {
        return buildImageUrl(context, path);
    }

    static public String getImageUrl(Context context, String path) {
        return buildImageUrl(context, path);
    }

    static public String resolveIconUrl(Context context, String path) {
        return buildImageUrl(context, path);
    }

    static public String resolveImageUrl(Context context, String path) {
        return buildImageUrl(context, path);
    }

    /**
     * Glide load with the general image placeholder.
     */
    static public void loadImage(ImageView view, String imageUrl) {
        loadImageIntoView(view, imageUrl);
    }

    /**
     * Four names for the 400 ms fade that ends in GONE.
     */
    static public void hideAnimated(View view) {
        fadeOutView(view);
    }

    static public void hideView(View view) {
        fadeOutView(view);
    }

    static public void hideLoader(View view) {
        fadeOutView(view);
    }

    static public void hideShimmer(View view) {
        fadeOutView(view);
    }

    /**
     * Fades a container in; a plain view is just made visible.
     */
    static public void showView(View view) {
        if (view instanceof ViewGroup) {
            fadeIn((ViewGroup) view);
        } else if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showView.
     */
    static public void showAnimated(View view) {
        showView(view);
    }

    /**
     * Fades the group in and runs callback when the fade ends; it does not wait for a layout pass.
     */
    static public void runOnLayout(ViewGroup view, ViewAnimationQueue.AnimationCallback callback) {
        fadeInWithCallback(view, callback);
    }

    /**
     * Both request insets now, or once the view is attached.
     */
    static public void requestApplyInsets(View view) {
        requestInsetsWhenAttached(view);
    }

    static public void requestInsets(View view) {
        requestInsetsWhenAttached(view);
    }

    /**
     * Prefetch of the payment service with clientId, or with the default id when it is empty.
     */
    static public void initClient(FragmentActivity activity, String clientId) {
        preFetchHyperServices(activity, clientId);
    }

    /**
     * Reads the sign-up flag from OMSessionInfo.
     */
    static public boolean isIndiaUser(Context context) {
        return OMSessionInfo.getInstance().isSignedUpFromIndia();
    }

    /**
     * True only for an active network that has one of the listed transports.
     */
    static public boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable2(context);
    }

    /**
     * Bill amount check that also shows the failure toast.
     */
    static public boolean isValidBillAmount(Context context, Operator operator, double payableAmount, double amount) {
        return validateBbpsAmount(context, operator, payableAmount, amount);
    }

    /**
     * A resource id is usable when it is neither 0 (none) nor -1 (unset).
     */
    static public boolean isValidResource(int resId) {
        return resId != 0 && resId != -1;
    }

    /**
     * isValidResId and isValidResourceId apply the same test: neither 0 nor -1.
     */
    static public boolean isValidResId(int resId) {
        return isValidResource(resId);
    }

    static public boolean isValidResourceId(int resId) {
        return isValidResource(resId);
    }

    /**
     * Replaces URLSpans with listener spans colored with linkColor.
     */
    static public void makeLinksClickable(Context context, TextView view, View.OnClickListener listener) {
        replaceUrlSpansWithListener(context, view, listener);
    }

    /**
     * Card brand icon matched case-insensitively; unknown brands leave the image unchanged.
     */
    static public void setCardBrandLogo(String cardBrand, ImageView view) {
        setCardBrandIcon(cardBrand, view);
    }

    /**
     * Adjusts the button widths in a dialog view that holds primary and secondary buttons.
     */
    static public void setupActionContainer(Context context, ViewGroup container) {
        adjustButtonWidths(context, container);
    }

    static public void setupEditText(EditText input) {
        TextViewUtils.configure(input);
    }

    /**
     * Shows only the first interruption whose stored status satisfies it.
     */
    static public void showInterruptions(Context context, Activity activity, Fragment fragment, Interruption[] interruptions, int requestCode) {
        showFirstMatchingInterruption(context, activity, fragment, interruptions, requestCode);
    }

    /**
     * Posts focus and showSoftInput for that view.
     */
    static public void showKeyboard(View view) {
        showKeyboardAsync(view);
    }

    /**
     * Toggles rather than only showing, so a keyboard already on screen is hidden.
     */
    static public void showKeyboard(Context context) {
        toggleSoftKeyboard(context);
    }

    /**
     * Both show the custom bottom toast for the long duration.
     */
    static public void showToast(Context context, String message) {
        showCustomToast(context, message);
    }

    static public void showMessage(Context context, String message) {
        showCustomToast(context, message);
    }

    /**
     * Shows message in a text view for timeout ms; for any other view it is shown as a toast.
     */
    static public void showTimedMessage(View view, String message, long timeout) {
        if (view instanceof TextView) {
            setTextWithAutoHide((TextView) view, message, timeout);
        } else if (view != null) {
            showCustomToast(view.getContext(), message);
        }
    }

    /**
     * showMessage with a view, showMessageView, showTimedText, showSnackbar and showTooltip all go
     * through showTimedMessage; none of them shows a snackbar or tooltip widget.
     */
    static public void showMessage(View view, String message, long timeout) {
        showTimedMessage(view, message, timeout);
    }

    static public void showMessageView(View view, String message, long timeout) {
        showTimedMessage(view, message, timeout);
    }

    static public void showTimedText(View view, String message, long timeout) {
        showTimedMessage(view, message, timeout);
    }

    static public void showSnackbar(View view, String message, long timeout) {
        showTimedMessage(view, message, timeout);
    }

    static public void showTooltip(View view, String message, long timeout) {
        showTimedMessage(view, message, timeout);
    }

    /**
     * All four route to setHasTriggeredRatingDialog, which requests the rating flow only for
     * SHOW_FEEDBACK details and only when isThisCabsApp is false.
     */
    static public void launchRatingFlow(Context context, boolean transactionDone, RatingDetailResponse ratingDetail) {
        setHasTriggeredRatingDialog(context, transactionDone, ratingDetail);
    }

    static public void showFeedbackPrompt(Context context, boolean transactionDone, RatingDetailResponse ratingDetail) {
        setHasTriggeredRatingDialog(context, transactionDone, ratingDetail);
    }

    static public void showRatingFeedback(Context context, boolean transactionDone, RatingDetailResponse ratingDetail) {
        setHasTriggeredRatingDialog(context, transactionDone, ratingDetail);
    }

    static public void handlePaymentExit(Context context, boolean transactionDone, RatingDetailResponse ratingDetail) {
        setHasTriggeredRatingDialog(context, transactionDone, ratingDetail);
    }

    /**
     * Both start the payment activity for request code 304; bill must hold transaction_id.
     */
    static public void startRazorpay(Activity activity, HashMap<String, Object> bill) {
        openRazorpayPayment(activity, bill);
    }

    static public void startRazorPayPayment(Activity activity, HashMap<String, Object> bill) {
        openRazorpayPayment(activity, bill);
    }

    /**
     * Web page started in a new, cleared task, with headers passed as a String extra.
     */
    static public void openKycActivityNewTask(Context context, String url, String headers) {
        openKycActivity(context, url, headers);
    }

    /**
     * Hides the keyboard of the focused view; nothing else runs on resume.
     */
    static public void onActivityResumed(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity);
        }
    }

    /**
     * Takes the host activity and does the same as onActivityResumed.
     */
    static public void onFragmentResumed(Activity activity) {
        onActivityResumed(activity);
    }

    /**
     * The payment screens need the wallet client ready before their first request.
     */
    static public void initContext(Context context) {
        if (context != null) {
            // The returned instance is discarded; only the call to getInstance matters here.
            OlaClient.getInstance(context);
        }
    }

    /**
     * Wallet screens resize with the keyboard, so their inputs stay in view.
     */
    static public void prepareActivity(Activity activity) {
        if (activity != null) {
            // Setting the mode on the window replaces any soft input mode declared for this
            // activity.
            activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Same as prepareActivity.
     */
    static public void setupWindow(Activity activity) {
        prepareActivity(activity);
    }

    // ---- actions: a link or deeplink the server gives, with its attributes ----

    /**
     * Opens action: a web link as an in-app web page (result to requestCode), anything else as a
     * wallet deeplink.
     */
    static public void openAction(Context context, Activity activity, Fragment fragment, String action,
                                  HashMap<String, String> attrs, int requestCode) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // A null context falls back to activity, then to the fragment's context.
        if (context == null) {
            context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        }
        if (context == null) {
            return;
        }
        // Any action beginning with "http", https included, opens in the in-app web page. All
        // other strings, custom schemes included, go to DeeplinkHandler with the given
        // requestCode, whereas handleDeeplink always passes -1.
        if (action.startsWith("http")) {
            openKycActivity(context, activity, fragment, action, attrs, requestCode);
        } else {
            new DeeplinkHandler(context).handleDeeplink(Uri.parse(action), activity, fragment, requestCode);
        }
    }

    /**
     * The methods from here through openWebViewForResult that take no context call openAction with
     * null, so the context is resolved from activity or fragment.
     */
    static public void handleAction(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void launchAction(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void launchActionForResult(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void startActionForResult(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void handleBlockAction(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void handleBlockedAction(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void openLink(Activity activity, Fragment fragment, String action, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, action, attrs, requestCode);
    }

    static public void openWebView(Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, url, attrs, requestCode);
    }

    /**
     * Overloads that take a context use it first and fall back to activity or fragment when it is
     * null.
     */
    static public void openWebView(Context context, Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(context, activity, fragment, url, attrs, requestCode);
    }

    static public void openWebUrl(Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, url, attrs, requestCode);
    }

    static public void openWebUrl(Context context, Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(context, activity, fragment, url, attrs, requestCode);
    }

    static public void openUrl(Context context, Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(context, activity, fragment, url, attrs, requestCode);
    }

    static public void handleUrl(Context context, Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(context, activity, fragment, url, attrs, requestCode);
    }

    static public void openWebFlowForResult(Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, url, attrs, requestCode);
    }

    static public void openWebViewForResult(Activity activity, Fragment fragment, String url, HashMap<String, String> attrs, int requestCode) {
        openAction(null, activity, fragment, url, attrs, requestCode);
    }

    /**
     * Both NetworkAction overloads return the bottom sheet when the action shows one, otherwise
     * null.
     */
    static public BottomSheetDialog handleAction(Context context, Activity activity, Fragment fragment, NetworkAction action,
                                                 String intentKey, int requestCode) {
        return handleNetworkAction(context, activity, fragment, action, intentKey, requestCode);
    }

    static public BottomSheetDialog performAction(Context context, Activity activity, Fragment fragment, NetworkAction action,
                                                  String intentKey, int requestCode) {
        return handleNetworkAction(context, activity, fragment, action, intentKey, requestCode);
    }

    /**
     * Typed action through handleDeeplink: deeplink, internal_web or hyperlink.
     */
    static public void performAction(Context context, Activity activity, Fragment fragment, String actionType, String action,
                                     HashMap<String, String> attrs, int requestCode) {
        handleDeeplink(context, activity, fragment, actionType, action, attrs, requestCode);
    }

    static public void n0(Context context, Activity activity, Fragment fragment, String actionType, String action,
                          HashMap<String, String> attrs, int requestCode) {
        handleDeeplink(context, activity, fragment, actionType, action, attrs, requestCode);
    }

    /**
     * Credit benefit action; only the deeplink and internal_web types do anything.
     */
    static public void handleAction(Context context, Activity activity, Fragment fragment, CreditBenefits.action action, int requestCode) {
        handleCreditBenefitAction(context, activity, fragment, action, requestCode);
    }

    static public void handleBenefitAction(Context context, Activity activity, Fragment fragment, CreditBenefits.action action, int requestCode) {
        handleCreditBenefitAction(context, activity, fragment, action, requestCode);
    }

    /**
     * Opt-in action, with the same two types acted on.
     */
    static public void handleOptInAction(Context context, Activity activity, Fragment fragment,
                                         CrossSellProduct.optInButtonAction action, int requestCode) {
        handleCrossSellAction(context, activity, fragment, action, requestCode);
    }

    /**
     * host is the screen waiting for the result; it gets the result only when it is a fragment.
     */
    static public void handleCreditPaymentResult(Context context, Activity activity, Object host,
                                                 CreditProtectPayment payment, int requestCode) {
        handleCreditProtectPayment(context, activity, host instanceof Fragment ? (Fragment) host : null, payment, requestCode);
    }

    /**
     * Same sheet, or the same direct action when no interception detail is given, as
     * showInterceptionSheet.
     */
    static public BottomSheetDialog handleUpsellAction(Context context, InterceptionDetail interceptionDetail, Activity activity,
                                                       Fragment fragment, String type, String deeplink, HashMap<String, String> headers,
                                                       int requestCode, Runnable dismissListener, String subCategory,
                                                       String sessionId, String category) {
        return showInterceptionSheet(context, interceptionDetail, activity, fragment, type, deeplink, headers, requestCode,
                dismissListener, subCategory, sessionId, category);
    }
}
