/*
 * Displays a status title and four lines of detail passed in the intent's "detail" string array,
 * then closes itself about ten seconds after creation. The title follows the "issaving" flag
 * stored in the "batterysave" preferences. When the array is absent, the views stay unfilled and
 * no timer starts. A background thread polls the clock once a second and calls finish once the
 * deadline passes; the back key closes it sooner.
 */
package com.calvovex.batterysave.international;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 定制化省电详细内容 Activity,10秒后自动关闭
 */
public class CustomSaveDetail extends Activity {
  
    private TextView title;
    private TextView tv_off;
    private TextView tv_on;
    private TextView tv_voice;
    private TextView tv_bglight;
    
    private String[] detail; 
    private long startTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Taken before the layout is set, so the ten seconds count from creation.
    	startTime=System.currentTimeMillis();
    
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.customsavedetail);
    	detail=this.getIntent().getExtras().getStringArray("detail");
    
    	if(detail!=null){
		findViews();
		initViews();
    	
    	new Thread(){
    	    public void run(){
    		boolean flag=true;
    		while(flag){
    		    try {
    			sleep(1000);
    		    } catch (InterruptedException e) {
    			e.printStackTrace();
    		    }
    		    // Checked after each one-second sleep, so after about ten sleeps the elapsed time
    		    // reaches 10000 ms and the screen closes, somewhere between 10 and roughly 11
    		    // seconds.
    		    if(System.currentTimeMillis()-startTime>=10*1000){
    			flag=false;
    			finish();
    		    }
    		}
    	    };
    	}.start();
    	}
    	
    }
    
    private void findViews(){
	title=(TextView)findViewById(R.id.tv_title);
	tv_off=(TextView)findViewById(R.id.tv_off);
	tv_on=(TextView)findViewById(R.id.tv_on);
	tv_voice=(TextView)findViewById(R.id.tv_voicemodel);
	tv_bglight=(TextView)findViewById(R.id.tv_bglight);
    }
    
    private void initViews(){
    SharedPreferences pre = getSharedPreferences(
    		"batterysave", MODE_PRIVATE);
    	// A missing flag counts as not saving and gives the unsave title.
    	boolean status = pre.getBoolean("issaving", false);
    title.setText(status? R.string.alreadysave:R.string.unsave);
    // The array needs at least four entries, shown in tv_off, tv_on, tv_voice and tv_bglight in
    // that order.
    tv_off.setText(detail[0]);
    tv_on.setText(detail[1]);
    tv_voice.setText(detail[2]);
    tv_bglight.setText(detail[3]);
    }

	// 返回键关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	//友盟专用
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CustomSaveDetail.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(CustomSaveDetail.this);
	}
}
