/*
 * Holds an account's id and student name as strings, both empty rather than null until set.
 */
package com.student.model;

public class Account {

    private String id = "";
    private String studentName = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
