/*
 * Holds one student's profile details in twenty string fields, each set one at a time through its
 * setter. Nothing is parsed, normalised or checked here, so every value reads back exactly as it
 * was set. All fields start as empty strings, so a getter returns "" for anything never set, and
 * null only when a setter was passed null.
 */
package com.student.model;

public class StudentDetails {

    private String id = "";
    /**
     * First and last names are kept apart, with no combined full-name value, so any display that
     * joins them must do it itself.
     */
    private String firstName = "";
    private String lastName = "";
    private String fatherName = "";
    private String motherName = "";
    /**
     * The date of birth is text; nothing here parses it or works out an age, so its format is
     * whatever the setter received.
     */
    private String dateOfBirth = "";
    private String gender = "";
    /**
     * The address is split into street, city, state, pincode and country, each set on its own, so
     * a partly filled address is possible.
     */
    private String address = "";
    private String city = "";
    private String state = "";
    /**
     * Kept as a string, so leading zeros survive where a numeric type would drop them.
     */
    private String pincode = "";
    private String country = "";
    /**
     * Phone is a string, so a leading plus sign or zero is kept as given.
     */
    private String phone = "";
    private String email = "";
    /**
     * Personal fields such as blood group, religion, nationality, category and caste are free
     * text, with no fixed set of allowed values.
     */
    private String bloodGroup = "";
    private String religion = "";
    private String nationality = "";
    private String category = "";
    private String caste = "";
    private String aadhaar = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCaste() {
        return caste;
    }

    public void setCaste(String caste) {
        this.caste = caste;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }
}
