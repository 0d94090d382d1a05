// Stand-in for ActiveAndroid's Select: new Select().from(X.class) starts a query on X's table.
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
