/*
 * Holds one announcement's message, title, sender, date and attachment as plain strings, with no
 * parsing or checks.
 */
package com.student.model;

public class Announcement {

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores another value.
     */
    private String message = "";
    private String title = "";
    private String sender = "";
    private String date = "";
    private String attachment = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
