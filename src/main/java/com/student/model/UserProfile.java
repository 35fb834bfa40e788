/*
 * Carries a user's personal details as plain strings, each set and read on its own: name, phone,
 * address, email, gender, blood group, date of birth and photo location. No method parses,
 * validates or combines them.
 */
package com.student.model;

public class UserProfile {

    /**
     * All eight fields start as empty strings, never null until a setter passes null. The date of
     * birth stays a string, so its format is whatever the caller stored.
     */
    private String name = "";
    private String phone = "";
    private String address = "";
    private String email = "";
    private String gender = "";
    private String bloodGroup = "";
    private String dateOfBirth = "";
    private String photoUrl = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
