// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): no audio is recognised; results come only from feed().
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
	/** 10118: no speech was heard */
	private static final int ERROR_NO_SPEECH = 10118;
	private static SpeechRecognizer recognizer = null;
	private RecognizerListener listener = null;

	public static synchronized SpeechRecognizer createRecognizer(Context ctx, InitListener initListener) {
		recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(0);
		}
		return recognizer;
	}

	public static synchronized SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public synchronized int startListening(RecognizerListener l) {
		listener = l;
		return 0;
	}

	public synchronized boolean isListening() {
		return listener != null;
	}

	/** Ends listening: with nothing fed, the listener hears that no speech came. */
	public void stopListening() {
		RecognizerListener l = take();
		if (l != null) {
			l.onEndOfSpeech();
			l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
		}
	}

	public void cancel() {
		take();
	}

	public void destroy() {
		take();
	}

	/** Stand-in only: the current listening session hears the given result JSON as what was said. */
	public void feed(String resultJson) {
		RecognizerListener l = take();
		if (l != null) {
			l.onBeginOfSpeech();
			l.onEndOfSpeech();
			l.onResult(new RecognizerResult(resultJson), true);
		}
	}

	private synchronized RecognizerListener take() {
		RecognizerListener l = listener;
		listener = null;
		return l;
	}
}
