/*
 * Stand-in for the phone's Nokia sound API (no registry serves it). It plays nothing: a sound
 * that is played is over at once, so getState() reports it stopped again (0 would mean that it
 * is still playing).
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;
	private static final int SOUND_STOPPED = 1;

	public Sound(byte[] data, int type) {
	}

	public int getState() {
		return SOUND_STOPPED;
	}

	public void stop() {
	}

	public void play(int loop) {
	}
}
