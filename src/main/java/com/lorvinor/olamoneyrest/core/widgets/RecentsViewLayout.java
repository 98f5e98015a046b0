/*
 * Wraps a RecentsView under a title in an inflated layout, and forwards type, add-money, refresh
 * and click-listener calls to it. The type and title come from XML attributes, and every
 * forwarding method does nothing while the inner view is null.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StyleableRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.RecentsEnum;

public class RecentsViewLayout extends LinearLayout {

  private RecentsView recentsView;
  private CharSequence contentDescription;

  public RecentsViewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    inflate(context, LayoutIds.recentsViewLayout, this);

    if (attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.RecentsViewLayout, 0, 0);
      // The inner view is looked up only when attributes are given; without them recentsView stays
      // null and the forwarding methods are no-ops.
      recentsView = findViewById(ViewIds.recentsView);
      int typeIndex = a.getInteger(StyleableRes.RecentsViewLayout_recentsType, -1);
      RecentsEnum[] values = RecentsEnum.values();
      if (typeIndex >= 0 && typeIndex < values.length) {
        setType(values[typeIndex]);
      }
      String defaultTitle = "";
      // A missing title attribute gives an empty title rather than null.
      if (a.getString(StyleableRes.RecentsViewLayout_title) != null) {
        defaultTitle = a.getString(StyleableRes.RecentsViewLayout_title);
      }
      setTitle(defaultTitle);
      a.recycle();
    }
  }

  /**
   * Unlike setIncludeAddMoney, this also refreshes, so the new setting is applied at once.
   */
  public void updateIncludeAddMoney(boolean includeAddMoney) {
    if (recentsView != null) {
      recentsView.setIncludeAddMoney(includeAddMoney);
      recentsView.refreshRecents();
    }
  }

  public int getCount() {
    if (recentsView != null) {
      return recentsView.getCount();
    }
    return 0;
  }

  public void setBankBeneficiaryClickListener(RecentsAdapter.RecordClickListener l) {
    if (recentsView != null) {
      recentsView.setBankBeneficiaryClickListener(l);
    }
  }

  /**
   * The description is kept instead of being applied to this layout; setTitle copies it to the
   * title view.
   */
  @Override public void setContentDescription(CharSequence contentDescription) {
    this.contentDescription = contentDescription;
  }

  public void setIncludeAddMoney(boolean includeAddMoney) {
    if (recentsView != null) {
      recentsView.setIncludeAddMoney(includeAddMoney);
    }
  }

  public void setP2PClickListener(RecentsAdapter.RecordClickListener l) {
    if (recentsView != null) {
      recentsView.setP2PClickListener(l);
    }
  }

  public void setQuickAddMoneyClickListener(RecentsAdapter.RecordClickListener l) {
    if (recentsView != null) {
      recentsView.setQuickAddMoneyClickListener(l);
    }
  }

  public void setServicePaymentClickListener(RecentsAdapter.RecordClickListener l) {
    if (recentsView != null) {
      recentsView.setServicePaymentClickListener(l);
    }
  }

  public void setTitle(String title) {
    TextView titleView = findViewById(ViewIds.recentsTitle);
    titleView.setText(title);
    // An empty or unset description leaves the title view's own description as it is.
    if (!TextUtils.isEmpty(contentDescription)) {
      titleView.setContentDescription(contentDescription);
    }
  }

  public void setType(RecentsEnum type) {
    if (recentsView != null) {
      recentsView.setType(type);
    }
  }

  public void refresh() {
    if (recentsView != null) {
      recentsView.refreshRecents();
    }
  }

  public boolean hasRecents() {
    // True only when the inner view holds at least one record; a missing inner view counts as
    // none.
    return getCount() > 0;
  }
}
