package com.qrj.tool;

/** 屏幕基类，由GameCanvas每帧驱动 */
public abstract class Screen {
    /** 初始化 */
    public abstract void init();

    /** 每帧更新：按住的键和本帧新按的键 */
    public abstract void update(int keyCode, int key);

    /** 释放资源 */
    public void release() {
    }

    /** 暂停 */
    public void pause() {
    }

    /** 指针按下 */
    public void pointerPressed(int x, int y) {
    }

    /** 指针释放 */
    public void pointerReleased(int x, int y) {
    }

    /** 指针拖动 */
    public void pointerDragged(int x, int y) {
    }
}
