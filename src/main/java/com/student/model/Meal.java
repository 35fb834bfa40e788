/*
 * Holds one meal's id, content, type and date as strings, each starting empty.
 */
package com.student.model;

public class Meal {

    private String id = "";
    private String content = "";
    private String type = "";
    /**
     * The meal date is text with no parsing or format check.
     */
    private String mealDate = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMealDate(String mealDate) {
        this.mealDate = mealDate;
    }

    public String getType() {
        return type;
    }
}
