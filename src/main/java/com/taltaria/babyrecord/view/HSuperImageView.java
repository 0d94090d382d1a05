/*
 * Draws a circular dial for the value selectWeight, centred at the bottom middle of the screen,
 * and lets a one-finger drag turn it. Each drag step in onTouchEvent adds the angle swept around
 * the dial centre (from getAddJd) to jd, and changePan converts jd to selectWeight at 30 degrees
 * per unit and requests a redraw. onDraw recomputes the dial size, rotates the numbered scale so
 * the current value sits under a fixed pointer image, reports changed values to the GetWeight
 * listener and focuses any bound EditText. setDefaultWeight drives the same path from code but
 * skips the callback on the draw that follows.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.taltaria.babyrecord.R;

public class HSuperImageView extends View {
	
	 /**
	  * Receives selectWeight from onDraw when a draw shows a value different from the previous
	  * draw, except on the draw right after setDefaultWeight.
	  */
	 public interface GetWeight{
		 public void onGetWeight(float weight);
	 }
	 
	 private final Context mcontext;
	 
	float imageW;
	float imageH;
	/**
	 * Dial centre in view coordinates: init seeds it with (2r, 2r), and each onDraw resets it to
	 * the canvas origin used for the dial, so getAddJd measures angles around what was last drawn.
	 */
	public Point cpoint;
	int centerX,centerY,r,dx,dy,outR,viewW,viewH,viewT,viewL,rotatedImageH,rotatedImageW;

	
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int ROTATE = 3;
	static final int ZOOM_OR_ROTATE= 4;
	static final int CHANGNUM = 5;
	static final float MAX_SCALE=2.0f;
	private final Paint paint;
	/**
	 * Only while mode is ZOOM_OR_ROTATE, between ACTION_DOWN and the next up or pointer event, do
	 * move events turn the dial.
	 */
	int mode = NONE;

	/**
	 * pA is the previous touch point and pB the current one, both shifted by viewL/viewT; getAddJd
	 * measures the angle between them around cpoint.
	 */
	PointF pA = new PointF();
	PointF pB = new PointF();
	PointF mid = new PointF();
	PointF lastClickPos=new PointF();
	long lastClickTime=0;
	double rotation = 0.0;
	float dist = 1f;
	
	//screen size
	public int screenWidth=0;
    public int screenHeight=0;
    Point np1,np2,np3,np4;
    Point iconP1,iconP2;
    /**
     * Twelve labels, one per 30-degree major tick; nums[k] is the whole value k-3 units from the
     * current one, so nums[3] lands at the top.
     */
    int[] nums=new int[12];
    float oldJd=0f;
    /**
     * Always in (-30, 0]; this extra rotation places the fractional part of selectWeight between
     * two labels.
     */
    float changeError=0f;
    
    /**
     * Equals 4 - jd/30: jd 0 reads 4, jd 30 reads 3, jd -60 reads 6.
     */
    float  selectWeight=3f;
    float reportedWeight=Float.NaN;// 已回调的值，重绘而刻度未动时不再回调
    boolean firstF=true;
    
    public float jd;
    public float sfxs;
    private Bitmap pointBitmp;
    private EditText bindView=null;

		private GetWeight weightListener;
	   public void setGetWeight(GetWeight listener){
		   weightListener=listener;
	   }
	public void setBundView(EditText  view){
		bindView=view;
	}
	/**
	 * Set by setDefaultWeight and cleared at the end of the next onDraw, so only that one draw
	 * skips the listener.
	 */
	private Boolean isSetDefault=false;
	/**
	 * Inverts changePan's formula: weight 3 gives jd1 = (4-3)*30 = 30, and changePan(30) yields
	 * selectWeight 3 again.
	 */
	public void setDefaultWeight(float weight) {
		float jd1=(4-weight)*30;
		selectWeight=weight;
		Log.d("API","input weight is "+selectWeight);
        Log.d("API","jd is "+jd1);
        isSetDefault=true;
		changePan(jd1);
	}
	private Paint centerTextPaint;
	 private int textFontSize=16;
	 private int circalWeight=20;
	public HSuperImageView(Context context) {
		super(context);
		this.mcontext=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		init();
	}
	
	/**
	 * Runs from each constructor; the size and centre computed here only serve until the first
	 * draw, since onDraw recomputes both every frame.
	 */
	public void init(){
		pointBitmp = BitmapFactory.decodeResource(getResources(), R.drawable.point);
		screenWidth=0;
        screenHeight=0;
        measureDial();
        cpoint=new Point(r*2,r*2);
        jd=0f;
		sfxs=1f;
	}
	

	 /**
	  * The outer radius reaches from the view's top in its window down to the screen height,
	  * capped at 45% of the screen width in integer maths. For a 1080-pixel-wide screen the cap is
	  * 540 - 54 = 486; the ring is then min(486/5, 30) = 30 thick, r = 456, and the text size r/9
	  * = 50 is clamped to 18.
	  */
	 private void measureDial() {
		  
	        DisplayMetrics dm = getResources().getDisplayMetrics();
		       int [] location = new int[2];
		 this.getLocationInWindow(location);
	        screenWidth = dm.widthPixels;
	        screenHeight = dm.heightPixels;
	        
	        float  outerRadius = screenHeight- location[1];
	        float widthLimit = dm.widthPixels/2-dm.widthPixels/20;
	        outerRadius=outerRadius>widthLimit?widthLimit:outerRadius;
	        outR=(int)outerRadius;
	        
	        circalWeight=outR/5<=30?outR/5:30;
	        
	        r = outR-circalWeight;
	        // 文字大小
	        textFontSize=r/9>18?18:(r/9<8?8:r/9);
	        
	   }
	
	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(measureSpec);
		int widthSize = MeasureSpec.getSize(measureSpec);
		
		if (widthMode ==MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = widthSize;
		} else {
			result = centerX+r+getPaddingLeft()
					+ getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, widthSize);
			}
		}
		return result;
	}

	/**
	 * Determines the height of this view, which equals its width
	 * 
	 * @param measureSpec
	 *            The height measureSpec (not used)
	 * @param widthMeasureSpec
	 *            The width measureSpec
	 * @return The measured width of the view
	 */
	private int measureHeight(int measureSpec,int widthMeasureSpec) {
		
		return measureWidth(widthMeasureSpec);
	}

	public HSuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		init();
	}

	public HSuperImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mcontext=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);    
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// heightMeasureSpec is ignored, so a layout's height constraint never limits this view.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec,widthMeasureSpec));
	}
	
	  private void changeNum(float jd1){  
		    }
	
	
	
	/**
	 * Stores the new total angle and the value it reads as; only values from -3 to 52 update
	 * changeError and request a redraw. jd = 30 gives 3 with changeError 0; jd = -45 gives 5.5
	 * with changeError -15.
	 */
	private void changePan(float jd1){
		// jd为滑杆按下后变化的角度
		        jd=jd1;
		        Log.d("select jd ",jd+"<<<<-------------");
		        
		        selectWeight=4-jd/30f;
		        if(selectWeight>=-3&&selectWeight<=52){
		          Log.d("select weight is ",selectWeight+"<<<<-------------");
		        // Java's % keeps the sign of jd, so jd = -10 gives -10: the scale turns back by the
		        // weight's fraction past its whole number. A positive angle off a whole unit shifts
		        // by another -30, so jd = 10 (weight 3.67) gives -20.
		        if (jd>0&&jd%30f!=0) {
					changeError=-30+jd%30f;
					firstF=false;
				} else {
					changeError=jd%30f;
				}
		        
		       postInvalidate();
		}
	}
	//旋转公式
		 public static Point roationPoint(Point cP, Point aP,float degress){  
		     // Rotates aP about cP, working on aP in place, so the caller's point is left shifted
		     // to be relative to cP. The offset's angle is rebuilt per quadrant from asin as 0 to
		     // 360 degrees from +x toward +y; cP (0,0), aP (10,0) and 90 degrees give (0,10), a
		     // clockwise turn on screen because y grows downward.
		     aP.x -= cP.x;  
		     aP.y -= cP.y;  
		     //计算旋转之后的坐标  
		          
		     Point newPoint = new Point();  
			double l = Math.sqrt(aP.x * aP.x + aP.y * aP.y);  
		     // A point on the centre has no angle, so cP itself is returned.
		     if (aP.x == 0 && aP.y == 0)  
		     {  
		  return cP;  
		     }  
		        double a = 0;  
		     if (aP.x >= 0 && aP.y >= 0)  
		     {  
		  a = Math.asin((double) aP.y / l);  
		  a = radianToDegree(a);  
		     }  
		     else if (aP.x < 0 && aP.y >= 0)  
		     {  
		  a = Math.asin((double) Math.abs(aP.x) / l) + Math.PI / 2;  
		  a = radianToDegree(a);   
		     }  
		     else if (aP.x < 0 && aP.y < 0)  
		     {  
		  a = Math.asin((double) Math.abs(aP.y) / l) + Math.PI;  
		  a = radianToDegree(a);   
		     }  
		     else if (aP.x >= 0 && aP.y < 0)  
		     {  
		  a = Math.asin((double) aP.x / l) + Math.PI * 1.5d;  
		  a = radianToDegree(a);   
		     }  
		     double newAngle = degreeToRadian(a + degress);  
		    //新坐标  
		     newPoint.x = (int) Math.round(Math.cos(newAngle) * l);  
		     newPoint.y = (int) Math.round(Math.sin(newAngle) * l);  
		         //平移到真实物理中  
		     newPoint.x += cP.x;  
		     newPoint.y += cP.y;  
		     
		     return newPoint;  
		 }  
		 
		 public static double radianToDegree(double angle){  
		        return 180d * angle / Math.PI;  
		 }  
		     
		 public static double degreeToRadian(double degree)  
		 {  
		        return Math.PI * degree / 180;  
		 }  
	   
	 @Override
		protected void onDraw(Canvas canvas) {
			
		 super.onDraw(canvas);  
		 // Recomputed every frame so the radius follows the view's current window position.
		 measureDial();
		    canvas.save();  
		    canvas.restore();  
		    paint.setARGB( 255, 138, 43, 226);
		    paint.setStrokeWidth(2f);  
		    paint.setColor(this.mcontext.getResources().getColor(R.color.pan_line));
		      
		    paint.setAntiAlias(true); 
		      
		      
		    //原始坐标位置值  
		    int [] location = new int[2];
		    this.getLocationInWindow(location);
		    this.getLocationOnScreen(location);
		    // location now holds the on-screen position from the second call; this translation
		    // puts the origin at the screen's horizontal centre and bottom edge, which can lie
		    // outside the view's own bounds.
		    canvas.translate(screenWidth/2-location[0], screenHeight-location[1]);
		    // Touches are measured around this same centre.
		    cpoint.set(screenWidth/2-location[0], screenHeight-location[1]);
		    
		    Paint ringPaint = new Paint();
		    ringPaint.setARGB(200, 127, 255, 212);
		    ringPaint.setStrokeWidth(circalWeight);
		    ringPaint.setStyle(Paint.Style.STROKE);
		    ringPaint.setColor(this.mcontext.getResources().getColor(R.color.pan_bg));
		    ringPaint.setAntiAlias(true);
		     
		    
		    
		    canvas.drawCircle(0, 0, outR,ringPaint);
		     
		    canvas.save();
		    canvas.restore();
		     // 设置滑动角度
		         canvas.save();
		         // Rotates by the sub-unit remainder; -90 turns the whole scale a quarter turn
		         // counter-clockwise. The canvas starts unrotated on every draw.
		         canvas.rotate(-90+changeError, 0, 0);
		         Log.d("API","rotate ration is :"+(oldJd-jd)%360);
		        
		        // A copy, so the label text size and 1-pixel minor ticks leave the 2-pixel
		        // major-tick paint unchanged.
		        Paint tmpPaint=new Paint(paint);
		        tmpPaint.setStrokeWidth(1);
		        tmpPaint.setColor(this.mcontext.getResources().getColor(R.color.pan_line));
		        tmpPaint.setTextSize(textFontSize);
		        float y0 = -r;
		        int count =60;
		        Log.d("test", "changError "+changeError);
		        // With the -90 rotation, label k lands 30k - 90 degrees clockwise from the top, so
		        // nums[3] = (int)selectWeight is on top. For 3.67, changeError -20 puts 3 twenty
		        // degrees left of the top and 4 ten degrees right, so the pointer reads two thirds
		        // of the way.
		        nums[0]=(int) selectWeight-3;
		        Log.d("test", nums[0]+"-------");
		        for(int i=1;i<nums.length;i++){
		        	nums[i]=nums[0]+i;
		        	
	                // Labels above 50 become 0, and the drawing loop writes nothing for 0 or less,
	                // so only 1 to 50 appear.
	                nums[i]=nums[i]<=50?nums[i]:0;
	                Log.d("test", nums[i]+"-------");
		        }
		        // Stored after the rotation; the log above shows the change since the previous draw.
		        oldJd=jd;
		        // Sixty ticks 6 degrees apart cover the circle; every fifth is a longer tick
		        // labelled nums[i/5], which uses exactly the 12 entries.
		        for (int i = 0; i < count; i++) {
		            if (i % 5 == 0) {
		                canvas.drawLine(0, y0, 0, y0 + 10, paint);
		                String s=nums[i/5]>0?String.valueOf(nums[i/5]):"";
		                Log.d("show text", s);
		                canvas.drawText(s, -5, (float) (textFontSize*2.2)+y0, tmpPaint);
		            }else {
		                canvas.drawLine(0, y0, 0, y0 + 5, tmpPaint);
		            }
		            canvas.rotate(6, 0, 0);
		        }
		        // Back to the unrotated canvas, so the pointer image stays fixed at the top
		        // whatever the scale's rotation.
		        canvas.restore();
		        //顶端标记
		        if(screenWidth>=720){
		        	 canvas.drawBitmap(pointBitmp, -3, -130, paint);
		         }else if(screenWidth<720&&screenWidth>=480){
		         canvas.drawBitmap(pointBitmp, -3, -100, paint);
		        }else{
		        	canvas.drawBitmap(pointBitmp, -3, -70, paint);
		        }
		      
		        canvas.save();
		        
		         Log.d("test", "draw------->"+jd);
		         canvas.restore();
		         Log.d("API","call back");
		         Log.d("test", "isSetDefault------->"+isSetDefault);
		         if (weightListener!=null) {
		        	 // reportedWeight starts as NaN, which is unequal to every float, so the first
		        	 // draw with a listener reports unless it follows setDefaultWeight.
		        	 if (!isSetDefault && selectWeight != reportedWeight) {//设置为原始默认值时候不进行回掉显示
		        		 weightListener.onGetWeight(selectWeight);
		        	}
		        	 // Updated even when the callback was skipped, so a default value is not
		        	 // reported on a later draw either.
		        	 reportedWeight = selectWeight;
		        	
				 }
		         // Every draw, including each drag step, gives the bound field focus and moves its
		         // cursor to the end.
		         if (bindView!=null) {
		        	bindView.requestFocus();
		        	bindView.setSelection(bindView.getText().toString().length());
				 }
		        isSetDefault=false;
		   
	 }
		 
		 /**
		  * Intersects the line through sp1 and sp2 with the line through sp3 and sp4 at t =
		  * num/denom along sp1 to sp2, truncated to ints. Example: sp1 (0,0), sp2 (10,10), sp3
		  * (0,10), sp4 (10,0) give num -100, denom -200, t 0.5, so (5,5).
		  */
		 public Point intersects(Point sp3, Point sp4, Point sp1, Point sp2){ 
			 Point intersection=new Point(0, 0);
			 
			 double num=(sp4.y-sp3.y)*(sp3.x-sp1.x)-(sp4.x-sp3.x)*(sp3.y-sp1.y);
		 
			 // Parallel lines give denom 0; the double division then yields infinity or NaN, which
			 // the int casts turn into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
			 double denom=(sp4.y-sp3.y)*(sp2.x-sp1.x)-(sp4.x-sp3.x)*(sp2.y-sp1.y);
			 intersection.x=(int) (sp1.x+(sp2.x-sp1.x)*num/denom);
			 intersection.y=(int) (sp1.y+(sp2.y-sp1.y)*num/denom);
	
			
			 return intersection;
		       
		    } 

	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			// Masking drops the pointer index, so second-finger events match ACTION_POINTER_DOWN
			// and ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			// First finger down only
			case MotionEvent.ACTION_DOWN:
				// Shifted by viewL/viewT just as getAddJd shifts pB, so both points share one
				// frame.
				pA.set(event.getX()+viewL, event.getY()+viewT);
				
				mode = ZOOM_OR_ROTATE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// 计算数值运动变化
				mode = CHANGNUM;
				float newjdc=getAddJd(event.getX(),event.getY());
				//计算调节之后的角度
				float fjd=jd+newjdc;
				changeNum(fjd);
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM_OR_ROTATE) {
					
				   //返回角度
					float newjd=getAddJd(event.getX(),event.getY());
						// getAddJd has just stored this touch in pB; making it the new pA means
						// the next move adds only the angle swept since this one.
						pA.x = pB.x;
						pA.y = pB.y;
					
					fjd=jd+newjd;
					changePan(fjd);
					}
				
					break;
			default:
				break;
			}
			// Returning true for every action keeps the whole gesture coming to this view.
			return true;
		}
		//计算要加的jd值
        private float getAddJd(float eventx,float eventy){
        	
        	  // Returns the signed angle in degrees between pA and this touch as seen from cpoint,
        	  // and leaves the touch in pB.
        	  pB.set(viewL+eventx, viewT+eventy);
					double a = spacing(pA.x, pA.y, cpoint.x, cpoint.y);
					double c = spacing(pB.x, pB.y, pA.x, pA.y);
					double b = spacing(pB.x, pB.y, cpoint.x, cpoint.y);
					// Law of cosines with a and b the distances from the centre and c the chord
					// between touches. With the centre at the origin, pA (0,-100) and pB (100,0)
					// give a = b = 100, c ≈ 141.4, cosine 0, angle 90.
					double anjd1 = (a * a + b * b - c * c) / (2 * a * b);
					// Rounding can push the cosine just past 1 or -1, and a touch on the centre gives
					// 0/0; acos returns NaN for these, so they are clamped (the centre to 0 degrees).
					if (anjd1>1||Double.isNaN(anjd1)) {
						anjd1=1.0;
					} else if (anjd1<-1) {
						anjd1=-1.0;
					}
					float newjd = (float) (Math.acos(anjd1) / Math.PI * 180);
					float x1=pA.x -cpoint.x;
					float x2=pB.x-cpoint.x;
					float y1=pA.y-cpoint.y;
					float y2=pB.y-cpoint.y;

			     Log.d("API", "p1x :"+x1+",p1y :"+y1+",p2x :"+x2+",p2y :"+y2);
			     // acos gives only 0 to 180, so the sign comes from the x offsets: when both are
			     // non-zero, a leftward move (x1 > x2) is negative and raises the value. When one
			     // point is on the vertical through the centre, the other's side and whether both
			     // are at or below the centre decide. In the example x1 = 0, x2 = 100, y1 < 0, so
			     // the step stays +90 and lowers the value by 3.
			     if (x1==0) {
						if (x2>0&&(y1>=0&&y2>=0)) {
							newjd=-newjd;
						}else if (x2<0&&(y1<0&&y2<0)) {
							newjd=-newjd;
						}
					}else if (x2==0) {
						if (x1<0&&(y1>=0&&y2>=0)) {
							newjd=-newjd;
						}else if (x1>0&&(y1<0&&y2<0)) {
							newjd=-newjd;
						}
					}else if(x1!=0&&x2!=0 ) {
						if (x1>x2) {
							newjd=-newjd;
						}
					}
					return newjd;
		}

		
	    
		private float spacing(float x1, float y1, float x2, float y2) {
			float x = x1 - x2;
			float y = y1 - y2;
			return (float) Math.sqrt(x * x + y * y);
		}
		
		/**
		 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3 dp at
		 * density 1.5 gives 4.5 + 0.5 = 5.
		 */
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
	}
