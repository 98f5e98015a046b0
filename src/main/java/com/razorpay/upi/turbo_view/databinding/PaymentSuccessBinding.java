/*
 * Binds the payment success screen onto the reward success fields, using a twelve-slot layout. The
 * branding layout is included at slot 1 inside the root at slot 0, and slots 2 to 11 come from the
 * id table; the constructor passes six of those plus the include to the superclass. invalidateAll
 * sets 0x2 and a branding change sets 0x1. executeBindings clears the mask and then runs the
 * branding binding's pending bindings; invalidation and the lifecycle owner are also passed on to
 * it.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class PaymentSuccessBinding extends RewardSuccessBinding {

  public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts =
      new androidx.databinding.ViewDataBinding.IncludedLayouts(12);

  public static final SparseIntArray viewsWithIds;

  /**
   * All bits stay set until the constructor's invalidateAll narrows the mask to 0x2.
   */
  public long dirtyFlags = -1L;

  static {
    // the branding layout is included into the root at index 0
    includedLayouts.setIncludes(0, new String[]{"rzp_turbo_branding"}, new int[]{1},
        new int[]{R.layout.rzp_turbo_branding});
    viewsWithIds = new SparseIntArray();
    // Slot numbers here are the indexes the constructor reads; for example, tvVendorName maps to
    // 6, and bindings[6] becomes the last superclass argument.
    viewsWithIds.put(R.id.llCheersMessage, 2);
    viewsWithIds.put(R.id.llRewardNudge, 3);
    viewsWithIds.put(R.id.ivSuccessTicket, 4);
    viewsWithIds.put(R.id.cvPaymentDetails, 5);
    viewsWithIds.put(R.id.tvVendorName, 6);
    viewsWithIds.put(R.id.tvAmount, 7);
    viewsWithIds.put(R.id.tvPaymentDateAndTime, 8);
    viewsWithIds.put(R.id.tvPaymentId, 9);
    viewsWithIds.put(R.id.llQuery, 10);
    viewsWithIds.put(R.id.tvQueryLink, 11);
  }

  public PaymentSuccessBinding(DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 is one more than the highest slot, 11.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewsWithIds));
  }

  public PaymentSuccessBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (BrandingBaseBinding) bindings[1],
        (LinearLayout) bindings[3],
        (AppCompatTextView) bindings[7],
        (AppCompatTextView) bindings[8],
        (AppCompatTextView) bindings[9],
        (AppCompatTextView) bindings[11],
        (AppCompatTextView) bindings[6]
    );
    // Makes this binding the branding binding's container, so the child's rebind requests are
    // routed through this one.
    setContainedBinding(brandingBinding);
    ((ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Leaves the mask at 0x2 so the first executeBindings pass runs.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    // Invalidates the included branding views along with this binding.
    brandingBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the branding binding alone is enough to report true.
    if (brandingBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    boolean changed = false;
    // Only local field 0, the branding binding, is observed.
    if (localFieldId != 0) {
      return false;
    }
    BrandingBaseBinding changedBinding = (BrandingBaseBinding) object;
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
          changed = true;
      }
    }
    return changed;
  }

  @Override
  public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included binding gets the same owner, so it observes the same lifecycle.
    brandingBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        // Cleared before the child runs, so a change reported during that run sets the mask again.
        this.dirtyFlags = 0;
    }
    executeBindingsOn(brandingBinding);
  }
}
