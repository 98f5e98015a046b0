/*
 * Static entry points that get a Glide request manager for an activity, context, view, fragment or
 * fragment activity, typed as GlideRequestManager. Each withX method casts the result of
 * Glide.with, and each with overload only delegates to the matching withX, so both names return
 * the same manager.
 */
package com.lorvinor.customer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * The Glide Helper class to wrap RequestManager within the Application scope.
 */
public final class GlideHelper {

    @Deprecated
    @NonNull
    public static GlideRequestManager withActivity(@NonNull Activity activity) {
        // The cast succeeds only if Glide's configured manager is a GlideRequestManager; otherwise
        // it throws ClassCastException.
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager withContext(@NonNull Context context) {
        // Glide follows the context: an Activity context binds the manager to that activity, and
        // any other context binds it to the application's lifetime.
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager withView(@NonNull View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    @NonNull
    public static GlideRequestManager withFragment(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    // The same scopes under the one name Glide's own facade gives them; the most specific type of
    // the argument picks the scope.

    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        // Overloads are chosen by declared type: an argument declared as FragmentActivity picks
        // the FragmentActivity overload, while one declared as Activity lands in the deprecated
        // withActivity.
        return withActivity(activity);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        return withContext(context);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull View view) {
        return withView(view);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return withFragment(fragment);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return withFragmentActivity(activity);
    }
}
