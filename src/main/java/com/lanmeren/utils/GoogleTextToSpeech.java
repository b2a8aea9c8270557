/*
 * A TextToSpeech that binds to the engine with package com.google.android.tts rather than the
 * device's default engine.
 */
package com.lanmeren.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class GoogleTextToSpeech extends TextToSpeech {
    public GoogleTextToSpeech(Context context, OnInitListener listener) {
        super(context, listener, "com.google.android.tts");
    }

}
