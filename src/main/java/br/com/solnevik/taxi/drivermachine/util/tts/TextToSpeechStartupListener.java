/*
 * Callbacks reporting how a TextToSpeech engine setup ended, where only the success callback
 * receives the engine.
 */
package br.com.solnevik.taxi.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener
{
	public void onFailedToInit();
	public void onSuccessfulInit(TextToSpeech tts);
	public void onLanguageNotSupported();
	public void onRequireLanguageData();
	
}
