/*
 * Circular button whose background is two stacked ovals, an inner circle drawn over an outer
 * circle, built once in the constructor. setOuterCircleColor recolors the outer oval's paint and
 * hands the same layer drawable back to the background setter, which picks the method suited to
 * the running platform version.
 */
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
	
	private ShapeDrawable mOuterCircleShapeDrawable, mInnerCircleShapeDrawable;
	private LayerDrawable mLayersDrawable;

	public DialogCloseButton(Context context, int xSize, int xColor, int outerCircleSize, int outerCircleColor, int innerCircleSize, int innerCircleColor) {
		super(context);
		
		setWillNotDraw(true);
		
		OvalShape ovalOuterCircleShape = new OvalShape();
        mOuterCircleShapeDrawable = new ShapeDrawable(ovalOuterCircleShape);
        mOuterCircleShapeDrawable.getPaint().setColor(outerCircleColor);
		
        OvalShape ovalInnerCircleShape = new OvalShape();
        mInnerCircleShapeDrawable = new ShapeDrawable(ovalInnerCircleShape);
        mInnerCircleShapeDrawable.getPaint().setColor(innerCircleColor);

        Drawable[] drawableLayers = new Drawable[2];
        drawableLayers[0] = mOuterCircleShapeDrawable;
        drawableLayers[1] = mInnerCircleShapeDrawable;

        mLayersDrawable = new LayerDrawable(drawableLayers); 
        // Layer 1 is drawn over layer 0 and inset 5 px on every side, leaving a 5 px ring of
        // outerCircleColor.
        mLayersDrawable.setLayerInset(1, 5, 5, 5, 5);

        setCustomBackground(mLayersDrawable); 
	}
	
	
    public void setOuterCircleColor(final int color){
    	// Only the outer oval changes, and the inner oval is inset over it, so the new color shows
    	// as the ring around the inner circle.
    	mOuterCircleShapeDrawable.getPaint().setColor(color);
    	setCustomBackground(mLayersDrawable);
    }
    
    @SuppressLint("NewApi") 
	private void setCustomBackground(LayerDrawable bgDrawable) {
        // setBackground exists only from API 16 (Jelly Bean); older releases fall back to the
        // deprecated setBackgroundDrawable, and the lint annotation silences the newer-API
        // warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgDrawable); 
        } else { 
            setBackgroundDrawable(bgDrawable); 
        }                                             
    }
}
