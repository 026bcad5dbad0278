/*
 * Holds the table name, the address column and the CREATE statement used by DBOpenHelper. The _id
 * column comes from BaseColumns.
 */
package optima.nanoex.main;

import android.provider.BaseColumns;

public class DataBases {
	public static final class CreateDB implements BaseColumns {

		public static final String ADDRESS = "address";
		public static final String TABLENAME = "tableaddress";
		public static final String CREATE = 
		"create table "+TABLENAME+"(_id integer primary key autoincrement, "
				+ ADDRESS + " text not null);";

	}
}
