package com.student.model;

public class ContactPerson {

    private String subject = "";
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

    public String getName() {
        return subject;
    }

    public String getRelation() {
        return markObtain;
    }

    public String getPhone() {
        return gradeObtain;
    }
}
