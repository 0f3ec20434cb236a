// Stand-in for the iFlytek speech SDK (not served): dictation. The phone's microphone is hear(text):
// the recognizer that is listening hands that text back as its result, in the SDK's JSON form.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_NO_UTILITY = 21001;
    public static final int ERROR_NO_SPEECH = 10118;

    private static SpeechRecognizer listening;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private int sn;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(SpeechUtility.getUtility() == null ? ERROR_NO_UTILITY : 0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener l) {
        if (SpeechUtility.getUtility() == null) {
            return ERROR_NO_UTILITY;
        }
        synchronized (SpeechRecognizer.class) {
            listener = l;
            listening = this;
        }
        l.onBeginOfSpeech();
        return 0;
    }

    /** Ends the recording; nothing heard gives the no-speech error. */
    public void stopListening() {
        // In the real SDK, stopListening only ends the recording, and the result of what was heard
        // still follows. No audio is recorded here, so a running session always ends with the
        // no-speech error, and only hear gives a result.
        RecognizerListener l = take(this);
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
        }
    }

    public void cancel() {
        take(this);
    }

    public boolean destroy() {
        take(this);
        return true;
    }

    /** The microphone hears text: the listening recognizer ends its session with it. False when none listens. */
    public static boolean hear(String text) {
        SpeechRecognizer r;
        synchronized (SpeechRecognizer.class) {
            r = listening;
        }
        RecognizerListener l = r == null ? null : take(r);
        if (l == null) {
            return false;
        }
        l.onEndOfSpeech();
        if (text == null || text.isEmpty()) {
            l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
            return true;
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            // The real SDK may split one utterance over several onResult calls, with ls false
            // until the last. Here the whole text is one word in a single result, always marked
            // last.
            JSONObject result = new JSONObject().put("sn", ++r.sn).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws));
            l.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            l.onError(new SpeechError(ERROR_NO_SPEECH, e.getMessage()));
        }
        return true;
    }

    private static synchronized RecognizerListener take(SpeechRecognizer r) {
        RecognizerListener l = r.listener;
        r.listener = null;
        if (listening == r) {
            listening = null;
        }
        return l;
    }
}
