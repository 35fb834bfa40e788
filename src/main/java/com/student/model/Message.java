/*
 * Holds a message's sender and body as strings that start empty.
 */
package com.student.model;

public class Message {

    private String sender = "";
    private String body = "";

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
