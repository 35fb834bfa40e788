/*
 * Holds one leave record: its id, from and to dates, reason, sender, who applied, and status.
 */
package com.student.model;

public class Leave {

    private String id = "";
    /**
     * Both dates are plain text with no parsing, so nothing here checks that the from date
     * precedes the to date.
     */
    private String fromDate = "";
    private String toDate = "";
    private String reason = "";
    private String sender = "";
    /**
     * Sender and appliedBy are separate fields, set independently, and may hold different values.
     */
    private String appliedBy = "";
    /**
     * Status is free text with no fixed set of allowed values.
     */
    private String status = "";

    public void setId(String id) {
        this.id = id;
    }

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

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAppliedBy() {
        return appliedBy;
    }

    public void setAppliedBy(String appliedBy) {
        this.appliedBy = appliedBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
