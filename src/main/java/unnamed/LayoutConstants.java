/*
 * Static values read across the package. The base width and height are final defaults, while
 * thumbSize, largeThumbSize and storagePath stay 0 or null until something assigns them.
 */
package unnamed;

/**
 * Sizes and item types shared by the file list. thumbSize and largeThumbSize are set by each
 * FileListAdapter; storagePath is the folder that a restore writes to.
 */
public class LayoutConstants {
	public static final int defaultBaseWidth = 720;
	public static final int defaultBaseHeight = 1280;
	public static int thumbSize;
	public static int largeThumbSize;
	public static String storagePath;
	public static final int videoType = 1;
	public static final int folderType = 2;
	public static final int imageType = 3;
	public static final int textType = 4;
}
