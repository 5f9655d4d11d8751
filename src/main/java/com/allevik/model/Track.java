/*
 * Read-only title and URL pair; the no-argument constructor leaves both null.
 */
package com.allevik.model;

public class Track {
    private String title;
    private String url;

    public Track() {
    }

    public Track(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
