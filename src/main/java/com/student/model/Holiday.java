/*
 * Holds a holiday's id, name and date as strings that start empty, with no date parsing.
 */
package com.student.model;

public class Holiday {

    private String id = "";
    private String name = "";
    private String date = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
