/*
 * Holds a contact's kind, name, phone, rank and remark as plain values read and written through
 * accessors, with no validation or filtering. Strings default to empty and numbers to 0 until they
 * are set.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class Contact implements Serializable {
    private int kind = 0;
    private String name = "";
    private String phone = "";
    private int rank = 0;
    private String remark = "";

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRank() {
        return this.rank;
    }

    public String getRemark() {
        return remark;
    }
}
