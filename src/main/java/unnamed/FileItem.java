/*
 * A plain record for one row of the file list, filled by its constructor and changed in place
 * through public fields. type is never set by the constructor, so it stays 0 until assigned, and 0
 * matches none of the LayoutConstants types.
 */
package unnamed;

/**
 * Mutable public fields; selected starts false and the constructor never sets it. A rename must
 * update both path and name.
 */
public class FileItem {
    public String path;
    public boolean encrypted, selected;
    public String name;
    public boolean highlighted ;
    public int type;

    public FileItem(String path, boolean encrypted, String name, boolean highlighted) {
        this.path = path;
        this.encrypted = encrypted;
        this.name = name;
        this.highlighted = highlighted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
