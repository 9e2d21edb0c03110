/*
 * Part of the stand-ins for the two ad-consent SDKs (com.google.ads.consent and
 * com.google.android.ump), which no registry here serves. With no consent server, both decide the
 * user's region here: from the debug geography when one is set, else from the device's region
 * (the default locale's country) against the EEA member list; an unknown region counts as EEA.
 */
package com.google.ads.consent;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ConsentRegion {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private ConsentRegion() {
    }

    public static boolean isInEeaOrUnknown(DebugGeography debugGeography) {
        if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            return true;
        }
        if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA) {
            return false;
        }
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() || EEA.contains(country);
    }
}
