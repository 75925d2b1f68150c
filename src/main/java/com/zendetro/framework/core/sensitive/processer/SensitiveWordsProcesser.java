/*
 * Checks text against an injected word list and replaces listed words with a given string;
 * setWords must run before either method, and the list is used as given.
 */
package com.zendetro.framework.core.sensitive.processer;

import java.util.List;

/**
 * 敏感词检测和处理：敏感词列表由Spring配置注入
 */
public class SensitiveWordsProcesser implements Processer {

    private List<String> words;

    @Override
    public boolean isContain(String proString) {
        for (String word : words) {
            if (proString.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把文本中每个敏感词的每次出现都替换为proCharStr，null文本原样返回
     */
    @Override
    public String replace(String proString, String proCharStr) {
        if (proString == null) {
            return null;
        }
        String result = proString;
        // Words apply in list order, each match replaced as a whole: with words [ab, b] and "*",
        // "abc" becomes "*c", but with [b, ab] it becomes "a*c".
        for (String word : words) {
            result = result.replace(word, proCharStr);
        }
        return result;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
