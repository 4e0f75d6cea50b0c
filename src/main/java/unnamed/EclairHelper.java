/*
 * Keeps the Context passed at construction and the callback set later; FroyoHelper and
 * ModernHelper inherit both.
 */
package unnamed;

import android.content.Context;

/**
 * The ViewHelper for versions before Eclair.
 */
public class EclairHelper implements ViewHelper {
	final Context context;
	ViewHelperCallback callback;

	public EclairHelper(Context context) {
		this.context = context;
	}

	@Override
	public void setCallback(ViewHelperCallback callback) {
		this.callback = callback;
	}
}
