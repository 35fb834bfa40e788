/*
 * Holds an icon resource id with a name, type, order number and value.
 */
package com.student.model;

public class KeyValueEntry {

    /**
     * A primitive int, so it reads 0 until set; the string fields read as "".
     */
    private int iconId;
    private String name = "";
    private String type = "";
    /**
     * The order number is text, so sorting on it directly would compare characters, not numeric
     * values.
     */
    private String orderNo = "";
    private String value = "";

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
