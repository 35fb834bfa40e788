/*
 * Holds a fee's type, amount and due date as strings, each starting empty.
 */
package com.student.model;

public class FeeInfo {

    private String feeType = "";
    /**
     * The amount is text, so its formatting is kept exactly as received.
     */
    private String amount = "";
    private String dueDate = "";

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }
}
