/*
 * Keeps one lazily created holder of the app's language. It starts from the device's default
 * locale, and the static setLanguage replaces it using a numeric id.
 */
package uk.co.cytarix.android.utilclasses;

import java.util.Locale;

public class LanguageHandler {
    private static LanguageHandler instance = null;
    private Language appLanguage = null;

    private LanguageHandler() {
        appLanguage = Language.getLanguage(Locale.getDefault());
    }

    public static LanguageHandler getInstance() {
        // The instance is created on the first call, and later calls return that same instance.
        if (instance == null) {
            instance = new LanguageHandler();
        }
        return instance;
    }

    public static void setLanguage(final Integer languageId) {
        getInstance().setLanguage(Language.get(languageId));
    }

    private void setLanguage(Language language) {
        this.appLanguage = language;
    }


    private enum Language {
        UK(1, Locale.UK), US(2, Locale.US);
        private int langId;
        public Locale locale;

        private Language(int intId, Locale locale) {
            this.langId = intId;
            this.locale = locale;
        }

        public static Language getLanguage(Locale locale) {
            // Only an exact match with Locale.US selects US; every other locale, including other
            // English ones, falls back to UK.
            if (Locale.US.equals(locale)) {
                return US;
            }
            return UK;
        }

        public static Language get(Integer languageId) {
            // Switching on the Integer unboxes it, so a null id throws NullPointerException; any
            // id other than 1 or 2 maps to UK.
            switch (languageId) {
                case 1:
                    return UK;
                case 2:
                    return US;
                default:
                    return UK;
            }
        }

    }
}
