package com.melronex.yeuhoabinh2.util;

import java.text.Normalizer;

public class Vietnamese {

    /**
     * Removes the Vietnamese marks, so "Giáp Tý" gives "Giap Ty" and "Đinh" gives "Dinh".
     */
    public static String Encode(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
