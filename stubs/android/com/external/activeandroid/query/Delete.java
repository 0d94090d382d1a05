// Stand-in for ActiveAndroid's Delete: new Delete().from(X.class)...execute() deletes the matching rows.
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
