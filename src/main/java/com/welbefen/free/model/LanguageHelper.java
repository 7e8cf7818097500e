/*
 * Maps language names from preferences to Locale objects and applies the chosen text locale to the
 * app. Both public lookups share one table of exact, case-sensitive names. calculateLocaleForText
 * falls back to the current default locale when the name is "DEFAULT", null or unlisted.
 * calculateLocaleLanguageToSpeak returns null in those cases. configureLanguage resolves the text
 * locale, makes it the JVM default and writes it into the application's resource configuration.
 */
package com.welbefen.free.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Switches both the JVM default locale and the application resources, so later string lookups
     * and Locale.getDefault() calls follow the chosen language.
     */
    public void configureLanguage(Activity context, String language) {
        // An unknown or "DEFAULT" name resolves to the current default here, so the setDefault
        // call that follows leaves the default unchanged.
        Locale locale = calculateLocaleForText(language);
        Locale.setDefault(locale);
        // The new Configuration carries only the locale, and it is applied to the application
        // context's resources rather than to the passed activity.
        Configuration config = new Configuration();
        config.locale = locale;
        Context appContext = context.getApplicationContext();
        appContext.getResources().updateConfiguration(config, null);
    }

    /**
     * Unlike calculateLocaleForText this has no fallback: "DEFAULT", null or any unlisted name
     * gives null, so callers must check for null.
     */
    public Locale calculateLocaleLanguageToSpeak(String language){
        return calculateCommonLocaleForLanguage(language);
    }

    private Locale calculateLocaleLanguageForText(String language){
        return calculateCommonLocaleForLanguage(language);
    }

    /**
     * Null input fails every equals check and returns null, the same as "DEFAULT". Most entries
     * set a language and a country, for example "SPANISH" gives es_ES. ENGLISH uses
     * Locale.ENGLISH, and ARABIC and SWAHILI give a language with no country.
     */
    private Locale calculateCommonLocaleForLanguage(String language) {
        Locale locale = null;
        if(!"DEFAULT".equals(language)) {
            if ("ENGLISH".equals(language)) {
                locale = Locale.ENGLISH;
            } else if ("SPANISH".equals(language)) {
                locale = new Locale("es", "ES");
            } else if ("ITALIAN".equals(language)) {
                locale = new Locale("it", "IT");
            } else if ("FRENCH".equals(language)) {
                locale = new Locale("fr", "FR");
            } else if ("GERMAN".equals(language)) {
                locale = new Locale("de", "DE");
            } else if ("PORTUGUESE".equals(language)) {
                locale = new Locale("pt", "BR");
            } else if ("HINDI".equals(language)) {
                locale = new Locale("hi", "IN");
            } else if ("TURKISH".equals(language)) {
                locale = new Locale("tr", "TR");
            } else if ("POLISH".equals(language)) {
                locale = new Locale("pl", "PL");
            } else if ("INDONESIAN".equals(language)) {
                locale = new Locale("in", "ID");
            } else if ("RUSSIAN".equals(language)) {
                locale = new Locale("ru", "RU");
            } else if ("JAPANESE".equals(language)) {
                locale = new Locale("ja", "JP");
            } else if ("DANISH".equals(language)) {
                locale = new Locale("da", "DK");
            } else if ("FINISH".equals(language)) {
                locale = new Locale("fi", "FI");
            } else if ("SWEDISH".equals(language)) {
                locale = new Locale("sv", "SE");
            } else if ("KOREAN".equals(language)) {
                locale = new Locale("ko", "KR");
            } else if ("CHINESE".equals(language)) {
                locale = new Locale("zh", "CN");
            } else if ("DUTCH".equals(language)) {
                locale = new Locale("nl", "NL");
            } else if ("ARABIC".equals(language)) {
                locale = new Locale("ar");
            } else if ("SWAHILI".equals(language)) {
                locale = new Locale("sw");
            } else if ("VIETNAMESE".equals(language)) {
                locale = new Locale("vi", "VN");
            }
        }
        return locale;
    }

    public Locale calculateLocaleForText(String language) {
        Locale locale = calculateLocaleLanguageForText(language);

        // Example: "GERMAN" keeps de_DE, while "DEFAULT" or an unlisted name falls through to
        // Locale.getDefault(), so this method never returns null.
        if(locale == null){
            locale = Locale.getDefault();
        }

        return locale;
    }
}
