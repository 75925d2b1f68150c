/*
 * Independent password-strength checks, each returning true when the password passes. They cover
 * minimum length, at least three of four character classes, no run of four adjacent keyboard keys,
 * and no occurrence of the login name, either directly or after look-alike characters are mapped.
 * None of the checks handles null, and a null argument throws NullPointerException.
 */
package com.zendetro.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串验证类
 */
public class VerifyUtil {

    /**
     * Instantiates a new Verify util.
     */
    private VerifyUtil(){
        throw new IllegalStateException("VerifyUtil class");
    }

    /**
     * 验证长度是否大于等于8位
     *
     * @param password 密码字串
     * @return boolean true：8位以上 boolean
     */
    public static boolean validateLen(String password){
        // Counts UTF-16 chars, so abc12345 with 8 passes while abc1234 fails.
        return password.length() >= 8;
    }

    /**
     * 是否包含以下至少三类
     * a-z
     * A-Z
     * 0-9
     * 特殊字符 :`~!@#$%^&*()+=|{}':;',\[\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？
     *
     * @param password 字符串
     * @return boolean boolean
     */
    public static boolean validateInput(String password){
        // Each pattern is wrapped in .* and used with matches, so a class counts once if at least
        // one of its characters appears anywhere. Abcdefg1 scores 3 and passes, while abcdefg1
        // scores 2 and fails.
        int flag = 0;
        String regLower = ".*[a-z]+.*";
        String regUpper = ".*[A-Z]+.*";
        String regstr = ".*\\d+.*";
        // Hyphen, underscore, space, backslash and the ASCII double quote are not in this class,
        // so they add nothing to the count.
        String regEn = ".*[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\u2014\u2014+|{}【】‘；：”“’。，、？]+.*";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regstr);
        m = p.matcher(password);
        if (m.matches()) {
            flag = flag + 1;
        }
        p = Pattern.compile(regLower);
        m = p.matcher(password);
        if (m.matches()) {
            flag = flag + 1;
        }

        p = Pattern.compile(regUpper);
        m = p.matcher(password);
        if (m.matches()) {
            flag = flag + 1;
        }
        p = Pattern.compile(regEn);
        m = p.matcher(password);
        if (m.matches()) {
            flag = flag + 1;
        }
        return flag >= 3;
    }

    /**
     * 验证键盘字符（上下两组及中间）如：qwer zxcv 重复
     *
     * @param password 字符串
     * @return boolean boolean
     */
    public static boolean validateKey(String password) {
        String zxsz = "qwertyuiop[]|@asdfghjkl;'@zxcvbnm,./@`1234567890-=@";
        // Lowercasing lets QWER match the qwer row. validateKeyXh reports a run, so its result is
        // inverted here: pass1234 gives false.
        String pwdTemp = password.toLowerCase(); //用户输入的文字
        return !validateKeyXh(zxsz, pwdTemp);
    }

    /**
     * 验证密码中不包含登录名（忽略大小写）
     *
     * @param password 密码
     * @param name     登录名
     * @return boolean boolean
     */
    public static boolean validateContainsName(String name,String password){
        String pwdTemp = password.toLowerCase();
        String nameTemp = name.toLowerCase();
        // Containment is case-insensitive, so name Tom with password myTOM99 gives false.
        return pwdTemp.indexOf(nameTemp) == -1;
    }

    /**
     * 替换字符后验证是否相同
     *
     * @param name     登录名
     * @param password 密码
     * @return boolean 验证结果boolean
     */
    public static boolean validateReplace(String name,String password){
        //易混淆字符统一替换（如 0→Q、o→Q、O→Q、1|!→l、i→l、6 d→b、2→z、Z→z）后再比较
        String reName = name.replace('0', 'Q').replace('o', 'Q').replace('O', 'Q')
                .replace('1', 'l').replace('!', 'l').replace('i', 'l')
                .replace('6', 'b').replace('d', 'b')
                .replace('2', 'z').replace('Z', 'z')
                .replace('g', 'y').replace('9', 'y')
                .replace('C', '(').replace('c', '(')
                .replace('S', '$').replace('s', '$')
                .replace('p', 'q').replace('P', 'R')
                .replace('f', 't')
                .replace('a', '@')
                .replace('J', 'L')
                .replace('m', 'n')
                .replace('U', 'V');

        // Uses the same replacement chain as for name, so both strings are compared in one reduced
        // alphabet. The chain keeps case, so unlike validateContainsName this check is
        // case-sensitive.
        String rePwd = password.replace('0', 'Q').replace('o', 'Q').replace('O', 'Q')
                .replace('1', 'l').replace('!', 'l').replace('i', 'l')
                .replace('6', 'b').replace('d', 'b')
                .replace('2', 'z').replace('Z', 'z')
                .replace('g', 'y').replace('9', 'y')
                .replace('C', '(').replace('c', '(')
                .replace('S', '$').replace('s', '$')
                .replace('p', 'q').replace('P', 'R')
                .replace('f', 't')
                .replace('a', '@')
                .replace('J', 'L')
                .replace('m', 'n')
                .replace('U', 'V');

       // Name dog becomes bQy and password b0y! becomes bQyl, which contains it, so the result is
       // false.
       return  rePwd.indexOf(reName) == -1;

    }

    /**
     * 验证键盘字符（上下两组及中间）
     *
     * @param keysz    键盘字符串
     * @param password 用户输入的文字
     * @return boolean 包含连续4个键盘字符时为 true
     */
    public static boolean validateKeyXh(String keysz, String password) {
        // zxlen is the last index. Each pass takes the four-character window starting at i and the
        // reversed window ending at zxlen - i, so together they cover every run in both
        // directions.
        int zxlen = keysz.length() - 1;
        String wReplace;
        for (int i = 0; i <= zxlen - 3; i++) {
            String forward = (String.valueOf(keysz.charAt(i)) +
                    String.valueOf(keysz.charAt(i + 1)) +
                    String.valueOf(keysz.charAt(i + 2)) +
                    String.valueOf(keysz.charAt(i + 3))).toLowerCase();
            String backward = (String.valueOf(keysz.charAt(zxlen - i)) +
                    String.valueOf(keysz.charAt(zxlen - 1 - i)) +
                    String.valueOf(keysz.charAt(zxlen - 2 - i)) +
                    String.valueOf(keysz.charAt(zxlen - 3 - i))).toLowerCase();
            // Mapping shifted symbols to their unshifted keys lets !@#$ count as the run 1234.
            String lowerPwd = password.toLowerCase();
            //shift 字符替换为对应的键盘原字符再进行比较
            wReplace = lowerPwd.replace('~', '`').replace('!', '1').replace('@', '2').replace('#', '3')
                    .replace('$', '4').replace('%', '5').replace('^', '6').replace('&', '7')
                    .replace('*', '8').replace('(', '9').replace(')', '0').replace('_', '-')
                    .replace('+', '=').replace('{', '[').replace('}', ']').replace('\\', '|')
                    .replace(':', ';').replace('"', '\'').replace('<', ',').replace('>', '.')
                    .replace('?', '/');
            //'@' 为键盘行分隔符，跨行的片段不参与比较；正向是forward  反向是backward
            if (forward.indexOf('@') == -1 && wReplace.indexOf(forward) != -1) {
                // The first matching window ends the search, so poiu matches the reversed window
                // of uiop.
                return true;
            }
            if (backward.indexOf('@') == -1 && wReplace.indexOf(backward) != -1) {
                return true;
            }
        }
        return false;
    }
}
