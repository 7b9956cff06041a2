/*
 * Holds one album as three immutable public fields: its id, display name and cover image path; an
 * id equal to ID_RECENT marks the all-photos album.
 */
package unnamed;

/**
 * A photo album of the device: ID_RECENT stands for all photos, newest first; any other id is a
 * MediaStore bucket id.
 */
public class Album {
    public static final String ID_RECENT = "recent";

    public final String id;
    public final String name;
    public final String coverPath;

    public Album(String id, String name, String coverPath) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
    }
}
