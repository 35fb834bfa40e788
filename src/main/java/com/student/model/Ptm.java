/*
 * Holds one parent-teacher meeting record; PtmFragment.showPtm fills each field from the matching
 * JSON key.
 */
package com.student.model;

public class Ptm {

    /**
     * Each field starts as "", but showPtm overwrites all six from getString, so an entry it
     * builds never keeps the default.
     */
    private String date = "";
    private String attender = "";
    private String type = "";
    /**
     * The point, like every other field here, is text exactly as the response gave it.
     */
    private String point = "";
    private String parentRemark = "";
    private String teacherRemark = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttender() {
        return attender;
    }

    public void setAttender(String attender) {
        this.attender = attender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getParentRemark() {
        return parentRemark;
    }

    public void setParentRemark(String parentRemark) {
        this.parentRemark = parentRemark;
    }

    public String getTeacherRemark() {
        return teacherRemark;
    }

    public void setTeacherRemark(String teacherRemark) {
        this.teacherRemark = teacherRemark;
    }
}
