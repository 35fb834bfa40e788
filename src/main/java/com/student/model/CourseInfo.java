/*
 * Holds a course's code, name, department, credits, semester, duration, fee and description as
 * plain strings.
 */
package com.student.model;

public class CourseInfo {

    private String courseCode = "";
    private String courseName = "";
    private String department = "";
    /**
     * Credits, duration and fee are all text: a caller must parse them before doing arithmetic,
     * and an unset value reads as an empty string, which does not parse as a number.
     */
    private String credits = "";
    private String semester = "";
    private String duration = "";
    private String fee = "";
    private String description = "";

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
