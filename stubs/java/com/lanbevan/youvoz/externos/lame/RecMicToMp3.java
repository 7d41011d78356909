/*
 * Stand-in for the LAME-based recorder that the app bundles from outside: on its own thread it reads
 * 16-bit mono PCM from the microphone (android.media.AudioRecord) and encodes it with jump3r, a
 * pure-Java LAME port, into an MP3 file at the given path.
 */
package com.lanbevan.youvoz.externos.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecMicToMp3 {

	private final String path;
	private final int sampleRate;
	private Handler handler;
	private volatile boolean recording;
	private Thread thread;

	public RecMicToMp3(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		recording = true;
		thread = new Thread(new Runnable() {
			public void run() {
				grava();
			}
		});
		thread.start();
	}

	/** Ends the loop and waits until the file is finished and closed. */
	public void stop() {
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	private void grava() {
		// The microphone starts first and buffers a second while the encoder is made.
		int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, sampleRate * 2));
		record.startRecording();
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false));
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (OutputStream out = new FileOutputStream(path)) {
			while (recording) {
				int lidos = record.read(pcm, 0, pcm.length);
				if (lidos > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, lidos, mp3));
				}
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			Log.e("RecMicToMp3", "Falha ao gravar " + path, e);
		} finally {
			recording = false;
			record.stop();
			record.release();
			encoder.close();
		}
	}
}
