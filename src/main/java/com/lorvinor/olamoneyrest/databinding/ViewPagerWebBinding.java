/*
 * Concrete binding for a payment options screen: it locates 25 views, wraps two ViewStubs in
 * ViewStubProxy objects and passes them all to PaymentOptionsBinding. It binds no values of its
 * own. executeBindings clears the dirty flags and then runs the pending bindings of whichever stub
 * layouts have been inflated. The constructor tells each stub proxy which binding contains it, so
 * layouts later inflated from the stubs are tied to this binding.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;

public class ViewPagerWebBinding extends PaymentOptionsBinding {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts dueDateText;
    /**
     * Maps view ids to slots 3 through 24; slots 0, 1 and 2 have no entry and are filled from the
     * views' binding tags. For example, ViewIds.payment_web_view at 24 is cast to WebView in the
     * private constructor.
     */
    @Nullable
    private static final SparseIntArray amountInput;

    static {
        dueDateText = null;
        amountInput = new SparseIntArray();
        amountInput.put(ViewIds.payment_first_divider, 3);
        amountInput.put(ViewIds.payment_second_divider, 4);
        amountInput.put(ViewIds.payment_third_divider, 5);
        amountInput.put(ViewIds.payment_toolbar, 6);
        amountInput.put(ViewIds.payment_scroll_view, 7);
        amountInput.put(ViewIds.payment_content_layout, 8);
        amountInput.put(ViewIds.payment_first_option_layout, 9);
        amountInput.put(ViewIds.payment_first_option_radio, 10);
        amountInput.put(ViewIds.payment_first_stub, 11);
        amountInput.put(ViewIds.payment_second_stub, 12);
        amountInput.put(ViewIds.payment_second_option_container, 13);
        amountInput.put(ViewIds.payment_second_option_layout, 14);
        amountInput.put(ViewIds.payment_second_option_radio, 15);
        amountInput.put(ViewIds.payment_second_option_text, 16);
        amountInput.put(ViewIds.payment_view_pager, 17);
        amountInput.put(ViewIds.payment_third_option_layout, 18);
        amountInput.put(ViewIds.payment_third_option_radio, 19);
        amountInput.put(ViewIds.payment_fourth_option_layout, 20);
        amountInput.put(ViewIds.payment_fourth_option_radio, 21);
        amountInput.put(ViewIds.payment_footer_text, 22);
        amountInput.put(ViewIds.payment_border_button, 23);
        amountInput.put(ViewIds.payment_web_view, 24);
    }

    /**
     * -1 marks everything pending; the constructor's invalidateAll sets it to 1, and
     * executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public ViewPagerWebBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 slots, 0 through 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, dueDateText, amountInput));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only one bit is used, since this binding sets no other flag.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reports every id as handled and ignores the value, so setting any variable succeeds without
     * changing anything.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    private ViewPagerWebBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, so a cast at the wrong
        // slot fails at run time. Both ViewStubs are wrapped in ViewStubProxy so their later
        // inflation can be followed; slot 12 is passed before slot 11.
        super(bindingComponent, root, 0
                , (BorderButtonLayout) bindings[23]
                , (LinearLayout) bindings[18]
                , (RadioButton) bindings[19]
                , (View) bindings[3]
                , (LinearLayout) bindings[1]
                , (AppCompatTextView) bindings[22]
                , new ViewStubProxy((ViewStub) bindings[12])
                , (RadioButton) bindings[21]
                , (View) bindings[4]
                , (LinearLayout) bindings[20]
                , (LinearLayout) bindings[2]
                , (View) bindings[5]
                , new ViewStubProxy((ViewStub) bindings[11])
                , (LinearLayout) bindings[8]
                , (WebView) bindings[24]
                , (RelativeLayout) bindings[0]
                , (ViewPager) bindings[17]
                , (LinearLayout) bindings[14]
                , (RadioButton) bindings[15]
                , (LinearLayout) bindings[13]
                , (ScrollView) bindings[7]
                , (AppCompatTextView) bindings[16]
                , (Toolbar) bindings[6]
                , (RadioButton) bindings[10]
                , (LinearLayout) bindings[9]
        );
        // Clears the binding tags of the views found by tag and links each stub proxy to this
        // binding, so a stub's binding can be reached through getBinding once it has been
        // inflated.
        this.linearLayout2.setTag(null);
        this.group1.setContainingBinding(this);
        this.linearLayout4.setTag(null);
        this.group2.setContainingBinding(this);
        this.relativeLayout.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, which also runs the bindings of any stub that is
        // already inflated.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // getBinding stays null until its stub is inflated, so a stub that has not been inflated
        // is skipped; an inflated one has its own pending bindings run now, in step with this
        // binding.
        if (this.group1.getBinding() != null) {
            executeBindingsOn(this.group1.getBinding());
        }
        if (this.group2.getBinding() != null) {
            executeBindingsOn(this.group2.getBinding());
        }
    }
}
