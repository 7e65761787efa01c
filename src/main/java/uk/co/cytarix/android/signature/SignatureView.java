/*
 * Captures freehand strokes as paths, redraws all of them on each draw, and scores the result.
 * Each touch down adds a new path that moves extend; touch up ends it and adds its event count to
 * a complexity total, which getSignatureMeasure averages over the non-dot strokes.
 */
package uk.co.cytarix.android.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignatureView extends View {
	
    Path path;
	float startX;
	float startY;
    private Paint mPaint;
    private ArrayList<Path> _graphics = new ArrayList<Path>();
    /**
     * Reset on each touch down, then passed to updateComplexity on touch up.
     */
    private long moveEventCount = 0;
    private long complexityValue = 0L;
    private int dotCount= 0;	
	
	/** Constructor used by the layout inflater 
	 */
	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6);
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
		    path = new Path();		    
		    path.moveTo(event.getX(), event.getY());
		    path.lineTo(event.getX(), event.getY());
		    this.startX = event.getX();
		    this.startY = event.getY();
		    _graphics.add(path); 

		    
		    this.moveEventCount = 0;
		} else if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
		    int historySize = event.getHistorySize();
		    int pointerCount = event.getPointerCount();
		    // Samples batched into this event since the last one are replayed oldest first, before
		    // the current position, counting one event per pointer per sample.
		    for (int h = 0; h < historySize; h++) {
		        for (int p = 0; p < pointerCount; p++) {
		        	this.moveEventCount++;
			        path.lineTo(event.getHistoricalX(p, h), event.getHistoricalY(p, h));
		        }
		    }
		    
		    this.moveEventCount++;
		    path.lineTo(event.getX(), event.getY());
		} else if (event.getAction() ==  MotionEvent.ACTION_UP) {
		    this.moveEventCount++;	    
		    path.lineTo(event.getX(), event.getY());		    
		    
		    // An up at exactly the down point becomes a radius-1 circle counted as a dot, which
		    // the measure's divisor leaves out.
		    if ( event.getX() == this.startX && event.getY() == this.startY ) {
		    	path.addCircle(startX, startY, 1, Path.Direction.CW);
		    	this.dotCount++;
		    }
		    
		    updateComplexity(this.moveEventCount);
		}		 
		invalidate();		
		return true; 
	}
	
	public void clear() {
		_graphics.clear();
		this.complexityValue = 0L;
		this.dotCount = 0;
		invalidate();
	}

	public boolean isSignaturePresent() {
		return _graphics.size() > 0;
	}

	public long getSignatureMeasure() {
		// Non-dot strokes minus one, at least 1: three strokes with one dot and a total of 300
		// give 300 / 1 = 300, while four plain strokes give 300 / 3 = 100.
		int divisor = this._graphics.size() - this.dotCount - 1;
		if ( divisor <= 0 ) {
			divisor = 1;
		}
		return this.complexityValue/divisor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		for (Path p : _graphics) {
			canvas.drawPath(p, mPaint);
		}	
	}
	
	/**
	 * Strokes with more than 13 move events are weighted by the number of strokes;
	 * shorter strokes only add their move event count.
	 */
	private void updateComplexity(long moveEvents) {
		// The list already holds this stroke, so a 20-event second stroke adds (2 + 2) * 20 = 80,
		// while a 10-event stroke adds just 10.
		if ( moveEvents > 13 ) {
			this.complexityValue+=(this._graphics.size() + 2) * moveEvents;
		} else {
			this.complexityValue+=moveEvents;
		}
	}
	
}
