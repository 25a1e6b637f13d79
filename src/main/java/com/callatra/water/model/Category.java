/*
 * Pairs a title with a drawable resource id, readable both as public fields and through getters;
 * nothing else is done with them.
 */
package com.callatra.water.model;

public class Category {
    public String title;
    /**
     * A drawable resource id.
     */
    public int thumbnail;

    public Category(String title, int thumbnail) {
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
