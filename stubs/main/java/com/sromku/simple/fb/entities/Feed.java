/*
 * Stand-in for simple-fb 2.x Feed: a wall post, built with the setters the app calls.
 */
package com.sromku.simple.fb.entities;

public class Feed {

    private String name;
    private String caption;
    private String picture;
    private String link;

    private Feed() {
    }

    /**
     * "name: caption link picture", as the post would show.
     */
    @Override
    public String toString() {
        return name + ": " + caption + " " + link + " " + picture;
    }

    public static class Builder {

        private final Feed feed = new Feed();

        public Builder setName(String name) {
            feed.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            feed.caption = caption;
            return this;
        }

        public Builder setPicture(String picture) {
            feed.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            feed.link = link;
            return this;
        }

        public Feed build() {
            return feed;
        }
    }
}
