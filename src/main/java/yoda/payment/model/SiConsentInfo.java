package yoda.payment.model;

import json.JsonKey;

public class SiConsentInfo {
    @JsonKey("cta_text")
    public String ctaText;

    @JsonKey("action_sheet_title")
    public String actionSheetTitle;

    @JsonKey("action_sheet_subtitle")
    public String actionSheetSubtitle;
}
