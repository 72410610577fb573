/*
 * Plain mutable record for one radio station, filled either through the constructor or field by
 * field when a list line is parsed or a database row is read.
 */
package app.equalizer;

public class Station {
    public int bitrate;
    public int bufferSize;
    public String category;
    public String encoding;
    public boolean favorite;
    /**
     * Holds the list's genre number, but getStation replaces it with a drawable resource id.
     */
    public int genreId;
    public String id;
    public String name;
    public String remark;
    public int section;
    public String subtitle;
    public String url;
    public String language1;
    public String language2;
    public String language3;
    public String genre1;
    public String genre2;
    public String genre3;

    /**
     * fav, b and favOrder are not stored, and favorite always starts false. remark, category and
     * the language and genre text fields stay null until set.
     */
    public Station(String id, int genreId, String name, String subtitle,
                   String url, int bitrate, String fav, String encoding,
                   int bufferSize, int section, boolean b, int favOrder) {
        this.id = id;
        this.genreId = genreId;
        this.name = name;
        this.subtitle = subtitle;
        this.url = url;
        this.bitrate = bitrate;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.favorite = false;
        this.section = section;
    }
}
