/*
 * Holds a leave request's from and to dates, reason and status as strings that start empty.
 */
package com.student.model;

public class LeaveRequest {

    /**
     * Dates are stored as given text; no range or ordering check happens here.
     */
    private String fromDate = "";
    private String toDate = "";
    private String reason = "";
    private String status = "";

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
