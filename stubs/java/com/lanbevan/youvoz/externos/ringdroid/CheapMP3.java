/*
 * Stand-in for ringdroid's CheapMP3, with only what Teste calls: the factory and the two readings
 * of a file's header. Nothing here reads a file, so both stay zero.
 */
package com.lanbevan.youvoz.externos.ringdroid;

public class CheapMP3 {

	public interface Factory {
		Object create();
	}

	private int mSampleRate;
	private int mAvgBitRate;

	public static Factory getFactory() {
		return new Factory() {
			public Object create() {
				return new CheapMP3();
			}
		};
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getAvgBitrateKbps() {
		return mAvgBitRate;
	}
}
