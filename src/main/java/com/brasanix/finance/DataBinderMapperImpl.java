/*
 * Resolves data-binding objects for this module's four layouts. getDataBinder turns a layout
 * resource id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root
 * view's tag against the expected tag string and constructs the matching binding class.
 * getLayoutId runs the reverse mapping, from tag to layout id, through InnerLayoutIdLookup.
 * convertBrIdToString names the variable ids 0 to 3 that BR declares, and collectDependencies
 * lists the library's base-adapters mapper alongside this one.
 */
package com.brasanix.finance;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brasanix.finance.databinding.AadharFragmentBinding;
import com.brasanix.finance.databinding.ActivityFinanceBinding;
import com.brasanix.finance.databinding.BottomSheetDataBinding;
import com.brasanix.finance.databinding.CustomEditTextBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * mean "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYFINANCE = 1;

  private static final int LAYOUT_CUSTOMEDITTEXT = 2;

  private static final int LAYOUT_FRAGMENTAADHAAR = 3;

  private static final int LAYOUT_FRAGMENTGENERICBOTTOMSHEET = 4;

  /**
   * Keys are LayoutIds resource ids and values are the local constants above; the switch
   * statements below dispatch on these values.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brasanix.finance.LayoutIds.activityFinanceId, LAYOUT_ACTIVITYFINANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brasanix.finance.LayoutIds.customEditTextId, LAYOUT_CUSTOMEDITTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brasanix.finance.LayoutIds.fragmentAadhaarId, LAYOUT_FRAGMENTAADHAAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brasanix.finance.LayoutIds.fragmentGenericBottomSheetId, LAYOUT_FRAGMENTGENERICBOTTOMSHEET);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the androidx base-adapters mapper as the only dependency, so data binding can also
    // consult it for ids this mapper does not resolve.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A layout id not in the table yields 0, which skips the switch and falls through to return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Each layout's root must carry its tag string; a tagless view cannot be matched to a layout
      // variant, so the method fails fast instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFINANCE: {
          // The match is exact: a known layout id whose view carries another tag, such as
          // "layout/fragment_aadhaar_0" under activityFinanceId, throws IllegalArgumentException
          // rather than returning null.
          if ("layout/activity_finance_0".equals(tag)) {
            return new ActivityFinanceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_finance is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMEDITTEXT: {
          if ("layout/custom_edit_text_0".equals(tag)) {
            // CustomEditTextBinding only has a View[] constructor, so the single root is wrapped
            // in a one-element array.
            return new CustomEditTextBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for custom_edit_text is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAADHAAR: {
          if ("layout/fragment_aadhaar_0".equals(tag)) {
            return new AadharFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_aadhaar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGENERICBOTTOMSHEET: {
          if ("layout/fragment_generic_bottom_sheet_0".equals(tag)) {
            return new BottomSheetDataBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_generic_bottom_sheet is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Multi-root variant; a null or empty array returns null before any lookup, so later code can
    // index views[0].
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other roots are passed through untouched.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only custom_edit_text is handled here, so for example fragmentAadhaarId passed with an
      // array reaches the final return null.
      switch(localizedLayoutId) {
        case  LAYOUT_CUSTOMEDITTEXT: {
          if ("layout/custom_edit_text_0".equals(tag)) {
            return new CustomEditTextBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for custom_edit_text is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same "not found" value that SparseIntArray
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 3; the keys mirror the BR constants _all,
    // data, loading and viewModel.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * The table sits in a nested holder class, so it is built on the first lookup, not when
     * DataBinderMapperImpl loads.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
      sKeys.put(2, "loading");
      sKeys.put(3, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Its keys must be the same tag strings that getDataBinder compares against, or a tag's round
     * trip through getLayoutId and getDataBinder breaks.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_finance_0", com.brasanix.finance.LayoutIds.activityFinanceId);
      sKeys.put("layout/custom_edit_text_0", com.brasanix.finance.LayoutIds.customEditTextId);
      sKeys.put("layout/fragment_aadhaar_0", com.brasanix.finance.LayoutIds.fragmentAadhaarId);
      sKeys.put("layout/fragment_generic_bottom_sheet_0", com.brasanix.finance.LayoutIds.fragmentGenericBottomSheetId);
    }
  }
}
