package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Arrays;

public class LinearLayoutRoundedCorners extends LinearLayout
{

  /**
   * Use with the constructor flags parameter, to turn on/off displayed corners.
   */
  public static final int FLAG_TOP_LEFT     =   1;
  /**
   * Use with the constructor flags parameter, to turn on/off displayed corners.
   */
  public static final int FLAG_TOP_RIGHT    =   2;
  /**
   * Use with the constructor flags parameter, to turn on/off displayed corners.
   */
  public static final int FLAG_BOTTOM_RIGHT =   4;
  /**
   * Use with the constructor flags parameter, to turn on/off displayed corners.
   */
  public static final int FLAG_BOTTOM_LEFT  =   8;
  /**
   * A {@link ShapeDrawable} that will be used as the background.
   */
  private ShapeDrawable mShapeDrawable;

  /**
   * Create the layout.
   * @param context the current activity's context
   * @param bgColor the final background color
   * @param roundCornersMask a bitmask determining rounded corners. Can use the FLAG_* constants, combine all to round all the corners.
   * @param roundRadius the radius of the rounded corners
   */
  public LinearLayoutRoundedCorners(final Context context, final int bgColor, int roundCornersMask, int roundRadius)
  {
    // The view only shows its background, so no onDraw is needed; setWillNotDraw(true) skips that
    // step.
    super(context);
    setWillNotDraw(true);

    // Each corner takes two slots in the array, so mask 0 gives eight zeros and square corners.
    float[] outerRadii = getCornersArray(roundCornersMask, roundRadius);
    outerRadii = Arrays.copyOf(outerRadii, 8);
    // Null inset and inner radii give a solid rounded rectangle with no hole.
    RoundRectShape rrs = new RoundRectShape(outerRadii, null, null);
    mShapeDrawable = new ShapeDrawable(rrs);
    // The fill color goes on the drawable's paint, so later color changes can reuse this same
    // drawable.
    mShapeDrawable.getPaint().setColor(bgColor);
    setCustomBackgroundShape(mShapeDrawable);
  }

  /**
   * Chooses between {@link View#setBackgroundDrawable(android.graphics.drawable.Drawable)} and 
   * {@link View#setBackground(android.graphics.drawable.Drawable)} methods, based on the system version.
   * @param shapeDrawable the {@link ShapeDrawable} to use as the background.
   */
  @SuppressLint("NewApi")
  private void setCustomBackgroundShape(ShapeDrawable shapeDrawable)
  {
    // setBackground exists from API 16; older systems only have setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      setBackground(shapeDrawable);
    }
    else
    {
      setBackgroundDrawable(shapeDrawable);
    }
  }

  /**
   * Returns the array of the rounded corners, based on the flags.
   * @param flags a bit mask determining which corners should be rounded
   * @return the array of the rounded corners
   */
  private float[] getCornersArray(int flags, int roundRadius)
  {
    float[] outerRadii = new float[8];
    if (isFlagEnabled(flags, FLAG_TOP_LEFT))
    {
      outerRadii[0] = roundRadius;
      outerRadii[1] = roundRadius;
    }
    if (isFlagEnabled(flags, FLAG_TOP_RIGHT))
    {
      outerRadii[2] = roundRadius;
      outerRadii[3] = roundRadius;
    }
    if (isFlagEnabled(flags, FLAG_BOTTOM_RIGHT))
    {
      outerRadii[4] = roundRadius;
      outerRadii[5] = roundRadius;
    }
    if (isFlagEnabled(flags, FLAG_BOTTOM_LEFT))
    {
      outerRadii[6] = roundRadius;
      outerRadii[7] = roundRadius;
    }
    return outerRadii;
  }

  /**
   * Needed by xml layouts.
   * @param context the current activity's context
   * @param attrs the given attributes
   */
  public LinearLayoutRoundedCorners(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setWillNotDraw(true);
    mShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[8], null, null));
  }

  /**
   * Determines if a flag is enabled given a userInput. This is done by and-ing the flags and then comparing the result to 0.
   * @param userInput the user's flags
   * @param flag the flag to compare
   * @return true if the given flag is enabled (that is to say that an and operation between the userInput and the flag is greater than 
   * 0).
   */
  private boolean isFlagEnabled(int userInput, int flag)
  {
    // This works for the single-bit FLAG_* values, and bits outside them are ignored.
    return (userInput & flag) > 0;
  }
  
  /**
   * Sets a new color upon the shape drawable and sets it to be the background drawable for this layout.
   * @param finalBgColor the color to set
   */
  public void setCustomColorAndRequestSetBackground(int finalBgColor)
  {
    // Only the paint color changes, so the corner shape set in the constructor is kept.
    mShapeDrawable.getPaint().setColor(finalBgColor);
    setCustomBackgroundShape(mShapeDrawable);
  }

}
