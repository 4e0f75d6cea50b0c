/*
 * Holds two fixed ad placement ids as constants.
 */
package unnamed;

/**
 * Ad placement ids for the app-lock list.
 */
public class AdIds {
	public static final String bannerId = "applock_banner";
	public static final String interstitialId = "applock_interstitial";
}
