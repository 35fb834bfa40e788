/*
 * Pairs an icon resource id with a title, both given only through the constructor.
 */
package com.student.model;

public class MenuItem2 {

    private int iconId;
    private String title = "";

    /**
     * Passing null for the title replaces its empty-string default with null.
     */
    public MenuItem2(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }
}
