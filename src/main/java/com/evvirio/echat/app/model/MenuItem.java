/*
 * Describes one menu entry: a title, an optional subtitle, a click listener and a list of child
 * entries, which lets entries nest into submenus. The two-argument constructor sets the title and
 * listener and leaves the subtitle empty. Children start as an empty list and are added through
 * getChildren, which returns the list itself.
 */
package com.evvirio.echat.app.model;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuItem implements Serializable {
    private String title = "";
    private String subtitle = "";
    private View.OnClickListener listener = null;
    private final List<MenuItem> children = new ArrayList<>(0);

    public MenuItem() {
        // do nothing
    }

    public MenuItem(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<MenuItem> getChildren() {
        return children;
    }
}
