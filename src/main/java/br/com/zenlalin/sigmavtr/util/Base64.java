package br.com.zenlalin.sigmavtr.util;

/**
 * The Base64 encoding used in the requests, done by android.util.Base64.
 */
public class Base64 {

    /**
     * Base64 text on a single line, without line breaks.
     */
    public static String encode(byte[] dados) {
        return android.util.Base64.encodeToString(dados, android.util.Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] dados, int flags) {
        return android.util.Base64.encodeToString(dados, flags);
    }

    public static byte[] decode(String texto, int flags) {
        return android.util.Base64.decode(texto, flags);
    }
}
