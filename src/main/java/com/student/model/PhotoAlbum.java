/*
 * Holds an album's title, cover and list of photo strings.
 */
package com.student.model;

import java.util.ArrayList;

public class PhotoAlbum {

    private String title = "";
    private String cover = "";
    /**
     * The list starts empty rather than null, so getPhotos always returns a list until setPhotos
     * is given null.
     */
    private ArrayList<String> photos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this album.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show up
     * here.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }
}
