/*
 * Reuses the menu list for two rows: the first cycles the speed that GameScreen reads, and the
 * second, or the value -7, returns to screen 0.
 */
package game;

import exterior.GameCanvas;
import exterior.MenuScreen;

/** 选项屏幕 */
public class OptionsScreen extends MenuScreen {
    /** 速度名称 */
    private static final String[] SPEEDS = {"Slow", "Normal", "Fast"};
    /** 游戏速度：0慢、1普通、2快 */
    public static int speed = 1;

    public void init() {
        title = "Options";
        items = new String[]{"Speed: " + SPEEDS[speed], "Back"};
    }

    public void update(int keyCode, int key) {
        if (key == -7) {
            pick(1);
        }
        super.update(keyCode, key);
    }

    /** 选择第i项：0切换速度，1返回菜单 */
    protected void pick(int i) {
        if (i == 0) {
            // Wraps Fast (2) back to Slow (0); init then rebuilds the label and keeps two items,
            // so the cursor stays valid.
            speed = (speed + 1) % SPEEDS.length;
            init();
        } else {
            GameCanvas.getInstance().setScreen(0);
        }
    }
}
