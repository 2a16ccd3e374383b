// Stand-in for Meta Audience Network (com.facebook.ads, not served here): banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
