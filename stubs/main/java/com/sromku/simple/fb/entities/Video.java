/*
 * Stand-in for simple-fb 2.x Video: a video file to publish, built with the setters the app calls.
 */
package com.sromku.simple.fb.entities;

import java.io.File;

public class Video {

    private File file;
    private String description;
    private String name;

    private Video() {
    }

    public static class Builder {

        private final Video video = new Video();

        public Builder setVideo(File file) {
            video.file = file;
            return this;
        }

        public Builder setDescription(String description) {
            video.description = description;
            return this;
        }

        public Builder setName(String name) {
            video.name = name;
            return this;
        }

        public Video build() {
            return video;
        }
    }
}
