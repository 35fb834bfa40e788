/*
 * Holds one class session's course, teacher, room, schedule, start and end times and notes as
 * strings.
 */
package com.student.model;

public class ClassSession {

    /**
     * All fields default to empty strings, so a getter returns null only if a setter was passed
     * null.
     */
    private String courseId = "";
    private String courseName = "";
    private String teacherName = "";
    private String room = "";
    private String schedule = "";
    /**
     * Start and end times are stored as given text; no order between them is checked.
     */
    private String startTime = "";
    private String endTime = "";
    private String notes = "";

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
