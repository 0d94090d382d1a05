/*
 * One-method callback contract; each implementer decides what a no-argument refresh does.
 */
package com.taltaria.babyrecord;

public interface HomeResponse {

	void refresh();
}
