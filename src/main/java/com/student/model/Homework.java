/*
 * Holds a student's enrollment number, name, roll number and status as strings that start as empty
 * strings.
 */
package com.student.model;

public class Homework {

    private String enrollmentNo = "";
    private String name = "";
    private String rollNo = "";
    private String status = "";

    public String getEnrollmentNo() {
        return enrollmentNo;
    }

    public String getName() {
        return name;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getStatus() {
        return status;
    }
}
