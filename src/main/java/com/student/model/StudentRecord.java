/*
 * Mutable holder for one student's listing: id, name, class, section and roll number as strings,
 * plus an active flag and a numeric timestamp. Each setter stores its argument as given, with no
 * checks or derived values.
 */
package com.student.model;

public class StudentRecord {

    /**
     * Every string field starts empty rather than null, so a getter returns "" until its setter
     * runs. The flag starts false and the timestamp 0; a setter passed null stores null.
     */
    private String id = "";
    private String name = "";
    private String className = "";
    private String section = "";
    private String rollNo = "";
    private boolean active;
    private long timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
