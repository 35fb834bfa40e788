/*
 * Holds a contact's name, email, phone and address as strings, each starting empty.
 */
package com.student.model;

public class ContactCard {

    private String name = "";
    private String email = "";
    private String phone = "";
    private String address = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
