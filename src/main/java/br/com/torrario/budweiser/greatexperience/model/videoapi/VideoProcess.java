/*
 * Read-only: with no setters, both fields hold only what deserializing the video API's answer put
 * there.
 */
package br.com.torrario.budweiser.greatexperience.model.videoapi;

/**
 * The answer to a video creation: the process to poll and when the video is expected (epoch ms).
 */
public class VideoProcess {

	private String processId;

	private long expectedDate;

	public String getProcessId() {
		return processId;
	}

	public long getExpectedDate() {
		return expectedDate;
	}
}
