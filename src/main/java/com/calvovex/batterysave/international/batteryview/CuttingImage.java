/*
 * Builds bitmaps that reveal a fraction of one image over another. cliptHeight and clipt each
 * decode two drawable resources, draw the first whole and copy only the bottom or left percent of
 * the second, then recycle both decoded images and return the new bitmap. getCycle instead reveals
 * a pie-shaped sector of a single ring image, starting at the top. The result takes the inner
 * image's size, so both resources should match.
 */
package com.calvovex.batterysave.international.batteryview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.calvovex.batterysave.international.R;

import java.io.IOException;
import java.io.InputStream;

public class CuttingImage {
	public Context context;
	
	public CuttingImage(Context context){
		this.context=context;
	}
	
	public Bitmap cliptHeight(int resout,int resin,int percent){
		Resources res = context.getResources();
		Bitmap out = BitmapFactory.decodeResource(res, resout);
		Bitmap in = BitmapFactory.decodeResource(res, resin);
		
		int height = in.getHeight();
		int width = in.getWidth();
		
		Bitmap parent = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(parent);
		canvas.drawBitmap(out, 0, 0, null);
		// percent 30 on a 200-tall image gives 60, so rows 140 to 199 come from the inner image; 0
		// copies nothing.
		int drawHeight = (int) ( (float)in.getHeight()  * (float)percent/100f);
		Rect ret = new Rect(0, height-drawHeight, width,height);
		Rect des = new Rect(0, height-drawHeight, width,height);
		canvas.drawBitmap(in, ret, des, null);
		//==========回收资源=========
		out.recycle();
		in.recycle();
		System.gc();
		return parent;
	}
	
	public Bitmap clipt(int resout,int resin,int percent){
		Resources res = context.getResources();
		Bitmap out = BitmapFactory.decodeResource(res, resout);
		Bitmap in = BitmapFactory.decodeResource(res, resin);
		
		int height = in.getHeight();
		int width = in.getWidth();
		
		Bitmap parent = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(parent);
		canvas.drawBitmap(out, 0, 0, null);
		// Same as cliptHeight but across the width: 30% of 200 pixels copies columns 0 to 59.
		int drawWidth = (int) ( (float)in.getWidth()  * (float)percent/100f);
		Rect ret = new Rect(0, 0, drawWidth,height);
		Rect des = new Rect(0, 0, drawWidth,height);
		canvas.drawBitmap(in, ret, des, null);
		//==========回收资源=========
		out.recycle();
		in.recycle();
		System.gc();
		return parent;
	}
	
	/**
	 * percent is a 0..1 fraction; 0.25 gives an end angle of -180, revealing the quarter from the
	 * top round to the left.
	 */
	public static Bitmap getCycle(Context context,float percent){
		InputStream ins = context.getResources().openRawResource(R.drawable.waihuan);
		Bitmap blue = BitmapFactory.decodeStream(ins);
		try {
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap parent = Bitmap.createBitmap(blue.getWidth(), blue.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(parent);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.save();
		// INTERSECT narrows the canvas to the sector, so the ring is drawn only there.
		canvas.clipPath(getSectorClip(blue.getWidth()/2, blue.getHeight()/2, blue.getWidth()/2, -90, -90-(360)*percent),Region.Op.INTERSECT);// 设置新的剪切路径并取交集 
		canvas.drawBitmap(blue, 0, 0, p);
		canvas.restore();
		return parent;
	}
	
	/**
	 * sweepAngle here is the end angle in degrees, and the arc sweeps sweepAngle minus startAngle.
	 */
	private static Path getSectorClip(float center_X,float center_Y,float r,float startAngle,float sweepAngle) { 
        Path path = new Path(); 
        path.moveTo(center_X, center_Y); 
        // Degrees become radians, and with y pointing down -90 degrees lies straight above the
        // centre.
        path.lineTo( (float)(center_X + r* Math.cos((startAngle * Math.PI) / 180)),  
                (float)(center_Y + r* Math.sin((startAngle * Math.PI) / 180))); 
        path.lineTo( (float)(center_X + r* Math.cos((sweepAngle * Math.PI) / 180)),  
                (float)(center_Y + r* Math.sin((sweepAngle * Math.PI) / 180))); 
        path.close(); 
        RectF rectF = new RectF(  center_X-r, center_Y-r,center_X + r ,center_Y + r  ); 
        path.addArc( rectF, startAngle, sweepAngle-startAngle ); 
        return path; 
    } 
}
