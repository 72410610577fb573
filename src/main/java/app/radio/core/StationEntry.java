/*
 * Holds one list row. MusicService reads id and name from these rows to build browsable media
 * items, and it uses id to look up the full station in the database.
 */
package app.radio.core;

/**
 * One row of the station list as the adapter shows it.
 */
public class StationEntry {
    public String id;
    public int iconId;
    public String name;
    public int bitrate;
    public boolean favorite;

    public StationEntry(String id, int iconId, String genre, String name, int bitrate,
                        boolean favorite, String fav, int bufferSize) {
        this.id = id;
        this.iconId = iconId;
        this.name = name;
        this.bitrate = bitrate;
        this.favorite = favorite;
    }
}
