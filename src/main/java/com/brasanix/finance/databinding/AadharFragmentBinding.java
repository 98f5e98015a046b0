/*
 * Binds an AadhaarViewModel to a fragment layout by tracking changes as bits in mDirtyFlags. Bits
 * 0–6 stand for the seven observed LiveData or ObservableField values, bit 7 for replacing the
 * view model, and bit 8 for a full rebind. Setters and change callbacks OR in a bit and request a
 * rebind. executeBindings then copies and clears the bits under a lock, recomputes only the values
 * whose masks match, and re-registers observers on the current view model's fields. It finishes by
 * pushing the results to the views. The constructor's invalidateAll makes the first pass bind
 * every view.
 */
package com.brasanix.finance.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brasanix.finance.BR;
import com.brasanix.finance.ColorIds;
import com.brasanix.finance.StringIds;
import com.brasanix.finance.ViewIds;
import com.brasanix.ola_finance.views.aadhar.AadhaarViewModel;
import com.brasanix.ola_finance.views.custom_views.CustomEditTextView;
import com.brasanix.ola_finance.views.custom_views.CustomViewBindingAdapter;
import com.brasanix.ola_finance.views.custom_views.PinEditView;

/**
 * Fills the superclass's view fields and holds one variable, viewModel, from which seven fields
 * are observed, each with its own dirty bit.
 */
public class AadharFragmentBinding extends FragmentAadhaarBinding {

    /**
     * There are no included layouts, so mapBindings gets null for includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an ID but no binding expression to slots 15–24 of the bindings array;
     * slots 0–14 are views found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.topLayout, 15);
        sViewsWithIds.put(ViewIds.headerImage, 16);
        sViewsWithIds.put(ViewIds.pinEditView, 17);
        sViewsWithIds.put(ViewIds.statusImage, 18);
        sViewsWithIds.put(ViewIds.bottomLayout, 19);
        sViewsWithIds.put(ViewIds.headerBar, 20);
        sViewsWithIds.put(ViewIds.messageText, 21);
        sViewsWithIds.put(ViewIds.loaderAnimation, 22);
        sViewsWithIds.put(ViewIds.resultAnimation, 23);
        sViewsWithIds.put(ViewIds.floatingButton, 24);
    }

    /**
     * Starts with every bit set; invalidateAll in the constructor then replaces this with bit 8
     * alone.
     */
    private long mDirtyFlags = -1L;

    public AadharFragmentBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into a 25-slot array, and the private constructor casts
        // each slot to the type the superclass field expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }

    private AadharFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed local fields; it must match registration slots 0–6 in
        // executeBindings and the cases in onFieldChange.
        super(bindingComponent, root, 7
                , (CustomEditTextView) bindings[13]
                , (LottieAnimationView) bindings[8]
                , (LottieAnimationView) bindings[23]
                , (AppCompatButton) bindings[7]
                , (RelativeLayout) bindings[20]
                , (FloatingActionButton) bindings[24]
                , (CustomEditTextView) bindings[14]
                , (LottieAnimationView) bindings[22]
                , (PinEditView) bindings[17]
                , (LinearLayout) bindings[15]
                , (AppCompatImageView) bindings[16]
                , (ImageView) bindings[18]
                , (ImageView) bindings[4]
                , (ImageView) bindings[5]
                , (ImageView) bindings[6]
                , (LinearLayout) bindings[19]
                , (FrameLayout) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (CustomEditTextView) bindings[2]
                , (FrameLayout) bindings[1]
                , (TextView) bindings[21]
                , (TextView) bindings[9]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[10]
        );
        // Views found through binding tags have those tags cleared once they are captured, and
        // setRootTag links the root view to this binding.
        this.firstEditText.setTag(null);
        this.loadingAnimation.setTag(null);
        this.submitButton.setTag(null);
        this.secondEditText.setTag(null);
        this.iconTwo.setTag(null);
        this.iconThree.setTag(null);
        this.iconFour.setTag(null);
        this.frameOne.setTag(null);
        this.headerLayout.setTag(null);
        this.thirdEditText.setTag(null);
        this.frameTwo.setTag(null);
        this.subtitleText.setTag(null);
        this.errorText.setTag(null);
        this.hintTextView.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // Schedules a first full pass so every view gets a value even before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because every mask tested in executeBindings includes
            // 0x100, so this one bit recomputes everything.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including one set by a setter whose rebind has not
            // run yet.
            if (mDirtyFlags != (long) 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other ID returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((com.brasanix.ola_finance.views.aadhar.AadhaarViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.brasanix.ola_finance.views.aadhar.AadhaarViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 7 (0x80) is in every mask of executeBindings, so a new view model rereads all
            // values and moves all seven observers onto its fields.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration or updateRegistration in
        // executeBindings, for example 0 for isLoading; an unknown slot reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeIsLoading((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeIsEditable((LiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeIsSubmitEnabled((LiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeIsError((LiveData<Boolean>) object, fieldId);
            case 4:
                return onChangeTitleText((ObservableField<String>) object, fieldId);
            case 5:
                return onChangeIsResending((LiveData<Boolean>) object, fieldId);
            case 6:
                return onChangeIsTimerRunning((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeIsLoading(LiveData<Boolean> ViewModelIsLoading, int fieldId) {
        // Only a whole-value change (BR._all) sets the bit, and returning true lets the base class
        // schedule a rebind; the six handlers below follow the same rule with bits 0x2 to 0x40.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsEditable(LiveData<Boolean> ViewModelIsEditable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsSubmitEnabled(LiveData<Boolean> ViewModelIsSubmitEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsError(LiveData<Boolean> ViewModelIsError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitleText(ObservableField<String> ViewModelTitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsResending(LiveData<Boolean> ViewModelIsResending, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsTimerRunning(LiveData<Boolean> ViewModelIsTimerRunning, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during the pass sets
            // fresh bits and gets a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // read com.brasanix.ola_finance.views.aadhar.AadhaarViewModel
        AadhaarViewModel viewModel = this.viewModel;
        int ViewModelThirdIconRes = 0;
        int ViewModelSecondIconRes = 0;
        String ViewModelFirstText = null;
        String ViewModelSecondText = null;
        String ViewModelThirdText = null;
        LiveData<Boolean> ViewModelIsLoading = null;
        Boolean ViewModelIsLoadingGetValue = null;
        boolean ViewModelIsLoadingValue = false;
        int LoadingAnimationVisibility = 0;
        int SubmitButtonVisibility = 0;
        LiveData<Boolean> ViewModelIsEditable = null;
        Boolean ViewModelIsEditableGetValue = null;
        boolean ViewModelIsEditableValue = false;
        int ContentVisibility = 0;
        int EditableVisibility = 0;
        String SubtitleTextValue = null;
        String FooterTextValue = null;
        LiveData<Boolean> ViewModelIsSubmitEnabled = null;
        LiveData<Boolean> ViewModelIsError = null;
        ObservableField<String> ViewModelTitle = null;
        String ViewModelTitleGetValue = null;
        String HintTextValue = null;
        LiveData<Boolean> ViewModelIsResending = null;
        Boolean ViewModelIsResendingGetValue = null;
        boolean ViewModelIsResendingValue = false;
        String ErrorTextValue = null;
        int ErrorTextColor = 0;
        LiveData<Boolean> ViewModelIsTimerRunning = null;
        // true only while editable and not resending
        boolean ShowHintText = false;
        int HintTextVisibility = 0;

        // 0x1ff covers bits 0–8; when none are set, every later mask fails too and nothing is
        // touched.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x180 means view model or full rebind; these plain getters have no observer, so they
            // are reread only when the view model itself changes.
            if ((dirtyFlags & 0x180L) != 0) {
                if (viewModel != null) {
                    ViewModelThirdIconRes = viewModel.getThirdIconRes();
                    ViewModelSecondIconRes = viewModel.getSecondIconRes();
                    ViewModelSecondText = viewModel.getSecondText();
                    ViewModelThirdText = viewModel.getThirdText();
                    ViewModelFirstText = viewModel.getFirstText();
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLoading()
                    ViewModelIsLoading = viewModel.isLoading();
                }
                // Points observer slot 0 at the current LiveData; when viewModel is null this is
                // null and the previous view model's LiveData stops driving the slot.
                updateLiveDataRegistration(0, ViewModelIsLoading);

                if (ViewModelIsLoading != null) {
                    ViewModelIsLoadingGetValue = ViewModelIsLoading.getValue();
                }
                // safeUnbox turns null into false, so with no view model or an unset value the
                // submit button shows and the loading animation hides.
                ViewModelIsLoadingValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsLoadingGetValue);
                if ((dirtyFlags & 0x181L) != 0) {
                    if (ViewModelIsLoadingValue) {
                        // Bits above 0x100 are written only to this local copy and never reach
                        // mDirtyFlags.
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x4000000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x2000000L;
                    }
                }
                // Loading swaps the two views, for example true gives submitButton GONE and
                // loadingAnimation VISIBLE.
                if (ViewModelIsLoadingValue) {
                    SubmitButtonVisibility = View.GONE;
                }
                else {
                    SubmitButtonVisibility = View.VISIBLE;
                }
                if (ViewModelIsLoadingValue) {
                    LoadingAnimationVisibility = View.VISIBLE;
                }
                else {
                    LoadingAnimationVisibility = View.GONE;
                }
            }
            // 0x1a2 covers editable, resending, view model or full rebind, because the hint
            // visibility computed later needs the editable value even when only resending changed.
            if ((dirtyFlags & 0x1a2L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isEditable()
                    ViewModelIsEditable = viewModel.isEditable();
                }
                updateLiveDataRegistration(1, ViewModelIsEditable);

                if (ViewModelIsEditable != null) {
                    ViewModelIsEditableGetValue = ViewModelIsEditable.getValue();
                }
                ViewModelIsEditableValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsEditableGetValue);
                // 0x182 drops the resending bit, so a resending-only change skips the
                // editable-driven values below.
                if ((dirtyFlags & 0x182L) != 0) {
                    if (ViewModelIsEditableValue) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x1000000L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x1a2L) != 0) {
                    if (ViewModelIsEditableValue) {
                        // Bit 0x400000 records that editable is true and gates the later block
                        // that reads resending for the hint.
                        dirtyFlags |= 0x400000L;
                    }
                    else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                // When editable is true the content views go GONE while frameOne and errorText
                // become VISIBLE through EditableVisibility; when it is false both are reversed.
                if ((dirtyFlags & 0x182L) != 0) {
                    if (ViewModelIsEditableValue) {
                        ContentVisibility = View.GONE;
                    }
                    else {
                        ContentVisibility = View.VISIBLE;
                    }
                    // The subtitle resource is chosen by editable, subtitleEditable when true and
                    // subtitleDefault when false.
                    SubtitleTextValue = subtitleText.getResources().getString(ViewModelIsEditableValue ? StringIds.subtitleEditable : StringIds.subtitleDefault);
                    if (ViewModelIsEditableValue) {
                        EditableVisibility = View.VISIBLE;
                    }
                    else {
                        EditableVisibility = View.GONE;
                    }
                    if (ViewModelIsEditableValue) {
                        FooterTextValue = footerText.getResources().getString(StringIds.footerEditable);
                    }
                    else {
                        FooterTextValue = footerText.getResources().getString(StringIds.footerDefault);
                    }
                }
            }
            // The value read here is not kept, because bindState further down receives the
            // LiveData object itself; this block registers the observer so later changes set bit
            // 2.
            if ((dirtyFlags & 0x184L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isSubmitEnabled()
                    ViewModelIsSubmitEnabled = viewModel.isSubmitEnabled();
                }
                updateLiveDataRegistration(2, ViewModelIsSubmitEnabled);

                if (ViewModelIsSubmitEnabled != null) {
                    ViewModelIsSubmitEnabled.getValue();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isError()
                    ViewModelIsError = viewModel.isError();
                }
                updateLiveDataRegistration(3, ViewModelIsError);

                if (ViewModelIsError != null) {
                    ViewModelIsError.getValue();
                }
            }
            // The title is an ObservableField, so it uses updateRegistration rather than the
            // LiveData variant.
            if ((dirtyFlags & 0x190L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getTitle()
                    ViewModelTitle = viewModel.getTitle();
                }
                updateRegistration(4, ViewModelTitle);

                if (ViewModelTitle != null) {
                    ViewModelTitleGetValue = ViewModelTitle.get();
                }
                // The title is the format argument of hintFormat; with no view model or no title
                // the argument is null.
                HintTextValue = hintTextView.getResources().getString(StringIds.hintFormat, ViewModelTitleGetValue);
            }
            // A resending change picks both the message and its color, for example true gives
            // resendingMessage in resendingColor and false gives idleMessage in idleColor.
            if ((dirtyFlags & 0x1a0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isResending()
                    ViewModelIsResending = viewModel.isResending();
                }
                updateLiveDataRegistration(5, ViewModelIsResending);

                if (ViewModelIsResending != null) {
                    ViewModelIsResendingGetValue = ViewModelIsResending.getValue();
                }
                ViewModelIsResendingValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsResendingGetValue);
                if ((dirtyFlags & 0x1a0L) != 0) {
                    if (ViewModelIsResendingValue) {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x10000000L;
                    }
                    else {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x8000000L;
                    }
                }
                if (ViewModelIsResendingValue) {
                    ErrorTextValue = errorText.getResources().getString(StringIds.resendingMessage);
                } else {
                    ErrorTextValue = errorText.getResources().getString(StringIds.idleMessage);
                }
                ErrorTextColor = getColorFromResource(errorText, ViewModelIsResendingValue ? ColorIds.resendingColor : ColorIds.idleColor);
            }
            // As with submit-enabled and error, the timer LiveData is registered here and handed
            // whole to bindState.
            if ((dirtyFlags & 0x1c0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isTimerRunning()
                    ViewModelIsTimerRunning = viewModel.isTimerRunning();
                }
                updateLiveDataRegistration(6, ViewModelIsTimerRunning);

                if (ViewModelIsTimerRunning != null) {
                    ViewModelIsTimerRunning.getValue();
                }
            }
        }
        // Runs only when the editable block found editable true, and it reads resending again for
        // the hint; when editable is false ShowHintText stays false.
        if ((dirtyFlags & 0x400000L) != 0) {

            if (viewModel != null) {
                // read viewModel.isResending()
                ViewModelIsResending = viewModel.isResending();
            }
            updateLiveDataRegistration(5, ViewModelIsResending);

            if (ViewModelIsResending != null) {
                ViewModelIsResendingGetValue = ViewModelIsResending.getValue();
            }
            ViewModelIsResendingValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsResendingGetValue);
            // The same 0x1a0 test as in the resending block; it only adds local bits.
            if ((dirtyFlags & 0x1a0L) != 0) {
                if (ViewModelIsResendingValue) {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x10000000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x8000000L;
                }
            }
            // read !viewModel.isResending()
            ShowHintText = !ViewModelIsResendingValue;
        }
        // Final hint rule, for example editable true and resending false give VISIBLE, while
        // editable false forces GONE whatever resending holds.
        if ((dirtyFlags & 0x1a2L) != 0) {
            if (!ViewModelIsEditableValue) {
                ShowHintText = false;
            }
            if ((dirtyFlags & 0x1a2L) != 0) {
                if (ShowHintText) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            if (ShowHintText) {
                HintTextVisibility = View.VISIBLE;
            }
            else {
                HintTextVisibility = View.GONE;
            }
        }

        // Each view update uses the same mask as the value it applies, so views whose inputs did
        // not change are left alone.
        if ((dirtyFlags & 0x188L) != 0) {
            // bindState receives the LiveData object, which is null when there is no view model.
            CustomViewBindingAdapter.bindState(this.firstEditText, ViewModelIsError);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // Texts and icon resources come only from plain getters, so they refresh only with the
            // view model or a full rebind.
            CustomViewBindingAdapter.bindText(this.firstEditText, ViewModelFirstText);
            CustomViewBindingAdapter.bindIconAndText(this.secondEditText, ViewModelSecondIconRes, ViewModelSecondText);
            CustomViewBindingAdapter.bindIconAndText(this.thirdEditText, ViewModelThirdIconRes, ViewModelThirdText);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // firstEditText, secondEditText, the three icons and frameTwo follow
            // ContentVisibility, while frameOne and errorText follow the opposite
            // EditableVisibility.
            this.firstEditText.setVisibility(ContentVisibility);
            this.secondEditText.setVisibility(ContentVisibility);
            this.iconTwo.setVisibility(ContentVisibility);
            this.iconThree.setVisibility(ContentVisibility);
            this.iconFour.setVisibility(ContentVisibility);
            this.frameOne.setVisibility(EditableVisibility);
            this.frameTwo.setVisibility(ContentVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, SubtitleTextValue);
            this.errorText.setVisibility(EditableVisibility);
            TextViewBindingAdapter.setText(this.footerText, FooterTextValue);
        }
        // The loading-driven visibilities are applied as a pair so the button and the animation
        // are never both shown.
        if ((dirtyFlags & 0x181L) != 0) {
            this.loadingAnimation.setVisibility(LoadingAnimationVisibility);
            this.submitButton.setVisibility(SubmitButtonVisibility);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            CustomViewBindingAdapter.bindState(this.secondEditText, ViewModelIsSubmitEnabled);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            CustomViewBindingAdapter.bindState(this.thirdEditText, ViewModelIsTimerRunning);
        }
        // Text and color both come from the same resending value.
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.errorText, ErrorTextValue);
            this.errorText.setTextColor(ErrorTextColor);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.hintTextView, HintTextValue);
        }
        // Uses the wider 0x1a2 mask because hint visibility depends on both editable and
        // resending.
        if ((dirtyFlags & 0x1a2L) != 0) {
            this.hintTextView.setVisibility(HintTextVisibility);
        }
    }
}
/*
    flag mapping
        flag 0 (0x1L): viewModel.isLoading()
        flag 1 (0x2L): viewModel.isEditable()
        flag 2 (0x4L): viewModel.isSubmitEnabled()
        flag 3 (0x8L): viewModel.isError()
        flag 4 (0x10L): viewModel.getTitle()
        flag 5 (0x20L): viewModel.isResending()
        flag 6 (0x40L): viewModel.isTimerRunning()
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): invalidate all
    flag mapping end
*/
