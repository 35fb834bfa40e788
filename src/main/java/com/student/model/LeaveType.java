/*
 * Describes one kind of leave by id and display text, and records whether it needs a supporting
 * document.
 */
package com.student.model;

public class LeaveType {

    private String id = "";
    private String text = "";
    /**
     * A primitive boolean, so it is false until set to true.
     */
    private boolean requiredDocument;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isRequiredDocument() {
        return requiredDocument;
    }

    public void setRequiredDocument(boolean requiredDocument) {
        this.requiredDocument = requiredDocument;
    }
}
