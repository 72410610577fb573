/*
 * Plain holder for a track's title, subtitle, day and month parts, and duration text.
 */
package app.equalizer;

public class Track {
    public String title;
    public String subtitle;
    public String month;
    public String day;
    public String duration;
}
