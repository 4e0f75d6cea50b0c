package unnamed;

import android.content.Context;
import android.os.Build;

public final class SdkViewFactory {

    /**
     * Creates a new {@link ViewHelper} depending on the device OS version.
     *
     * @return the {@link ViewHelper}.
     */
    public static ViewHelper create(final Context context, final ViewHelperCallback callback) {
        ViewHelper viewHelper;
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Checks run from oldest to newest, so each branch only sees versions at or above the
        // bound before it.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            viewHelper = new EclairHelper(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            viewHelper = new FroyoHelper(context);
        } else {
            viewHelper = new ModernHelper(context);
        }
        // The callback is attached once here, whichever helper was built.
        viewHelper.setCallback(callback);
        return viewHelper;
    }
}
