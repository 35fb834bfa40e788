/*
 * Holds an exam's id, title, subject, date, maximum marks and remarks as strings that start empty.
 */
package com.student.model;

public class ExamInfo {

    private String id = "";
    private String title = "";
    private String subject = "";
    private String date = "";
    /**
     * Maximum marks is text; a caller must parse it before comparing it with a score.
     */
    private String maxMarks = "";
    private String remarks = "";

    public void setId(String id) {
        this.id = id;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(String maxMarks) {
        this.maxMarks = maxMarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
