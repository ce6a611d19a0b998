/*
 * Supplies the "sin" key, toolbar title and HTML description to BuyUpgrade.
 */
package info.garriren.android;

/**
 * The purchase screen of the upgrade "sin".
 */
public class BuySin extends BuyUpgrade {

    public BuySin() {
        super("sin", "升级：同反义词", "升级后，每个字的同义词和反义词都会显示出来。");
    }
}
