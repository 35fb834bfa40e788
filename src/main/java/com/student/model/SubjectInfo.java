/*
 * Plain holder for a subject's id, name and teacher name; every field starts as an empty string,
 * and each setter stores its value unchecked.
 */
package com.student.model;

public class SubjectInfo {

    private String subjectId = "";
    private String subjectName = "";
    private String teacherName = "";

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
