/*
 * Draws a four-digit numeric captcha into a 400x150 bitmap and remembers the digits so callers can
 * compare input through getCode. getCode returns null until generate has run, and each generate
 * call replaces the code. A single shared instance is reused, and one StringBuilder serves both
 * code and colour generation.
 */
package com.weltatra.android.sdk.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {
	private int cursorX;
	private int cursorY;
	private StringBuilder buffer = new StringBuilder();
	private Random random = new Random();
	
	//验证码字符
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	    };
	    private String code;

	    //单例
	    private static CaptchaGenerator instance;

	/**
	 * Created on the first call; later calls return the same instance together with its last code.
	 */
	public static CaptchaGenerator getInstance() {
	        if (instance == null) {
	            instance = new CaptchaGenerator();
	        }
	        return instance;
	    }

	 
	 /**
     * 获得图形验证码
     */

    public Bitmap generate() {
    	
    	Bitmap bitmap = Bitmap.createBitmap( 400, 150, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         // The code is copied to a String before the character loop, because randomColor clears
         // the shared buffer on every call.
         this.code = this.generateCode();
         cursorX=0;
         cursorY=0;
         
         //绘制背景色
         canvas.drawColor(Color.rgb(223, 223, 223));

         //绘制字符
         Paint paint = new Paint();
         paint.setTextSize(120);//设置字体大小
         // Each digit gets a new colour and bold choice. x advances 50–79 px per digit, so the
         // fourth digit starts between x 200 and 316.
         for (int i = 0; i < this.code.length(); i++) {
             this.stylePaint(paint);
             this.advanceCursor();
             canvas.drawText("" + this.code.charAt(i), cursorX, cursorY, paint);
         }

         //绘制干扰线
         for (int i = 0; i < 20; i++) {
             this.drawNoiseLine(canvas, paint);
         }

         canvas.save( );	//保存
         canvas.restore();

         return bitmap;
    }
    
    
    
    //干扰线
    @SuppressLint("DrawAllocation")
	private void drawNoiseLine(Canvas canvas, Paint paint) {
        int color = randomColor();
        int startX = this.random.nextInt(400);
        int startY = this.random.nextInt(150);
        int stopX = this.random.nextInt(400);
        int stopY = this.random.nextInt(150);
        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 设置字体画笔的样式
     *
     */
    private void stylePaint(Paint paint) {
        paint.setColor(this.randomColor());
        paint.setFakeBoldText(this.random.nextBoolean());
        @SuppressWarnings("unused")
		float skewX = this.random.nextInt(11) / 10;
        skewX = this.random.nextBoolean() ? skewX : -skewX;

    }
    
    /**
     * 生成一个随机码
     */
    protected String generateCode() {
        this.buffer.delete(0, this.buffer.length());//删除给定起始索引与结束索引之间的字符
       //4位
        for (int i = 0; i < 4; i++) {
            this.buffer.append(DIGITS[this.random.nextInt(DIGITS.length)]);
        }
        return this.buffer.toString();
    }

    
	public String getCode() {
        return this.code;
    }
	
	/**
	 * 生成一个随机的颜色
	 */
	private int randomColor() {
		this.buffer.delete(0, this.buffer.length());
		String haxString;
		for (int i = 0; i < 3; i++) {
			// Each channel is 0–254 and is padded to two hex digits, e.g. 10 becomes "0a", giving
			// an opaque "#rrggbb" colour.
			haxString = Integer.toHexString(this.random.nextInt(0xFF));//nextInt(0xFF) 取值0~254
			if (haxString.length() == 1) {
				haxString = "0" + haxString;
			}
			this.buffer.append(haxString);
		}

		return Color.parseColor("#" + this.buffer.toString());
	}
	
	
	/**
     * 推进当前的绘制坐标
     */
    private void advanceCursor() {
        this.cursorX += this.random.nextInt(30) + 20 + 30;
        // The baseline y is chosen anew for each digit between 100 and 149, so the digits sit at
        // uneven heights.
        this.cursorY = this.random.nextInt(50) + 70 + 30;
    }
	
}
