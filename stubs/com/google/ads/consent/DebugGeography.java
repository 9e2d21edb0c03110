/*
 * Stand-in for the ad-consent SDK (com.google.ads.consent), which no registry here serves: only
 * the members the app calls. No consent server is reached; see ConsentRegion for the EEA rule.
 */
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
