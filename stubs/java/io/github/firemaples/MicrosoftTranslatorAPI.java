// Stand-in for the firemaples Microsoft Translator client (its translation server cannot be
// reached here): the key and SSL settings are only kept, nothing is sent.
package io.github.firemaples;

public class MicrosoftTranslatorAPI {

    private static String subscriptionKey;
    private static boolean usingSSL;

    private MicrosoftTranslatorAPI() {
    }

    public static void setSubscriptionKey(String key) {
        subscriptionKey = key;
    }

    public static void setUsingSSL(boolean useSSL) {
        usingSSL = useSSL;
    }
}
