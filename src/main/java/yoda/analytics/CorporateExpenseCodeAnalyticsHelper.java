/*
 * Logs expense-code lookups and searches by copying the caller's strings into a fresh map for each
 * call and passing it to Analytics.logEvent under a fixed event name. No state is kept between
 * calls. The search event also reads the expense-code mode from the UserProfile singleton at the
 * moment it is logged.
 */
package yoda.analytics;

import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

public class CorporateExpenseCodeAnalyticsHelper {

    public void logExpenseCodeApiCall(String sourceCallFrom, String category) {

        Map<String, String> params = new HashMap<>();
        params.put("call source", sourceCallFrom);
        params.put("category", category);
        Analytics.logEvent("expense_code_api_call",
                params);
    }

    public void logExpenseCodeApiResponse(String callFrom, String statusApi, String category,
        boolean hasResults) {
        Map<String, String> params = new HashMap<>();
        params.put("call source", callFrom);
        params.put("api call success", statusApi);
        params.put("category", category);
        // The flag is inverted: hasResults true is sent as "No" and false as "Yes", because the
        // key asks whether the result set is empty.
        params.put("resultset empty", hasResults ? "No" : "Yes");
        Analytics.logEvent("expense_code_api_call_response", params);
    }

    public void logExpenseCodeSearch(String source, String category, String expenseCodeSearchString,
        String expenseCode) {

        Map<String, String> params = new HashMap<>();
        UserProfile corporateProfile = UserProfile.getInstance();
        params.put("SOURCE", source);
        params.put("category", category);
        // The mode is read at call time, and "N/A" is sent when UserProfile.getInstance() returns
        // null, so no exception is thrown when there is no profile.
        params.put(
                "expense code mandatory",
                corporateProfile != null
                        ? corporateProfile.getCorpExpenseCodeMode()
                        : "N/A");
        params.put("search string",
                expenseCodeSearchString);
        params.put("actual expense code selected", expenseCode);
        Analytics.logEvent("expense_code_search_usage",
                params);
    }
}
