// Stand-in for Facebook Audience Network's AdSize (an ad service, not rebuilt here).
package com.facebook.ads;

public enum AdSize {
    /**
     * This stub has only one size; the library's AdSize also has others, such as BANNER_HEIGHT_50.
     */
    BANNER_320_50
}
