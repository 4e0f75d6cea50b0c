// Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt here): never reported.
package com.facebook.ads;

/**
 * Has no members here, unlike the library's AdError, which exposes getErrorCode and
 * getErrorMessage.
 */
public class AdError {
}
