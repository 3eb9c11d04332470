/*
 * Runs the playing field: each update applies key, dash and pointer movement to the player square,
 * clamps it to the screen, scores and moves the target on overlap, then redraws the whole frame
 * into the shared buffer. Position and score are static, so they outlive any one instance and the
 * tests read them directly. pause sets a flag that makes later updates do nothing until a key
 * press arrives.
 */
package exterior;

import com.qrj.tool.Screen;
import com.qrj.tool.Tools;
import game.OptionsScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 游戏屏幕：移动玩家方块去碰目标方块得分 */
public class GameScreen extends Screen {
    /** 方块边长 */
    public static final int SIZE = 16;
    /** 冲刺的步数 */
    public static final int DASH = 5;
    /** 移动键及其X、Y方向，含1/3/7/9斜向 */
    private static final int[][] MOVES = {{Canvas.UP, 0, -1}, {Canvas.DOWN, 0, 1}, {Canvas.LEFT, -1, 0},
            {Canvas.RIGHT, 1, 0}, {Canvas.KEY_NUM1, -1, -1}, {Canvas.KEY_NUM3, 1, -1},
            {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}};
    /** 玩家坐标 */
    public static int playerX, playerY;
    /** 目标坐标 */
    public static int targetX, targetY;
    /** 得分 */
    public static int score;
    /** 暂停后等待按键 */
    private boolean waiting;

    public void init() {
        playerX = (GameCanvas.screenWidth - SIZE) / 2;
        playerY = (GameCanvas.screenHeight - SIZE) / 2;
        score = 0;
        placeTarget();
    }

    /** 把目标放到随机位置 */
    private void placeTarget() {
        // nextInt(width - SIZE) yields 0 to width - SIZE - 1, so the whole square fits; the screen
        // must be larger than SIZE in both directions.
        targetX = Tools.random.nextInt(GameCanvas.screenWidth - SIZE);
        targetY = Tools.random.nextInt(GameCanvas.screenHeight - SIZE);
    }

    public void update(int keyCode, int key) {
        if (waiting) {
            // After a pause the game stays still; the next key press only resumes it.
            waiting = key == 0;
            return;
        }
        // -7 is the value the tests press as the right soft key; it leaves for screen 0 without
        // moving or drawing.
        if (key == -7) {
            GameCanvas.getInstance().setScreen(0);
            return;
        }
        // Slow, Normal and Fast give 2, 4 and 6 pixels per frame.
        int step = 2 + 2 * OptionsScreen.speed;
        move(keyCode, step);
        // The direction in GameCanvas.activeKey moves DASH times the step, 20 pixels at Normal, on
        // top of the plain move.
        move(GameCanvas.activeKey, step * DASH);
        int[] pathX = GameCanvas.lastReleaseX;
        if (pathX != null) {
            // Only the last point of the pointer path counts, and the square is centred on it: a
            // tap at (60, 70) puts the player at (52, 62). Both arrays are indexed by pathX's
            // length, so they must be equally long.
            playerX = pathX[pathX.length - 1] - SIZE / 2;
            playerY = GameCanvas.lastReleaseY[pathX.length - 1] - SIZE / 2;
        }
        playerX = Math.max(0, Math.min(GameCanvas.screenWidth - SIZE, playerX));
        playerY = Math.max(0, Math.min(GameCanvas.screenHeight - SIZE, playerY));
        // Overlap holds when both axis gaps are under SIZE: a gap of 15 scores, while 16, edges
        // just touching, does not.
        if (Math.abs(playerX - targetX) < SIZE && Math.abs(playerY - targetY) < SIZE) {
            score++;
            placeTarget();
        }
        Graphics g = GameCanvas.bufferGraphics;
        GameCanvas.clearBuffer(0x000000);
        g.setColor(0xFF4040);
        g.fillRect(targetX, targetY, SIZE, SIZE);
        g.setColor(0x40FF40);
        g.fillRect(playerX, playerY, SIZE, SIZE);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.fontSmall);
        g.drawString("Score: " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    /** 按方向移动n像素 */
    private void move(int direction, int n) {
        for (int i = 0; i < MOVES.length; i++) {
            if (direction == MOVES[i][0]) {
                playerX += MOVES[i][1] * n;
                playerY += MOVES[i][2] * n;
            }
        }
    }

    /** 暂停：立即显示Paused */
    public void pause() {
        waiting = true;
        Graphics g = GameCanvas.bufferGraphics;
        g.setColor(0xFFFFFF);
        g.drawString("Paused", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        GameCanvas.refresh();
    }
}
