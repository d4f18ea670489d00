/*
 * Shows a filterable list from a DataAdapter and writes the chosen entries back into the owning
 * DictEditText. The public fields must be set before the first show, because onCreate reads them
 * to pick the row layout and build the list adapter. Each onStart copies select into checked,
 * shows the progress view and requests data; the UI-thread callback stores the list and applies
 * the current filter. Clicks change only checked, and only confirm turns it into select and writes
 * codes and texts to the edit box.
 */
package cn.com.selmelin.android.widget.dict;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.widget.dict.DataAdapter.OnTranceDataListener;
import cn.com.selmelin.android.widget.dict.DictListViewAdapter.OnDictItemDrawListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典选择对话框：单选时点击即选定，多选时最多选maxselect项后点“确定”；可按显示内容或拼音筛选。
 */
public class DictDialog extends Dialog {
	public DataAdapter dataAdapter;
	public boolean multiple;
	public int multipleItemLayout;
	public int singleItemLayout;
	public String itemformate;
	public int textViewId;
	/**
	 * Limits only multi-select; with 0, no item can be ticked.
	 */
	public int maxselect;

	private DictEditText dictEditText;
	private List<DictData> select = new ArrayList<DictData>();
	/**
	 * 对话框中勾选的数据，确定后才成为select
	 */
	private List<DictData> checked;
	private List<DictData> dataList = new ArrayList<DictData>();
	private OnDictItemDrawListener onDictItemDrawListener;
	private DictListViewAdapter adapter;
	private EditText filterText;
	private View process;

	public DictDialog(Context context, DictEditText dictEditText) {
		super(context);
		this.dictEditText = dictEditText;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.android_dictdialog_content);
		process = findViewById(R.id.process);
		filterText = (EditText) findViewById(R.id.widget_dict_filter_text);
		ListView listView = (ListView) findViewById(R.id.widget_dict_list);
		// Starts with no data; filter fills it once the DataAdapter delivers the list.
		adapter = new DictListViewAdapter(getContext(), null, multiple ? multipleItemLayout : singleItemLayout, textViewId, itemformate, null);
		adapter.onDictItemDrawListener = onDictItemDrawListener;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DictData d = (DictData) adapter.getItem(position);
				int i = DictListViewAdapter.indexOf(checked, d);
				// Single mode confirms at once with just this item. Multi mode toggles it, and a
				// new tick past maxselect is silently ignored; with maxselect 3, a fourth click
				// does nothing.
				if (!multiple) {
					checked.clear();
					checked.add(d);
					confirm();
				} else if (i >= 0) {
					checked.remove(i);
				} else if (checked.size() < maxselect) {
					checked.add(d);
				}
				adapter.notifyDataSetChanged();
			}
		});
		filterText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the edit box through clearSelect and closes without changing select.
				dictEditText.clearSelect();
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A copy, so ticks made and then abandoned by closing the dialog leave select unchanged.
		checked = new ArrayList<DictData>(select);
		adapter.setSelect(checked);
		process.setVisibility(View.VISIBLE);
		// Each show starts a new load thread, but a successful earlier load is served from the
		// DataAdapter's cache.
		dataAdapter.tranceData(dictEditText, new OnTranceDataListener() {
			public void tranceData(List<DictData> list) {
				dataList = list;
				process.setVisibility(View.GONE);
				filter();
			}
		});
	}

	/**
	 * 按显示内容或拼音筛选
	 */
	private void filter() {
		// Only the filter and the spelling are lower-cased, so "Bei" matches spelling "Beijing"
		// but not detail "Beijing"; an empty filter matches every entry.
		String f = filterText.getText().toString().toLowerCase();
		List<DictData> list = new ArrayList<DictData>();
		for (DictData d : dataList) {
			if (d.getDetail().contains(f) || (d.getSpell() != null && d.getSpell().toLowerCase().contains(f))) {
				list.add(d);
			}
		}
		adapter.setDataList(list);
	}

	/**
	 * 把选中项的代码和显示内容（逗号分隔）写入编辑框
	 */
	private void confirm() {
		// select becomes the same list object as checked, not a copy; the next onStart copies it
		// again.
		setSelect(checked);
		String code = "";
		String detail = "";
		for (int i = 0; i < select.size(); i++) {
			// Entries with codes 01 and 02 give "01,02"; an empty selection writes empty strings.
			code += (i > 0 ? "," : "") + select.get(i).getCode();
			detail += (i > 0 ? "," : "") + select.get(i).getDetail();
		}
		dictEditText.setCodeWithoutTrance(code);
		dictEditText.setText(detail);
		dismiss();
	}

	public List<DictData> getSelect() {
		return select;
	}

	public void setSelect(List<DictData> select) {
		this.select = select;
	}

	public void setOnDictItemDrawListener(OnDictItemDrawListener listener) {
		this.onDictItemDrawListener = listener;
		// Before onCreate there is no adapter, so the listener is stored here and handed over when
		// onCreate builds it.
		if (adapter != null) {
			adapter.onDictItemDrawListener = listener;
		}
	}
}
