/*
 * Animates a smoke particle effect with OpenGL ES 1.x and lays an image over it by multiplication.
 * Each onDrawFrame first runs one simulation step in onRepeat. In that step three emitter angles
 * sweep back and forth, or around the touch direction, and new particles spawn every second frame.
 * Live particles then move, grow and fade. Particles live in the fogDatas pool and are reused once
 * flagged isGarbage, so the list grows only up to FogCreateLimit. The frame then builds vertex,
 * color, texture and index arrays for the live particles and draws them, followed by a full-width
 * projection quad.
 */
package jp.ne.telronor.apps.manoli;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRendere implements GLSurfaceView.Renderer {
/**
 * onRepeat spawns a batch whenever its frame counter is a multiple of this value, so with 2 a
 * batch comes every second frame.
 */
static final int FogCreateRate = 2;
/**
 * Caps the pool size; once it is reached and no entry is garbage, newSmoke returns null and
 * onRepeat simply drops that spawn.
 */
static final int FogCreateLimit = 1000;

/**
 * Range of each particle's random base speed, which fogViewMove halves and multiplies by the
 * particle's scale on every step.
 */
static final float FogMoveMin = 1.0f;
static final float FogMoveMax = 2.0f;

/**
 * Half-extent in pixels of a particle quad at scale 1, so a quad spans 2 * 20 * scale; fogViewMove
 * also uses these values for its off-screen tests.
 */
static final int SmokeWidth = 20;
static final int SmokeHeight = 20;

public static class Point {
	public float x;
	public float y;
	public Point() {}
	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

public int width;
/**
 * Stays 200 and width stays 0 until onSurfaceChanged supplies the real surface size.
 */
public int height = 200;

/**
 * When true, onRepeat still advances the simulation but returns false, so onDrawFrame skips all
 * rendering.
 */
boolean ignoreNeedDisplay;

/**
 * Emitter positions in pixels, rewritten from the spawn origin on each spawn; onRepeat aims each
 * stick at the touch point from here.
 */
final Point lStickOffset = new Point();
final Point cStickOffset = new Point();
final Point rStickOffset = new Point();

/**
 * Current sweep angles in degrees; newSmoke converts them to radians for the particle direction.
 */
float lStickAngle;
float cStickAngle;
float rStickAngle;

/**
 * Angle step in degrees per frame; the sign flips each time a sweep limit is reached.
 */
float lStickSpeed;
float cStickSpeed;
float rStickSpeed;

/**
 * Centre of each stick's sweep in degrees; the stick swings 25 degrees either side of it.
 */
float lStickAngleOffset;
float cStickAngleOffset;
float rStickAngleOffset;

/**
 * While true, each sweep centre follows the direction from the emitter to touchPoint instead of
 * the fixed offsets.
 */
boolean touched;
final Point touchPoint = new Point();

final Random rand = new Random();

/**
 * Scales nextInt(Integer.MAX_VALUE) into [0, 1) and maps that linearly onto [minValue, maxValue);
 * with 1 and 2, a draw of 0.5 gives 1.5.
 */
public float random(float minValue, float maxValue) { 
        float dist = rand.nextInt(Integer.MAX_VALUE) / (float)Integer.MAX_VALUE;
        return (maxValue - minValue) * dist + minValue; 
}

/**
 * createPositionPattern picks the next emitter, and createInterval counts frames between spawn
 * batches.
 */
int createPositionPattern;
int createInterval;

/**
 * One pooled particle: pos is in screen pixels with y growing downward, angle is in radians, alpha
 * stays within 0 to 0.2.
 */
public static class Smoke {
	public final Point pos = new Point();
	public float angle;
	public float speed;
	public float scale;
	public float alpha;
	public boolean isGarbage;
	public boolean nowFadeOut;
	public int stickIndex;
}

final ArrayList<Smoke> fogDatas = new ArrayList<Smoke>();

public MyRendere(Bitmap smokeBitmap, Bitmap projectionBitmap) {
	this.smokeBitmap = smokeBitmap;
	this.projectionBitmap = projectionBitmap;
}

Bitmap smokeBitmap;
Bitmap projectionBitmap;

int smokeTexture;
int projectionTexture;

private boolean init;

/**
 * Sets the starting sweep: the left and right sticks start at 122 and 58 degrees moving up-angle,
 * and the centre stick starts at 90 moving down. onDrawFrame calls it once on the first frame.
 */
public void init() {
	lStickSpeed = 1.2f;
	cStickSpeed = -1.2f;
	rStickSpeed = 1.2f;
	lStickAngleOffset = 122;
	cStickAngleOffset = 90;
	rStickAngleOffset = 58;
	lStickAngle = lStickAngleOffset;
	cStickAngle = cStickAngleOffset;
	rStickAngle = rStickAngleOffset;
	
}

/**
 * Takes the first garbage entry, otherwise appends a new one, otherwise returns null at the limit.
 * Every field is reset, so no state carries over from a dead particle. The spawn point starts at
 * bottom centre (width / 2, height) and is then nudged to the chosen emitter.
 */
public Smoke newSmoke() {
	Smoke data = null;
	for (Smoke f : fogDatas)
		if (f.isGarbage) {
			data = f;
			break;
		}

	if (data == null) {
		if (fogDatas.size() >= FogCreateLimit)
			return null;
		data = new Smoke();
		fogDatas.add(data);
	}

	data.isGarbage = false;
	data.pos.x = width / 2;
	data.pos.y = height;
	data.angle = (float)Math.toRadians(90);
	data.scale = 0.01f;
	data.alpha = 0.0f;
	data.speed = random(FogMoveMin, FogMoveMax);
	data.nowFadeOut = false;

	// The pre-increment modulo 3 cycles centre, right, left: from 3 come 4 % 3 = 1, then 5 % 3 =
	// 2, then 6 % 3 = 0. Case 0 resets the counter to 3, so it stays within 3 to 5.
	data.stickIndex = ++createPositionPattern % 3;
	switch (data.stickIndex) {
	case 0:
		createPositionPattern = 3;
		// The emitters sit at fixed pixel nudges from bottom centre: left (-9, -5), centre (0,
		// -18), right (+7, -2). Each nudge is stored so onRepeat can aim from it.
		lStickOffset.x = data.pos.x - 9;
		lStickOffset.y = data.pos.y - 5;
		data.pos.x = lStickOffset.x;
		data.pos.y = lStickOffset.y;
		break;
	case 1:
		cStickOffset.x = data.pos.x - 0;
		cStickOffset.y = data.pos.y - 18;
		data.pos.x = cStickOffset.x;
		data.pos.y = cStickOffset.y;
		break;
	case 2:
		rStickOffset.x = data.pos.x + 7;
		rStickOffset.y = data.pos.y - 2;
		data.pos.x = rStickOffset.x;
		data.pos.y = rStickOffset.y;
		break;
	}
	
	// A particle leaves along its emitter's current sweep angle; 90 degrees points straight up
	// because fogViewMove negates the sine for y-down coordinates.
	float deg = cStickAngle;
	switch (data.stickIndex) {
	case 0:
		deg = lStickAngle;
		break;
	case 1:
		deg = cStickAngle;
		break;
	case 2:
		deg = rStickAngle;
		break;
	}
	data.angle = (float)Math.toRadians(deg);
	return data;
}

/**
 * Advances one live particle by one step: it grows, fades in then out, and moves along its angle.
 * The particle is marked garbage after it has faded below 0.01, gone fully past the left or right
 * edge, or risen above the top.
 */
public void fogViewMove(Smoke data) {
	if (data.isGarbage)
		return;
	final float rate = 2.0f;

	// Fraction of the height risen from the bottom: with height 200 and pos.y 140, ypos is 0.3.
	final float ypos = (height - data.pos.y) / height;
	
	// Base growth is 0.0035 per step, clamped at 1.5.
	data.scale += 0.007f / rate;
	if (data.scale > 1.5f)
		data.scale = 1.5f;
	
	// Below 30 percent of the height, fade-out is cancelled so particles near the bottom keep
	// fading in; above it, scale grows by an extra 0.03 * ypos.
	if (ypos < 0.3f) {
		data.nowFadeOut = false;
	} else {
		data.scale += 0.06f / rate * ypos;
	}
	// Alpha rises 0.005 per step to 0.2, which takes 40 steps, then switches to fading out at
	// 0.000175 per step, about 1086 steps down to 0.01.
	if (data.nowFadeOut) {
		data.alpha -= (0.00035f / rate);
		if (data.alpha < 0)
			data.alpha = 0;
	} else {
		data.alpha += (0.01f / rate);
		if (data.alpha > 0.2f) {
			data.alpha = 0.2f;
			data.nowFadeOut = true;
		}
	}
	
	// Step length is speed / 2 * scale, so particles speed up as they grow; speed 1.5 at scale 1
	// moves 0.75 pixels. The sine is negated because screen y grows downward.
	float x = (float)Math.cos(data.angle) * ((data.speed / rate) * data.scale);
	float y = -(float)Math.sin(data.angle) * ((data.speed / rate)* data.scale);
	data.pos.x += x;
	data.pos.y += y;
	
	if (data.nowFadeOut && data.alpha < 0.01f)
		data.isGarbage = true;
	else if (data.pos.x - SmokeWidth > width)
		data.isGarbage = true;
	else if (data.pos.x + SmokeWidth < 0)
		data.isGarbage = true;
	else if (data.pos.y + SmokeHeight * data.scale < 0)
		data.isGarbage = true;
}

/**
 * Runs one simulation step and returns whether onDrawFrame should render this frame.
 */
boolean onRepeat() {
	boolean drawCallOk = true;
	
	if (ignoreNeedDisplay)
		drawCallOk = false;
	//Move Stick
	for (int i = 0; i < 3; i++) {
		// Each stick's fields are copied into these locals and written back by the second switch,
		// so one loop body serves all three sticks.
		float angle;
		float angleOffset;
		float speed;
		Point offset;
		switch (i) {
		case 0:
			angle = lStickAngle;
			angleOffset = lStickAngleOffset;
			speed = lStickSpeed;
			offset = lStickOffset;
			break;
		case 1:
			angle = cStickAngle;
			angleOffset = cStickAngleOffset;
			speed = cStickSpeed;
			offset = cStickOffset;
			break;
		case 2:
			angle = rStickAngle;
			angleOffset = rStickAngleOffset;
			speed = rStickSpeed;
			offset = rStickOffset;
			break;
		default:
			continue;
		}
		
		float offsetAngle = angleOffset; 
		// Converts the emitter-to-touch direction to degrees, negating y because screen y points
		// down; a touch directly above the emitter gives 90.
		if (touched)  {
			float t_x = touchPoint.x - offset.x;
			float t_y = -(touchPoint.y - offset.y);
			float ang = (float)Math.atan2(t_y, t_x);
			offsetAngle = (float)Math.toDegrees(ang);
		}
		
		// The sweep bounces between centre - 25 and centre + 25 by clamping on overshoot and
		// reversing speed; with centre 90 and speed 1.2, it stops at 115 and heads back.
		angle += speed;
		if (speed < 0) {
			if (angle < offsetAngle - 25) {
				angle = offsetAngle - 25;
				speed *= -1;
			}
		} else {
			if (angle > offsetAngle + 25) {
				angle = offsetAngle + 25;
				speed *= -1;
			}
		}

		switch (i) {
		case 0:
			lStickAngle = angle;
			// Writes back the fixed centre, not the touch-derived one, so once the touch ends the
			// sweeps return to their original centres.
			lStickAngleOffset = angleOffset;
			lStickSpeed = speed;
			break;
		case 1:
			cStickAngle = angle;
			cStickAngleOffset = angleOffset;
			cStickSpeed = speed;
			break;
		case 2:
			rStickAngle = angle;
			rStickAngleOffset = angleOffset;
			rStickSpeed = speed;
			break;
		default:
			break;
		}
	}
	
	//Create Only 3
	if (++createInterval % FogCreateRate == 0) {
		// Resetting to the rate keeps the counter small. The three calls give one particle per
		// emitter through the modulo cycle, and the new particles move once in the loop below
		// before they are drawn.
		createInterval = FogCreateRate;
		for (int i = 0; i < 3; i++)
			newSmoke();
	}

	//Smoke Move
	for (Smoke f : fogDatas)
		if (!f.isGarbage)
			fogViewMove(f);
	return drawCallOk;
}

@Override
public void onDrawFrame(GL10 gl) {
	// Sweep state is set on the first frame rather than in the constructor.
	if (!init) { 
		init();
		init = true;
	}

	if (!onRepeat())
		return;

	

	// glOrthof with top 0 and bottom height maps one unit to one pixel with y downward, matching
	// the particle coordinates.
	gl.glViewport(0, 0, width, height);

	gl.glMatrixMode(GL10.GL_PROJECTION);
	gl.glLoadIdentity();
	gl.glOrthof(0, width, height, 0, -1, 1);
	
	gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

	gl.glDisable(GL10.GL_DITHER);

	gl.glShadeModel(GL10.GL_FLAT);
	gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);

	gl.glEnable(GL10.GL_CULL_FACE);
	gl.glEnable(GL10.GL_TEXTURE_2D);
	gl.glDisable(GL10.GL_DEPTH_TEST);

	gl.glEnable(GL10.GL_ALPHA_TEST);
	gl.glEnable(GL10.GL_BLEND);
	
	// Live particles are counted first so every array can be sized exactly.
	int dataSize = 0;
	for (Smoke f : fogDatas)
		if (!f.isGarbage)
			dataSize++;
	
	
	// Each quad uses six vertices, two triangles that share none. That needs 12 floats of
	// position, 12 of texture coordinates and 24 of RGBA per particle.
	final int vc = 6;
	final int vi = dataSize * vc;

	final int vc2 = 12;
	final int ci = dataSize * vc2;

	float vl[] = new float[vi * 2];//Vertex
	int vlOffset = 0;
	float halfWidth, halfHeight;

	float[] colorSet = new float[ci * 2]; // RGBA × 6 vertices
	int cl = 0;

	float[] texel = new float[vi * 2];
	int texelIndex = 0;

	// Indices run 0, 1, 2, … in order, one per vertex, stored as shorts.
	short[] indices = new short[dataSize * 6];
	int indecesIndex = 0;
	
	int drawedSmoke = 0;
	// The drawedSmoke guard keeps writes inside arrays sized from the earlier count.
	for (Smoke f : fogDatas)
		if (!f.isGarbage)
			if (drawedSmoke < dataSize) {
				halfWidth = SmokeWidth * f.scale;
				halfHeight = SmokeHeight * f.scale;

				// Triangle 1（右上）
				//x,y
				vl[vlOffset++] = f.pos.x + halfWidth;
				vl[vlOffset++] = f.pos.y - halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;			
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 1.0f;
				texel[texelIndex++] = 0.0f;

				// Triangle 1（左上）
				//x,y
				vl[vlOffset++] = f.pos.x - halfWidth;
				vl[vlOffset++] = f.pos.y - halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 0.0f;
				texel[texelIndex++] = 0.0f;
				
				// Triangle 1（右下）
				//x,y
				vl[vlOffset++] = f.pos.x + halfWidth;
				vl[vlOffset++] = f.pos.y + halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 1.0f;
				texel[texelIndex++] = 1.0f;

				// Triangle 2（左上）
				//x,y
				vl[vlOffset++] = f.pos.x - halfWidth;
				vl[vlOffset++] = f.pos.y - halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 0.0f;
				texel[texelIndex++] = 0.0f;

				// Triangle 2（左下）
				//x,y
				vl[vlOffset++] = f.pos.x - halfWidth;
				vl[vlOffset++] = f.pos.y + halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 0.0f;
				texel[texelIndex++] = 1.0f;

				// Triangle 2（右下）
				//x,y
				vl[vlOffset++] = f.pos.x + halfWidth;
				vl[vlOffset++] = f.pos.y + halfHeight;

				// R,G,B,A
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = 1.0f;
				colorSet[cl++] = f.alpha;

				// u,v
				texel[texelIndex++] = 1.0f;
				texel[texelIndex++] = 1.0f;

				// Each particle's six indices address its own six vertices, offset by drawedSmoke
				// * 6.
				indices[indecesIndex++] = (short)(drawedSmoke * vc + 0); 
				indices[indecesIndex++] = (short)(drawedSmoke * vc + 1); 
				indices[indecesIndex++] = (short)(drawedSmoke * vc + 2); 

				indices[indecesIndex++] = (short)(drawedSmoke * vc + 3); 
				indices[indecesIndex++] = (short)(drawedSmoke * vc + 4); 
				indices[indecesIndex++] = (short)(drawedSmoke * vc + 5); 

				drawedSmoke++;
			}
	
	FloatBuffer vertexBuffer;
	FloatBuffer colorBuffer;
	FloatBuffer texCoordBuffer;
	ShortBuffer indexBuffer;

	// The GL10 pointer calls need direct buffers in native byte order, at 4 bytes per float and 2
	// per short.
	ByteBuffer vbb = ByteBuffer.allocateDirect(4 * vl.length);
	vbb.order(ByteOrder.nativeOrder());
	vertexBuffer = vbb.asFloatBuffer();
	vertexBuffer.put(vl);
	vertexBuffer.position(0);

	ByteBuffer cbb = ByteBuffer.allocateDirect(4 * colorSet.length);
	cbb.order(ByteOrder.nativeOrder());
	colorBuffer = cbb.asFloatBuffer();
	colorBuffer.put(colorSet);
	colorBuffer.position(0);

	ByteBuffer tbb = ByteBuffer.allocateDirect(4 * texel.length);
	tbb.order(ByteOrder.nativeOrder());
	texCoordBuffer = tbb.asFloatBuffer();
	texCoordBuffer.put(texel);
	texCoordBuffer.position(0);

	ByteBuffer ibb = ByteBuffer.allocateDirect(2 * indices.length);
	ibb.order(ByteOrder.nativeOrder());
	indexBuffer = ibb.asShortBuffer();
	indexBuffer.put(indices);
	indexBuffer.position(0);

	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

	// Standard alpha blending, where each vertex alpha scales the smoke texture's coverage.
	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

	gl.glBindTexture(GL10.GL_TEXTURE_2D, smokeTexture);

	//Draw Smoke
	gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);

	// The projection quad spans the full width and width * 0.79375 pixels down from the top; a
	// width of 1080 gives 857.25.
	final float ProjPixelScale = 0.79375f;
	final float ProjHeight = width * ProjPixelScale;

	// Runs only when at least one particle is live, since it refills the smoke arrays and buffers
	// and those must hold at least one quad.
	if (dataSize != 0) {
	
	float alpha = 0.9f;
	vlOffset = 0;
	cl = 0;
	texelIndex = 0;

	// Triangle 1（右上）
	//x,y
	vl[vlOffset++] = width;
	vl[vlOffset++] = 0;

	// R,G,B,A
	colorSet[cl++] = 1.0f;			
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 1.0f;
	texel[texelIndex++] = 0.0f;

	// Triangle 1（左上）
	//x,y
	vl[vlOffset++] = 0;
	vl[vlOffset++] = 0;

	// R,G,B,A
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 0.0f;
	texel[texelIndex++] = 0.0f;
	
	// Triangle 1（右下）
	//x,y
	vl[vlOffset++] = width;
	vl[vlOffset++] = ProjHeight;

	// R,G,B,A
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 1.0f;
	texel[texelIndex++] = 1.0f;

	// Triangle 2（左上）
	//x,y
	vl[vlOffset++] = 0;
	vl[vlOffset++] = 0;

	// R,G,B,A
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 0.0f;
	texel[texelIndex++] = 0.0f;

	// Triangle 2（左下）
	//x,y
	vl[vlOffset++] = 0;
	vl[vlOffset++] = ProjHeight;

	// R,G,B,A
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 0.0f;
	texel[texelIndex++] = 1.0f;

	// Triangle 2（右下）
	//x,y
	vl[vlOffset++] = width;
	vl[vlOffset++] = ProjHeight;

	// R,G,B,A
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = 1.0f;
	colorSet[cl++] = alpha;

	// u,v
	texel[texelIndex++] = 1.0f;
	texel[texelIndex++] = 1.0f;

	// Reuses the smoke buffers; the index buffer still holds 0..5 of the first quad
	vertexBuffer = vbb.asFloatBuffer();
	vertexBuffer.put(vl, 0, 12);
	vertexBuffer.position(0);

	colorBuffer = cbb.asFloatBuffer();
	colorBuffer.put(colorSet, 0, 24);
	colorBuffer.position(0);

	texCoordBuffer = tbb.asFloatBuffer();
	texCoordBuffer.put(texel, 0, 12);
	texCoordBuffer.position(0);

	indexBuffer = ibb.asShortBuffer();
	indexBuffer.position(0);

	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

	// The multiplicative blend keeps the framebuffer only where the projection texture's colour
	// lets it through, darkening the smoke and background beneath the image.
	gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);

	gl.glBindTexture(GL10.GL_TEXTURE_2D, projectionTexture);

	//Draw Projection Image
	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}

/**
 * Generates one texture name, binds it with linear filtering and uploads the bitmap as level 0,
 * leaving the new texture bound.
 */
public int loadTexture(GL10 gl, Bitmap bitmap) {
	int[] textures = new int[1];
	gl.glGenTextures(1, textures, 0);
	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	return textures[0];
}

@Override
public void onSurfaceCreated(GL10 gl, EGLConfig config) {
}

@Override
public void onSurfaceChanged(GL10 gl, int width, int height) {
	// These sizes drive the viewport, the projection, the spawn origin and the projection quad
	// width.
	this.width = width;
	this.height = height;

	// Runs on every surface change, generating new texture names each time; the last change's are
	// deleted first.
	gl.glDeleteTextures(2, new int[] {smokeTexture, projectionTexture}, 0);
	this.smokeTexture = loadTexture(gl, smokeBitmap);
	this.projectionTexture = loadTexture(gl, projectionBitmap);
}

}
