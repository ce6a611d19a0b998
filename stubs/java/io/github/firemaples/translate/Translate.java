// Stand-in for the firemaples Microsoft Translator client (its translation server cannot be
// reached here): no real translation; the text comes back marked with its language pair,
// e.g. "[ms→zh-CHS] Saya makan nasi".
package io.github.firemaples.translate;

import io.github.firemaples.language.Language;

public class Translate {

    private Translate() {
    }

    /**
     * Throws nothing; the library's execute declares Exception.
     */
    public static String execute(String text, Language from, Language to) {
        return "[" + from + "→" + to + "] " + text;
    }
}
