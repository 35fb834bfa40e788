/*
 * Holds a notification's date and description, each an empty string by default.
 */
package com.student.model;

public class NotificationItem {

    private String date = "";
    private String description = "";

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
