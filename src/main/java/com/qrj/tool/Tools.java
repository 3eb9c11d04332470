/*
 * Shared helpers for the menu screens: one Random, which Tools.init must create before anything
 * draws from it, and a list layout whose rows are ITEM_HEIGHT pixels tall from LIST_TOP down.
 * drawList paints that layout, moveCursor steps through it with wrap-around, and itemAt maps a
 * touch back to a row using the same two constants, so drawing and hit-testing stay in step.
 */
package com.qrj.tool;

import exterior.GameCanvas;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 工具类：随机数和菜单列表 */
public class Tools {
    /** 共用随机数 */
    public static Random random;
    /** 列表顶部Y坐标 */
    public static final int LIST_TOP = 120;
    /** 列表项高度 */
    public static final int ITEM_HEIGHT = 30;

    /** 初始化 */
    public static void init() {
        random = new Random();
    }

    /** 绘制标题和列表，高亮选中项 */
    public static void drawList(String title, String[] items, int selected) {
        Graphics g = GameCanvas.bufferGraphics;
        int x = GameCanvas.screenWidth / 2;
        GameCanvas.clearBuffer(0x000000);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.fontLarge);
        g.drawString(title, x, 50, Graphics.TOP | Graphics.HCENTER);
        g.setFont(GameCanvas.fontMedium);
        for (int i = 0; i < items.length; i++) {
            int y = LIST_TOP + i * ITEM_HEIGHT;
            if (i == selected) {
                // The highlight is filled before the label is drawn so the text stays on top; a
                // selected index outside the list draws no highlight.
                g.setColor(0x3060C0);
                g.fillRect(30, y, GameCanvas.screenWidth - 60, ITEM_HEIGHT);
            }
            g.setColor(0xFFFFFF);
            g.drawString(items[i], x, y + 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** 按UP/DOWN循环移动光标 */
    public static int moveCursor(int cursor, int key, int count) {
        if (key == Canvas.UP) {
            // Adding count - 1 instead of subtracting 1 keeps the remainder non-negative: cursor 0
            // with count 3 gives 2, the last item. count must be positive here, or the modulo
            // throws.
            return (cursor + count - 1) % count;
        }
        if (key == Canvas.DOWN) {
            return (cursor + 1) % count;
        }
        return cursor;
    }

    /** 触摸Y坐标处的列表项，没有则返回-1 */
    public static int itemAt(int y, int count) {
        int i = (y - LIST_TOP) / ITEM_HEIGHT;
        // Integer division truncates toward zero, so y = 115 gives (115 - 120) / 30 = 0, and the y
        // >= LIST_TOP check turns that into -1; y = 155 gives row 1.
        return y >= LIST_TOP && i < count ? i : -1;
    }
}
