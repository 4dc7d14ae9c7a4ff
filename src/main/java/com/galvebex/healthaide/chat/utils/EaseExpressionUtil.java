/*
 * Supplies the characters for the expression panel from one fixed table indexed by grid cell, with
 * a bounds-checked lookup, and wraps message text in a Spannable without adding any span, because
 * each expression is already an ordinary character.
 */
package com.galvebex.healthaide.chat.utils;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * 聊天表情。表情直接使用 Unicode emoji 字符，输入框和消息里显示的就是字符本身。
 * 表情面板共两页：第一页 0~19，第二页 20~34，每页最后一格（19、34）为删除键。
 */
public class EaseExpressionUtil {

    /**
     * 删除键显示的字符
     */
    public static final String DELETE_KEY = "\u232B";

    /**
     * Order matters: the panel maps grid cell n straight to entry n, so inserting an entry shifts
     * every later cell and moves the delete keys off cells 19 and 34.
     */
    private static final String[] EXPRESSIONS = {
            "\uD83D\uDE0A", "\uD83D\uDE03", "\uD83D\uDE09", "\uD83D\uDE2E", "\uD83D\uDE0B",
            "\uD83D\uDE0E", "\uD83D\uDE21", "\uD83D\uDE16", "\uD83D\uDE33", "\uD83D\uDE1E",
            "\uD83D\uDE2D", "\uD83D\uDE10", "\uD83D\uDE07", "\uD83D\uDE2C", "\uD83D\uDE06",
            "\uD83D\uDE31", "\uD83C\uDF85", "\uD83D\uDE34", "\uD83D\uDE15", DELETE_KEY,
            "\uD83D\uDE37", "\uD83D\uDE2F", "\uD83D\uDE0F", "\uD83D\uDE11", "\uD83D\uDC96",
            "\uD83D\uDC94", "\uD83C\uDF19", "\uD83C\uDF1F", "\uD83C\uDF1E", "\uD83C\uDF08",
            "\uD83D\uDE1A", "\uD83D\uDE0D", "\uD83D\uDC8B", "\uD83C\uDF39", DELETE_KEY
    };

    /**
     * 第 index 个表情（index 超出范围时返回空串）
     */
    public static String getItemString(int index) {
        // Covers both ends, e.g. -1 or 35 (the table length) both fall through to the empty
        // string.
        if (index < 0 || index >= EXPRESSIONS.length) {
            return "";
        }
        return EXPRESSIONS[index];
    }

    /**
     * 带表情的文本。表情本身就是字符，不需要替换成图片
     */
    public static Spannable getSmiledText(String text) {
        // Null input becomes an empty Spannable rather than failing.
        return new SpannableString(text == null ? "" : text);
    }
}
