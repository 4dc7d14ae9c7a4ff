/*
 * Turns each Chinese character of a string into pinyin through pinyin4j, using one output format
 * built once in the private constructor and shared through the lazily created singleton.
 */
package com.galvebex.healthaide.widget.sidebar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），用于联系人按拼音排序；非汉字原样保留
 */
public class CharacterParser {

    private static CharacterParser sInstance;

    private final HanyuPinyinOutputFormat mFormat;

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    private CharacterParser() {
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, e.g. 绿 becomes lv.
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * @param chs 如 "张三"
     * @return 拼音，如 "zhangsan"；多音字取第一个读音
     */
    public String getSelling(String chs) {
        // null gives an empty string rather than throwing.
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            // pinyin4j returns null for a character that is not Chinese, so it falls to the else
            // branch and is kept; e.g. "A张" gives "Azhang".
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
