// Stand-in for Audience Network's Ad type (not served here): the ad a listener callback is about.
package com.facebook.ads;

public interface Ad {
}
