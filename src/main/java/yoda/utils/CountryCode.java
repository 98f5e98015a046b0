package yoda.utils;

/**
 * Regions the app treats apart from the default; compared by name against upper-case ISO codes.
 */
public enum CountryCode {
    GB,
    AU,
    NZ
}
