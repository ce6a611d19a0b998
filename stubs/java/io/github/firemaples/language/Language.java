// Stand-in for the firemaples Microsoft Translator client (its translation server cannot be
// reached here): the two languages the app uses, each printing as its language code.
package io.github.firemaples.language;

public enum Language {
    MALAY("ms"),
    CHINESE_SIMPLIFIED("zh-CHS");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
