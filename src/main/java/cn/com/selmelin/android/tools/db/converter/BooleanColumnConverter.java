/*
 * Stores Boolean fields in an INTEGER column as 1 or 0, with null and SQL NULL mapping to each
 * other.
 */
package cn.com.selmelin.android.tools.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

	public Boolean getFiledValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	public Boolean getFiledValue(String fieldStringValue){
		if(TextUtils.isEmpty(fieldStringValue)){
			return null;
		} else {
			// A one-character string is true only if it is "1"; longer strings go through
			// Boolean.valueOf, true only for "true" ignoring case.
			return fieldStringValue.length() == 1 ? "1".equals(fieldStringValue) : Boolean.valueOf(fieldStringValue);
		}
	}

	public Object fieldValue2ColumnValue(Boolean fieldValue) {
		return fieldValue == null ? null : fieldValue ? 1 : 0;
	}

	public String getColumnDbType() {
		return "INTEGER";
	}
}
