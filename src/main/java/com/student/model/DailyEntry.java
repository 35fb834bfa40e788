/*
 * Holds one dated entry with its id, status, remark, subject, teacher and period, all as strings
 * that start empty.
 */
package com.student.model;

public class DailyEntry {

    private String id = "";
    private String date = "";
    /**
     * Status is free text; nothing here restricts it to a fixed set of values.
     */
    private String status = "";
    private String remark = "";
    private String subject = "";
    private String teacher = "";
    /**
     * The period is kept as text, so a label or a number is stored as received, with no range
     * check.
     */
    private String period = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
