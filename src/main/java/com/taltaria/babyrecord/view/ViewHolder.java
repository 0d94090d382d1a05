/*
 * Groups a TextView and a CheckBox reference in public fields.
 */
package com.taltaria.babyrecord.view;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	public TextView tv;
	public CheckBox cb;
}
