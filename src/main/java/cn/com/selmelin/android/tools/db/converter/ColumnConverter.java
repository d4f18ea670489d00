/*
 * Contract for converting one field type to and from a column value and its SQL type.
 */
package cn.com.selmelin.android.tools.db.converter;

import android.database.Cursor;

public interface ColumnConverter<T> {

	T getFiledValue(Cursor cursor, int index);

	T getFiledValue(String fieldStringValue);
	
	Object fieldValue2ColumnValue(T fieldValue);
	
	String getColumnDbType();
}
