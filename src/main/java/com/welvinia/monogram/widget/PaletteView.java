/*
 * Draws a color palette as a square grid of equal cells that fill the view, row by row. setPalette
 * picks the grid size from the array length and requests a redraw. onMeasure records the exact
 * width and height that onDraw divides among the cells, and both dimensions must be given exact
 * sizes.
 */
package com.welvinia.monogram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PaletteView extends View {
	private int[] palette;
	private int columns;
	private RectF cellRect = new RectF();
	private Paint paint = new Paint();
	private float width;
	private float height;
	
	private static String exactModeMessage = "PaletteView can only be used in EXACTLY mode.";
	
    public PaletteView( Context context ) { 
    	super( context ); 
    }
    
    public PaletteView( Context context, AttributeSet attrs ) { 
    	super( context, attrs ); 
    }
    
    public PaletteView( Context context, AttributeSet attrs, int defStyle ) { 
    	super( context, attrs, defStyle ); 
    }
    
    @Override 
    protected void onDraw( Canvas canvas ) { 
    	super.onDraw( canvas );
    
    	int index = 0;
    	// Rows and columns share one count, so each cell is width/columns by height/columns.
    	float cellWidth = width / columns;
    	float cellHeight = height / columns;
    	
    	// setEmpty zeroes the rectangle so the first row starts at the top-left corner, and top
    	// then advances one cell height per row.
    	cellRect.setEmpty();
    	
    	for ( int r = 0; r < columns; r++ ) {
    		cellRect.bottom = cellRect.top + cellHeight;
    		cellRect.left = 0;
    		
    		for ( int c = 0; c < columns; c++ ) {
    			cellRect.right = cellRect.left + cellWidth;
    			paint.setColor( palette[ index ] );
    			canvas.drawRect( cellRect, paint );
    			
    			cellRect.left += cellWidth;
    			index++;
    		}
    		
    		cellRect.top += cellHeight;
    	}
    }
    
    @Override
	protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
    	super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    	
    	if ( MeasureSpec.getMode( widthMeasureSpec ) != MeasureSpec.EXACTLY ||
    		 MeasureSpec.getMode( heightMeasureSpec ) != MeasureSpec.EXACTLY ) {
    		throw new IllegalStateException( exactModeMessage );	
    	}
    	
    	width = MeasureSpec.getSize( widthMeasureSpec );
    	height = MeasureSpec.getSize( heightMeasureSpec );
	}
    
    public void setPalette( int[] palette ) {
    	this.palette = palette;
    	
		// Grid side from the palette length: 1–3 colors give 1 column, 4–8 give 2, and 9 or more
		// give 3. Only columns squared colors are drawn, e.g. 6 colors draws a 2x2 grid from the
		// first four.
		columns = ( this.palette.length < 4 ? 1 : ( this.palette.length < 9 ? 2 : 3 ) );
    	invalidate();
    }
}
