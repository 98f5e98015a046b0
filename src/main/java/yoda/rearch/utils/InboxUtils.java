package yoda.rearch.utils;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.ColorTheme;

import daltetia.model.ColorThemeModel;
import daltetia.model.WorkflowColorThemeModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import yoda.utils.ObjectsUtils;

public class InboxUtils {
		// helper method to convert Inbox color object to daltetia color model object
		public static ColorThemeModel toColorThemeModel(ColorTheme colorTheme) {
			// Returns null for a null theme, or when any of the four colours is empty or is not
			// '#' followed by 3, 6 or 8 hex digits, such as #fff or #1a2b3c. No partial model is
			// built.
			if (ObjectsUtils.isNonNull(colorTheme)) {
				boolean isColorStringValid = true;
				Pattern colorPattern = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

				// The emptiness checks come first, and || stops at the first failure, so matcher()
				// only sees strings that passed them.
				if(!ObjectsUtils.isNotEmpty(colorTheme.backgroundColor)
						|| !ObjectsUtils.isNotEmpty(colorTheme.titleColor)
						|| !ObjectsUtils.isNotEmpty(colorTheme.descriptionColor)
						|| !ObjectsUtils.isNotEmpty(colorTheme.ctaColor)
						|| !colorPattern.matcher(colorTheme.backgroundColor).matches()
						|| !colorPattern.matcher(colorTheme.titleColor).matches()
						|| !colorPattern.matcher(colorTheme.descriptionColor).matches()
						|| !colorPattern.matcher(colorTheme.ctaColor).matches()) {
					isColorStringValid = false;
				}

				if (isColorStringValid) {
					ColorThemeModel colorThemeModel = new ColorThemeModel();
					colorThemeModel.colorOne = colorTheme.backgroundColor;
					colorThemeModel.colorTwo = colorTheme.titleColor;
					colorThemeModel.colorThree = colorTheme.descriptionColor;
					colorThemeModel.colorFour = colorTheme.ctaColor;
					return colorThemeModel;
				}
			}

			return null;
		}

	// helper method to convert Inbox color object to daltetia color model object
	public static WorkflowColorThemeModel toWorkflowColorThemeModel(ColorTheme colorTheme) {
		// The description colour is not checked here. Invalid colours only skip assigning
		// colorTheme, and a non-null model is still returned.
		if (ObjectsUtils.isNonNull(colorTheme)) {
			WorkflowColorThemeModel workflowColorThemeModel = new WorkflowColorThemeModel();
			boolean isColorStringValid = true;

			Pattern colorPattern = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

			if(!ObjectsUtils.isNotEmpty(colorTheme.backgroundColor)
					|| !ObjectsUtils.isNotEmpty(colorTheme.titleColor)
					|| !ObjectsUtils.isNotEmpty(colorTheme.ctaColor)
					|| !colorPattern.matcher(colorTheme.backgroundColor).matches()
					|| !colorPattern.matcher(colorTheme.titleColor).matches()
					|| !colorPattern.matcher(colorTheme.ctaColor).matches()) {
				isColorStringValid = false;
			}

			if(isColorStringValid) {
				ColorThemeModel colorThemeModel = new ColorThemeModel();
				colorThemeModel.colorOne = colorTheme.backgroundColor;
				colorThemeModel.colorTwo = colorTheme.titleColor;
				colorThemeModel.colorFour = colorTheme.ctaColor;
				workflowColorThemeModel.colorTheme = colorThemeModel;
			}

			// These two fields are copied even when the colour validation fails.
			workflowColorThemeModel.title = colorTheme.progressIconImageUrl;
			workflowColorThemeModel.subtitle = colorTheme.progressBarColor;

			return workflowColorThemeModel;
		}

		return null;
	}

   /**
    * Orders campaigns by bucket: VHP, HP, MP, LP, then VLP. Input order is kept within each
    * bucket. When isNotEmptyList is false, an empty list is returned.
    */
   public static ArrayList<ParsedCampaign<Campaign>> groupByPriority(ArrayList<ParsedCampaign<Campaign>> campaignList) {
      ArrayList<ParsedCampaign<Campaign>> campaigns = new ArrayList<>();
      LinkedHashMap<String, ArrayList<ParsedCampaign<Campaign>>> groupedCampaigns = new LinkedHashMap<>();
      ArrayList<ParsedCampaign<Campaign>> arrayList;

      if(ObjectsUtils.isNotEmptyList(campaignList)) {
         groupedCampaigns.put("VHP", new ArrayList<ParsedCampaign<Campaign>>());
         groupedCampaigns.put("HP", new ArrayList<ParsedCampaign<Campaign>>());
         groupedCampaigns.put("MP", new ArrayList<ParsedCampaign<Campaign>>());
         groupedCampaigns.put("LP", new ArrayList<ParsedCampaign<Campaign>>());
         groupedCampaigns.put("VLP", new ArrayList<ParsedCampaign<Campaign>>());

         // Each campaign goes into the first bucket whose tag it carries, so a campaign tagged
         // both VHP and LP lands in VHP. Anything without one of the first four tags goes to VLP.
         // For example, [a:LP, b:VHP, c:none, d:HP] becomes [b, d, a, c].
         for (ParsedCampaign<Campaign> campaign : campaignList) {
            if (campaign.getRuleCampaign().tags.contains("VHP")) {
               if (groupedCampaigns.containsKey("VHP")) {
                  arrayList = groupedCampaigns.get("VHP");
                  if (arrayList != null) {
                     arrayList.add(campaign);
                  }
               }
            } else if (campaign.getRuleCampaign().tags.contains("HP")) {
               if (groupedCampaigns.containsKey("HP")) {
                  arrayList = groupedCampaigns.get("HP");
                  if (arrayList != null) {
                     arrayList.add(campaign);
                  }
               }
            } else if (campaign.getRuleCampaign().tags.contains("MP")) {
               if (groupedCampaigns.containsKey("MP")) {
                  arrayList = groupedCampaigns.get("MP");
                  if (arrayList != null) {
                     arrayList.add(campaign);
                  }
               }
            } else if (campaign.getRuleCampaign().tags.contains("LP")) {
               if (groupedCampaigns.containsKey("LP")) {
                  arrayList = groupedCampaigns.get("LP");
                  if (arrayList != null) {
                     arrayList.add(campaign);
                  }
               }
            } else {
               if (groupedCampaigns.containsKey("VLP")) {
                  arrayList = groupedCampaigns.get("VLP");
                  if (arrayList != null) {
                     arrayList.add(campaign);
                  }
               }
            }
         }

			// LinkedHashMap iterates in insertion order, so reordering the put calls above changes
			// the output priority.
			for (Map.Entry<String, ArrayList<ParsedCampaign<Campaign>>> stringArrayListEntry : groupedCampaigns.entrySet()) {
				ArrayList<ParsedCampaign<Campaign>> groupedData = stringArrayListEntry.getValue();
				campaigns.addAll(groupedData);
			}
		}

		return campaigns;
	}

}
