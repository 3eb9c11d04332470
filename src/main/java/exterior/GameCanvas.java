/*
 * A singleton full-screen canvas that draws every frame into a static off-screen image and passes
 * each frame to the active Screen. tick() is the frame step: it performs any screen switch
 * requested through setScreen, latches the double-tap key, publishes the last finished pointer
 * stroke, then gives the screen the held key and the one-shot key and copies the buffer to the
 * display. Key and pointer callbacks only record state in fields that tick later reads. The
 * buffer, fonts and key fields are static, so other classes can draw and read input without
 * holding a reference.
 */
package exterior;

import com.qrj.tool.Screen;
import com.qrj.tool.Tools;
import game.OptionsScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主画布类
 * 管理游戏的渲染、输入处理和屏幕切换
 */
public class GameCanvas extends Canvas {
    /** 单例实例 */
    private static GameCanvas instance;
    
    /** 屏幕宽度 */
    public static int screenWidth = 240;
    /** 屏幕高度 */
    public static int screenHeight = 320;
    
    /** 最后按下的键 */
    public static int lastKey = 0;
    /** 当前按下的键码 */
    public static int keyCode = 0;
    
    /** 缓冲区画笔 */
    public static Graphics bufferGraphics;
    /** 缓冲区图像 */
    public static Image bufferImage;
    
    /** 小字体 */
    public static Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 中字体 */
    public static Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** 大字体 */
    public static Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /** 双击间隔（毫秒） */
    public final int doubleTapInterval = 300;
    /** 最后按键时间 */
    private long lastKeyTime;
    /** 上一个按键 */
    private int previousKey;
    /** 双击确认的按键 */
    public static int activeKey;
    /** 待处理的双击按键 */
    public int pendingKey;

    /** 触摸点X坐标数组 */
    int[] pointerX;
    /** 触摸点Y坐标数组 */
    int[] pointerY;
    /** 最后释放的X坐标数组 */
    public static int[] lastReleaseX;
    /** 最后释放的Y坐标数组 */
    public static int[] lastReleaseY;
    /** 释放时的X坐标 */
    private int[] releaseX;
    /** 释放时的Y坐标 */
    private int[] releaseY;

    /** 下一个屏幕类型 */
    private int nextScreen;
    /** 屏幕切换标志 */
    private boolean screenChangePending;
    /** 当前屏幕 */
    private Screen currentScreen;

    /**
     * 获取单例实例
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            // refresh() calls methods on this field, so it works only after this method has run at
            // least once.
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    public GameCanvas() {
        setFullScreenMode(true);
        // The buffer takes the static 240x320 sizes rather than the measured canvas size, and it
        // is created before init() so the first screen has somewhere to draw.
        bufferImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        // setScreen(0) inside init only requests the menu; the menu is built on the first tick.
        init();
    }

    public void paint(Graphics g) {
        // paint only copies the buffer, with anchor 0 meaning top-left; all drawing goes into
        // bufferGraphics.
        g.drawImage(bufferImage, 0, 0, 0);
    }

    /**
     * 刷新屏幕
     */
    public static void refresh() {
        instance.repaint();
        // serviceRepaints blocks until the pending paint has finished, so the buffer is on screen
        // when this returns.
        instance.serviceRepaints();
    }

    /**
     * 锁定待处理的按键
     */
    public void latchPendingKey() {
        activeKey = pendingKey;
        // Clearing pendingKey means a double-tapped key stays in activeKey for one tick only,
        // unless another double tap arrives.
        pendingKey = 0;
    }

    /**
     * 取出并清除最后按下的键
     */
    public static int takeKey() {
        int key = lastKey;
        // keyCode stays set while a key is held, but this returns the key only on the first read
        // after it is pressed.
        lastKey = 0;
        return key;
    }

    /**
     * 初始化
     */
    private void init() {
        Tools.init();
        setScreen(0);
    }
    /**
     * 处理一帧：切换屏幕、更新输入并重绘
     */
    public void tick() {
        if (bufferGraphics == null) {
            repaint();
            serviceRepaints();
            return;
        }

        if (screenChangePending) {
            // The switch runs at the start of a tick, so a change requested during update takes
            // effect on the next frame.
            switchScreen();
        }

        latchPendingKey();
        // A stroke released since the last tick shows in lastReleaseX/Y for exactly one tick.
        commitPointer();

        if (currentScreen != null) {
            currentScreen.update(keyCode, takeKey());
            repaint();
            serviceRepaints();
        }
    }

    /**
     * 切换屏幕
     */
    private void switchScreen() {
        if (currentScreen != null) {
            currentScreen.release();
            currentScreen = null;
            // The old screen is released and collected before the next one is built; the clip is
            // reset because that screen may have narrowed it.
            System.gc();
            // 重置裁剪区域
            bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // Screen ids are 0 for the menu, 1 for the game, 2 for options and 3 to exit.
        switch (nextScreen) {
            case 0:
                currentScreen = new MenuScreen();
                break;
            case 1:
                currentScreen = new GameScreen();
                break;
            case 2:
                currentScreen = new OptionsScreen();
                break;
            case 3:
                MainMIDlet.exit();
                return;
        }
        currentScreen.init();
        screenChangePending = false;
    }

    /**
     * 设置下一个屏幕
     */
    public void setScreen(int screen) {
        nextScreen = screen;
        screenChangePending = true;
    }

    protected void keyPressed(int keyCode) {
        // 处理软键 (-6/-7)
        switch (keyCode) {
            case -7:
                this.keyCode = -7;
                break;
            case -6:
                this.keyCode = -6;
                break;
            // The soft keys and the digits 0, 1, 3, 7, 9, star and pound keep their raw codes; all
            // other keys become game actions such as UP or FIRE, or 0 if they have no mapping.
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM3:
            case KEY_NUM7:
            case KEY_NUM9:
            case KEY_POUND:
            case KEY_STAR:
                this.keyCode = keyCode;
                break;
            default:
                // 其余按键转换为游戏动作
                this.keyCode = getGameAction(keyCode);
                break;
        }
        lastKey = this.keyCode;

        // 双击检测：同一按键在间隔内再次按下
        long currentTime = System.currentTimeMillis();
        // Example: FIRE at t=1000 and again at t=1200 gives 200<300 with the same key, so
        // pendingKey becomes FIRE. The reset means a third press at 1350 begins a new pair.
        if (currentTime - lastKeyTime < doubleTapInterval && this.keyCode == previousKey) {
            lastKeyTime = 0;
            previousKey = 0;
            pendingKey = this.keyCode;
        } else {
            previousKey = this.keyCode;
            lastKeyTime = currentTime;
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the held code is cleared; lastKey waits for takeKey.
        this.keyCode = 0;
    }

    /**
     * 指针按下
     */
    public void pointerPressed(int x, int y) {
        // Each press starts a new stroke with a single point.
        pointerX = new int[]{x};
        pointerY = new int[]{y};
        if (currentScreen != null) {
            currentScreen.pointerPressed(x, y);
        }
    }

    /**
     * 提交指针数据
     */
    private void commitPointer() {
        lastReleaseX = releaseX;
        lastReleaseY = releaseY;
        releaseX = null;
        releaseY = null;
    }

    /**
     * 指针释放
     */
    public void pointerReleased(int x, int y) {
        // The finished stroke is parked here until the next tick's commitPointer.
        releaseX = pointerX;
        releaseY = pointerY;
        pointerX = null;
        pointerY = null;
        if (currentScreen != null) {
            currentScreen.pointerReleased(x, y);
        }
    }

    /**
     * 指针拖动
     */
    public void pointerDragged(int x, int y) {
        // Needs a prior pointerPressed so that pointerX is not null. Each drag copies the arrays
        // into ones a single element longer, so a stroke of n points copies O(n²) values in total.
        int oldLength = pointerX.length;
        int[] tempArray = new int[oldLength + 1];
        System.arraycopy(pointerX, 0, tempArray, 0, oldLength);
        tempArray[oldLength] = x;
        pointerX = tempArray;

        tempArray = new int[oldLength + 1];
        System.arraycopy(pointerY, 0, tempArray, 0, oldLength);
        tempArray[oldLength] = y;
        pointerY = tempArray;

        if (currentScreen != null) {
            currentScreen.pointerDragged(x, y);
        }
    }

    /**
     * 清除缓冲区
     */
    public static void clearBuffer(int color) {
        // The clip is reset first so the fill covers the whole screen.
        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        bufferGraphics.setColor(color);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 显示通知：从后台恢复
     */
    public void showNotify() {
        if (MainMIDlet.paused) {
            // Only the flag is cleared; the screen gets no resume call here.
            MainMIDlet.paused = false;
        }
    }

    /**
     * 隐藏通知：进入后台，通知当前屏幕暂停
     */
    public void hideNotify() {
        // The paused flag makes a repeated hide notice pause the screen only once.
        if (!MainMIDlet.paused && currentScreen != null) {
            currentScreen.pause();
            MainMIDlet.paused = true;
        }
    }
}
