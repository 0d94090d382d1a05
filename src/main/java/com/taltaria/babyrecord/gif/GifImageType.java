package com.taltaria.babyrecord.gif;

/**
 * Decoding mode for gif images.
 */
public enum GifImageType {
    WAIT_FINISH(0),
    SYNC_DECODER(1),
    COVER(2);

    /**
     * Equals the declaration position here: 0, 1 and 2 in order.
     */
    final int nativeInt;

    private GifImageType(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
