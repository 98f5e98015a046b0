/*
 * Checks an incoming push payload against the required keys of its template before the payload is
 * displayed. The "tver" value picks a TemplateType, and an empty or unrecognised value falls back
 * to TEMPLATE_1. validateParams then walks that template's mandatory keys in order and stops at
 * the first key that is missing or empty. That first failure is reported through
 * ConnectPushManager as a delivered status marked invalid, carrying the key name, the template id
 * and the payload. Optional keys are declared for each template but are not consulted during
 * validation.
 */
package com.lorvinor.connect.push;

import android.text.TextUtils;

import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains data for the different templates supported by Connect.
 * Each template has mandatory and optional keys.
 * If any of the mandatory key is absent, the message will not be processed.
 * Only valid templates will be displayed in notification-bar
 */
public class NotificationTemplateHandler {

    /**
     * Matching is exact and case-sensitive: null, empty, "t1", "T2" or any value outside t2 to t11
     * all yield TEMPLATE_1's three keys.
     */
    private static String[] resolveMandatoryParams(String ver) {
        String[] params = null;
        if (TextUtils.isEmpty(ver)) {
            params = TemplateType.TEMPLATE_1.getMandatoryParams();
        } else {
            switch (ver) {
                case "t2":
                    params = TemplateType.TEMPLATE_2.getMandatoryParams();
                    break;
                case "t3":
                    params = TemplateType.TEMPLATE_3.getMandatoryParams();
                    break;
                case "t4":
                    params = TemplateType.TEMPLATE_4.getMandatoryParams();
                    break;
                case "t5":
                    params = TemplateType.TEMPLATE_5.getMandatoryParams();
                    break;
                case "t6":
                    params = TemplateType.TEMPLATE_6.getMandatoryParams();
                    break;
                case "t7":
                    params = TemplateType.TEMPLATE_7.getMandatoryParams();
                    break;
                case "t8":
                    params = TemplateType.TEMPLATE_8.getMandatoryParams();
                    break;
                case "t9":
                    params = TemplateType.TEMPLATE_9.getMandatoryParams();
                    break;
                case "t10":
                    params = TemplateType.TEMPLATE_10.getMandatoryParams();
                    break;
                case "t11":
                    params = TemplateType.TEMPLATE_11.getMandatoryParams();
                    break;
                default:
                    params = TemplateType.TEMPLATE_1.getMandatoryParams();
                    break;
            }
        }
        return params;
    }

    /**
     * Builds the invalid report: valid=false, reason "<key> empty", and template_id set to the raw
     * tver, which may be null. rx_id is added only when "rId" is non-empty, and the payload string
     * only when the map has entries. Example: a t2 payload without "hurl" sends reason "hurl
     * empty".
     */
    private static void reportEmptyParam(String ver, Map<String, String> data, String param) {
        HashMap<String, String> statusData = new HashMap<>();
        statusData.put("valid", String.valueOf(false));
        statusData.put("reason", param + " empty");
        statusData.put("template_id", ver);
        String requestID = data.get("rId");
        if (Utils.isStringNotEmpty(requestID)) {
            statusData.put("rx_id", requestID);
        }
        if (!data.isEmpty()) {
            statusData.put("data", data.toString());
        }
        PushStatusModel statusModel = new PushStatusModel.Builder()
                .statusInfo(statusData)
                .status(PushStatusModel.NotificationStatus.NOTIFICATION_DELIVERED)
                .build();
        ConnectPushManager.getInstance().notifyPushStatus(statusModel);
    }

    /**
     * Returns true only when every mandatory key of the resolved template maps to a non-empty
     * value; extra keys are ignored. Example: tver "t7" with tver and rId set passes even without
     * tl or msg. It stops at the first failing key, so each payload reports at most one reason.
     */
    public static boolean validateParams(String ver, Map<String, String> data) {
        String[] mandatory_params = resolveMandatoryParams(ver);
        if (mandatory_params != null) {
            for (String param : mandatory_params) {
                // A key that is present but maps to an empty string counts as missing, the same as
                // an absent key.
                if (TextUtils.isEmpty(data.get(param))) {
                    reportEmptyParam(ver, data, param);
                    OLog.debug("Connect GCM validate: " + param + " empty.");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each constant pairs a template id with its mandatory and optional payload keys.
     * resolveMandatoryParams picks constants by literal strings, so a new constant also needs its
     * own case there.
     */
    enum TemplateType {
        /**
         * TEMPLATE_1 is also the fallback for unknown tver values, so these three keys are all
         * that an unrecognised template must carry.
         */
        TEMPLATE_1("t1", new String[]{"tl", "msg", "rId"}, new String[]{}),
        TEMPLATE_2("t2", new String[]{"tver", "tl", "msg", "rId", "bId", "hurl", "extxt"},
                new String[]{"dl", "sound", "lt", "ac", "actt1", "actt2", "actl1", "actl2", "actd1", "actd2"}),
        TEMPLATE_3("t3", new String[]{"tver", "tl", "msg", "rId", "bId", "curl", "tx1", "tx2", "tx3"},
                new String[]{"dl", "sound", "lt", "ac", "extxt"}),
        TEMPLATE_4("t4", new String[]{"tver", "tl", "msg", "rId", "bId", "curl", "tx1", "tx2", "tx3", "tx4", "tx5"},
                new String[]{"dl", "sound", "lt", "ac", "extxt"}),
        TEMPLATE_5("t5", new String[]{"tver", "tl", "rId", "bId", "hurl", "curl"},
                new String[]{"extxt", "dl", "sound", "lt", "ac", "msg"}),
        TEMPLATE_6("t6", new String[]{"tver", "tl", "msg", "rId", "bId", "eta", "curl", "tx1", "tx2", "tx3"},
                new String[]{"dl", "sound", "lt", "ac", "extxt"}),
        TEMPLATE_7("t7", new String[]{"tver", "rId"}, new String[]{}),
        TEMPLATE_8("t8", new String[]{"tver", "rId", "bId", "state"}, new String[]{}),
        TEMPLATE_9("t9", new String[]{"tver", "rId", "message"}, new String[]{}),
        TEMPLATE_10("t10", new String[]{"tver", "tl", "msg", "rId", "bId", "curl", "tx1", "tx2", "tx3", "tx4", "tx5", "stx1", "siurl"},
                new String[]{"dl", "sound", "lt", "ac", "extxt", "stx2"}),
        TEMPLATE_11("t11", new String[]{"tver", "tl", "msg", "rId", "bId", "curl"}, new String[]{"extxt", "dl", "sound", "lt", "ac"});

        /**
         * The getters return these arrays directly, so callers share the enum's own arrays.
         */
        private String[] mMandatoryParams;
        private String[] mOptionalParams;
        /**
         * Not read by resolveMandatoryParams, which matches literal strings instead.
         */
        private String mTemplateId;

        TemplateType(String template, String[] mandatoryParams, String[] optionalParams) {
            this.mTemplateId = template;
            this.mMandatoryParams = mandatoryParams;
            this.mOptionalParams = optionalParams;
        }

        public String[] getMandatoryParams() {
            return mMandatoryParams;
        }

        public String[] getOptionalParams() {
            return mOptionalParams;
        }

        public String getTemplateId() {
            return mTemplateId;
        }
    }
}
