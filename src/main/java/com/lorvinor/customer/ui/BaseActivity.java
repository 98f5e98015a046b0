package com.lorvinor.customer.ui;

/**
 * Base of the app's older full-screen activities: the saved-state-aware dialog and back handling
 * of {@link BaseAppcompatActivity}.
 */
public abstract class BaseActivity extends BaseAppcompatActivity {
}
