package yoda.payment;

import android.text.TextUtils;

import com.lorvinor.customer.payments.models.EntryPoint;

import java.util.List;
import java.util.Optional;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.InstrumentTypeProperties;
import yoda.payment.model.InstrumentTypeSetup;
import yoda.payment.model.PaymentTypeExcludeRule;
import yoda.payment.model.TypeDetails;
import yoda.utils.ObjectsUtils;

/**
 * Holds the filter values fixed at build time and tests one payment option's TypeDetails against
 * them. Each public matches method delegates to one RuleMatcher below.
 */
public class PaymentOptionFilter {

    private RuleMatcher excludeMatcher = (item) -> isBlockedByExclude(item);
    private RuleMatcher setupTypeMatcher = (item) -> isSetupTypeAllowed(item);
    private RuleMatcher nonTrustedMatcher = (item) -> isNonTrustedAllowed(item);
    private RuleMatcher availabilityMatcher = (item) -> isSetupAllowed(item);

    private String currency;
    private String profile;
    private String carCategory;
    private String pickupMode;
    private String cityTag;

    private EntryPoint context;
    private boolean nonTrustedOnly;
    private List<String> setupTypes;
    private boolean deferredAllowed;

    public static FilterStartBuilder builder() {
        return new FilterBuilderImpl();
    }

    private PaymentOptionFilter() { /* Use the builder */ }

    /**
     * returns true if the payment option is excluded by its exclude rule or its deferred payment setting
     */
    public boolean matchesExcluded(TypeDetails typeDetails) {
        return excludeMatcher.matches(typeDetails);
    }

    /**
     * returns false if non-trusted setups are filtered out and the payment option's setup is non-trusted
     */
    public boolean matchesNonTrusted(TypeDetails typeDetails) {
        return nonTrustedMatcher.matches(typeDetails);
    }

    /**
     * returns true if the availability rule of the payment option's setup matches the filter values
     */
    public boolean matchesAvailabilitySetup(TypeDetails typeDetails) {
        return availabilityMatcher.matches(typeDetails);
    }

    /**
     * returns true if the payment option belongs to types set in setupTypes list
     */
    public boolean matchesSetupType(TypeDetails typeDetails) {
        return setupTypeMatcher.matches(typeDetails);
    }

    private boolean isBlockedByExclude(TypeDetails typeDetails) {

        // A null typeDetails or property is never excluded. With an exclude rule, isExcluded
        // decides, and it also falls back to the deferred check. Without a rule, only the deferred
        // check applies. Optional.orElse evaluates its argument eagerly, so the deferred check
        // runs even when the rule path is taken.
        return Optional.ofNullable(typeDetails)  // null check
            .map((item) -> item.getProperty()) // null check
            .map((property) -> property.getExcludeRule())
            // check the exclude rule, otherwise only the deferred payment setting
            .map((excludeRule) -> isExcluded(typeDetails.getProperty()))
            .orElse(typeDetails != null && typeDetails.getProperty() != null ? isDeferredBlocked(
                typeDetails.getProperty().getDeferredPayment(), deferredAllowed) : false);

    }

    /**
     * A null typeDetails or property counts as allowed.
     */
    private boolean isSetupTypeAllowed(TypeDetails typeDetails) {
        return Optional.ofNullable(typeDetails) // null check
            .map((item) -> item.getProperty()) // null check
            .map((item) -> matchesSetupTypes(typeDetails, item))
            .orElse(true);
    }

    /**
     * Rejects only when nonTrustedOnly is set and the setup is marked non-trusted. A null
     * typeDetails, property or setups passes.
     */
    private boolean isNonTrustedAllowed(TypeDetails typeDetails) {
        return Optional.ofNullable(typeDetails) // null check
            .map((item) -> item.getProperty()) // null check
            .map((item) -> (!nonTrustedOnly || typeDetails.getSetups() == null || !typeDetails
                .getSetups().getNonTrusted()))
            .orElse(true);
    }

    /**
     * Unlike the other checks this defaults to false: an option without setups or an availability
     * rule never matches.
     */
    private boolean isSetupAllowed(TypeDetails typeDetails) {
        return Optional.ofNullable(typeDetails).map((type) -> type.getSetups()).map(
            (setup) -> setup.getAvailabilityRule()).map(
            (availabilityRule) -> matchesAvailability(availabilityRule)).orElse(false);
    }

    private Boolean matchesSetupTypes(TypeDetails typeDetails,
        InstrumentTypeProperties property) {

        return setupTypeListContains(setupTypes, typeDetails.getSetups());
    }

    /**
     * Excludes when the rule has at least one non-empty list and every list matches the filter
     * values, with an empty or null list acting as a wildcard. Example: with carCategories [X] and
     * the other lists empty, filter carCategory X returns true, while filter carCategory Y falls
     * through to the deferred check.
     */
    private boolean isExcluded(InstrumentTypeProperties property) {
        if (property == null) {
            return false;
        }
        PaymentTypeExcludeRule excludeRule = property.getExcludeRule();
        if (excludeRule == null) {
            return false;
        }
        final List<String> carCategories = excludeRule.getCarCategories();
        final List<String> contexts = excludeRule.getContexts();
        final List<String> profiles = excludeRule.getProfiles();
        final List<String> pickupModes = excludeRule.getPickupModes();
        final List<String> currencies = excludeRule.getCurrencies();

        // Without this guard, a rule whose lists are all empty would match every option through
        // the wildcards and exclude it.
        if (hasExcludeRuleValues(excludeRule)) { // Check for payment options excluded for the car category, context, profile, pickup mode and currency
            // An empty pickupMode skips that dimension. Otherwise it is lowercased before lookup,
            // so rule lists need lowercase values. A null context is looked up as "", which only a
            // null or empty contexts list accepts.
            if (matchesList(carCategories, carCategory) && matchesList(contexts,
                context != null ? context.name() : "") && matchesList(profiles,
                profile) && (TextUtils.isEmpty(pickupMode) || matchesList(pickupModes,
                pickupMode.toLowerCase())) && matchesList(currencies, currency)) {
                return true;
            }
        }
        return isDeferredBlocked(property.getDeferredPayment(), deferredAllowed);
    }

    /**
     * True only when the filter allows deferred payment and the option is not deferred. With
     * deferredAllowed false, nothing is blocked here.
     */
    private boolean isDeferredBlocked(boolean isDeferred, boolean isDeferredAllowed) {
        return isDeferredAllowed && !isDeferred;
    }

    private boolean hasExcludeRuleValues(PaymentTypeExcludeRule excludeRule) {
        return ObjectsUtils.isNotEmptyList(excludeRule.getCarCategories()) || ObjectsUtils
            .isNotEmptyList(excludeRule.getContexts()) || ObjectsUtils
            .isNotEmptyList(excludeRule.getProfiles()) || ObjectsUtils
            .isNotEmptyList(excludeRule.getPickupModes()) || ObjectsUtils
            .isNotEmptyList(excludeRule.getCurrencies());
    }

    /**
     * Each dimension passes when the rule list is null or empty, the filter value is empty, the
     * filter value equals the name of EntryPoint.all, or the list contains it. A null context
     * becomes "" and so passes.
     */
    private boolean matchesAvailability(AvailabilityRule availabilityRule) {
        final List<String> carCategories = availabilityRule.getCarCategory();
        final List<String> profiles = availabilityRule.getProfile();
        final List<String> contexts = availabilityRule.getContext();
        final List<String> pickupModes = availabilityRule.getPickupMode();
        final List<String> currencies = availabilityRule.getCurrency();

        return (matchesListOrAll(carCategories, carCategory) && matchesListOrAll(profiles,
            profile) && matchesListOrAll(contexts,
            context != null ? context.name() : "") && (TextUtils.isEmpty(pickupMode)
            || matchesListOrAll(pickupModes, pickupMode.toLowerCase())) && matchesListOrAll(
            currencies, currency) && matchesListOrAll(availabilityRule.getCity(), cityTag));
    }


    /**
     * Null or empty setupTypes, or a null setup, accepts everything.
     */
    private boolean setupTypeListContains(List<String> setupTypes, InstrumentTypeSetup setup) {
        if (setupTypes == null || setupTypes.size() == 0 || setup == null) {
            return true;
        }
        return setupTypes.contains(setup.getType());
    }


    /**
     * A null or empty list matches anything. Otherwise membership is exact and case-sensitive, and
     * an empty toMatch is not a wildcard.
     */
    private static boolean matchesList(List<String> list, String toMatch) {
        return list == null || list.size() == 0 || list.contains(toMatch);
    }

    /**
     * Also treats an empty value or the name of EntryPoint.all as matching, for every dimension
     * and not only context.
     */
    private static boolean matchesListOrAll(List<String> list, String toMatch) {
        return list == null || list.size() == 0 || TextUtils.isEmpty(toMatch) || EntryPoint.all
            .name().equals(toMatch) || list.contains(toMatch);
    }

    /**
     * First builder stage: context must be set before any other value.
     */
    public interface FilterStartBuilder {
        FilterBuilder withContext(EntryPoint context);
    }

    public interface FilterBuilder {
        FilterBuilder withCurrency(String currency);
        FilterBuilder withProfile(String profile);
        FilterBuilder withNonTrusted(boolean nonTrusted);
        FilterBuilder withCarCategory(String carCategory);
        FilterBuilder withDeferredAllowed(boolean deferredAllowed);
        FilterBuilder withPickupMode(String pickupMode);
        FilterBuilder withSetupTypes(List<String> setupTypes);
        FilterBuilder cityTag(String cityTag);
        PaymentOptionFilter build();
    }

    /**
     * One object implements both stages, so withContext returns this same builder. Unset strings
     * stay null and unset flags stay false.
     */
    private static class FilterBuilderImpl implements FilterBuilder, FilterStartBuilder {

        private String currency;
        private String profile;
        private String carCategory;
        private String pickupMode;
        private String cityTag;

        private EntryPoint context;
        private boolean nonTrustedOnly;
        private List<String> setupTypes;
        private boolean deferredAllowed;

        /**
         * The city tag of the pickup; setups available only in other cities do not match.
         */
        @Override
        public FilterBuilder cityTag(String cityTag) {
            this.cityTag = cityTag;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withCurrency(String currency) {
            this.currency = currency;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withProfile(String profile) {
            this.profile = profile;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilderImpl withCarCategory(String carCategory) {
            this.carCategory = carCategory;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withPickupMode(String pickupMode) {
            this.pickupMode = pickupMode;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withContext(EntryPoint context) {
            this.context = context;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withNonTrusted(boolean nonTrustedOnly) {
            this.nonTrustedOnly = nonTrustedOnly;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withDeferredAllowed(boolean deferredAllowed) {
            this.deferredAllowed = deferredAllowed;
            return FilterBuilderImpl.this;
        }

        @Override
        public FilterBuilder withSetupTypes(List<String> setupTypes) {
            // The list is stored as given, not copied, so later changes to it show through in the
            // built filter.
            this.setupTypes = setupTypes;
            return FilterBuilderImpl.this;
        }

        @Override
        public PaymentOptionFilter build() {
            PaymentOptionFilter filter = new PaymentOptionFilter();
            PaymentOptionFilter.setCurrency(filter, this.currency);
            PaymentOptionFilter.setProfile(filter, this.profile);
            PaymentOptionFilter.setCarCategory(filter, this.carCategory);
            PaymentOptionFilter.setPickupMode(filter, this.pickupMode);
            PaymentOptionFilter.setContext(filter, this.context);
            PaymentOptionFilter.setNonTrustedOnly(filter, this.nonTrustedOnly);
            PaymentOptionFilter.setSetupTypes(filter, setupTypes);
            PaymentOptionFilter.setDeferredAllowed(filter, this.deferredAllowed);
            filter.cityTag = this.cityTag;
            return filter;
        }
    }

    /**
     * These package-visible setters also let other classes in the package change a filter after
     * build.
     */
    static void setCurrency(PaymentOptionFilter instance, String currency) {
        instance.currency = currency;
    }

    static void setProfile(PaymentOptionFilter instance, String profile) {
        instance.profile = profile;
    }

    static void setCarCategory(PaymentOptionFilter instance, String carCategory) {
        instance.carCategory = carCategory;
    }

    static void setPickupMode(PaymentOptionFilter instance, String pickupMode) {
        instance.pickupMode = pickupMode;
    }

    static void setContext(PaymentOptionFilter instance, EntryPoint context) {
        instance.context = context;
    }

    static void setNonTrustedOnly(PaymentOptionFilter instance, boolean nonTrustedOnly) {
        instance.nonTrustedOnly = nonTrustedOnly;
    }

    static void setSetupTypes(PaymentOptionFilter instance, List setupTypes) {
        instance.setupTypes = setupTypes;
    }

    static void setDeferredAllowed(PaymentOptionFilter instance, boolean deferredAllowed) {
        instance.deferredAllowed = deferredAllowed;
    }

    private interface RuleMatcher {
        boolean matches(TypeDetails typeDetails);
    }
}
