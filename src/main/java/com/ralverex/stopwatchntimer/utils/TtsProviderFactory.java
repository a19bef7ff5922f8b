package com.ralverex.stopwatchntimer.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * One text to speech engine shared by the stopwatch and timer prompts. say() may be called from
 * any thread and does nothing while the engine is shut down.
 */
public class TtsProviderFactory {

	private static final TtsProviderFactory instance = new TtsProviderFactory();

	private TextToSpeech tts;

	public static TtsProviderFactory getInstance() {

		return instance;
	}

	/**
	 * Starts the engine unless it is already running.
	 */
	public synchronized void init(Context context) {

		if (tts == null) {

			tts = new TextToSpeech(context, null);
		}
	}

	public synchronized void say(String text) {

		if (tts != null) {

			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	public synchronized void shutdown() {

		if (tts != null) {

			tts.shutdown();
			tts = null;
		}
	}
}
