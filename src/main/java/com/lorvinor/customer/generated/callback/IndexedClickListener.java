/*
 * Turns a position-aware callback into a plain View click listener. Each instance holds one fixed
 * position and passes it, along with the clicked view, to the callback on every click.
 */
package com.lorvinor.customer.generated.callback;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
  public interface IndexedClickCallback {
    void onIndexedClick(int position, View v);
  }

  final IndexedClickCallback callback;

  final int position;

  public IndexedClickListener(IndexedClickCallback clickCallback, int position) {
    this.callback = clickCallback;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    this.callback.onIndexedClick(position, v);
  }
}
