/*
 * Holds a pending-payment inbox card's titles, currency, request id and instrument type; isValid
 * requires currency, instrumentType and campaignId to pass ObjectsUtils.isNotEmpty, while the
 * titles and requestId are not checked.
 */
package yoda.rearch.models.inboxcards;

import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class PendingPaymentInbox implements Validatable {

    public String campaignId;
    public String pendingTitle;
    public String pendingSubtitle;
    public String currency;
    public String requestId;
    public String instrumentType;


    @Override
    public boolean isValid() {
        return (ObjectsUtils.isNotEmpty(currency) && ObjectsUtils.isNotEmpty(instrumentType)
                && ObjectsUtils.isNotEmpty(campaignId));
    }
}
