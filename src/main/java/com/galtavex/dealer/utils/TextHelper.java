package com.galtavex.dealer.utils;

public class TextHelper {

    /**
     * 不为 null 且不是空串时返回 true（先判 null，再交给 DateUtils.isNotEmpty）
     */
    public static boolean isNotEmpty(String str) {
        return str != null && DateUtils.isNotEmpty(str);
    }
}
