package com.taltaria.babyrecord.gif;

/**
 * Single-method interface, so a lambda or anonymous class can supply the frame.
 */
public interface GifReDraw {
    /**
     * 重置帧
     * @return 返回重置的帧
     */
    int reDraw();
}
