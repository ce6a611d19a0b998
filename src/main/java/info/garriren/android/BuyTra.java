/*
 * Supplies the "tra" key, toolbar title and HTML description to BuyUpgrade.
 */
package info.garriren.android;

/**
 * The purchase screen of the upgrade "tra".
 */
public class BuyTra extends BuyUpgrade {

    public BuyTra() {
        super("tra", "升级：无限制句子翻译", "支付一次性 RM 3.00，就能每天无限制使用句子翻译。");
    }
}
