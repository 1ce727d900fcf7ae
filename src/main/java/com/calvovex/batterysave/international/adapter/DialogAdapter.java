/*
 * Backs a read-only list of rows, each pairing a string-resource label with an on/off state; any
 * row without a state entry shows the saved brightness setting instead.
 */
package com.calvovex.batterysave.international.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvovex.batterysave.international.CustomSaveOperate;
import com.calvovex.batterysave.international.R;

public class DialogAdapter extends BaseAdapter {

	private Context context;
	/**
	 * String resource ids for the labels; their count sets the row count, so states may be
	 * shorter.
	 */
	private int[] names;
	private boolean[] states;
	
	public DialogAdapter(int[] names,boolean[] states,Context context){
		this.names = names;
		this.states = states;
		this.context = context;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id, boxed as an Integer, not the resolved text.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; the recycled convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.dailog_listview_item, null);
		TextView left = (TextView) convertView.findViewById(R.id.dialog_listitem_left);
		TextView right = (TextView) convertView.findViewById(R.id.dialog_listitem_right);
		left.setText(context.getString(names[position]));
		// A position past the end of states, or a null states, throws here. The row is then
		// shown as brightness: the stored "lp" percent (default 30), or the auto text when
		// getBrightState returns -1.
		try{
			if(states[position]){
				right.setText(R.string.on);
				// On is shown in opaque green, off in white.
				right.setTextColor(Color.parseColor("#FF63ca00"));
			}else{
				right.setText(R.string.off);
				right.setTextColor(Color.parseColor("#FFFFFFFF"));
			}
		}catch(Exception e){
			if(CustomSaveOperate.getBrightState(context)!=-1){
				int setting = context.getSharedPreferences("batterysave", Context.MODE_PRIVATE).getInt("lp", 30);
				right.setText(setting+"%");
			}else{
				right.setText(context.getString(R.string.auto_light));
			}
		}
		return convertView;
	}

}
