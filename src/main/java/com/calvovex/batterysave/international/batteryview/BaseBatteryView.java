/*
 * Draws a battery gauge on a translucent SurfaceView. A thread started when the surface is created
 * locks the canvas every 300 ms and runs onDraw, which paints in order: a clear, the battery
 * outline, a clipped inner fill sized by the stored level "bv", an alternating charging image, the
 * percentage text and a clock hook that subclasses may override. Subclasses must load battery_out
 * before layout, because onSizeChanged centres the battery by its size. The receiver's listener
 * callbacks switch the charging animation on and off, and drawing relies on pre and holder, which
 * only the two-argument constructor sets.
 */
package com.calvovex.batterysave.international.batteryview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvovex.batterysave.international.BatteryChangeReceiver;
import com.calvovex.batterysave.international.NightClockActivity;

public abstract class BaseBatteryView extends SurfaceView implements SurfaceHolder.Callback,BatteryChangeReceiver.BatteryChargingListener{
	
	public  static final int TACOTY_APPS = 0;	
	public  static final int TACOTY_MORE_APPS = 1;
	/**
	 * surfaceView的宽度
	 */
	private int mWidth;
	/*
	 * surfaceView的高度
	 */
	private int mHeight;
	
	/**
	 * Preferences file "batterysave"; its "bv" entry is read as a percentage on every frame and
	 * defaults to 100 when absent.
	 */
	protected SharedPreferences pre;
	/** 文字画笔 */
	private Paint _pText = new Paint();
	/** 开始时钟边 */
	protected Bitmap startNightClockOn;	
	/** 开始时钟边 */
	protected Bitmap startNightClockOff;
	
	/** 电池边 */
	protected Bitmap battery_out;
	/**充电电池 */
	protected Bitmap elecBattery[] = new Bitmap[2];
	/**电池瓶盖*/
	protected Bitmap battery_in;
	/** 电池的背景色 */
	protected Bitmap batterBack;
	/** 宣传背景 */
	protected Bitmap tacotyCrossApps;
	
	protected Bitmap tacotyCrossMoreApps;
	/**宣传图标类型 */
	protected int tacotyCrossType;
	/**surfaceView的容器 */
	private SurfaceHolder holder;
	/**自定义线程 */
	private InvalidateThread it;
	private boolean isCharging = false;
	/**
	 * Index into elecBattery of the next charging frame; it advances once per charging frame and
	 * wraps, so with two images and the 300 ms loop each image shows for one frame in turn.
	 */
	private int pointer = 0;
	private Paint.FontMetrics fontMetrics;
	/**
	 * Pixels by which the left-side charging image overlaps into the battery; initBitmapRes sets
	 * 30 or 40 by screen density.
	 */
	protected int indexX=30;
	protected int indexY=0;
	private Rect batteryRect,clockRect;
	/**
	 * Top-left corner of battery_out centred in the view, set by onSizeChanged; both battery
	 * layers are drawn from here.
	 */
	protected int startX,startY;
	/**
	 * Set when a press lands in clockRect; the matching release opens the night clock and clears
	 * it.
	 */
	private boolean isStartNightClockClocked = false;
	/**
	 * CHARGING_LEFT hangs the charging image off the battery's left edge, CHARGING_CENTER centres
	 * it in batteryRect, and any other value draws nothing.
	 */
	protected int chargingForward=1;
	protected static final int CHARGING_LEFT=1;
	protected static final int CHARGING_CENTER=2;
	protected BitmapFactory.Options options = new BitmapFactory.Options();
	
	public BaseBatteryView(Context context) {
		super(context);
		
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public BaseBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The callback ties the drawing thread's lifetime to the surface; TRANSLUCENT with Z-order
		// on top lets the cleared areas stay see-through.
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		_pText.setAntiAlias(true);
		_pText.setTextSize(25f);
		_pText.setTextAlign(Paint.Align.CENTER);
		_pText.setColor(Color.WHITE);
		// Measured once because drawText reuses these metrics to centre the text on every frame.
		fontMetrics = _pText.getFontMetrics();
		// The cast requires this view to be created with an Activity context.
		pre = ((Activity)getContext()).getSharedPreferences("batterysave", Activity.MODE_PRIVATE);
	}
	
	public BaseBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	/**
	 * Chooses the density that decoded resources are treated as having: DENSITY_HIGH and above map
	 * to DENSITY_HIGH, medium up to high maps to DENSITY_280, and lower screens map to
	 * DENSITY_XHIGH with a larger indexX; the options only take effect when passed to a decode
	 * call.
	 */
	public void initBitmapRes(){
	  	DisplayMetrics dm = getResources().getDisplayMetrics();  
		
		options = new BitmapFactory.Options();
		  
		if(dm.densityDpi>=DisplayMetrics.DENSITY_HIGH){
		   	indexX=30;
		   	options.inDensity = DisplayMetrics.DENSITY_HIGH;
        }else if(dm.densityDpi<DisplayMetrics.DENSITY_HIGH&&dm.densityDpi>=DisplayMetrics.DENSITY_DEFAULT){
        	indexX=30;
        	options.inDensity = DisplayMetrics.DENSITY_280;
        }else if(dm.densityDpi<DisplayMetrics.DENSITY_DEFAULT){
        	indexX=40;
        	options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        }
	}
	
	/**
	 * 进入屏幕时调用
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped; if battery_out is not loaded yet the exception is caught and the
		// rects stay unset, so charging and touch checks skip them.
		if(w>0 && h>0){
			try{
				mWidth = w;
				mHeight = h;
				// >>1 halves the leftover space to centre the battery; a 480×800 view with a
				// 200×100 battery_out gives (140,350)-(340,450).
				batteryRect = new Rect((mWidth-battery_out.getWidth()) >>1, (mHeight-battery_out.getHeight())>>1, ((mWidth-battery_out.getWidth())>>1)+battery_out.getWidth(), ((mHeight-battery_out.getHeight())>>1)+battery_out.getHeight());
				startX = (mWidth-battery_out.getWidth()) >>1;
				startY = (mHeight-battery_out.getHeight())>>1;
				clockRect = new Rect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on InvalidateThread with the locked surface canvas; errors, including
		// OutOfMemoryError, are printed and the frame is skipped instead of ending the thread, and
		// the clear must come first because later layers paint over earlier ones.
		try{
			drawClear(canvas);
			drawBattery(canvas);
			drawCharging(canvas);
			drawText(canvas);
			drawClock(canvas);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(NoSuchMethodError e){	
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 *画夜间时钟 
	 */
	protected  void drawClock(Canvas canvas){
	}
	
	/**
	 * 清除背景
	 */
	protected void drawClear(Canvas canvas){
		// CLEAR mode resets every pixel to fully transparent, so nothing of the previous frame
		// remains.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if(batterBack!=null&&!batterBack.isRecycled()){
			// Math.abs keeps the offset non-negative: a 480-wide view with a 600-wide background
			// gives abs(-120)>>1 = 60.
			canvas.drawBitmap(batterBack,Math.abs(mWidth-batterBack.getWidth())>>1,Math.abs(mHeight-batterBack.getHeight())>>1, null);
		}
		
	}

	/**
	 * 绘制电池
	 */
	protected void drawBattery(Canvas canvas) {
		float percent = pre.getInt("bv", 100)/100.0f;
		if(battery_out!=null&&battery_in!=null&&!battery_out.isRecycled()&&!battery_in.isRecycled()){
			canvas.save();
			canvas.drawBitmap(battery_out, startX, startY, null);
			// The clip shows only the left fraction of battery_in, e.g. 90 of 200 pixels at 45%;
			// restore drops the clip before later layers draw.
			canvas.clipRect(startX, startY, (int)(battery_in.getWidth() *percent)+startX, startY+battery_in.getHeight());
			canvas.drawBitmap(battery_in, startX, startY, null);
			canvas.restore();
		}
	}
	
	/**
	 * 绘制充电
	 */
	protected void drawCharging(Canvas canvas){
		if(isCharging){
			if(elecBattery[pointer]!=null && batteryRect!=null&&!elecBattery[pointer].isRecycled()){
				if(chargingForward==CHARGING_LEFT){
					// The image's right edge sits indexX pixels inside the battery's left edge,
					// vertically centred and shifted by indexY.
					canvas.drawBitmap(elecBattery[pointer], batteryRect.left-elecBattery[pointer].getWidth()+indexX, ((batteryRect.height()-elecBattery[pointer].getHeight())>>1)+batteryRect.top+indexY, null);
				}else if(chargingForward==CHARGING_CENTER){
					canvas.drawBitmap(elecBattery[pointer], batteryRect.left+((batteryRect.width()-elecBattery[pointer].getWidth())>>1), (batteryRect.top+((batteryRect.height()-elecBattery[pointer].getHeight())>>1))+indexY, null);
				}
			}
			// The pointer advances even when the image or rect is missing, so the animation keeps
			// its phase.
			if(++pointer>=elecBattery.length){
				pointer=0;
			}	
		}
	}
	/**
	 * 绘制百分比
	 * @param canvas
	 */
	protected void drawText(Canvas canvas){
		String tips = pre.getInt("bv", 100) + "%";
		// Ascent is negative, so the sum is minus the glyph height; ascent -23 and descent 6 give
		// -17, and an 800-tall view puts the baseline at (800+17)>>1 = 408.
		float fontHeight = fontMetrics.ascent + fontMetrics.descent;
		canvas.drawText(tips,0,tips.length(), mWidth >> 1, (mHeight - (int)fontHeight) >>1, _pText); 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface gets a fresh thread and a cleared press state; the old thread ends
		// after its current sleep once surfaceDestroyed clears its flag.
		isStartNightClockClocked = false;
		it=new InvalidateThread();
		it.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		it.flag=false;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(batteryRect!=null && batteryRect.contains((int)event.getX(), (int)event.getY())){
					// touches on the battery itself are ignored
				}else if(clockRect!=null && clockRect.contains((int)event.getX(), (int)event.getY())){
					isStartNightClockClocked=true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(isStartNightClockClocked){
					isStartNightClockClocked=false;
					getContext().startActivity(new Intent(getContext(), NightClockActivity.class));
				}
				break;		
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returning true claims the whole gesture, which is what lets the ACTION_UP for a press
		// arrive here.
		return true;
	}
	
	private class InvalidateThread extends Thread{
		public volatile boolean flag=true;
		@Override
		public void run() {
			// Draws a frame every 300 ms until flag is cleared.
			while(flag){
				Canvas c=null;
				try{
					// lockCanvas can return null when the surface is gone; onDraw then fails
					// inside its own catch, and the finally posts only a canvas it actually
					// locked.
					c = holder.lockCanvas();
					onDraw(c);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(c!=null){
						holder.unlockCanvasAndPost(c);
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public void setTacotyCrossType(int tacotyCrossType){
		this.tacotyCrossType=tacotyCrossType;
	}
	
	public int getViewWidth(){
		return mWidth;
	}
	
	
	@Override
	public void batteryCharging() {
		// Takes effect on the next frame, when drawCharging starts cycling the charging images.
		isCharging=true;
	}

	@Override
	public void batteryDisCharging() {
		isCharging=false;
	}
	
	/**
	 * Subclasses free their bitmaps here; every draw method checks isRecycled, so freed images are
	 * skipped.
	 */
	public abstract void releaseRes();
}
