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

/**
 * Each row pairs a string resource id with an on/off flag. isEnabled returns false, so rows cannot
 * be clicked.
 */
public class DialogAdapter extends BaseAdapter {

	private Context context;
	private int[] status;
	private boolean[] switchs;
	
	public DialogAdapter(int[] status,boolean[] isSave,Context context){
		this.status = status;
		this.switchs = isSave;
		this.context = context;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		return status.length;
	}

	@Override
	public Object getItem(int position) {
		return status[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.dailog_listview_item, null);
		// The names are swapped: "right" holds the left view and "left" holds the right one.
		TextView right = (TextView) convertView.findViewById(R.id.dialog_listitem_left);
		TextView left = (TextView) convertView.findViewById(R.id.dialog_listitem_right);
		right.setText(context.getString(status[position]));
		// A position past the end of switchs, or a null switchs, throws here. The row is then
		// shown as brightness: the stored "lp" percent (default 30), or the auto text when
		// getBrightState returns -1.
		try{
			if(switchs[position]){
				left.setText(R.string.on);
				left.setTextColor(Color.parseColor("#FF63ca00"));
			}else{
				left.setText(R.string.off);
				left.setTextColor(Color.parseColor("#FFFFFFFF"));
			}
		}catch(Exception e){
			if(CustomSaveOperate.getBrightState(context)!=-1){
				int setting = context.getSharedPreferences("batterysave", Context.MODE_PRIVATE).getInt("lp", 30);
				left.setText(setting+"%");
			}else{
				left.setText(context.getString(R.string.auto_light));
			}
		}
		return convertView;
	}

}
