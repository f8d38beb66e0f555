/*
 * A plain mutable holder for an update dialog button's package name and action type, filled
 * through setters and read through getters; no value is checked.
 */
package com.mimeren.browser.update.model;

/**
 * A button of the update dialog: the package it acts on and its action type ("launch" or
 * "download").
 */
public class DialogButton {
    private String packageName;
    private String type;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
