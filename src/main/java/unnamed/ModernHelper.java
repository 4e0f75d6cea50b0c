/*
 * Inherits the Context and callback handling from FroyoHelper unchanged.
 */
package unnamed;

import android.content.Context;

/**
 * The ViewHelper for Froyo and later.
 */
public class ModernHelper extends FroyoHelper {
	public ModernHelper(Context context) {
		super(context);
	}
}
