/*
 * Feeds an Android list whose items are City, GBProvince or GBCity objects, drawing each row's
 * name and showing a one-letter header only on the first row of each initial letter. getView reads
 * the row's name and pinyin. getSectionForPosition takes the first character of the pinyin as the
 * row's section key, and getPositionForSection scans from the top for the first row whose
 * upper-cased initial equals that key. updateListView and remove change the list and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.cysarex.ichebao.view.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.GBCity;
import com.cysarex.ichebao.model.GBProvince;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ItemBeanAdapter<T> extends BaseAdapter implements SectionIndexer {
	/** 上下文 */
	private Context ct = null;
	/** 数据列表 */
	private List<T> data = null;

	public ItemBeanAdapter(Context ct, List<T> data) {
		this.ct = ct;
		this.data = data;
	}

	public void updateListView(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * List.remove(Object) drops the first element equal to city; if there is none, the list is
	 * unchanged but the list is still told to redraw.
	 */
	public void remove(City city) {
		data.remove(city);
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView group_title;
		TextView column_title;
		View gap_line;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(R.layout.select_city_item, null);
			holder = new ViewHolder();
			holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			holder.column_title = (TextView) convertView.findViewById(R.id.column_title);
			holder.gap_line = convertView.findViewById(R.id.gap_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T data = this.data.get(position);
		String col_title = null;
		String group_title = null;
		// The item's type decides which fields give the name and the pinyin. An item of any other
		// type returns the row untouched, so a recycled row keeps its old text.
		if (data instanceof City){
			City city = (City)this.data.get(position);
			col_title = city.getCity();
			group_title = city.getFirstPY();
		}else if (data instanceof GBProvince){
			GBProvince province = (GBProvince)this.data.get(position);
			col_title = province.name;
			group_title = province.pinyin;
		}else if (data instanceof GBCity){
			GBCity city = (GBCity)this.data.get(position);
			col_title = city.name;
			group_title = city.pinyin;
		}else return convertView;

		holder.column_title.setText(col_title);
		// 根据position获取首字母的assic码
		int selection = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(selection)) {
			holder.group_title.setVisibility(View.VISIBLE);
			holder.gap_line.setVisibility(View.VISIBLE);
			// The header is the pinyin's first character, so an empty pinyin throws here.
			holder.group_title.setText(group_title.substring(0, 1));
		} else {
			holder.group_title.setVisibility(View.GONE);
			holder.gap_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the initial's char code as an int, e.g. 'B' gives 66. An item of another type gives
	 * 0.
	 */
	public int getSectionForPosition(int position) {
		T data = this.data.get(position);
		if (data instanceof City){
			City city = (City)this.data.get(position);
			return city.getFirstPY().charAt(0);
		}else if (data instanceof GBProvince){
			GBProvince province = (GBProvince)this.data.get(position);
			return province.pinyin.charAt(0);
		}else if (data instanceof GBCity){
			GBCity city = (GBCity)this.data.get(position);
			return city.pinyin.charAt(0);
		}
		return 0;
	}

	/**
	 * Linear scan from row 0, so it costs up to one pass per call, and getView calls it once per
	 * drawn row. Returns -1 when no row matches, or as soon as it reaches an item of another type.
	 */
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			T data = this.data.get(i);
			String col_title = "";
			if (data instanceof City){
				City city = (City)this.data.get(i);
				col_title = city.getFirstPY();
			}else if (data instanceof GBProvince){
				GBProvince province = (GBProvince)this.data.get(i);
				col_title = province.pinyin;
			}else if (data instanceof GBCity){
				GBCity city = (GBCity)this.data.get(i);
				col_title = city.pinyin;
			}else return -1;
			char first = col_title.toUpperCase().charAt(0);
			if (first == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
