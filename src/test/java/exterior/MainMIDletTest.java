/*
 * Drives the real MIDlet in a headless emulator, with one shared canvas, by injecting key and
 * pointer events and polling state until it changes. Frames run on the MIDlet's own thread, so
 * checks wait through waitFor rather than asserting at once; tick takes the canvas clearing
 * pendingKey as a sign that a frame has begun. Tests run in name order and share static state, so
 * a speed set in one carries into later ones, and the exit test must come last.
 */
package exterior;

import static exterior.GameScreen.*;
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import com.qrj.tool.Tools;
import game.OptionsScreen;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

/** 像主机一样操作MIDlet的测试，按名称排序：启动最先，退出最后 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMIDletTest {
    /** 画布 */
    private static GameCanvas canvas;

    /** 启动MIDlet */
    @BeforeClass
    public static void start() {
        Headless.main(new String[]{"--appclassloader", "system", "exterior.MainMIDlet"});
        canvas = GameCanvas.getInstance();
    }

    /** 轮询条件，超时为false */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 1 ms and checks once more after the deadline, so a condition that turns true
        // right at the end still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        return condition.getAsBoolean();
    }

    /** 等待条件成立 */
    private static void await(BooleanSupplier condition) throws Exception {
        assertTrue(waitFor(condition, 2000));
    }

    /** 读取私有字段 */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the runtime class itself; an inherited
            // field is not found and the call fails with AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 当前屏幕 */
    private static Object screen() {
        return field(canvas, "currentScreen");
    }

    /** 等待该类的屏幕 */
    private static void on(Class type) throws Exception {
        await(() -> type.isInstance(screen()));
    }

    /** 等下一帧开始 */
    private static void tick() throws Exception {
        canvas.pendingKey = KEY_POUND;
        await(() -> canvas.pendingKey == 0);
    }

    /** 切换到屏幕n并等它建好 */
    private static void open(int n) throws Exception {
        canvas.setScreen(n);
        tick();
        // The second wait ensures a later frame has begun, not just one already under way when
        // setScreen was called.
        tick();
    }

    /** 游戏动作的键码 */
    private static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /** 按键，一帧读到后松开 */
    private static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        // lastKey returning to 0 is taken as a frame having consumed the press, and only then is
        // the key released.
        await(() -> GameCanvas.lastKey == 0);
        canvas.keyReleased(keyCode);
    }

    /** 点击 */
    private static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    @Test
    public void appStartsOnMenu() throws Exception {
        on(MenuScreen.class);
    }

    @Test
    public void menuOpensGameAndOptionsByKeyAndTap() throws Exception {
        open(0);
        press(key(FIRE));
        on(GameScreen.class);
        open(0);
        press(key(DOWN));
        press(-6);
        on(OptionsScreen.class);
        open(0);
        // y = 120 + 30 + 5 = 155 falls in row 1, Options.
        tap(120, Tools.LIST_TOP + Tools.ITEM_HEIGHT + 5);
        on(OptionsScreen.class);
        open(0);
        Object menu = screen();
        tap(120, Tools.LIST_TOP - 5); // just above Start
        tick();
        assertSame(menu, screen());
    }

    @Test
    public void pressReachesUpdateOnceWhileKeyCodeStaysSet() throws Exception {
        open(0);
        canvas.keyPressed(key(DOWN));
        tick();
        tick();
        tick();
        // Held across three frames, DOWN moves the cursor once while keyCode keeps reporting DOWN,
        // so update's key argument carries only the new press.
        assertEquals(1, field(screen(), "cursor"));
        assertEquals(DOWN, GameCanvas.keyCode);
        canvas.keyReleased(key(DOWN));
    }

    @Test
    public void heldRightMovesRightUntilReleased() throws Exception {
        open(1);
        int x = playerX;
        canvas.keyPressed(key(RIGHT));
        // 12 pixels is three frames at the Normal step of 4.
        await(() -> playerX >= x + 12);
        canvas.keyReleased(key(RIGHT));
        tick();
        int stopped = playerX;
        // One frame after release lets any pending move land; the next must leave the player where
        // it is.
        tick();
        assertEquals(stopped, playerX);
    }

    @Test
    public void nineMovesDownAndRight() throws Exception {
        open(1);
        int x = playerX, y = playerY;
        press(KEY_NUM9);
        await(() -> playerX > x && playerY > y);
    }

    @Test
    public void doubleTapDashesOnceAndThirdQuickPressDoesNot() throws Exception {
        open(1);
        int[] moved = new int[3];
        for (int i = 0; i < 3; i++) {
            int x = playerX;
            press(key(LEFT));
            tick();
            moved[i] = x - playerX;
        }
        // The second quick press must dash, moving more than twice as far as the plain first and
        // third presses.
        assertTrue(moved[1] > 2 * moved[0]);
        assertTrue(moved[1] > 2 * moved[2]);
    }

    @Test
    public void pointerTapAndDragMovePlayerCentre() throws Exception {
        open(1);
        tap(60, 70);
        // The square centres on the tap: 60 - 8 = 52 and 70 - 8 = 62. After the drag, only the
        // release point (200, 250) counts.
        await(() -> playerX == 52 && playerY == 62);
        canvas.pointerPressed(100, 100);
        canvas.pointerDragged(150, 120);
        canvas.pointerDragged(200, 250);
        canvas.pointerReleased(200, 250);
        await(() -> playerX == 192 && playerY == 242);
    }

    @Test
    public void reachingTargetScores() throws Exception {
        open(1);
        // Tapping the target's centre puts the player exactly on it, a gap of 0 on both axes.
        tap(targetX + 8, targetY + 8);
        await(() -> score == 1);
    }

    @Test
    public void rightSoftKeyGoesBackToMenu() throws Exception {
        open(1);
        press(-7);
        on(MenuScreen.class);
    }

    @Test
    public void hiddenGamePausesUntilAKeyPress() throws Exception {
        open(1);
        int x = playerX;
        canvas.hideNotify();
        canvas.keyPressed(key(RIGHT));
        assertFalse(waitFor(() -> GameCanvas.lastKey == 0, 300)); // no tick while hidden
        canvas.keyReleased(key(RIGHT));
        tap(0, 0); // ignored until a key press resumes the game
        canvas.showNotify();
        await(() -> GameCanvas.lastKey == 0); // the released press resumes it
        // The resuming update returns before any movement, so the earlier RIGHT press and tap
        // leave no trace.
        assertEquals(x, playerX);
        tap(0, 0);
        // A tap at (0, 0) centres to (-8, -8), which clamping turns into 0.
        await(() -> playerX == 0);
    }

    @Test
    public void optionsSpeedSetsTheGameStep() throws Exception {
        open(2);
        // Speed is still Normal here, so FIRE sets Fast and -6 then wraps it to Slow.
        press(key(FIRE));
        press(-6);
        await(() -> OptionsScreen.speed == 0); // Fast steps round to Slow
        open(1);
        int x = playerX;
        canvas.keyPressed(key(RIGHT));
        await(() -> playerX != x);
        // At Slow the step is 2 + 2 * 0 = 2.
        assertEquals(2, playerX - x); // one tick at Slow
        canvas.keyReleased(key(RIGHT));
    }

    @Test
    public void optionsBackAndRightSoftKeyReturnToMenu() throws Exception {
        open(2);
        press(key(UP)); // wraps from Speed to Back
        press(key(FIRE));
        on(MenuScreen.class);
        open(2);
        press(-7);
        on(MenuScreen.class);
    }

    @Test
    public void selectingExitEndsApp() throws Exception {
        open(0);
        press(key(UP)); // wraps from Start to Exit
        press(key(FIRE));
        // Exit is item 2, so pick asks for screen 3, which the test expects to leave no current
        // screen.
        await(() -> screen() == null);
        canvas.pendingKey = KEY_POUND;
        waitFor(() -> canvas.pendingKey == 0, 300); // the tick that exits may still latch it
        canvas.pendingKey = KEY_POUND;
        assertFalse(waitFor(() -> canvas.pendingKey == 0, 300)); // no loop ticks any more
    }
}
