// Stand-in for the wired wheel sensor that plugs into the earphone jack: to the phone it is a headset
// with a microphone, and each turn of the wheel puts one short spike on the microphone signal.
// plugIn/unplug send the (sticky) headset-plug broadcast the way the system does; while plugged in,
// Robolectric's AudioRecord reads its signal: 16-bit mono at 44.1 kHz, silence with a 2 ms spike per
// revolution at the rate the test sets, delivered in real time like a microphone (a blocking read
// of n samples takes n / 44100 s). Like a phone's, a read hands back at most PHONE_READ samples
// however many are asked for.
package com.android.ks.orange.stub;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.shadows.ShadowAudioRecord;

public final class WheelSensor implements ShadowAudioRecord.AudioRecordSource {

	static final int SAMPLE_RATE = 44100;
	static final short SPIKE = 20000;
	static final int SPIKE_SAMPLES = SAMPLE_RATE / 500;
	static final int PHONE_READ = 3584;

	private volatile double revolutionsPerSecond;
	private long sample;
	private long nextSpike;
	private long turns;

	/** Plugs the sensor into the jack. */
	@SuppressWarnings("deprecation")
	public void plugIn(Context context) {
		ShadowAudioRecord.setSource(this);
		context.sendStickyBroadcast(plugIntent(1));
	}

	/** Pulls the sensor out of the jack; the microphone goes quiet. */
	@SuppressWarnings("deprecation")
	public void unplug(Context context) {
		ShadowAudioRecord.clearSource();
		context.sendStickyBroadcast(plugIntent(0));
	}

	private static Intent plugIntent(int state) {
		return new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state)
				.putExtra("name", "wheel sensor").putExtra("microphone", 1);
	}

	/** Wheel turns per second from now on (0 stands the wheel still). */
	public synchronized void spin(double revolutionsPerSecond) {
		if (this.revolutionsPerSecond == 0 && revolutionsPerSecond > 0) {
			nextSpike = sample;
		}
		this.revolutionsPerSecond = revolutionsPerSecond;
	}

	/** Turns whose spike has been read so far. */
	public synchronized long turns() {
		return turns;
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		sizeInShorts = Math.min(sizeInShorts, PHONE_READ);
		synchronized (this) {
			for (int i = 0; i < sizeInShorts; i++, sample++) {
				if (revolutionsPerSecond > 0 && sample >= nextSpike + SPIKE_SAMPLES) {
					nextSpike += Math.max(SPIKE_SAMPLES * 2, Math.round(SAMPLE_RATE / revolutionsPerSecond));
				}
				boolean spike = revolutionsPerSecond > 0 && sample >= nextSpike && sample < nextSpike + SPIKE_SAMPLES;
				audioData[offsetInShorts + i] = spike ? SPIKE : 0;
				if (spike && sample == nextSpike) {
					turns++;
				}
			}
		}
		if (isBlocking) {
			try {
				Thread.sleep(sizeInShorts * 1000L / SAMPLE_RATE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return sizeInShorts;
	}
}
