package br.com.zenlalin.sigmavtr.util;

/**
 * Codificação Base64 usada nas requisições, feita pelo android.util.Base64.
 */
public class Base64 {

    /**
     * Texto Base64 em uma só linha, sem quebras.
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
