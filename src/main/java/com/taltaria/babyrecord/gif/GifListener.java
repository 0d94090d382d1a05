/*
 * Declares three int constants and callbacks that receive an end code and a frame count.
 */
package com.taltaria.babyrecord.gif;

public interface GifListener {

    public static final int LOOP_ONLY = 1;
    public static final int FRAME_COUNT_ONLY = 2;
    public static final int LOOP_AND_FRAME_COUNT = 3;

    void gifEnd(int end);

    void frameCount(int count);
}
