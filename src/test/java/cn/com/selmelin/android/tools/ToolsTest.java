/*
 * Covers several utilities under Robolectric: DiskLruCache clearing the temp folder and evicting
 * old entries, ListAdapter feeding a ListView, and the column converters both through an in-memory
 * SQLite database and from text.
 */
package cn.com.selmelin.android.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.adapter.ListAdapter;
import cn.com.selmelin.android.tools.cache.DiskLruCache;
import cn.com.selmelin.android.tools.db.converter.BooleanColumnConverter;
import cn.com.selmelin.android.tools.db.converter.CharColumnConverter;
import cn.com.selmelin.android.tools.db.converter.ColumnConverter;
import cn.com.selmelin.android.tools.db.converter.DateColumnConverter;
import cn.com.selmelin.android.tools.db.converter.SqlDateColumnConverter;
import cn.com.selmelin.android.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class ToolsTest {

	@Test
	public void diskCacheWipesEarlierFilesAndDeletesEvictedOnes() throws Exception {
		// Created before the cache exists, to show that building the cache empties the temp
		// folder.
		File stale = FileUtil.createNewFile(FileUtil.getTempFolder(), "stale");
		// Drops the shared instance so getInstance builds a new cache here.
		DiskLruCache.setLruCache(null);
		DiskLruCache cache = DiskLruCache.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(stale.exists());
		File[] files = new File[101];
		for (int i = 0; i < files.length; i++) {
			files[i] = FileUtil.createNewFile(FileUtil.getTempFolder(), "f" + i);
			cache.put("k" + i, files[i]);
		}
		// The 101st put evicts only the oldest entry, and that entry's file is deleted.
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
	}

	@Test
	public void listAdapterBuildsRowsAndShowsANewList() {
		// Starts with a null list; rows appear only after setDataList.
		ListAdapter<String> adapter = new ListAdapter<String>(null, android.R.layout.simple_list_item_1) {
			@Override
			public View createView(String data, int layoutId, int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
				row.setText(data);
				return row;
			}
		};
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		// Data arrives after the adapter is attached, so the ListView must learn of it from the
		// adapter.
		adapter.setDataList(Arrays.asList("甲", "乙"));
		// Lays out the rows so child views exist to inspect.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("乙", ((TextView) list.getChildAt(1)).getText().toString());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Test
	public void convertersRoundTripThroughSqlite() {
		// A null path gives an in-memory database.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		ColumnConverter[] converters = {new BooleanColumnConverter(), new CharColumnConverter(),
				new DateColumnConverter(), new SqlDateColumnConverter()};
		Object[] values = {true, '中', new Date(1000), new java.sql.Date(2000)};
		for (int i = 0; i < values.length; i++) {
			// Each converter gets its own table with the column type it names.
			db.execSQL("CREATE TABLE t" + i + " (v " + converters[i].getColumnDbType() + ")");
			db.execSQL("INSERT INTO t" + i + " VALUES (?)", new Object[] {converters[i].fieldValue2ColumnValue(values[i])});
			// A null field value must be stored and read back as null.
			db.execSQL("INSERT INTO t" + i + " VALUES (?)", new Object[] {converters[i].fieldValue2ColumnValue(null)});
			Cursor c = db.rawQuery("SELECT v FROM t" + i, null);
			// Rows are read in insertion order: the value first, then the null.
			c.moveToNext();
			assertEquals(values[i], converters[i].getFiledValue(c, 0));
			c.moveToNext();
			assertNull(converters[i].getFiledValue(c, 0));
		}
	}

	@Test
	public void convertersParseText() {
		// "1" and "false" are both accepted as booleans.
		assertEquals(true, new BooleanColumnConverter().getFiledValue("1"));
		assertEquals(false, new BooleanColumnConverter().getFiledValue("false"));
		// Only the first character is kept, so "ab" gives 'a'.
		assertEquals((Character) 'a', new CharColumnConverter().getFiledValue("ab"));
		// Text is read as milliseconds, so "1000" gives new Date(1000).
		assertEquals(new Date(1000), new DateColumnConverter().getFiledValue("1000"));
		assertEquals(new java.sql.Date(2000), new SqlDateColumnConverter().getFiledValue("2000"));
	}
}
