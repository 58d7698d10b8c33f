package com.nordaren.core.model;

/**
 * Prompt language of a camera.
 */
public class XmLanguage {
    public static final int LANG_ENGLISH = 0;
    public static final int LANG_CHINESE = 1;
    public static final int LANG_SPANISH = 2;
    public static final int LANG_JAPANESE = 3;
    public static final int LANG_FRENCH = 4;
    public static final int LANG_GERMAN = 5;
    public static final int LANG_PORTUGUESE = 6;
    public static final int LANG_KOREAN = 7;

    /**
     * Languages of older firmware, in the order the settings screens name them.
     */
    public static final int[] SupportLangType = {
            LANG_ENGLISH, LANG_CHINESE, LANG_JAPANESE, LANG_PORTUGUESE
    };

    /**
     * Languages of newer firmware, in the order the settings screens name them.
     */
    public static final int[] SupportLangType2 = {
            LANG_ENGLISH, LANG_CHINESE, LANG_SPANISH, LANG_JAPANESE, LANG_FRENCH, LANG_GERMAN,
            LANG_PORTUGUESE, LANG_KOREAN
    };

    private int langType;

    public XmLanguage(int langType) {
        this.langType = langType;
    }

    public int getLangType() {
        return langType;
    }
}
