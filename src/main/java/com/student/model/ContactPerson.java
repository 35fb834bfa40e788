/*
 * Holds a subject together with the mark and grade obtained in it, all as strings that start
 * empty.
 */
package com.student.model;

public class ContactPerson {

    private String subject = "";
    /**
     * The mark is text, not a number, so any arithmetic on it must parse it first.
     */
    private String markObtain = "";
    private String gradeObtain = "";

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMarkObtain(String markObtain) {
        this.markObtain = markObtain;
    }

    public void setGradeObtain(String gradeObtain) {
        this.gradeObtain = gradeObtain;
    }

    public String getSubject() {
        return subject;
    }

    public String getMarkObtain() {
        return markObtain;
    }

    public String getGradeObtain() {
        return gradeObtain;
    }
}
