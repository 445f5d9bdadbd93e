/*
 * Column name constants for a module collect table; implementing BaseColumns adds _ID and _COUNT,
 * and the private constructor prevents instances.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

class ModuleCollectColumnItems implements BaseColumns {

	public static final String CATEGORYID ="CATEGORYID";

	public static final String USERID ="USERID";

	public static final String NAME = "NAME";

	public static final String CONTENTLIMITLEN = "CONTENTLIMITLEN";

	public static final String TYPE = "TYPE";

	public static final String DELETED = "DELETED";

	public static final String TIME_STAMP = "TIME_STAMP";

	private ModuleCollectColumnItems() {
	}

}
