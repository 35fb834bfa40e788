/*
 * Describes one video: only the constructor writes its title, description, url and id, and the
 * class offers getters alone, so a Video never changes once built.
 */
package com.student.model;

public class Video {

    private String title = "";
    private String description = "";
    private String url = "";
    private String videoId = "";

    public Video(String title, String description, String url, String videoId) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }
}
