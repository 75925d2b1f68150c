/*
 * Supplies a plain Arial font at the requested point size.
 */
package com.zendetro.framework.utils;

import java.awt.Font;

/**
 * 图片文字字体
 */
public class ImgFontByte {
    public Font getFont(int fontHeight) {
        return new Font("Arial", Font.PLAIN, fontHeight);
    }

}
