/*
 * Base adapter that binds a list to an Android list view and leaves each row to a subclass:
 * getView passes the item at a position, the stored layout id and the recycled view to createView.
 */
package cn.com.selmelin.android.tools.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter{

	int itemLayoutId = 0;
	List<T> datalist;
	public ListAdapter(List<T> dataList,int itemLayId){
		// A null list becomes an empty one, here and in setDataList, so getCount returns 0 instead
		// of failing.
		if(dataList==null){
			this.datalist = new ArrayList<T>();
		}else{
			this.datalist =dataList;
		}	
		this.itemLayoutId = itemLayId;
	}
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView((T) getItem(position),itemLayoutId,position,convertView, parent);
	}

	public abstract View createView(T data,int layoutId,int position,View convertView, ViewGroup parent);
	
	public void setDataList(List<T> dataList){
		if(dataList==null){
			this.datalist = new ArrayList<T>();
		}else{
			this.datalist =dataList;
		}
		this.notifyDataSetChanged();	
	}

}
