package unnamed;

/**
 * Handed to a ViewHelper by SdkViewFactory.
 */
public interface ViewHelperCallback {
}
