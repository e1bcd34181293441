package uk.co.obsania.solacelivetracking.model;

import app.model.Language2;

/**
 * Plain copy of a stored language, so its name stays readable after the Realm instance is closed.
 */
public class Language {
    private String languageName;

    public Language(Language2 language) {
        languageName = language.getLanguageName();
    }

    public String getLanguageName() {
        return languageName;
    }
}
