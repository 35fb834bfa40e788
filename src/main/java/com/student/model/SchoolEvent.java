/*
 * Pairs an event title with its date as strings that start empty.
 */
package com.student.model;

public class SchoolEvent {

    private String title = "";
    private String date = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
