/*
 * Draws whatever Renderer has been set onto its canvas and stays blank while none is set. setShape
 * stores the renderer and requests a redraw, and measuring is left to the default View behavior.
 */
package com.welvinia.monogram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welvinia.monogram.renderer.Renderer;

public class ShapingTextView extends View {
	private Renderer shape;

	public ShapingTextView( Context context ) {
		super( context );
		init();	
	}

	public ShapingTextView( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
		init();
	}

	public ShapingTextView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init();
	}

	private void init() {

	}
	
	public void setShape( Renderer shape ) {
		this.shape = shape;
		invalidate();
	}
	
	@Override 
    protected void onDraw( Canvas canvas ) { 
    	super.onDraw( canvas );
   
    	// Until setShape supplies a renderer, nothing is drawn beyond the base View.
    	if ( shape != null ) {
    		shape.draw( canvas );
    	}
    }
	
	@Override
	protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}
}
