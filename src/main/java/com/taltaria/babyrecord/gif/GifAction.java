/*
 * Declares four int status constants and callbacks taking a parse status and signalling loop end.
 */
package com.taltaria.babyrecord.gif;

public interface GifAction {
	public static final int RETURN_FIRST = 1;
	public static final int RETURN_FINISH = 2;
	public static final int RETURN_CACHE_FINISH = 3;
	public static final int RETURN_ERROR = 4;

	void parseReturn(int parseStatus);

	void loopEnd();
}
