package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.widget.Button;

public class DialogCloseButton extends Button {
	
	private ShapeDrawable mInnerCircleShapeDrawable, mOuterCircleShapeDrawable;
	private LayerDrawable mLayersDrawable;

	public DialogCloseButton(Context context, int xSize, int xColor, int innerCircleSize, int innerCircleColor, int outerCircleSize, int outerCircleColor) {
		super(context);
		
		setWillNotDraw(true);
		
		OvalShape ovalInnerCircleShape = new OvalShape();
        mInnerCircleShapeDrawable = new ShapeDrawable(ovalInnerCircleShape);
        mInnerCircleShapeDrawable.getPaint().setColor(innerCircleColor);
		
        OvalShape ovalOuterCircleShape = new OvalShape();
        mOuterCircleShapeDrawable = new ShapeDrawable(ovalOuterCircleShape);
        mOuterCircleShapeDrawable.getPaint().setColor(outerCircleColor);

        Drawable[] drawableLayers = new Drawable[2];
        drawableLayers[0] = mInnerCircleShapeDrawable;
        drawableLayers[1] = mOuterCircleShapeDrawable;

        mLayersDrawable = new LayerDrawable(drawableLayers); 
        // Layer 1 is drawn over layer 0 and inset 5 px on every side, so the outer-named circle
        // sits inside, leaving a 5 px ring of innerCircleColor.
        mLayersDrawable.setLayerInset(1, 5, 5, 5, 5);

        setCustomBackground(mLayersDrawable); 
	}
	
	
    /**
     * This recolors layer 0, which shows as the 5 px ring around the inset circle.
     */
    public void setOuterCircleColor(final int color){
    	mInnerCircleShapeDrawable.getPaint().setColor(color);
    	setCustomBackground(mLayersDrawable);
    }
    
    @SuppressLint("NewApi") 
	private void setCustomBackground(LayerDrawable bgDrawable) {
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgDrawable); 
        } else { 
            setBackgroundDrawable(bgDrawable); 
        }                                             
    }
}
