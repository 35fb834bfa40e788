/*
 * Holds a notice's text, date and document path as strings.
 */
package com.student.model;

public class Notice {

    private String text = "";
    private String noticeDate = "";
    private String docPath = "";

    public void setText(String text) {
        this.text = text;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns docPath unchanged under this name; nothing here turns a relative path into a full
     * address.
     */
    public String getAttachmentUrl() {
        return docPath;
    }

    /**
     * Returns noticeDate, the value given to setNoticeDate.
     */
    public String getDate() {
        return noticeDate;
    }
}
