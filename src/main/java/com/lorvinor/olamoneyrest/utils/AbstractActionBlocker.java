package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

/**
 * Guards a wallet action ("p2p", "add_money", "service" or "remit") with the block the user
 * config sets for it. A block whose status is "blocked" or "softblocked" and that names an action
 * goes to onBlocked, which launches that action (KYC and so on). Otherwise the caller may go on:
 * onBlockStateChanged(true, context). After the blocking action returns, checkBlockAsync fetches
 * the config again and reports onBlockStateChanged(proceed, context) for the last check.
 */
public abstract class AbstractActionBlocker implements View.OnClickListener {

    private String lastType;
    private String lastContext;
    /**
     * Held here because the client keeps its callbacks only weakly.
     */
    private OlaMoneyCallback pendingCallback;
    private OlaMoneyCallback refreshCallback;

    /**
     * The action is blocked by blockDetail. By default this is onActionBlocked.
     */
    protected void onBlocked(BlockDetail blockDetail) {
        onActionBlocked(blockDetail);
    }

    protected void onActionBlocked(BlockDetail blockDetail) {
    }

    /**
     * proceed is true when the action checked with context may go on.
     */
    protected abstract void onBlockStateChanged(boolean proceed, String context);

    @Override
    public void onClick(View view) {
    }

    public BlockDetail fetchP2pBlock() {
        return OMSessionInfo.getInstance().getSendMoneyBlockDetail();
    }

    public BlockDetail fetchServiceBlock() {
        return OMSessionInfo.getInstance().getServicePaymentBlockDetail();
    }

    public BlockDetail fetchAddMoneyBlock() {
        return OMSessionInfo.getInstance().getAddMoneyBlockDetail();
    }

    public BlockDetail fetchRemitBlock() {
        return OMSessionInfo.getInstance().getRemitBlockDetail();
    }

    private BlockDetail blockFor(String type) {
        if ("p2p".equals(type)) {
            return fetchP2pBlock();
        } else if ("add_money".equals(type)) {
            return fetchAddMoneyBlock();
        } else if ("service".equals(type)) {
            return fetchServiceBlock();
        } else if ("remit".equals(type)) {
            return fetchRemitBlock();
        }
        return null;
    }

    private static boolean isBlocked(BlockDetail detail) {
        return detail != null && ("blocked".equals(detail.status) || "softblocked".equals(detail.status))
                && !TextUtils.isEmpty(detail.action);
    }

    /**
     * Checks the block of type. Returns true when blocked (onBlocked was called); otherwise
     * onBlockStateChanged(true, context) was called and false is returned.
     */
    public boolean applyActionBlock(String type, String context) {
        lastType = type;
        lastContext = context;
        BlockDetail detail = blockFor(type);
        if (isBlocked(detail)) {
            onBlocked(detail);
            return true;
        }
        onBlockStateChanged(true, context);
        return false;
    }

    /**
     * Fetches the user config again and reports whether the last checked action may now go on;
     * a failed fetch reports false.
     */
    public void checkBlockAsync(Context context) {
        final String type = lastType;
        final String checkContext = lastContext;
        pendingCallback = new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                onBlockStateChanged(!isBlocked(blockFor(type)), checkContext);
            }

            @Override
            public void onFailure(OlaResponse error) {
                onBlockStateChanged(false, checkContext);
            }
        };
        OlaClient.getInstance(context).getUserConfig(context, pendingCallback, null);
    }

    /**
     * Fetches the user config again so later checks use fresh blocks.
     */
    public void refreshBlocks(Context context) {
        refreshCallback = new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
            }

            @Override
            public void onFailure(OlaResponse error) {
            }
        };
        OlaClient.getInstance(context).getUserConfig(context, refreshCallback, null);
    }
}
