/*
 * Adapts View.OnClickListener to a handler that receives a fixed integer source id with each
 * click, so one handler can serve several views.
 */
package com.lorvinor.olamoneyrest.generated.callback;

public final class ClickCallback implements android.view.View.OnClickListener {
    final ClickHandler handler;
    final int sourceId ;
    public ClickCallback(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId  = sourceId;
    }
    @Override
    public void onClick(android.view.View view) {
        // The view is passed through unchanged.
        this.handler.handleClick(sourceId, view);
    }
    public interface ClickHandler {
        void handleClick(int sourceId, android.view.View callbackArg);
    }
}
