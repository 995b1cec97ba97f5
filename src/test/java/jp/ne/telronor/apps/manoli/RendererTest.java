package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The smoke renderer and its sprite helpers, driven as a GLSurfaceView drives a renderer,
 * against a GL10 that records the calls made to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	/**
	 * The calls made to the GL, as name and arguments, a float buffer as the floats it held then;
	 * glGenTextures hands out 1, 2, 3...
	 */
	private final List<Object[]> calls = new ArrayList<Object[]>();
	private int textures;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, m, args) -> {
		Object[] copy = args == null ? null : args.clone();
		for (int i = 0; copy != null && i < copy.length; i++) {
			if (copy[i] instanceof FloatBuffer) {
				FloatBuffer b = ((FloatBuffer) copy[i]).duplicate();
				copy[i] = new float[b.remaining()];
				b.get((float[]) copy[i]);
			}
		}
		calls.add(new Object[] { m.getName(), copy });
		if (m.getName().equals("glGenTextures")) {
			((int[]) args[1])[(Integer) args[2]] = ++textures;
		}
		return null;
	});

	@Test
	public void smokeIsSpawnedMovedDrawnAndCulledFrameByFrame() {
		MyRendere r = new MyRendere(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(64, 51, Bitmap.Config.ARGB_8888));
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, 320, 480);
		assertEquals(1, r.smokeTexture);
		assertEquals(2, r.projectionTexture);

		frame(r);
		assertEquals(0, r.fogDatas.size());
		frame(r);
		// three puffs, one per stick (centre, right, left), just risen from the bottom centre
		assertEquals(3, r.fogDatas.size());
		assertEquals(List.of(1, 2, 0), r.fogDatas.stream().map(f -> f.stickIndex).toList());
		for (MyRendere.Smoke f : r.fogDatas) {
			assertTrue(f.pos.y < 480 && f.pos.y > 460 && Math.abs(f.pos.x - 160) < 10);
			assertEquals(0.005f, f.alpha, 1e-6);
		}
		assertEquals(List.of(18, 6), drawn());
		assertEquals(r.smokeTexture, (int) bound().get(0));
		assertEquals(r.projectionTexture, (int) bound().get(1));
		// the first vertex is the first puff's top right corner; the projection covers width x 0.79375 width
		float[] v = vertices().get(0);
		MyRendere.Smoke first = r.fogDatas.get(0);
		assertEquals(first.pos.x + 20 * first.scale, v[0], 1e-4);
		assertEquals(first.pos.y - 20 * first.scale, v[1], 1e-4);
		assertArrayEquals(new float[] { 320, 0, 0, 0, 320, 254 }, java.util.Arrays.copyOf(vertices().get(1), 6), 1e-4f);

		float y = first.pos.y;
		for (int i = 0; i < 40; i++) {
			frame(r);
		}
		assertTrue(first.pos.y < y);
		assertEquals(0.2f, first.alpha, 1e-6);
		assertTrue(first.nowFadeOut);

		// puffs leave the top and their slots are reused: the pool stays far below its limit of 1000
		int maxLive = 0;
		for (int i = 0; i < 1500; i++) {
			frame(r);
			int live = (int) r.fogDatas.stream().filter(f -> !f.isGarbage).count();
			assertEquals(live * 6, (int) drawn().get(0));
			maxLive = Math.max(maxLive, live);
		}
		assertTrue(r.fogDatas.stream().anyMatch(f -> f.isGarbage));
		assertTrue(r.fogDatas.stream().filter(f -> f.isGarbage)
				.allMatch(f -> f.alpha < 0.01f || f.pos.x - 20 > 320 || f.pos.x + 20 < 0 || f.pos.y + 20 * f.scale < 0));
		assertTrue("pool " + r.fogDatas.size(), r.fogDatas.size() < 1000 && r.fogDatas.size() <= maxLive + 3);
		// the sticks swing within 25 degrees of their rest angles
		assertEquals(122, r.lStickAngle, 25.0001);
		assertEquals(90, r.cStickAngle, 25.0001);
		assertEquals(58, r.rStickAngle, 25.0001);
	}

	@Test
	public void spriteBatcherDrawsThePooledSpritesThatStayInTheArea() {
		int texture = MKBSpriteBatcher.loadTexture(gl, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		assertEquals(1, texture);
		MKBParticleManager particles = new MKBParticleManager();
		for (int i = 0; i < 3; i++) {
			MKBParticleManager.MKBSprite s = particles.newSprite(3);
			s.x = 100 * i;
			s.y = 50;
			s.width = 10;
			s.height = 10;
			s.scale = 1;
		}
		assertNull(particles.newSprite(3));
		// the one at x=200 is more than 1.5 sizes out of a 180 wide area
		MKBParticleManager.MKBSprite out = particles.accessActiveSprites().get(2);
		particles.gcOutArea(true, 0, 0, 180, 100);
		assertEquals(2, particles.accessActiveSprites().size());
		assertTrue(out.isGarbage);
		assertSame(out, particles.newSprite(3));
		out.isGarbage = true;
		particles.gcOutArea(false, 0, 0, 0, 0);
		assertEquals(2, particles.accessActiveSprites().size());

		MKBSpriteBatcher batcher = new MKBSpriteBatcher(10);
		calls.clear();
		for (MKBParticleManager.MKBSprite s : particles.accessActiveSprites()) {
			batcher.addSprite(s.x, s.y, s.width, s.height, 1, 0);
		}
		batcher.drawSprites(gl, texture);
		assertEquals(List.of(12), drawn());
		assertEquals(texture, (int) bound().get(0));
		// first sprite: left top, left bottom, right bottom, right top corners
		float[] v = vertices().get(0);
		assertArrayEquals(new float[] { -10, 40, -10, 60, 10, 60, 10, 40 }, java.util.Arrays.copyOf(v, 8), 1e-4f);
		assertEquals(110, v[12], 1e-4);
	}

	private void frame(MyRendere r) {
		calls.clear();
		r.onDrawFrame(gl);
	}

	/** The counts of the glDrawElements calls of the last frame. */
	private List<Integer> drawn() {
		List<Integer> out = new ArrayList<Integer>();
		for (Object[] c : calls) {
			if (c[0].equals("glDrawElements")) {
				assertEquals(GL10.GL_TRIANGLES, ((Object[]) c[1])[0]);
				out.add((Integer) ((Object[]) c[1])[1]);
			}
		}
		return out;
	}

	private List<Integer> bound() {
		List<Integer> out = new ArrayList<Integer>();
		for (Object[] c : calls) {
			if (c[0].equals("glBindTexture")) {
				out.add((Integer) ((Object[]) c[1])[1]);
			}
		}
		return out;
	}

	/** The floats of each vertex buffer handed over in the last frame. */
	private List<float[]> vertices() {
		List<float[]> out = new ArrayList<float[]>();
		for (Object[] c : calls) {
			if (c[0].equals("glVertexPointer")) {
				out.add((float[]) ((Object[]) c[1])[3]);
			}
		}
		return out;
	}
}
