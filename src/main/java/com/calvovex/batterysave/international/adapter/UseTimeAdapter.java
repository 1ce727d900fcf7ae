/*
 * Feeds a read-only list in which each row shows an icon, a usage label and a time string. The row
 * count follows imageRes, so times and the useType string array must hold at least as many
 * entries. Labels are read once and decorated by setRes, and the first six rows get fixed colors.
 * setData, setBackGound and setTextColor replace their state and redraw the list.
 */
package com.calvovex.batterysave.international.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovex.batterysave.international.R;

public class UseTimeAdapter extends BaseAdapter {
	
	private Context context;
	private String[] times;
	private int color;
	private int[] imageRes;
	private String[] useType;
	/**
	 * Zero means no background resource; rows then fall back to transparent.
	 */
	private int backGround = 0;
	
	public UseTimeAdapter(Context context, int[] imageRes, String[] times){
		this.context = context;
		this.times = times;
		this.imageRes= imageRes;
		useType = context.getResources().getStringArray(R.array.useType);
		setRes();
		color = Color.WHITE;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		return imageRes.length;
	}
	@Override
	public Object getItem(int position) {
		return times[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// The holder stored as the row's tag saves the view lookups when a row is recycled.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.usetime_item, null);
			hold = new ViewHolder();
			hold.imv = (ImageView) convertView.findViewById(R.id.usetime_image);
			hold.useTime = (TextView) convertView.findViewById(R.id.times);
			hold.useType = (TextView) convertView.findViewById(R.id.use_type);
			convertView.setTag(hold);
		}else{
			hold = (ViewHolder) convertView.getTag();
		}
		// The background is reset first because a recycled row keeps the background of its earlier
		// position.
		if(backGround!=0){
			convertView.setBackgroundResource(backGround);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Positions 0 to 5 override this with color01 to color06, so the backGround resource only
		// shows from position 6 on.
		if(position==0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color01));
		}else if(position==1){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color02));
		}else if(position==2){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color03));
		}else if(position==3){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color04));
		}else if(position==4){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color05));
		}else if(position==5){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color06));
		}
		hold.imv.setImageResource(imageRes[position]);
		hold.useTime.setText(times[position]);
		hold.useType.setText(useType[position]);
		hold.useTime.setTextColor(color);
		hold.useType.setTextColor(color);
		return convertView;
	}
	
	public void setData(String[] times){
		this.times = times;
		this.notifyDataSetChanged();
	}
	
	public void setRes(){
		// Changes the shared array in place: entries 1 and 2 gain the call prefix and entries 1 to
		// 5 a trailing colon, so each further call adds them again. Entry 0 is left as it is, and
		// the array needs at least six entries.
		useType[1] = context.getString(R.string.call)+useType[1]+":";
		useType[2] = context.getString(R.string.call)+useType[2]+":";
		useType[3] = useType[3]+":";
		useType[4] = useType[4]+":";
		useType[5] = useType[5]+":";
	}
	
	public void setBackGound(int background){
		this.backGround = background;
		notifyDataSetChanged();
	}
	
	public void setTextColor(int color){
		this.color = color;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView imv;
		TextView useTime;
		TextView useType;
	}
}
