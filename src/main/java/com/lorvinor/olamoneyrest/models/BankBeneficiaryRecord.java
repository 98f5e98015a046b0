/*
 * A recents entry for a bank-account beneficiary. The constructor fills the shared RecentsRecord
 * fields (title, description, number, type, class name, image) from the bank details and picks an
 * icon resource name for a few bank names. Click intents carry the beneficiary's name, IFSC code,
 * id and bank name, and the view holder shows the account holder name and account number.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class BankBeneficiaryRecord extends RecentsRecord {

    public static final String BENEFICIARY_ID = "beneficiary_id";
    public static final String BANK_NAME = "bank_name";
    public static final String IFSC_CODE = "ifsc_code";
    public String bankName;
    public String accountNumber;
    public String ifscCode;
    public long beneficiaryId;

    public BankBeneficiaryRecord(Context context, long id, String bank, String accountName, String account, String ifsc) {
        // An empty or null bank name falls back to the title "Bank".
        title = TextUtils.isEmpty(bank)?"Bank":bank;
        desc = accountName;
        type = RecentsEnum.TYPE_BANK;

        bankName = bank;
        accountNumber = account;
        // number and accountNumber both hold the account number; setView reads number.
        number = account;
        ifscCode = ifsc;
        beneficiaryId = id;

        // The class name is the session info stored under key 12, turned into text with
        // String.valueOf.
        className = String.valueOf(OlaClient.getInstance(context).getActionSessionInfo(12));
        imagePath = "2";
        // Bank names are matched ignoring case, so "hdfc" picks the same icon as "HDFC"; any other
        // name leaves imageName unset.
        if("AXIS".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdLowerF);
        }else if("CANARA".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdLowerM);
        }else if("HDFC".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdLowerW);
        }else if("ICICI".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdLowerM0);
        }else if("SBI".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdLowerZ1);
        }else if("Yes Bank".equalsIgnoreCase(bank)){
            imageName = context.getResources().getResourceEntryName(ResourceIdTable.resIdUpperI1);
        }
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {

    }

    @Override
    public int getDefaultImageResId() {
        return ResourceIdTable.resIdLowerS;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // The holder name goes under the plain key "name"; the other three extras use the public
        // key constants above.
        intent.putExtra("name", desc);
        intent.putExtra(IFSC_CODE, ifscCode);
        intent.putExtra(BENEFICIARY_ID, beneficiaryId);
        intent.putExtra(BANK_NAME, bankName);
    }

    @Override
    public void setView(Context context, RecentsAdapter.RecentsViewHolder holder, boolean isPlaceHolder) {
        // The amount text view shows the holder name and the title view shows the account number.
        holder.amountText.setText(desc);
        holder.titleText.setText(number);

        setImage(context, holder.icon, this);
    }

    @Override
    public void tagRecentClickLocalytics(boolean isRemove) {
        // The same event is tagged whether or not isRemove is set.
        OMSessionInfo.getInstance().tagEvent("Bank beneficiary click");
    }
}
