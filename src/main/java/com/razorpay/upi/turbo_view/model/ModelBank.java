/*
 * Serializable view model for a bank, built from either a full Bank or a PrefetchBank. Each
 * constructor fills a different set of fields and leaves the rest null or false. A static helper
 * loads a bank logo into an ImageView with Glide and falls back to a shared placeholder image on
 * error.
 */
package com.razorpay.upi.turbo_view.model;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;

import com.bumptech.glide.Glide;
import com.razorpay.upi.Bank;
import com.razorpay.upi.PrefetchBank;

import java.io.Serializable;

public class ModelBank extends BaseObservable implements Serializable {

    private String ifsc;
    private String name;
    private String id;
    private String imageUrl;
    private String displayName;
    private String priority;

    private boolean upi;

    /**
     * Mutable static shared by every loadImage call as the error fallback.
     */
    public static String bankPlaceholderUrl = "https://cdn.example/placeholder/bank_placeholder.png";

    /**
     * displayName and priority stay null on this path.
     */
    public ModelBank(Bank bank) {
        this.ifsc = bank.getIfsc();
        this.name = bank.getName();
        this.id = bank.getId();
        this.upi = bank.isUpi();
        this.imageUrl = bank.getImageUrl();
    }

    /**
     * ifsc and name stay null and upi stays false on this path; the bank logo is stored as
     * imageUrl.
     */
    public ModelBank(PrefetchBank prefetchBank) {
        this.id = prefetchBank.getId();
        this.priority = prefetchBank.getPriority();
        this.imageUrl = prefetchBank.getBankLogo();
        this.displayName = prefetchBank.getDisplayName();
    }


    /**
     * Glide ties the request to the view's context; if imageUrl fails to load, it loads the
     * placeholder URL instead.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(imageView.getContext())
                .asDrawable()
                .load(imageUrl)
                .error(bankPlaceholderUrl)
                .into(imageView);
    }

    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getIIN() {
        return id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getIfsc() {
        return ifsc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getPriority() {
        // priority is set only by the PrefetchBank constructor; on a Bank-built instance it is
        // null, so Integer.parseInt throws NumberFormatException, as it does for any non-numeric
        // text.
        return Integer.parseInt(priority);
    }

    public boolean isUpi() {
        return upi;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
