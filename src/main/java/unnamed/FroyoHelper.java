/*
 * Adds nothing of its own; all state comes from EclairHelper.
 */
package unnamed;

import android.content.Context;

/**
 * The ViewHelper for Eclair, before Froyo.
 */
public class FroyoHelper extends EclairHelper {
	public FroyoHelper(Context context) {
		super(context);
	}
}
