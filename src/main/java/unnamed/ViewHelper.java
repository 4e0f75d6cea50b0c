/*
 * Implemented by EclairHelper and its subclasses; it takes only a callback.
 */
package unnamed;

public interface ViewHelper {
	void setCallback(ViewHelperCallback callback);
}
