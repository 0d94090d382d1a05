/*
 * ScrollView adding a per-direction check for further vertical scrolling and a jump to the bottom.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {
	
	public TopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canMyScrollVertically(int direction) {
		final int offset = computeVerticalScrollOffset();
		// range is how far the content can scroll; 0 means it fits and neither direction can
		// scroll, and offset range - 1 already counts as the bottom.
		final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
		if (range == 0) return false;
		
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}
	

	public void scrollToMax(){
		final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
		scrollTo(0, range);
	}
}
