/*
 * Turns a Locale into a BCP 47 language tag. On API 21 and later the platform's own tag is
 * returned as is. On older versions the language, region and variant are each checked and
 * normalized, then joined with hyphens, and at most one of region or variant is kept.
 */
package com.garsatia.core.util;

import android.os.Build;

import java.util.Locale;

import kotlin.text.f;
import kotlin.z.d.k;

public final class LocaleExtensionsKt {
    public static final String toBcp47Language(Locale locale) {
        String fallbackCountry;
        String result;
        if (Build.VERSION.SDK_INT >= 21) {
            String languageTag = locale.toLanguageTag();
            k.a((Object) languageTag, "this.toLanguageTag()");
            return languageTag;
        }
        // Older platforms lack toLanguageTag(), so the tag is built by hand.
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        String cleanVariant = "";
        // The no_NO_NY locale is rewritten to language nn with fallback region NO and an empty
        // variant, so it yields nn-NO.
        if (k.a((Object) language, (Object) "no") && k.a((Object) country, (Object) "NO") && k.a((Object) variant, (Object) "NY")) {
            language = "nn";
            fallbackCountry = "NO";
        } else {
            // In every other case fallbackCountry stays empty and the variant passes through
            // unchanged to its own check.
            fallbackCountry = cleanVariant;
            cleanVariant = variant;
        }
        k.a((Object) language, "language");
        // An empty language, or one the 2-to-8-letter check rejects, becomes und. The legacy codes
        // iw, in and ji become he, id and yi, so Locale("iw", "IL") yields he-IL.
        String normalizedLanguage = (language.length() == 0) || !new f("\\p{Alpha}{2,8}").a(language) ? "und" : k.a((Object) language, (Object) "iw") ? "he" : k.a((Object) language, (Object) "in") ? "id" : k.a((Object) language, (Object) "ji") ? "yi" : language;
        k.a((Object) country, "region");
        // A region that the two-letter or three-digit check rejects is replaced by
        // fallbackCountry, which is empty except in the no_NO_NY case.
        if (!new f("\\p{Alpha}{2}|\\p{Digit}{3}").a(country)) {
            country = fallbackCountry;
        }
        k.a((Object) cleanVariant, "variant");
        if (!new f("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}").a(cleanVariant)) {
            cleanVariant = "";
        }
        // Region wins over variant: en with region US and variant POSIX gives en-US, and en with
        // only the variant POSIX gives en-POSIX if that variant passes its check.
        if (country.length() > 0) {
            result = normalizedLanguage + "-" + country;
        } else if (cleanVariant.length() > 0) {
            result = normalizedLanguage + "-" + cleanVariant;
        } else {
            result = normalizedLanguage;
        }
        return result;
    }
}
