package com.elnovex.eink.data;

/**
 * A recording placed on a page: the path of its audio file.
 */
public class AudioNode {
	private String audioName;

	public AudioNode(String audioName) {
		this.audioName = audioName;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
}
