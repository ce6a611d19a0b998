/*
 * An immutable pair of a word and its full stored entry; list rows show only the part of the entry
 * before the first @.
 */
package info.garriren.android;

/**
 * A word and its stored entry, one row of a word list.
 */
public class WordEntry {

    private final String word;
    private final String definition;

    public WordEntry(String word, String definition) {
        this.word = word;
        this.definition = definition;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }
}
