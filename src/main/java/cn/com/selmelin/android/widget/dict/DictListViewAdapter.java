/*
 * Renders dictionary entries into list rows and marks those found in a selection list, matching by
 * code rather than by object. createView fills the row text, ticks it when it is Checkable, then
 * passes the row to an optional draw listener; setSelect swaps the selection and redraws.
 */
package cn.com.selmelin.android.widget.dict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import cn.com.selmelin.android.tools.adapter.ListAdapter;

import java.util.List;

/**
 * 字典对话框的列表适配器
 */
public class DictListViewAdapter extends ListAdapter<DictData> {
	/**
	 * 条目绘制接口，在条目按默认方式绘制后调用
	 */
	public interface OnDictItemDrawListener {
		void onDraw(View itemView, DictData data, boolean selected);
	}

	private Context context;
	private int textViewId;
	private String itemformate;
	private List<DictData> select;
	/**
	 * Package-private and called after the default text and check state are set, so it can
	 * override them.
	 */
	OnDictItemDrawListener onDictItemDrawListener;

	/**
	 * @param textViewId 条目中显示文本的TextView，0表示条目本身
	 * @param itemformate String.format格式，参数依次为代码、显示内容、拼音；null时显示内容
	 * @param select 已选数据
	 */
	public DictListViewAdapter(Context context, List<DictData> dataList, int itemLayId, int textViewId, String itemformate, List<DictData> select) {
		super(dataList, itemLayId);
		this.context = context;
		this.textViewId = textViewId;
		this.itemformate = itemformate;
		this.select = select;
	}

	public void setSelect(List<DictData> select) {
		this.select = select;
		notifyDataSetChanged();
	}

	@Override
	public View createView(DictData data, int layoutId, int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
		// With textViewId 0 the whole row must itself be a TextView, or the cast fails.
		TextView tv = (TextView) (textViewId == 0 ? v : v.findViewById(textViewId));
		// Format arguments are code, detail and spell in that order, so "%1$s %2$s" with code "01"
		// and detail "Alpha" shows "01 Alpha".
		tv.setText(itemformate == null ? data.getDetail() : String.format(itemformate, data.getCode(), data.getDetail(), data.getSpell()));
		// select must not be null, and a row counts as selected when any selected item has the
		// same code.
		boolean selected = indexOf(select, data) >= 0;
		if (tv instanceof Checkable) {
			((Checkable) tv).setChecked(selected);
		}
		if (onDictItemDrawListener != null) {
			onDictItemDrawListener.onDraw(v, data, selected);
		}
		return v;
	}

	/**
	 * 按代码查找，重新加载后的数据也能匹配已选数据
	 */
	static int indexOf(List<DictData> list, DictData data) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCode().equals(data.getCode())) {
				return i;
			}
		}
		return -1;
	}
}
