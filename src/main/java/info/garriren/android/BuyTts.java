/*
 * Supplies the "tts" key, toolbar title and HTML description to BuyUpgrade.
 */
package info.garriren.android;

/**
 * The purchase screen of the upgrade "tts".
 */
public class BuyTts extends BuyUpgrade {

    public BuyTts() {
        super("tts", "升级：发音", "升级后，按发音按钮就能听到马来文的读音。");
    }
}
