/*
 * Narrows a map of instruments, keyed by string, to those that meet filter values such as
 * currency, profile, car category, entry point, pickup mode, city and attribute flags. The start
 * builder forces withContext first. Each later with-call stores one FilterEntry, a value paired
 * with its predicate, and an empty string value stores nothing. build() sorts the stored entries
 * into a positive list and a negated list by bits in flags. filterMatching applies the positive
 * list as successive passes that keep passing entries, while filterNotMatching applies the negated
 * list and keeps failing ones.
 */
package yoda.payment;

import com.lorvinor.customer.payments.models.EntryPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.model.Instrument;
import yoda.utils.ObjectsUtils;

public class InstrumentFilter {

  /**
   * Matchers an instrument must all pass for filterMatching to keep it, applied in the order
   * build() added them.
   */
  private List<FilterEntry> filters;
  /**
   * Matchers used by filterNotMatching, which keeps the instruments they reject.
   */
  private List<FilterEntry> negatedFilters;

  /**
   * Returns the start builder, so withContext is the first call and the other with-methods are
   * reachable only through its result.
   */
  public static InstrumentFilterStartBuilder builder() {
    return new InstrumentFilterBuilderImpl();
  }

  /**
   * Runs one pass per filter, each building a new map of the entries whose instrument passes and
   * feeding it to the next pass, so an entry survives only if every filter accepts it. A null
   * input is returned as null, and with no filters the caller's own map comes back rather than a
   * copy. Example: currency then profile over {a, b, c}, where b lacks the currency, gives {a, c}
   * after the first pass, and profile then checks only a and c.
   */
  public HashMap<String, Instrument> filterMatching(HashMap<String, Instrument> instruments) {
    if(instruments != null) {
      for (FilterEntry filterEntry : filters) {
        HashMap<String, Instrument> filteredItems = new HashMap<>();
        for (Map.Entry<String, Instrument> entry : instruments.entrySet()) {
          if (filterEntry.test(entry.getValue())) {
            filteredItems.put(entry.getKey(), entry.getValue());
          }
        }
        instruments = filteredItems;
      }
    }
    return instruments;
  }

  public HashMap<String, Instrument> filterNotMatching(HashMap<String, Instrument> instruments) {
    // Starts from a new empty map, so a null input or an empty negatedFilters list yields an empty
    // map, not the input.
    HashMap<String, Instrument> negatedInstruments = new HashMap<>();
    if(instruments != null) {
      for (FilterEntry filterEntry : negatedFilters) {
        HashMap<String, Instrument> filteredItems = new HashMap<>();
        // Takes the input map whenever the running result is empty, which is always so on the
        // first round; later rounds narrow the previous round's survivors.
        negatedInstruments = ObjectsUtils.isNotEmptyMap(negatedInstruments) ? negatedInstruments
            : instruments;
        for (Map.Entry<String, Instrument> entry : negatedInstruments.entrySet()) {
          // Keeps only the entries this negated filter rejects.
          if (!filterEntry.test(entry.getValue())) {
            filteredItems.put(entry.getKey(), entry.getValue());
          }
        }
        negatedInstruments = filteredItems;
      }
    }
    return negatedInstruments;
  }

  /**
   * Setters used after withContext; each returns the builder for chaining and replaces any matcher
   * an earlier call of the same method stored.
   */
  public interface InstrumentFilterBuilder {

    InstrumentFilterBuilder withCurrency(String currency);

    InstrumentFilterBuilder withProfile(String profile);

    InstrumentFilterBuilder withNonTrusted(boolean nonTrustedOnly);

    InstrumentFilterBuilder withCarCategory(String carCategory);

    InstrumentFilterBuilder withThirdPartyWallet(boolean thirdPartyWallet);

    InstrumentFilterBuilder withPickupMode(String pickupMode);

    InstrumentFilterBuilder withPreferredFor(String str);

    InstrumentFilterBuilder withUserSetInstrument(boolean userSetInstrument);

    InstrumentFilterBuilder cityTag(String cityTag);

    InstrumentFilter build();
  }

  /**
   * First step of the chain, so every built filter went through withContext, though EntryPoint.all
   * adds no matcher.
   */
  public interface InstrumentFilterStartBuilder {

    InstrumentFilterBuilder withContext(EntryPoint context);
  }

  /**
   * Binds one filter value to the predicate that checks it, so test needs only the instrument.
   */
  private static class FilterEntry<V> {

    private InstrumentPredicate<V> predicate;
    private V value;

    FilterEntry(V value, InstrumentPredicate<V> predicate) {
      this.value = value;
      this.predicate = predicate;
    }

    boolean test(Instrument instrument) {
      return this.predicate.test(instrument, value);
    }
  }

  /**
   * Takes the stored value as its second argument, letting one lambda shape serve String, boolean
   * and EntryPoint values.
   */
  private interface InstrumentPredicate<V> {

    boolean test(Instrument instrument, V value);
  }

  private static class InstrumentFilterBuilderImpl implements InstrumentFilterStartBuilder,
      InstrumentFilterBuilder {

    List<FilterEntry> filters = new ArrayList<>();
    List<FilterEntry> negatedFilters = new ArrayList<>();
    /**
     * Bit set read by hasFlag in addFilter; a matcher whose bit is set goes to negatedFilters
     * instead of filters.
     */
    int flags;

    //Filter Entry objects
    private FilterEntry preferredForMatcher;
    private FilterEntry profileMatcher;
    private FilterEntry currencyMatcher;
    private FilterEntry carCategoryMatcher;
    private FilterEntry contextMatcher;
    private FilterEntry thirdPartyWalletMatcher;
    private FilterEntry pickupModeMatcher;
    private FilterEntry unassignedMatcher;
    private FilterEntry nonTrustedMatcher;
    private FilterEntry userSetMatcher;
    private FilterEntry cityMatcher;

    /**
     * An empty currency adds no matcher. An instrument passes when its availability rule has no
     * currency list or an empty one, or when that list contains the currency; a missing instrument
     * or rule also passes. Example: list [A, B] with currency C fails.
     */
    public InstrumentFilterBuilder withCurrency(String currency) {
      if (ObjectsUtils.isEmpty(currency)) {
        return this;
      }
      this.currencyMatcher = new FilterEntry<>(currency, (instrument, instrumentCurrency) -> {
        if (instrument != null && instrument.availabilityRule != null
            && instrument.availabilityRule.getCurrency() != null
            && instrument.availabilityRule.getCurrency().size() > 0) {
          return instrument.availabilityRule.getCurrency().contains(instrumentCurrency);
        }
        return true;
      });
      return this;
    }

    /**
     * Same rule as withCurrency, applied to the availability rule's profile list.
     */
    public InstrumentFilterBuilder withProfile(String profile) {
      if (ObjectsUtils.isEmpty(profile)) {
        return this;
      }
      this.profileMatcher = new FilterEntry<>(profile, (instrument, instrumentProfile) -> {
        if (instrument != null && instrument.availabilityRule != null
            && instrument.availabilityRule.getProfile() != null
            && instrument.availabilityRule.getProfile().size() > 0) {
          return instrument.availabilityRule.getProfile().contains(instrumentProfile);
        }
        return true;
      });
      return this;
    }

    /**
     * Always stores a matcher. With nonTrustedOnly true, an instrument passes only if it and its
     * attributes are present and attributes.nonTrusted is false; with false every instrument, null
     * included, passes.
     */
    public InstrumentFilterBuilder withNonTrusted(boolean nonTrustedOnly) {
      this.nonTrustedMatcher = new FilterEntry<>(nonTrustedOnly,
          (instrument, isNoNTrustedOnly) -> {
            if (nonTrustedOnly) {
              if (instrument != null && instrument.attributes != null
                  && !instrument.attributes.nonTrusted) {
                return true;
              } else {
                return false;
              }
            } else {
              return true;
            }
          });
      return this;
    }

    /**
     * A non-empty car category list must contain the wanted category or the string "all"; for
     * example list [all] accepts any category, while list [X] rejects Y. Instruments without a
     * rule or list pass, and an empty carCategory adds no matcher.
     */
    public InstrumentFilterBuilderImpl withCarCategory(String carCategory) {
      if (ObjectsUtils.isEmpty(carCategory)) {
        return this;
      }
      this.carCategoryMatcher = new FilterEntry<>(carCategory, (instrument, wantedCarCategory) -> {
        if (instrument != null && instrument.availabilityRule != null
            && instrument.availabilityRule.getCarCategory() != null
            && instrument.availabilityRule.getCarCategory().size() > 0) {
          if (!instrument.availabilityRule.getCarCategory().contains(wantedCarCategory) &&
              !instrument.availabilityRule.getCarCategory().contains("all")) {
            return false;
          }
        }
        return true;
      });
      return this;
    }

    /**
     * EntryPoint.all adds no matcher, leaving the context unchecked. Otherwise a non-empty context
     * list must contain the entry point's name, except that EntryPoint.booking passes whatever the
     * list holds; instruments without a rule or list pass.
     */
    public InstrumentFilterBuilder withContext(EntryPoint entryPoint) {
      if (entryPoint != EntryPoint.all) {
        this.contextMatcher = new FilterEntry<>(entryPoint, (instrument, instrumentEntryPoint) -> {
          if (instrument != null && instrument.availabilityRule != null
              && instrument.availabilityRule.getContext() != null
              && instrument.availabilityRule.getContext().size() > 0) {
            if (!instrument.availabilityRule.getContext()
                .contains(((EntryPoint) instrumentEntryPoint).name()) &&
                instrumentEntryPoint != EntryPoint.booking) {
              return false;
            }
          }
          return true;
        });
      }
      return this;
    }

    @Override
    public InstrumentFilterBuilder withThirdPartyWallet(boolean thirdPartyWallet) {
      // Always stores a matcher that needs an exact flag match: with false, only instruments whose
      // attributes mark them as not third-party wallets pass, and a null instrument or attributes
      // fails either way.
      this.thirdPartyWalletMatcher = new FilterEntry<>(thirdPartyWallet,
          (instrument, wantedThirdPartyWallet) -> {
            return instrument != null && instrument.attributes != null
                && instrument.attributes.isThirdPartyWallet == wantedThirdPartyWallet;
          });
      return this;
    }

    @Override
    public InstrumentFilterBuilder withPickupMode(String pickupMode) {
      if (ObjectsUtils.isEmpty(pickupMode)) {
        return this;
      }
      // The mode is lower-cased once here and looked up verbatim, so only lower-case entries in
      // the rule's pickup mode list can match; otherwise the rule is the same as withCurrency.
      this.pickupModeMatcher = new FilterEntry<>(pickupMode.toLowerCase(), (instrument, instrumentPickUpModel) -> {
        if (instrument != null && instrument.availabilityRule != null
            && instrument.availabilityRule.getPickupMode() != null
            && instrument.availabilityRule.getPickupMode().size() > 0) {
          return instrument.availabilityRule.getPickupMode().contains(instrumentPickUpModel);
        }
        return true;
      });
      return this;
    }

    @Override
    public InstrumentFilterBuilder withPreferredFor(String str) {
      if (ObjectsUtils.isEmpty(str)) {
        return this;
      }
      // Unlike the availability-rule matchers, an instrument with no preferredFor list, or an
      // empty one, fails, so only instruments that list the value survive.
      this.preferredForMatcher = new FilterEntry<>(str,
          (instrument, preferredFor) -> {
            if (instrument != null && instrument.attributes != null
                && instrument.attributes.preferredFor != null && instrument.attributes.preferredFor
                .size() > 0) {
              return instrument.attributes.preferredFor.contains(preferredFor);
            }
            return false;
          });
      return this;
    }

    @Override
    public InstrumentFilterBuilder withUserSetInstrument(boolean userSetInstrument) {
      // With userSetInstrument false this matcher rejects every instrument, so filterMatching then returns an
      // empty map.
      this.userSetMatcher = new FilterEntry<>(userSetInstrument,
          (instrument, isUserSetInstrument) -> {
            // Reads the method argument; with true only instruments whose attributes mark them
            // user-set pass.
            return
                userSetInstrument && instrument != null && instrument.attributes != null
                    && instrument.attributes.isUserSetInstrument;
          });
      return this;
    }

    /**
     * Same rule as currency, applied to the city tag of the pickup.
     */
    @Override
    public InstrumentFilterBuilder cityTag(String cityTag) {
      // An empty city tag adds no matcher.
      if (ObjectsUtils.isEmpty(cityTag)) {
        return this;
      }
      this.cityMatcher = new FilterEntry<>(cityTag, (instrument, instrumentCity) -> {
        if (instrument != null && instrument.availabilityRule != null
            && instrument.availabilityRule.getCity() != null
            && instrument.availabilityRule.getCity().size() > 0) {
          return instrument.availabilityRule.getCity().contains(instrumentCity);
        }
        return true;
      });
      return this;
    }

    public InstrumentFilter build() {
      // Adds each stored matcher in a fixed order and skips unset ones; for filterMatching the
      // order only decides pass order, since a kept instrument must pass all positive filters. The
      // builder's own lists go to the new filter, so build once per builder: a second call appends
      // the matchers again into lists the first filter also holds.
      addFilter(this.preferredForMatcher, 128);
      addFilter(this.profileMatcher, 2);
      addFilter(this.currencyMatcher, 4);
      addFilter(this.carCategoryMatcher, 1);
      addFilter(this.contextMatcher, 8);
      addFilter(this.thirdPartyWalletMatcher, 64);
      addFilter(this.pickupModeMatcher, 32);
      addFilter(this.unassignedMatcher, 16);
      addFilter(this.nonTrustedMatcher, 256);
      addFilter(this.userSetMatcher, 512);
      addFilter(this.cityMatcher, 1024);
      return new InstrumentFilter(filters, negatedFilters);
    }

    /**
     * Null matchers are ignored; each call passes a different power of two as the matcher's bit.
     */
    private void addFilter(FilterEntry matcher, int flag) {
      if (matcher != null) {
        if (hasFlag(flag)) {
          negatedFilters.add(matcher);
        } else {
          filters.add(matcher);
        }
      }
    }

    /**
     * True only when every bit of flag is set in flags; for example flags 6 gives true for 4 and 2
     * but false for 1.
     */
    private boolean hasFlag(int flag) {
      return (flags & flag) == flag;
    }
  }

  private InstrumentFilter(List<FilterEntry> filters, List<FilterEntry> negatedFilters) {
    this.filters = filters;
    this.negatedFilters = negatedFilters;
  }
}
