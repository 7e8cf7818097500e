/*
 * Chooses the voice or language a TextToSpeech engine uses from a language preference string. With
 * the "DEFAULT" preference it first tries the engine's default voice; if there is none or setting
 * it fails, or for any other preference, it resolves a locale through LanguageHelper. A null
 * locale selects the device locale, and English is used when the engine lacks data for the chosen
 * locale or does not support it. All errors are swallowed, leaving the engine as it was.
 */
package com.welbefen.free.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.welbefen.free.model.LanguageHelper;

import java.util.Locale;

public class LanguageHelperForTTS {
    private final String DEFAULT_LANGUAGE_SELECTED = "DEFAULT";

    private void applyLanguageToTTS(TextToSpeech textToSpeech, Locale locale){
        // Availability is checked first so an unsupported locale goes straight to English; the
        // setLanguage result is checked as well because setting can fail on its own.
        int result = textToSpeech.isLanguageAvailable(locale);

        if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
            // If language not supported, use EN
            textToSpeech.setLanguage(Locale.ENGLISH);
        }
        else {
            // Apply language
            int languageStatus = textToSpeech.setLanguage(locale);
            if (languageStatus==TextToSpeech.LANG_MISSING_DATA || languageStatus==TextToSpeech.LANG_NOT_SUPPORTED) {
                // If language not found changed to EN
                textToSpeech.setLanguage(Locale.ENGLISH);
            }
        }
    }

    private void applyLanguage(TextToSpeech textToSpeech, String language){
        try {
            LanguageHelper languageHelper = new LanguageHelper();

            // Calculate language
            Locale localeToSpeak = languageHelper.calculateLocaleLanguageToSpeak(language);
            if (localeToSpeak!=null){
                applyLanguageToTTS(textToSpeech, localeToSpeak);
            }
            else{
                // Load default language
                applyLanguageToTTS(textToSpeech, Locale.getDefault());
            }
        }
        catch(Exception e){
            // Do nothing
        }
    }

    public void applyVoiceOrLanguage(TextToSpeech textToSpeech, String preferenceSelected){
        try {
            boolean applyDefaultLanguage = false;
            if (DEFAULT_LANGUAGE_SELECTED.equals(preferenceSelected)){
                // Check if we can use default voice
                Voice defaultVoice = textToSpeech.getDefaultVoice();
                if (defaultVoice!=null){
                    if (textToSpeech.setVoice(defaultVoice)==TextToSpeech.SUCCESS) {
                        applyDefaultLanguage = false;
                    }
                    else{
                        applyDefaultLanguage = true;
                    }
                }
                else{
                    applyDefaultLanguage = true;
                }
            }
            else{
                applyDefaultLanguage = true;
            }

            if (applyDefaultLanguage){
                // When the default voice fails, the string "DEFAULT" itself reaches the locale
                // lookup; if that lookup gives null, the device locale is used.
                applyLanguage(textToSpeech, preferenceSelected);
            }
        }
        catch(Exception e){
            // Do nothing
        }
    }
}
