/*
 * Holds an assignment's title, subject, due date and description as plain strings that start
 * empty.
 */
package com.student.model;

public class Assignment {

    private String title = "";
    private String subject = "";
    /**
     * The due date is kept as text in whatever form the setter received; nothing here parses or
     * compares it.
     */
    private String dueDate = "";
    private String description = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
