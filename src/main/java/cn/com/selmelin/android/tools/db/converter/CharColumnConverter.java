/*
 * Stores Character fields in an INTEGER column as their char code, narrowing the int back on read;
 * nulls pass through.
 */
package cn.com.selmelin.android.tools.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class CharColumnConverter implements ColumnConverter<Character> {

	public Character getFiledValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : (char)cursor.getInt(index);
	}

	public Character getFiledValue(String fieldStringValue){
		// Only the first character is kept, so "ab" yields 'a'.
		return TextUtils.isEmpty(fieldStringValue) ? null : fieldStringValue.charAt(0);
	}

	public Object fieldValue2ColumnValue(Character fieldValue) {
		return fieldValue == null ? null : (int)fieldValue;
	}

	public String getColumnDbType() {
		return "INTEGER";
	}
}
