/*
 * Animates two concentric rings that spread from the center of an image view, each growing wider
 * and fading, with the idle ring launched once the other passes two thirds of the way out.
 * startAnim measures the view and derives per-frame growth, then a Timer thread posts message 0
 * every FPS_TIME milliseconds to animHandler, which updates both rings and invalidates on the
 * handler's thread. onDraw paints whichever rings are active while isStop is false. stopAnim, also
 * run on detach, cancels the timer and resets ring state through clearData.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class DrawRingView extends ImageView {
	private static final int DEFAULT_STYLE = 0;
	private static final float DEFAULT_RING_WIDTH = 9f;
	private static final int FPS_TIME = 15;
	
	// 扩散时间,单位为帧(每帧 FPS_TIME 毫秒)
	private float waveLifeTime = 120;
	
	// 颜色
	private int R = 0x00;
	private int G = 0xAA;
	private int B = 0xC8;	
	
	/**
	 * Alpha subtracted from each active ring on every frame, clamped at zero.
	 */
	private float counter = 1;
	private final float scale;
	private boolean isExistTwoWave = false;
	private boolean isStop         = true;
	
	// cir->circle
	private float centerX = 0;
	private float centerY = 0;
	private float maxR    = 0;
	/**
	 * Per-frame radius and width increments set by startAnim; with maxR 250 and 120 frames,
	 * t_radiu is about 2.08.
	 */
	private float t_radiu = 0;
	private float t_width = 0;
	
	// fir, first ring
	private float innerCircleFir   = 0;
	/**
	 * An innerCircle value of 0 marks that ring idle; any positive value marks it active and is
	 * the radius onDraw uses.
	 */
	private float ringWidthFir     = 0;
	private float ringWidth        = 0;
	
	// fir, first ring
	private float circleDrawRadiuFir = 0;	
	private float ringDrawWidthFir   = 0;
	private int alphaFir           = 255;
	
	// sec, secend ring
	private float innerCircleSec   = 0;
	private float ringWidthSec     = 0;
	
	// sec, secend ring
	private float circleDrawRadiuSec = 0;
	private float ringDrawWidthSec   = 0;
	private float alphaSec         = 255;
	
	// other paramters
	private float cirticalPoint    = 0;
	/**
	 * Thresholds at two thirds and one third of maxR, rounded to two decimals, that decide when
	 * the idle ring is launched.
	 */
	private float cirticalLowPoint = 0;	
	private Timer timer;
	/**
	 * Created at field initialization, so it handles messages on the looper of the thread that
	 * constructs the view.
	 */
	private Handler animHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			if( message.what != 0){
				return false;
			}
			
			// Computed once before both rings update, so both see the same launch decision for
			// this frame.
			isExistTwoWave = DrawRingView.this.existTwoWave();
			DrawRingView.this.handleFirRing();
			DrawRingView.this.handleSecRing();
			invalidate();
			return true;
		}
	});
	
	private final Paint paintFir = new Paint();
	private final Paint paintSec;
	
	public DrawRingView(Context context) {
		this(context, null);
	}

	public DrawRingView(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE);
	}
	
	public DrawRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paintFir.setAntiAlias(true);		// 去除锯齿
		paintFir.setStyle(Paint.Style.STROKE);	// 样式
		
		paintSec = new Paint();
		paintSec.setAntiAlias(true);		// 去除锯齿
		paintSec.setStyle(Paint.Style.STROKE);	// 样式
		
		// dp->rawpx
		scale     = context.getResources().getDisplayMetrics().density;		
		ringWidth = scale * DEFAULT_RING_WIDTH;
		
		clearData();
	}
	
	private void clearData(){
		timer = null;
		
		innerCircleFir   = 0f;
		ringWidthFir     = ringWidth;
		circleDrawRadiuFir = 0;
		ringDrawWidthFir   = ringWidth;
		alphaFir         = 255;
		
		innerCircleSec   = 0f;
		ringWidthSec     = ringWidth;
		circleDrawRadiuSec = 0;		
		ringDrawWidthSec   = ringWidth;		
		alphaSec         = 255;
	}
	
	/**
	 * True when one ring is past two thirds of maxR while the other is below one third, which
	 * includes an idle ring at 0. With maxR 250, a first ring at 170 and a second at 0 gives true.
	 */
	private boolean existTwoWave(){
		return (innerCircleFir > cirticalPoint && innerCircleSec < cirticalLowPoint)
			||
		    (innerCircleSec > cirticalPoint && innerCircleFir < cirticalLowPoint );
	}

	// 对float数据进行取精度.  
	// scale,设置精度
	private float formatFloatAccuracy(float value, int scale){
		// new BigDecimal(float) holds the exact binary value, which is then rounded half up, so
		// 83.3333 becomes 83.33.
		BigDecimal big = new BigDecimal(value);
		big = big.setScale(scale, BigDecimal.ROUND_HALF_UP);// 四舍五入
		return big.floatValue();
	}
	
	private void handleFirRing(){ 
		if( innerCircleFir > 0 ) {		
			alphaFir -= counter;// 注意:alpha的范围是0~255
			alphaFir = (alphaFir < 0) ? 0 : alphaFir;
			
			// The launch value 1 is not added here: circleDrawRadiuFir starts at 0, so after the
			// first step the radius is just t_radiu.
			circleDrawRadiuFir += t_radiu;
			ringDrawWidthFir   += t_width;			

			innerCircleFir = circleDrawRadiuFir;
			ringWidthFir   = ringDrawWidthFir;
		}
		
		// Checked after growth, so a ring launched here begins moving on the next frame.
		if( innerCircleFir == 0 ) {
			if( isExistTwoWave ){
				innerCircleFir = 1f;
			}
		}
		
		//参数说明 ---innerCircle 控制圆形大小 
		if( innerCircleFir > maxR ){			
			// 清理合适已经赋值的变量, 已在下一个循环使用
			innerCircleFir   = 0f;
			// Once past the corner distance the ring returns to idle with full width and alpha
			// 255, ready to be launched again.
			ringWidthFir     = ringWidth;
			circleDrawRadiuFir = 0;	
			ringDrawWidthFir   = ringWidth;
			alphaFir         = 255;
		}
	}


	private void handleSecRing(){ 
		if( innerCircleSec > 0 ) {
			alphaSec -= counter;
			alphaSec = (alphaSec < 0) ? 0 : alphaSec;

			circleDrawRadiuSec += t_radiu;
			ringDrawWidthSec   += t_width;
			
			innerCircleSec = circleDrawRadiuSec;
			ringWidthSec   = ringDrawWidthSec;	
		}
		
		if( innerCircleSec == 0 ) {
			if( isExistTwoWave ){
				innerCircleSec = 1f;
			}			
		}		
		
		//参数说明 ---innerCircle 控制圆形大小 		
		if( innerCircleSec > maxR ){		
			// 清理合适已定义的变量, 已在下一个循环使用
			innerCircleSec   = 0f;
			ringWidthSec     = ringWidth;
			circleDrawRadiuSec = 0;		
			ringDrawWidthSec   = ringWidth;
			alphaSec         = 255;
		}
	}	
	
	// 绘图函数
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if( false == isStop  ) {
			if( innerCircleFir > 0 ){
				paintFir.setARGB(alphaFir, R, G, B);
				// 边框的宽度
				paintFir.setStrokeWidth(ringWidthFir);
				// 最后一个参数paint为绘图所使用的额画笔,也就是覆盖颜色之类的.
				// onDraw里面可用的是canvas,不要直接用getCanvas之类获取画布,因为这样获得的是一个新的canvas
				canvas.drawCircle(centerX, centerY, innerCircleFir, paintFir);
			}
			if( innerCircleSec > 0 ){
				// alphaSec is a float, so it is truncated to an int for setARGB.
				paintSec.setARGB((int)alphaSec, R, G, B);
				paintSec.setStrokeWidth(ringWidthSec);
				canvas.drawCircle(centerX, centerY, innerCircleSec, paintSec);
			}
			// Keeps redrawing while running.
			invalidate();
		}

	}
	
	public void setRingColor( int color ){
		// Only the low 24 bits are read, so the alpha byte of an ARGB color is ignored; 0xFF00AAC8
		// gives R 0, G 170, B 200.
		int red  = ((0xff0000 & color ) >> 16);
		int green= ((0x00ff00 & color ) >> 8);
		int blue = (0x0000ff & color);
		R = red;
		G = green;
		B = blue;
	}
	
	public void setRingWidth( float width ){
		// Takes effect at the next startAnim or ring reset, where t_width and the reset widths
		// read it; it is used as raw pixels, not scaled by density.
		ringWidth = width;
	}
	
	/**
	 * For example 1800 ms gives 120 frames.
	 */
	public void setRoundTime( int time ){
		// 毫秒 -> 帧数(整数除法)
		this.waveLifeTime = time / FPS_TIME;		
	}
	
	public void startAnim(){
		if( timer != null ){
			timer.cancel();
		}
		
		centerX = getWidth()/2;		
		centerY = getHeight()/2;
		// maxR is the distance from the center to a corner, so a ring grows until it covers the
		// whole view; a 300 by 400 view gives center (150, 200) and maxR 250.
		maxR    = (float)Math.sqrt(centerX*centerX + centerY*centerY);
		
		// 每帧半径和宽度的增量
		t_radiu = maxR / waveLifeTime;
		// With ringWidth 18 px and 120 frames, each frame widens the ring by 0.15.
		t_width = ringWidth / waveLifeTime;
		
		// 第二波的触发阈值
		cirticalPoint    = formatFloatAccuracy(maxR * 2 / 3,2);
		cirticalLowPoint = formatFloatAccuracy(maxR / 3,2);
		
		// 开始第一波的填充
		innerCircleFir = 1f;

		// Cleared before the timer starts, so onDraw draws as soon as the first message arrives.
		isStop = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 在UI线程中更新圆环
				animHandler.sendEmptyMessage(0);
			}
		}, 0, FPS_TIME);
		invalidate();
	}
	
	public void stopAnim(){
		if( timer != null ){
			timer.cancel();
			timer = null;
		}
		
		// clearData also nulls timer, and with isStop true onDraw draws only the image.
		clearData();
		isStop = true;		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// 脱离窗口时停止计时器
		stopAnim();
		super.onDetachedFromWindow();
	}
}
