/*
 * Builds one padded TextView per TAG and lays them out left to right, starting a new row when the
 * next one would overflow. setTag rebuilds the children, and each click recolors them through
 * setSelected before calling the listener. onMeasure and onLayout share place: the measuring pass
 * sizes every child, and layout reuses those sizes.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltaria.babyrecord.table.TAG;

import java.util.List;

/**
 * 说明：标签云，每个标签一个可点的文字块，自动换行；选中的块用选中色
 */
public class FilterView extends ViewGroup {
	public interface ItemClickListener {
		void onItemClick(View v, List<TAG> tags, int position);
	}

	private static final int GAP = 16;
	private List<TAG> tags;
	/**
	 * textSize is read only in setTag, so it must be set first; the colors apply at the next
	 * setSelected.
	 */
	private float textSize = 14;
	private int textColor = Color.BLACK, touchColor = Color.WHITE;
	private ItemClickListener listener;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextTouchColor(int color) {
		touchColor = color;
	}

	public void setOnItemClickListener(ItemClickListener l) {
		listener = l;
	}

	/** 功能：换成这些标签，选中第一个 */
	public void setTag(List<TAG> list) {
		tags = list;
		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final so each click handler keeps its own index.
			final int position = i;
			TextView t = new TextView(getContext());
			t.setText(list.get(i).tag);
			t.setTextSize(textSize);
			t.setPadding(24, 12, 24, 12);
			t.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSelected(position);
					if (listener != null) {
						listener.onItemClick(v, tags, position);
					}
				}
			});
			addView(t);
		}
		setSelected(0);
	}

	public void setSelected(int position) {
		// A position outside the children, such as -1 from setUnSelect or any position on an empty
		// list, colors every item as unselected.
		for (int i = 0; i < getChildCount(); i++) {
			TextView t = (TextView) getChildAt(i);
			t.setTextColor(i == position ? touchColor : textColor);
			t.setBackgroundColor(i == position ? 0xFF6A9C86 : 0xFFE4E4E4);
		}
	}

	public void setUnSelect() {
		setSelected(-1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** 功能：逐个排开，放不下就换行；返回总高度 */
	private int place(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (!layout) {
				c.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			}
			int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
			// The x > 0 test lets an item wider than the view take a row alone. With width 300 and
			// items of 200 and 150, the second would start at 216, and 366 > 300, so it moves down
			// to y = rowHeight + 16.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight + GAP;
				rowHeight = 0;
			}
			if (layout) {
				c.layout(x, y, x + w, y + h);
			}
			x += w + GAP;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
