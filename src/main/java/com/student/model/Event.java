/*
 * Holds an event's venue, title, date, start and end times, organizer and description as strings.
 */
package com.student.model;

public class Event {

    private String venue = "";
    private String title = "";
    private String date = "";
    /**
     * The date and times are separate text fields with no parsing, so nothing checks that the end
     * comes after the start.
     */
    private String startTime = "";
    private String endTime = "";
    private String organizer = "";
    /**
     * Every field starts as an empty string, so reading an unset field gives "" rather than null.
     */
    private String description = "";

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
