package com.peltafen.gpsapp.utils;

import java.text.Normalizer;

/**
 * Vietnamese text without its marks ("không dấu"), so that a search matches with or without them.
 */
public class CharactersMark {

    /**
     * Drops the tone and vowel marks and turns đ/Đ into d/D; null gives "".
     */
    public static String convertUnsigned(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
