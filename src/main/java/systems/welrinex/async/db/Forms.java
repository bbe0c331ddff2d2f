/*
 * Opens a Base with only a context and no table name.
 */
package systems.welrinex.async.db;

import android.content.Context;

import systems.welrinex.db.Base;

public class Forms extends Base {

	public Forms(Context context) {
		super(context);
	}

}
