/*
 * Full-screen GL view that turns the game camera from touch drags. Each touch event takes the
 * first pointer's position. Once setRenderer has supplied a renderer, it rotates the renderer's
 * look point about the eye in the horizontal plane by a fixed step and shifts the skybox yaw,
 * state the GL thread reads every frame.
 */
package com.wellelio.disjointedtunnels;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SurfaceView extends GLSurfaceView
{
	public final static float PI = 3.1415926536897932384626433832795f;
	
	/**
	 * Each touch event turns the view by half of this, 0.05 rad.
	 */
	private final static float SPEED_TURN = 0.1f;
	
	private com.wellelio.disjointedtunnels.Renderer mRenderer;
	
	private float mPreviousX;
    private float mPreviousY;
    private float mDensity;
    
	public SurfaceView(Context context)
    {
        super(context);
    }
	
	public SurfaceView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		int ix=(int)MotionEventCompat.getX(event, 0);
		int iy=(int)MotionEventCompat.getY(event, 0);
		
		move(ix,iy);
		
		return true;
	}
	
	void move(float newX, float newY)
	{
		if (mRenderer != null)
		{
            // Find out how much our finger has moved since the last pointer movement event.
            final float deltaX = (newX - mPreviousX) / mDensity / 2f;
            final float deltaY = (newY - mPreviousY) / mDensity / 2f;
            
            //Our direction vector
			float[] curVector=new float[]{mRenderer.look.x-mRenderer.eye.x,mRenderer.look.y-mRenderer.eye.y,mRenderer.look.z-mRenderer.eye.z};
            
            // Every move turns the view by a fixed step the way the finger went, whatever its size.
            if(deltaX>0)
			{
				// Rotates the direction vector by 0.05 rad around the eye. 2.864789 is that angle
				// in degrees, so the skybox yaw follows the heading.
				float theta=SPEED_TURN/2.0f;
				mRenderer.look.x=(float) (mRenderer.eye.x+(Math.cos(theta)*curVector[0]-Math.sin(theta)*curVector[2]));
				mRenderer.look.z=(float) (mRenderer.eye.z+(Math.sin(theta)*curVector[0]+Math.cos(theta)*curVector[2]));
				mRenderer.rotationX+=2.864789f;
			}
            else if(deltaX<0)
            {
            	float theta=-SPEED_TURN/2.0f;
				mRenderer.look.x=(float) (mRenderer.eye.x+(Math.cos(theta)*curVector[0]-Math.sin(theta)*curVector[2]));
				mRenderer.look.z=(float) (mRenderer.eye.z+(Math.sin(theta)*curVector[0]+Math.cos(theta)*curVector[2]));
				mRenderer.rotationX-=2.864789f;
            }
            
            // Every event goes through here, including the first of a new touch, so that first
            // delta is measured from where the last touch ended, or from 0,0.
            mPreviousX = newX;
            mPreviousY = newY;
		}
	}
	
	/**
	 * GLSurfaceView accepts one renderer, set once before the view is shown; until then move
	 * ignores touches. density divides the deltas, but only their sign is used.
	 */
	public void setRenderer(com.wellelio.disjointedtunnels.Renderer renderer, float density)
    {
		mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }
}
