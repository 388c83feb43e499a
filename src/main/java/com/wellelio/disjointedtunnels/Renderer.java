/*
 * Drives a first-person flight through a chain of tunnels as the GLSurfaceView renderer. Each
 * onDrawFrame builds the view from eye, look and up, then steers look from the rotation sensor, a
 * Moga controller or Ouya input. It then draws the skybox and the tunnels and calls moveForward.
 * moveForward advances eye and look together and asks checkCrash where the eye sits among the
 * tunnels. From the answer it updates score, speed and health, and it appends a new tunnel ahead
 * once per tunnelDistance. SurfaceView also changes eye, look and rotationX from touch events on
 * the UI thread.
 */
package com.wellelio.disjointedtunnels;

import Helper.Skybox;
import Helper.SkyboxShaderProgram;
import Helper.TextureHelper;
import Helper.Vector3;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bda.controller.Controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer
{
	
	public int mMVMatrixHandle;
	public int mMVPMatrixHandle;
	public float[] mModelMatrix = new float[16];
	public float[] mViewMatrix = new float[16];
	public float[] mProjectionMatrix = new float[16];
	public float[] mMVPMatrix = new float[16];
	float[]xyzw;
	float[]xyzw2;
	/**
	 * Camera position and target. Their difference is the travel direction, unnormalised and
	 * (0,0,-4.5) at start, so both forward movement and wall push-back scale with its length.
	 */
	public volatile Vector3 eye=new Vector3(0.0f, 0.0f, -0.5f);
	public volatile Vector3 look=new Vector3(0.0f, 0.0f, -5.0f);
	public volatile Vector3 up=new Vector3(0.0f,1.0f,0.0f);
	
	/**
	 * Latch that is set once a tunnel has been added in the current spawn window and cleared when
	 * the eye leaves it, so each window adds one tunnel.
	 */
	boolean addingTunnel=false;
	/**
	 * Added to Constant.speed for every step, grown by pickups and reset to 0 on any wall hit.
	 */
	float speedIncrease=0.0f;
	float health=Constant.HEALTH;
	int tunnelCount=0;
	int score=0;
	
	/**
	 * Set once health runs out. Frames keep drawing, but moveForward is no longer called.
	 */
	boolean stopRendering=false;
		
	List<Tunnel>tunnels;

	int screenWidth;
	int screenHeight;
	
	MediaPlayer mpPowerup, mpCrash;
	
	/** Used to hold a reference to the current context. */
    Context mActivityContext;
    
    /** Used to hold a reference to the sensor  */
    AndroidRotationSensor androidSensor;
    
    Controller mController = null;
    
    static final int ACTION_DISCONNECTED = 0;
    static final int ACTION_CONNECTED = 1;
    static final int ACTION_VERSION_MOGA = 0;
    static final int ACTION_VERSION_MOGAPRO = 1;
    
    // Map controller states / keys / motions to text views
    final TreeMap<Integer, ExampleInteger> mStates = new TreeMap<Integer, ExampleInteger>();
    final TreeMap<Integer, ExampleInteger> mKeys = new TreeMap<Integer, ExampleInteger>();
    final TreeMap<Integer, ExampleFloat> mMotions = new TreeMap<Integer, ExampleFloat>();
    
    private Skybox skybox;
    private SkyboxShaderProgram skyboxProgram;
    private int skyboxTexture;
    
    GameActivity mRenderActivity;
    
    float rotationX;
    float rotationY;
    
	/**
	 * Runs before any GL surface exists, so the first tunnel, centred at x=1, y=1, z=0, is only
	 * created here; its shaders and texture are loaded in onSurfaceCreated. The sensor's current
	 * pitch and roll become the neutral tilt that steering is measured from.
	 */
	public Renderer(Context activityContext, GameActivity renderActivity)
	{
		mRenderActivity=renderActivity;
        mActivityContext = activityContext;
		tunnels=new ArrayList<Tunnel>();

		androidSensor = new AndroidRotationSensor(mRenderActivity);
		Tunnel temptunnel=new Tunnel();
		temptunnel.position=new Vector3(1.0f,1.0f,0.0f);
		temptunnel.scale=new Vector3(5.0f,5.0f,20.0f);
		temptunnel.create(mActivityContext, this);
		tunnels.add(temptunnel);
		
		skybox=new Skybox();
		
		mpPowerup= MediaPlayer.create(mActivityContext, R.raw.fast);
		mpCrash = MediaPlayer.create(mActivityContext, R.raw.hit);
		defaultX=androidSensor.getPitch();
		defaultY=androidSensor.getRoll();
		
		mController = Controller.getInstance(mActivityContext);
        mController.init();
        
        // A controller already connected at start sets mogaEnabled, which also makes addTunnel
        // randomise tunnel height.
        if (mController.getState(Controller.STATE_CONNECTION) == ACTION_CONNECTED)
        	mRenderActivity.application.mogaEnabled = true;
		
		// Put all the controller states we're interested in, in the map
        mStates.put(Controller.STATE_CONNECTION, new ExampleInteger("STATE_CONNECTION"));
        mStates.put(Controller.STATE_POWER_LOW, new ExampleInteger("STATE_POWER_LOW"));
        mStates.put(Controller.STATE_CURRENT_PRODUCT_VERSION, new ExampleInteger("STATE_CURRENT_PRODUCT_VERSION"));
        mStates.put(Controller.STATE_SUPPORTED_PRODUCT_VERSION, new ExampleInteger("STATE_SUPPORTED_PRODUCT_VERSION"));
        
		
	}
	/**
	 * Adds a tunnel centred at whereZ. nextInt(20) gives 0..19, so position.x is -10..9.
	 * position.y stays 0 unless an Ouya or Moga is flagged, in which case it is also -10..9. It is
	 * called from moveForward on the GL thread, so shaders and texture load right away.
	 */
	public void addTunnel(float whereZ)
	{
		Random generator=new Random();
		int x=generator.nextInt(20);
		Log.i("TAG", "Generated : " + x);
		int y=10;
		if(mRenderActivity.application.ouyaEnabled || mRenderActivity.application.mogaEnabled)
			y = generator.nextInt(20);
		int rotationPro=generator.nextInt(10);
		
		Tunnel temptunnel=new Tunnel();
		temptunnel.position=new Vector3(x-10,y-10,whereZ);
		temptunnel.scale=new Vector3(5.0f,5.0f,20.0f);
		temptunnel.create(mActivityContext, this);
		
		// Values 2, 3 and 4 of rotationPro each have a 1-in-10 chance of making the tunnel spin
		// about y, z or x, once more than 5, 8 or 12 tunnels have been added.
		if(rotationPro==2 && tunnelCount>5)
			temptunnel.rotateOn=1;
		if(rotationPro==3 && tunnelCount>8)
			temptunnel.rotateOn=2;
		if(rotationPro==4 && tunnelCount>12)
			temptunnel.rotateOn=3;
		
		
		tunnels.add(temptunnel);
		temptunnel.colour=new float[]{1f,1f,1f,1.0f};
		
		temptunnel.loadShaders(R.raw.per_pixel_vertex_shader_tex_and_light, R.raw.per_pixel_fragment_shader_tex_and_light);
		temptunnel.loadTexture(R.drawable.concrete_plates);
		tunnelCount++;
	}
	@Override
	public void onDrawFrame(GL10 gl)
	{

		
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		Matrix.setIdentityM(mViewMatrix, 0);
		
		Matrix.setLookAtM(mViewMatrix, 0,
				eye.x,eye.y,eye.z,
				look.x,look.y,look.z,
				up.x,up.y,up.z);
		
		// The direction is captured once before steering, and each branch rotates this same
		// vector, so when more than one branch runs the last one's look wins instead of the turns
		// adding up. Steering runs after setLookAtM, so it shows on the next frame.
		float[] curVector=new float[]{look.x-eye.x,look.y-eye.y,look.z-eye.z};
		
		if(!mRenderActivity.application.ouyaEnabled && !mRenderActivity.application.mogaEnabled)
        {
			// Rotates look about the eye in the xz plane by theta/2 every frame, so a held tilt
			// keeps turning. Example: roll 30 above the baseline gives theta 0.02, a turn of 0.01
			// rad per frame.
			float theta=(androidSensor.getRoll() - defaultY) / 1500f;
			look.x = (float) (eye.x + (Math.cos(theta/2.0f) 
					* curVector[0] - Math.sin(theta/2.0f) * curVector[2]));
			look.z = (float) (eye.z + (Math.sin(theta/2.0f) 
					* curVector[0] + Math.cos(theta/2.0f) * curVector[2]));
		}
		
		if(mController.getState(Controller.STATE_CONNECTION) == ACTION_CONNECTED)
		{
			// An axis value of 1 gives theta 0.05, a turn of 0.025 rad per frame.
			float theta=mController.getAxisValue(MotionEvent.AXIS_X) / 20f;
			look.x = (float) (eye.x + (Math.cos(theta/2.0f) 
					* curVector[0] - Math.sin(theta/2.0f) * curVector[2]));
			look.z = (float) (eye.z + (Math.sin(theta/2.0f) 
					* curVector[0] + Math.cos(theta/2.0f) * curVector[2]));
		}
		
		if(mRenderActivity.application.ouyaEnabled)
		{
			float theta = mRenderActivity.OUYA_X;
			look.x = (float) (eye.x + (Math.cos(theta/2.0f) 
					* curVector[0] - Math.sin(theta/2.0f) * curVector[2]));
			look.z = (float) (eye.z + (Math.sin(theta/2.0f) 
					* curVector[0] + Math.cos(theta/2.0f) * curVector[2]));
			
			// OUYA_Y lowers look.y on every frame, so vertical aim builds up while it is held.
			look.y = look.y - mRenderActivity.OUYA_Y;
		}
		
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		drawSky(); 
		
		// Additive blending: each tunnel's colour is added onto the sky behind it.
		GLES20.glEnable (GL10.GL_BLEND);
		GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		
		for(Tunnel t:tunnels)
		{
			// A spinning tunnel gains 1 on its chosen axis each frame, and the other two axes are
			// reset to 0.
			switch(t.rotateOn)
			{
			case 1:
				t.rotation = new Vector3(0,t.rotation.y+1f,0);
				break;
			case 2:
				t.rotation = new Vector3(0,0,t.rotation.z+1f);
				break;
			case 3:
				t.rotation = new Vector3(t.rotation.x+1f,0,0);
				break;
			default:
				break;
			}
			t.draw();
		}
		if(stopRendering==false)
			moveForward();
		
	}
	/**
	 * Moves eye and look by curVector times (speed+speedIncrease). With the starting direction
	 * (0,0,-4.5) and a total of 0.01, that is 0.045 in -z per frame.
	 */
	public void moveForward()
	{
		float[] curVector=new float[]{look.x-eye.x,look.y-eye.y,look.z-eye.z};
		eye.x+=curVector[0]*(Constant.speed+speedIncrease);
		eye.y+=curVector[1]*(Constant.speed+speedIncrease);
		eye.z+=curVector[2]*(Constant.speed+speedIncrease);
		look.x+=curVector[0]*(Constant.speed+speedIncrease);
		look.y+=curVector[1]*(Constant.speed+speedIncrease);
		look.z+=curVector[2]*(Constant.speed+speedIncrease);
		
		int checkFlag=checkCrash(eye.x,eye.y,eye.z);
		
		switch(checkFlag)
		{
		// While the eye is in a tunnel core, speed grows 0.001 per frame up to maxSpeed. Score
		// gains 1+1000*speedIncrease, truncated to int, so 0.001 adds 2.
		case 1:
			if(speedIncrease<Constant.maxSpeed)
				speedIncrease+=.001;
			score+=(1f+1000f*speedIncrease);
			
			if(mRenderActivity.application.prefs.getBoolean("audio", true))
				mpPowerup.start();
			
			//Score & speed increase
			break;
		// Wall on the +x side. tempRight is curVector × (0,1,0); for (0,0,-4.5) that is (4.5,0,0),
		// so eye and look move 0.45 toward -x, back toward the centre.
		case 2:
			speedIncrease=0f;
			health-=1f;
			
			if(mRenderActivity.application.prefs.getBoolean("collision", true))
			{
				//Move left
				float[] tempUp=new float[]{0,1f,0};
				float[] tempRight=new float[]{curVector[1]*tempUp[2]-curVector[2]*tempUp[1], curVector[2]*tempUp[0]-curVector[0]*tempUp[2], curVector[0]*tempUp[1]-curVector[1]*tempUp[0]};
				eye.x-=tempRight[0]*.1f;
				eye.z-=tempRight[2]*.1f;
				look.x-=tempRight[0]*.1f;
				look.z-=tempRight[2]*.1f;
			}
			
			if(mRenderActivity.application.prefs.getBoolean("audio", true))
				mpCrash.start();
			//Health Decrease
			break;
		// Mirror of case 2: the right vector is added, which pushes away from the -x wall.
		case 3:
			speedIncrease=0f;
			health-=1f;
			
			if(mRenderActivity.application.prefs.getBoolean("collision", true))
			{
				//Move Right
				float[] tempUp2=new float[]{0f,1f,0};
				float[] tempRight2=new float[]{curVector[1]*tempUp2[2]-curVector[2]*tempUp2[1], curVector[2]*tempUp2[0]-curVector[0]*tempUp2[2], curVector[0]*tempUp2[1]-curVector[1]*tempUp2[0]};
				eye.x+=tempRight2[0]*.1f;
				eye.z+=tempRight2[2]*.1f;
				look.x+=tempRight2[0]*.1f;
				look.z+=tempRight2[2]*.1f;
			}
			
			if(mRenderActivity.application.prefs.getBoolean("audio", true))
				mpCrash.start();
			//Health Decrease
			break;
		// Vertical push-back is a fixed 0.1 whatever the direction length.
		case 4:
			speedIncrease=0f;
			health-=1f;
			
			if(mRenderActivity.application.prefs.getBoolean("collision", true))
			{
				//Move down
				eye.y-=.1;
				look.y-=.1;
			}
			
			if(mRenderActivity.application.prefs.getBoolean("audio", true))
				mpCrash.start();
			//Health Decrease
			break;
		case 5:
			speedIncrease=0f;
			health-=1f;
			
			if(mRenderActivity.application.prefs.getBoolean("collision", true))
			{
				//Move up
				eye.y+=.1;
				look.y+=.1;
			}
			
			if(mRenderActivity.application.prefs.getBoolean("audio", true))
				mpCrash.start();
			//Health Decrease
			break;
		case 0:
			//Do nothing
			break;
		}
		
		// moveForward stops being called after this, so end() runs only once.
		if(health<1f)
		{
			stopRendering=true;
			health=0;
			mRenderActivity.end();
		}
		
		//Add new every 80 meters
		if((int)(eye.z%Constant.tunnelDistance)>-2)
			{
				if(addingTunnel==true);
				else
				{
					addingTunnel=true;
					addTunnel(eye.z-Constant.tunnelDistance);
				}
			}
		else 
			addingTunnel=false;
	}
	
	/**
	 * Tests tunnels in list order. The first whose z-span, position.z ± scale.z, holds the point
	 * decides. Within ±4 of the centre in x and y it returns 1; within ±7 it returns a side code,
	 * with x tested before y, so a point 5,5 from the centre gives 2. A point beyond ±7 skips that
	 * tunnel, and 0 means no tunnel matched.
	 */
	public int checkCrash(float compX, float compY, float compZ)
	{
		for(Tunnel t:tunnels)
		{
			float min=4f;
			float max=7f;
			if(compZ>t.position.z-t.scale.z && compZ<t.position.z+t.scale.z)
			{
				if(compX>t.position.x-min && compX<t.position.x+min && compY>t.position.y-min && compY<t.position.y+min)
				{
					return 1; //Collect!
				}
				else if(compX>t.position.x-max && compX<t.position.x+max && compY>t.position.y-max && compY<t.position.y+max)
				{
					// The wall is the side on which the point lies more than 4 units from the
					// centre; moveForward pushes it back toward the centre.
					if(compX>t.position.x-max && compX>t.position.x+min)
						return 2; //Right-side
					if(compX<t.position.x+max && compX<t.position.x-min)
						return 3; //Left-side
					if(compY>t.position.y-max && compY> t.position.y+min)
						return 4; //Top-side
					if(compY<t.position.y+max && compY<t.position.y-min)
						return 5; //Bottom-side
				}
			}
		}
		return 0;
	}

	/**
	 * Gives a 60° vertical field: top = tan(30°)*0.1 ≈ 0.0577, with the sides scaled by aspect.
	 * For example, 1920x1080 gives right ≈ 0.1026.
	 */
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
		screenWidth=width;
		screenHeight=height;
		
		float ratio = (float) width / height;
		float near = 0.1f;
		float far = 1000.0f;
		float angle=60.0f;
		float top=(float) (Math.tan(angle*Math.PI/360.0f)*near);
		float bottom=-top;
		float left=ratio*bottom;
		float right=ratio*top;
		
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * Loads shaders and textures for every tunnel already in the list, so this also restores them
	 * when the surface is recreated, along with the skybox program and cube map.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GLES20.glClearColor(0.0f, 0.0f, 0.0f , 0.0f);
		
		for(Tunnel t:tunnels)
		{
			t.colour=new float[]{1f,1f,1f,1.0f};
			t.loadShaders(R.raw.per_pixel_vertex_shader_tex_and_light, R.raw.per_pixel_fragment_shader_tex_and_light);
			t.loadTexture(R.drawable.concrete_plates);
		}
		
		skyboxProgram = new SkyboxShaderProgram(mActivityContext);
		skyboxTexture = TextureHelper.loadCubeMap(mActivityContext, new int[] { R.drawable.checkered_right,
				R.drawable.checkered_left, R.drawable.checkered_top, R.drawable.checkered_top,
				R.drawable.checkered_front, R.drawable.checkered_back });
		
	}
	
	/**
	 * Sensor pitch and roll at construction; steering subtracts defaultY from the live roll.
	 */
	float defaultX;
	float defaultY;
	
    /**
     * The model matrix uses only rotationX and rotationY, halved, with no view matrix, so the sky
     * turns with touch heading but never moves with the eye. drawSky disables depth testing, so
     * the sky never hides tunnels.
     */
    void drawSky()
    {
    	GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		skyboxProgram.useProgram();
		Matrix.setIdentityM(mModelMatrix, 0);
		
		Matrix.rotateM(mModelMatrix, 0, -rotationY/2.0f, 1.0f, 0f, 0f);
		Matrix.rotateM(mModelMatrix, 0, rotationX/2.0f, 0.0f, 1.0f, 0.0f);	
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);
		
		skyboxProgram.setUniforms(mMVPMatrix, skyboxTexture);	
		skybox.bindData(skyboxProgram);
		skybox.draw();
    }
	
    // Integer map item
    class ExampleInteger
    {
        ExampleInteger(final String name)
        {
            mName = name;
        }
        
        final String mName;
        TextView mTextView;
        int mValue;
    }
    
    // Float map item
    class ExampleFloat
    {
        ExampleFloat(final String name)
        {
            mName = name;
        }
        
        final String mName;
        TextView mTextView;
        float mValue;
    }
}
