/*
 * Shows countries with flag, name and dialing code in a bottom-sheet dialog and reports the tapped
 * entry to an OnCountrySelectedListener. initView, run from the constructor, builds the dialog,
 * the list adapter and two animator sets. setCountries fills both the list and a code-to-index map
 * that getCountryByCode reads. A sheet callback tracks when the sheet fills the window: on full
 * expansion the close button, title and separator animate in, and on dragging or dismissal they
 * animate out. One shared listener toggles those views' visibility for both animations.
 */
package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CountriesConfig;

import java.util.HashMap;
import java.util.List;

import daltetia.utils.AccessibilityKt;
import yoda.utils.ObjectsUtils;

public class CountryChooserSheet {
    private View sheetView;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView countryList;
    private CountryListAdapter countryAdapter;
    private List<CountriesConfig.CountryPhoneNumberDetail> countries;
    private View separator;
    private AnimatorSet showAnimator, hideAnimator;
    private ImageView closeButton;
    private TextView titleText;
    /**
     * Pixel dimensions read in initView; the three offsets are the hidden positions the hide
     * animation moves views to, and peekHeight is the collapsed sheet height.
     */
    private float titleOffset, xOffset, yOffset, peekHeight;
    private OnCountrySelectedListener listener;

    /**
     * True only while the sheet fills the window, so a drag runs the hide animation once per full
     * expansion rather than on every drag.
     */
    private boolean expanded;

    /**
     * Maps each country's countryCode to its position in countries; setCountries rebuilds it, and
     * when two entries share a code the later index wins.
     */
    private HashMap<String, Integer> countryIndexByCode = new HashMap<>();

    private VisibilityAnimatorListener animatorListener;

    public CountryChooserSheet(Activity activity, OnCountrySelectedListener listener) {
        this.listener = listener;
        initView(activity);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameText;
        private TextView codeText;
        private ImageView flagImage;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage = (ImageView)itemView.findViewById(R.id.imgFlag);
            nameText = (TextView)itemView.findViewById(R.id.txtCountryName);
            codeText = (TextView)itemView.findViewById(R.id.txtCountryCode);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder's current adapter position picks the entry from the shared list, so the
            // listener gets that object itself, including any url changed by updateCountryUrl.
            int index = getAdapterPosition();
            if(listener != null) {
                listener.onCountrySelected(countries.get(index));
            }
        }


    }

    class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder> {
        private RequestManager glide;
        private RequestOptions options;

        /**
         * Glide requests are tied to the given context, and the default flag drawable is shown
         * both while a flag loads and when its url fails.
         */
        public CountryListAdapter(Context context) {
            this.glide = Glide.with(context);
            options = new RequestOptions()
                    .placeholder(R.drawable.country_flag_default)
                    .error(R.drawable.country_flag_default);
        }

        @Override
        public int getItemCount() {
            return countries != null ? countries.size() : 0;
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            holder.nameText.setText(countries.get(position).name);
            holder.codeText.setText(countries.get(position).dialingCode);
            glide.load(countries.get(position).url)
                    .apply(options)
                    .into(holder.flagImage);
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_item, parent, false);
            return new CountryViewHolder(view);
        }
    }

    /**
     * Shared by both animator sets, with the flag saying which direction is playing. Views become
     * visible when a show starts and invisible only after a hide ends, once their alpha has
     * reached 0.
     */
    class VisibilityAnimatorListener implements Animator.AnimatorListener {
        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if(visible) {
                separator.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(!visible) {
                separator.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Animates the close button, title and separator out.
     */
    private void runHideAnimation() {
        // Animator.cancel also reports onAnimationEnd to the shared listener; while the flag still
        // says visible, that end leaves the views alone, and only afterwards is the flag switched
        // for the hide.
        if(showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        animatorListener.setVisible(false);
        hideAnimator.start();

    }

    /**
     * Animates the close button, title and separator in.
     */
    private void runShowAnimation() {
        // Cancelling the hide first lets its end callback run with the flag still false, which
        // makes the views invisible; the flag is then set, and the show's start makes them visible
        // again.
        if(hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        animatorListener.setVisible(true);
        showAnimator.start();
    }

    /**
     * On dismissal the header views animate back out and the sheet is reset to collapsed, so the
     * next show() opens at the peek height.
     */
    DialogInterface.OnDismissListener dismissListener = dialogInterface -> {
        runHideAnimation();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    };

    private void createAnimators() {
        animatorListener = new VisibilityAnimatorListener();
        // The show targets are given only end values, so each view moves from wherever it
        // currently is, possibly mid-hide, back to 0; the alpha animations always restart from 0.
        ObjectAnimator closeXTranslation = ObjectAnimator.ofFloat(closeButton, "translationX", 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1);
        ObjectAnimator titleXTranslation = ObjectAnimator.ofFloat(titleText, "translationX", 0);
        ObjectAnimator separatorYTranslation = ObjectAnimator.ofFloat(separator, "translationY", 0);
        ObjectAnimator separatorY = ObjectAnimator.ofFloat(separator, "alpha", 0, 1);
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(closeXTranslation, alpha, titleXTranslation, separatorYTranslation, separatorY);
        showAnimator.addListener(animatorListener);
        showAnimator.setDuration(200);

        // The hide targets reuse the offsets read in initView, so createAnimators must run after
        // those fields are set; changing the offsets later does not affect these animators.
        ObjectAnimator closeXTranslationHide = ObjectAnimator.ofFloat(closeButton, "translationX", xOffset);
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(closeButton, "alpha", 0);
        ObjectAnimator titleXTranslationHide = ObjectAnimator.ofFloat(titleText, "translationX", titleOffset);
        ObjectAnimator separatorYTranslationHide = ObjectAnimator.ofFloat(separator, "translationY", yOffset);
        ObjectAnimator separatorYHide = ObjectAnimator.ofFloat(separator, "alpha", 0);
        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(closeXTranslationHide, alphaHide, titleXTranslationHide, separatorYTranslationHide, separatorYHide);
        hideAnimator.addListener(animatorListener);
        hideAnimator.setDuration(200);
    }

    BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING: {
                    if(expanded) {
                        expanded = false;
                        runHideAnimation();
                    }
                    break;
                }
                // EXPANDED counts only when the sheet's height equals the dialog's decor view
                // height; a sheet expanded to less than the full window leaves the header hidden.
                case BottomSheetBehavior.STATE_EXPANDED: {
                    // Only counts as expanded once the sheet fills the whole window
                    if(bottomSheet.getHeight() == bottomSheetDialog.getWindow().getDecorView().getHeight()) {
                        expanded = true;
                        runShowAnimation();
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_HIDDEN: {
                    // Swiping the sheet away does not hide it; it returns to the peek height until
                    // a tap outside or dismiss() closes the dialog.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public void show() {
        bottomSheetDialog.show();
    }

    public void dismiss() {
        bottomSheetDialog.dismiss();
    }

    /**
     * Returns null when the code is not in the map, including before setCountries. With three
     * entries whose codes are A, B and C, code B maps to index 1 and returns countries.get(1).
     */
    public CountriesConfig.CountryPhoneNumberDetail getCountryByCode(String code) {
        int index = -1;
        if(countryIndexByCode != null && countryIndexByCode.containsKey(code)) {
            index = countryIndexByCode.get(code);
        }

        return index > -1 ? countries.get(index) : null;
    }

    /**
     * Keeps the list reference rather than a copy; the map is cleared before refilling, so codes
     * from an earlier list do not linger.
     */
    public void setCountries(@NonNull List<CountriesConfig.CountryPhoneNumberDetail> countries) {
        this.countries = countries;
        countryAdapter.notifyDataSetChanged();
        countryIndexByCode.clear();
        for (int i = 0; i< this.countries.size(); i++) {
            countryIndexByCode.put(this.countries.get(i).countryCode, i);
        }
    }

    /**
     * Updates country url with the new url provided.
     * Also, updates the image on UI
     * @param countryPosition Position of the country in the bottom sheet.
     * @param url Url of image
     */
    public void updateCountryUrl(int countryPosition, @NonNull String url) {
        // Needs a non-empty list and a position below its size; the entry is changed in place and
        // only that row is rebound, which reloads its flag through Glide.
        if(ObjectsUtils.isNotEmptyList(countries) && countryPosition < countries.size()) {
            CountriesConfig.CountryPhoneNumberDetail country = countries.get(countryPosition);
            if(country != null) {
                country.url = url;
                countryAdapter.notifyItemChanged(countryPosition);
            }
        }
    }

    /**
     * Paired with restoreDismissListener; a dismiss between the two calls skips the hide animation
     * and the collapse reset.
     */
    public void removeDismissListener() {
        bottomSheetDialog.setOnDismissListener(null);
    }

    public void restoreDismissListener() {
        bottomSheetDialog.setOnDismissListener(dismissListener);
    }

    public void initView(Activity activity) {
        sheetView = activity.getLayoutInflater().inflate(R.layout.country_list, null);

        bottomSheetDialog = new BottomSheetDialog(activity, R.style.CountryChooserBottomSheet);
        bottomSheetDialog.setContentView(sheetView);
        // BottomSheetDialog wraps the content in its own sheet container, so the behaviour comes
        // from the sheet view's parent, which exists only after setContentView.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
        countryList = (RecyclerView)sheetView.findViewById(R.id.countryList);
        separator = sheetView.findViewById(R.id.seperator);
        closeButton = (ImageView)sheetView.findViewById(R.id.imgCloseCountryChooser);
        titleText = (TextView)sheetView.findViewById(R.id.txtCountryChooserTitle);

        countryList.setLayoutManager(new LinearLayoutManager(activity));
        countryAdapter = new CountryListAdapter(activity);
        countryList.setAdapter(countryAdapter);
        titleOffset = activity.getResources().getDimension(R.dimen.country_chooser_translate_title_offset);
        xOffset = activity.getResources().getDimension(R.dimen.country_chooser_translate_x_offset);
        yOffset = activity.getResources().getDimension(R.dimen.country_chooser_translate_y_offset);
        peekHeight = activity.getResources().getDimension(R.dimen.country_chooser_list_peek_height);
        // Must follow the view lookups and the offset reads, because the animators capture both
        // when they are created.
        createAnimators();
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // The float dimension is truncated to whole pixels.
        bottomSheetBehavior.setPeekHeight((int) peekHeight);
        bottomSheetDialog.setOnDismissListener(dismissListener);
        AccessibilityKt.setTextViewHeading(titleText);
    }

    interface OnCountrySelectedListener {
        public void onCountrySelected(CountriesConfig.CountryPhoneNumberDetail country);
    }
}
