package com.razorpay.upi.turbo_view;

/**
 * A generic callback that provides index for the target item.
 *
 * @param <T> The parameter type for the callback.
 */
public interface IndexedCallback<T> {
    /**
     * Called when an action has been performed on one of the items.
     *
     * @param index    index of the item on which the action has been performed.
     * @param argument additional argument for the action.
     */
    void onItemAction(int index, T argument);
}
