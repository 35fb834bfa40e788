/*
 * Holds one navigation entry's title, icon and count, all fixed by the constructor; with no
 * setters, the getters always return the values it was given.
 */
package com.student;

import android.graphics.drawable.Drawable;

public class NavigationItem {

    private String title;
    private Drawable icon;
    private int count;

    public NavigationItem(String title, Drawable icon, int count) {
        this.title = title;
        this.icon = icon;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }
}
