// Stand-in for CustomBrowserConfig of the PayU custom browser: the transaction to post (URL and post
// data) and the browser's options, including the texts of its SurePay notifications.
package com.payu.custombrowser.bean;

public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    private String postURL;
    private String payuPostData;
    private boolean viewPortWideEnable;
    private boolean autoApprove;
    private boolean autoSelectOTP;
    private boolean disableBackButtonDialog;
    private boolean merchantSMSPermission;
    private int enableSurePay;
    private String merchantCheckoutActivityPath;
    private int surePayNotificationIcon;
    private int surePayNotificationIconLarge;
    private int surePayNotificationSmallIconBgColor;
    private String surePayNotificationChannelId;
    private String surePayNotificationGoodNetworkTitle;
    private String surePayNotificationGoodNetWorkHeader;
    private String surePayNotificationGoodNetWorkBody;
    private String surePayNotificationPoorNetWorkTitle;
    private String surePayNotificationPoorNetWorkHeader;
    private String surePayNotificationPoorNetWorkBody;
    private String surePayNotificationTransactionNotVerifiedTitle;
    private String surePayNotificationTransactionNotVerifiedHeader;
    private String surePayNotificationTransactionNotVerifiedBody;
    private String surePayNotificationTransactionVerifiedTitle;
    private String surePayNotificationTransactionVerifiedHeader;
    private String surePayNotificationTransactionVerifiedBody;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
    }

    public String getMerchantKey() { return merchantKey; }
    public String getTransactionID() { return transactionId; }
    public String getPostURL() { return postURL; }
    public void setPostURL(String postURL) { this.postURL = postURL; }
    public String getPayuPostData() { return payuPostData; }
    public void setPayuPostData(String payuPostData) { this.payuPostData = payuPostData; }
    public boolean getViewPortWideEnable() { return viewPortWideEnable; }
    public void setViewPortWideEnable(boolean viewPortWideEnable) { this.viewPortWideEnable = viewPortWideEnable; }
    public boolean getAutoApprove() { return autoApprove; }
    public void setAutoApprove(boolean autoApprove) { this.autoApprove = autoApprove; }
    public boolean getAutoSelectOTP() { return autoSelectOTP; }
    public void setAutoSelectOTP(boolean autoSelectOTP) { this.autoSelectOTP = autoSelectOTP; }
    public boolean getDisableBackButtonDialog() { return disableBackButtonDialog; }
    public void setDisableBackButtonDialog(boolean disable) { this.disableBackButtonDialog = disable; }
    public boolean getMerchantSMSPermission() { return merchantSMSPermission; }
    public void setMerchantSMSPermission(boolean permission) { this.merchantSMSPermission = permission; }
    public int getEnableSurePay() { return enableSurePay; }
    public void setEnableSurePay(int retryCount) { this.enableSurePay = retryCount; }
    public String getMerchantCheckoutActivityPath() { return merchantCheckoutActivityPath; }
    public void setMerchantCheckoutActivityPath(String path) { this.merchantCheckoutActivityPath = path; }
    public int getSurePayNotificationIcon() { return surePayNotificationIcon; }
    public void setSurePayNotificationIcon(int icon) { this.surePayNotificationIcon = icon; }
    public int getSurePayNotificationIconLarge() { return surePayNotificationIconLarge; }
    public void setSurePayNotificationIconLarge(int icon) { this.surePayNotificationIconLarge = icon; }
    public int getSurePayNotificationSmallIconBgColor() { return surePayNotificationSmallIconBgColor; }
    public void setSurePayNotificationSmallIconBgColor(int color) { this.surePayNotificationSmallIconBgColor = color; }
    public String getSurePayNotificationChannelId() { return surePayNotificationChannelId; }
    public void setSurePayNotificationChannelId(String channelId) { this.surePayNotificationChannelId = channelId; }
    public String getSurePayNotificationGoodNetworkTitle() { return surePayNotificationGoodNetworkTitle; }
    public void setSurePayNotificationGoodNetworkTitle(String s) { this.surePayNotificationGoodNetworkTitle = s; }
    public String getSurePayNotificationGoodNetWorkHeader() { return surePayNotificationGoodNetWorkHeader; }
    public void setSurePayNotificationGoodNetWorkHeader(String s) { this.surePayNotificationGoodNetWorkHeader = s; }
    public String getSurePayNotificationGoodNetWorkBody() { return surePayNotificationGoodNetWorkBody; }
    public void setSurePayNotificationGoodNetWorkBody(String s) { this.surePayNotificationGoodNetWorkBody = s; }
    public String getSurePayNotificationPoorNetWorkTitle() { return surePayNotificationPoorNetWorkTitle; }
    public void setSurePayNotificationPoorNetWorkTitle(String s) { this.surePayNotificationPoorNetWorkTitle = s; }
    public String getSurePayNotificationPoorNetWorkHeader() { return surePayNotificationPoorNetWorkHeader; }
    public void setSurePayNotificationPoorNetWorkHeader(String s) { this.surePayNotificationPoorNetWorkHeader = s; }
    public String getSurePayNotificationPoorNetWorkBody() { return surePayNotificationPoorNetWorkBody; }
    public void setSurePayNotificationPoorNetWorkBody(String s) { this.surePayNotificationPoorNetWorkBody = s; }
    public String getSurePayNotificationTransactionNotVerifiedTitle() { return surePayNotificationTransactionNotVerifiedTitle; }
    public void setSurePayNotificationTransactionNotVerifiedTitle(String s) { this.surePayNotificationTransactionNotVerifiedTitle = s; }
    public String getSurePayNotificationTransactionNotVerifiedHeader() { return surePayNotificationTransactionNotVerifiedHeader; }
    public void setSurePayNotificationTransactionNotVerifiedHeader(String s) { this.surePayNotificationTransactionNotVerifiedHeader = s; }
    public String getSurePayNotificationTransactionNotVerifiedBody() { return surePayNotificationTransactionNotVerifiedBody; }
    public void setSurePayNotificationTransactionNotVerifiedBody(String s) { this.surePayNotificationTransactionNotVerifiedBody = s; }
    public String getSurePayNotificationTransactionVerifiedTitle() { return surePayNotificationTransactionVerifiedTitle; }
    public void setSurePayNotificationTransactionVerifiedTitle(String s) { this.surePayNotificationTransactionVerifiedTitle = s; }
    public String getSurePayNotificationTransactionVerifiedHeader() { return surePayNotificationTransactionVerifiedHeader; }
    public void setSurePayNotificationTransactionVerifiedHeader(String s) { this.surePayNotificationTransactionVerifiedHeader = s; }
    public String getSurePayNotificationTransactionVerifiedBody() { return surePayNotificationTransactionVerifiedBody; }
    public void setSurePayNotificationTransactionVerifiedBody(String s) { this.surePayNotificationTransactionVerifiedBody = s; }
}
