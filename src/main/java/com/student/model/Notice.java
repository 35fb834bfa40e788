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

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getTitle() {
        return noticeDate;
    }

    public String getDescription() {
        return text;
    }

    public String getAttachment() {
        return docPath;
    }

    public String getAttachmentUrl() {
        return docPath;
    }

    public String getDate() {
        return noticeDate;
    }
}
