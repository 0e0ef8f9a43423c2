package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad type: any ad that reports to an AdListener.
 */
public interface Ad {
}
