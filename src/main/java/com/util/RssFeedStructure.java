package com.util;

/**
 * One line of the service-status feed: the line name as title, its status as description, and
 * the media:content url as imgLink.
 */
public class RssFeedStructure {

    private String title;
    private String description;
    private String imgLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }
}
