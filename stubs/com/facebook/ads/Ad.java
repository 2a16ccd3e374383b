// Stand-in for Meta Audience Network (com.facebook.ads, not served here): the ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
