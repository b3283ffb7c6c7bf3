/*
 * Describes one map entry by title, a values string and an id; size starts at 0 and is set later
 * through setSize.
 */
package cz.rentalio.dogtrace.gps.models;

public class MapInfo {
    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    String title;
    String values;
    int id;
    int size;

    public MapInfo(String title, String values, int id) {
        this.title = title;
        this.values = values;
        this.id = id;
        this.size = 0;
    }

    public String getTitle() {
        return title;
    }

    public String getValues() {
        return values;
    }

    public int getId() {
        return id;
    }
}
