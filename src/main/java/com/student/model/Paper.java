/*
 * Holds one paper's id, standard, subject, date, description, type and file path as strings that
 * start empty.
 */
package com.student.model;

public class Paper {

    private String id = "";
    private String standard = "";
    private String subject = "";
    private String date = "";
    private String description = "";
    private String type = "";
    /**
     * The file path is stored and returned as given, with no check that it names a reachable file.
     */
    private String filePath = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns filePath under a different name; the value is whatever setFilePath last stored.
     */
    public String getAttachmentUrl() {
        return filePath;
    }
}
