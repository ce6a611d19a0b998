/*
 * Supplies the "sen" key, toolbar title and HTML description to BuyUpgrade.
 */
package info.garriren.android;

/**
 * The purchase screen of the upgrade "sen".
 */
public class BuySen extends BuyUpgrade {

    public BuySen() {
        super("sen", "升级：例句", "升级后，每个字的例句都会显示出来。");
    }
}
