package com.lorvinor.customer.ui.pending;

import com.lorvinor.customer.ui.MainActivity;

import java.lang.ref.WeakReference;

import yoda.rearch.category.core.BaseCategoryViewModel;

/**
 * A booking flow of a category that waits for the category to be ready.
 */
public class PendingFlowHelper {

    private BaseCategoryViewModel viewModel;
    private String categoryId;
    private String source;
    private WeakReference<MainActivity> activityRef;

    /** A flow was kept to run once the category is ready. */
    public boolean hasPendingFlow() {
        return viewModel != null;
    }

    /** Keeps the flow of the category, to run when the category is ready. */
    public void prepare(BaseCategoryViewModel viewModel, MainActivity activity, String categoryId, String source) {
        this.viewModel = viewModel;
        this.activityRef = new WeakReference<>(activity);
        this.categoryId = categoryId;
        this.source = source;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSource() {
        return source;
    }

    public void clear() {
        viewModel = null;
        categoryId = null;
        source = null;
        activityRef = null;
    }
}
