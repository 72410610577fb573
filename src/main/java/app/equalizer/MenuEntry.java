/*
 * Plain holder for a menu item's title, link and description; label and position keep their
 * defaults, and selected starts false.
 */
package app.equalizer;

public class MenuEntry {
    public String title = "";
    public String url = "";
    public String description = "";
    public String label = "";
    public boolean selected;
    public int position=0;
    public MenuEntry(String tit, String link,String desc) {
        title = tit;
        url = link;
        description = desc;
        selected = false;
    }
}
