/*
 * Stand-in for the phone's Nokia sound API (no registry serves it). It plays nothing: a sound
 * that is played is over at once, so getState() reports it stopped again (0 would mean that it
 * is still playing). A WAV sound must be a whole RIFF file, whose header gives the length of the
 * rest: a cut one cannot be played, and is refused.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;
	private static final int SOUND_STOPPED = 1;

	public Sound(byte[] data, int type) {
		if (type == FORMAT_WAV && (data.length < 8 || (data[4] & 0xFF | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16
				| (data[7] & 0xFF) << 24) != data.length - 8)) {
			throw new IllegalArgumentException("not a whole WAV file");
		}
	}

	public int getState() {
		return SOUND_STOPPED;
	}

	public void stop() {
	}

	public void play(int loop) {
	}
}
