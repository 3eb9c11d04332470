/*
 * A list menu: FIRE, the value -6 or a tap on a row selects it, UP and DOWN move the cursor, and
 * each update redraws. Subclasses swap title, items and pick to reuse it.
 */
package exterior;

import com.qrj.tool.Screen;
import com.qrj.tool.Tools;

import javax.microedition.lcdui.Canvas;

/** 主菜单屏幕，选项屏幕也用它的列表 */
public class MenuScreen extends Screen {
    /** 标题 */
    protected String title = "Menu";
    /** 菜单项，第i项打开屏幕i+1 */
    protected String[] items = {"Start", "Options", "Exit"};
    /** 光标位置 */
    private int cursor;

    public void init() {
    }

    public void update(int keyCode, int key) {
        // Selection happens before the cursor moves, so it acts on the row highlighted in the
        // previous frame.
        if (key == Canvas.FIRE || key == -6) {
            pick(cursor);
        }
        cursor = Tools.moveCursor(cursor, key, items.length);
        Tools.drawList(title, items, cursor);
    }

    public void pointerReleased(int x, int y) {
        int i = Tools.itemAt(y, items.length);
        if (i >= 0) {
            pick(i);
        }
    }

    /** 选择第i项：按switchScreen的编号切换屏幕 */
    protected void pick(int i) {
        // Start, Options and Exit ask for screens 1, 2 and 3.
        GameCanvas.getInstance().setScreen(i + 1);
    }
}
