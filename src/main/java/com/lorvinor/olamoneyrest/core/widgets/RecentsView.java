/*
 * Shows the session's recent records of one type as a horizontal list, and hides itself, together
 * with an enclosing RecentsViewLayout, when there is nothing to show. The constructor reads the
 * type from attributes. setType and refreshRecents pull the list from OMSessionInfo, sort it and
 * hand it to the adapter. The click-listener setters pass straight through to that adapter.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.StyleableRes;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.Collections;
import java.util.List;

public class RecentsView extends RecyclerView {
  private RecentsEnum type;
  private boolean useDefaultType = false;
  private List<RecentsRecord> records;
  private boolean includeAddMoney;
  private boolean hasAddMoneyPayU;
  private OMSessionInfo sessionInfo;
  private RecentsAdapter adapter;

  public RecentsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  /**
   * Runs after readAttributes, so setRecents may already have made an adapter; a new one is always
   * created here and replaces it.
   */
  private void initView(Context context) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(layoutManager);
    sessionInfo = OMSessionInfo.getInstance();
    setRecents(type);
    adapter = new RecentsAdapter(getContext(), records, type == RecentsEnum.TYPE_DASHBOARD);
    setAdapter(adapter);
    if ((records == null) || (records.size() <= 0)) {
      hideView();
    }
    setClipToPadding(false);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // sessionInfo must be set before setType, because setType calls refreshRecents, which reads
    // it.
    sessionInfo = OMSessionInfo.getInstance();
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.RecentsView, 0, 0);
      int typeIndex = a.getInteger(StyleableRes.RecentsView_recentsType, -1);
      if (typeIndex == -1 && useDefaultType) {
        typeIndex = 15;
      }
      RecentsEnum[] values = RecentsEnum.values();
      // A missing index, or one outside the enum, leaves type null, and hasRecentsToShow then
      // stays false.
      if (typeIndex >= 0 && typeIndex < values.length) {
        setType(values[typeIndex]);
      }
      a.recycle();
    }
    initView(context);
  }

  private void hideView() {
    setViewVisibility(GONE);
  }

  private void showView() {
    setViewVisibility(VISIBLE);
  }

  private ViewParent getGrandParent() {
    return getParent() != null ? getParent().getParent() : null;
  }

  /**
   * includeAddMoney is read at this point, so a change to it takes effect only on the next
   * refresh.
   */
  private void setRecents(RecentsEnum recentType) {
    records = sessionInfo.getRecentsList(recentType, includeAddMoney);
    if ((records != null) && (records.size() > 0)) {
      // Sorting in place uses the records' natural order; hasAddMoneyPayU then reflects only the
      // first record after sorting.
      Collections.sort(records);
      hasAddMoneyPayU = records.get(0).type == RecentsEnum.TYPE_ADD_MONEY_PAYU;
      showView();
      if (adapter == null) {
        adapter = new RecentsAdapter(getContext(), records, type == RecentsEnum.TYPE_DASHBOARD);
        setAdapter(adapter);
      }
      adapter.updateRecords(records, type == RecentsEnum.TYPE_DASHBOARD);
    } else {
      hideView();
    }
  }

  /**
   * The layout this view sits two levels under is shown or hidden with it, so its title disappears
   * as well.
   */
  private void setViewVisibility(int visibility) {
    ViewParent gp = getGrandParent();
    if (gp != null && gp instanceof RecentsViewLayout) {
      ((RecentsViewLayout) gp).setVisibility(visibility);
    }
    setVisibility(visibility);
  }

  public boolean hasRecentsToShow() {
    // True when a type is set and either the session marks that type as shown, or the type is the
    // bank type and at least one bank beneficiary exists.
    return ((type != null) && (sessionInfo.getRecentShownPreference(type) ||
            (type == RecentsEnum.TYPE_BANK && BeneficiaryUtils.getP2BankBeneficiaries(getContext()).size() > 0)));
  }

  public void refreshRecents() {
    if (hasRecentsToShow()) {
      setRecents(type);
    } else {
      if (records != null) {
        // Clearing records makes getCount return 0 while the view is hidden.
        records = null;
      }
      hideView();
    }
  }

  public int getCount() {
    return (records != null ? records.size() : 0);
  }

  public void setBankBeneficiaryClickListener(RecentsAdapter.RecordClickListener l) {
    // Silently ignored when no adapter exists yet.
    if (adapter != null) {
      adapter.setBankListener(l);
    }
  }

  public void setIncludeAddMoney(boolean includeAddMoney) {
    this.includeAddMoney = includeAddMoney;
  }

  public void setP2PClickListener(RecentsAdapter.RecordClickListener l) {
    if (adapter != null) {
      adapter.setP2pListener(l);
    }
  }

  public void setQuickAddMoneyClickListener(RecentsAdapter.RecordClickListener l) {
    if (adapter != null) {
      adapter.setAddMoneyListener(l);
    }
  }

  public void setServicePaymentClickListener(RecentsAdapter.RecordClickListener l) {
    if (adapter != null) {
      adapter.setBillListener(l);
    }
  }

  public void setType(RecentsEnum type) {
    if (type == null) {
      return;
    }
    this.type = type;
    refreshRecents();
  }
}
