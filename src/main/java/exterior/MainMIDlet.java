/*
 * Shows the canvas once and drives it from a background thread that calls tick roughly every 50 ms
 * while paused is false; clearing running, from destroyApp or exit, ends that loop.
 */
package exterior;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 主MIDlet：显示画布并运行游戏循环 */
public class MainMIDlet extends MIDlet implements Runnable {
    /** 当前实例 */
    private static MainMIDlet instance;
    /** 暂停标志 */
    public static boolean paused;
    /** 循环运行标志 */
    private static volatile boolean running;

    /** 启动：只在第一次启动循环 */
    protected void startApp() {
        // startApp runs again when the MIDlet resumes, so the guard prevents a second setup and a
        // second loop thread.
        if (instance == null) {
            instance = this;
            running = true;
            Display.getDisplay(this).setCurrent(GameCanvas.getInstance());
            new Thread(this).start();
        }
    }

    /** 游戏循环：每50毫秒一帧 */
    public void run() {
        while (running) {
            if (!paused) {
                GameCanvas.getInstance().tick();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** 退出程序 */
    public static void exit() {
        // notifyDestroyed does not call destroyApp, so the loop is stopped here; startApp must
        // already have set instance.
        running = false;
        instance.notifyDestroyed();
    }
}
