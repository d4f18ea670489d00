/*
 * Persists java.util.Date as epoch milliseconds in an INTEGER column; null dates and SQL NULL map
 * to each other.
 */
package cn.com.selmelin.android.tools.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Date;

public class DateColumnConverter implements ColumnConverter<Date> {

	public Date getFiledValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}

	public Date getFiledValue(String fieldStringValue){
		// The string must be a decimal millisecond count; other text makes Long.valueOf throw
		// NumberFormatException.
		return TextUtils.isEmpty(fieldStringValue) ? null : new Date(Long.valueOf(fieldStringValue));
	}

	public Object fieldValue2ColumnValue(Date fieldValue) {
		return fieldValue == null ? null : fieldValue.getTime();
	}

	public String getColumnDbType() {
		return "INTEGER";
	}
}
