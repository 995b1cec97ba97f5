/*
 * Batches textured, tinted, rotated quads into direct native-order buffers and draws them with one
 * glDrawElements call through the OpenGL ES 1.x GL10 interface. Each frame a caller runs clear,
 * then addSprite per quad, which copies the texture coordinates currently set by setTexPos, then
 * drawSprites with a texture id from loadTexture. The index buffer is filled once in the
 * constructor; only the position, texture and colour buffers and spriteCount change per frame.
 */
package jp.ne.telronor.apps.manoli;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MKBSpriteBatcher {
	// 1ブロックは4つの頂点を持つ
	private final FloatBuffer vPos; // 頂点座標バッファ
	private final FloatBuffer vTex; // テクスチャ座標バッファ
	private final FloatBuffer vCol; // 色データバッファ
	private final ShortBuffer indeces; // 頂点インデックスバッファ

	private final static short LeftTop = 0;
	private final static short LeftBottom = 1;
	private final static short RightBottom = 2;
	private final static short RightTop = 3;

	private int spriteCount;

	public final int maxSprite;

	public MKBSpriteBatcher(int maxSprite) {
		// At this limit the index buffer holds 10922 × 6 = 65532 entries and the highest vertex
		// index is 43687, both within an unsigned short.
		if (maxSprite > 10922)
			throw new IllegalArgumentException("Fuck you! 最大描画数は10922");

		this.maxSprite = maxSprite;

		// 頂点座標バッファの確保
		ByteBuffer bb = ByteBuffer.allocateDirect(maxSprite * 4 * 2
				* NativeFloatSize);
		bb.order(ByteOrder.nativeOrder());
		vPos = bb.asFloatBuffer();

		// テクスチャ座標バッファの確保
		bb = ByteBuffer.allocateDirect(maxSprite * 4 * 2 * NativeFloatSize);
		bb.order(ByteOrder.nativeOrder());
		vTex = bb.asFloatBuffer();

		// 色バッファ作成
		bb = ByteBuffer.allocateDirect(maxSprite * 4 * 4 * NativeFloatSize);
		bb.order(ByteOrder.nativeOrder());
		vCol = bb.asFloatBuffer();

		// 頂点インデックスバッファの確保
		final int indecesLength = maxSprite * 6;
		bb = ByteBuffer.allocateDirect(indecesLength * NativeShortSize);
		bb.order(ByteOrder.nativeOrder());
		indeces = bb.asShortBuffer();

		// 頂点のつなぎ方インデックスをセット
		int vIndex = 0;
		// Each quad's vertices LT 0, LB 1, RB 2, RT 3 form triangles 0-1-2 and 0-2-3; for the
		// second quad vIndex is 4, giving 4,5,6,4,6,7. Values above 32767 wrap to negative shorts,
		// but GL reads them as GL_UNSIGNED_SHORT.
		for (int i = 0; i < indecesLength; i += 6, vIndex += 4) {
			indeces.put((short) (vIndex + 0 & 0xFFFF));
			indeces.put((short) (vIndex + 1 & 0xFFFF));
			indeces.put((short) (vIndex + 2 & 0xFFFF));
			indeces.put((short) (vIndex + 0 & 0xFFFF));
			indeces.put((short) (vIndex + 2 & 0xFFFF));
			indeces.put((short) (vIndex + 3 & 0xFFFF));
		}

		clear();
		setTexPosDefault();
	}

	public final void addSprite(final float x, final float y, final float width,
			final float height, final float alpha, final float angle) {

		addSprite(x, y, width, height, alpha, 1f, 1f, 1f, angle);
	}

	public void addSprite(final float x, final float y, final float width,
			final float height, final float alpha, final float red, final float green,
			final float blue, final float angle) {

		// Checked only when assertions are enabled; otherwise a put past the buffer capacity
		// throws BufferOverflowException.
		assert (spriteCount < maxSprite);

		// width and height are half extents: at angle 0 the corners are LT (x-w, y-h), LB (x-w,
		// y+h), RB (x+w, y+h), RT (x+w, y-h), so the quad is 2w by 2h centred on (x, y), with
		// larger y as bottom.
		final float anglecos = (float) Math.cos(angle);
		final float anglesin = -(float) Math.sin(angle);
		final float angleCosWidth = anglecos * width;
		final float angleCosHeight = anglecos * height;
		final float angleSinWidth = anglesin * width;
		final float angleSinHeight = anglesin * height;

		vPos.put(-angleCosWidth + angleSinHeight + x);
		vPos.put(-angleSinWidth - angleCosHeight + y);

		// Texture coordinates are copied when the quad is added, so a later setTexPos affects only
		// sprites added after it.
		vTex.put(tPosLTX);
		vTex.put(tPosLTY);

		vCol.put(red);
		vCol.put(green);
		vCol.put(blue);
		vCol.put(alpha);


		vPos.put(-angleCosWidth - angleSinHeight + x);
		vPos.put(-angleSinWidth + angleCosHeight + y);

		vTex.put(tPosLBX);
		vTex.put(tPosLBY);

		vCol.put(red);
		vCol.put(green);
		vCol.put(blue);
		vCol.put(alpha);

		vPos.put(angleCosWidth - angleSinHeight + x);
		vPos.put(angleSinWidth + angleCosHeight + y);

		vTex.put(tPosRBX);
		vTex.put(tPosRBY);

		vCol.put(red);
		vCol.put(green);
		vCol.put(blue);
		vCol.put(alpha);

		vPos.put(angleCosWidth + angleSinHeight + x);
		vPos.put(angleSinWidth - angleCosHeight + y);

		vTex.put(tPosRTX);
		vTex.put(tPosRTY);

		vCol.put(red);
		vCol.put(green);
		vCol.put(blue);
		vCol.put(alpha);

		spriteCount += 1;
	}

	public void setTexPos(final float ltX, final float ltY, final float lbX,
			final float lbY, final float rbX, final float rbY, final float rtX,
			final float rtY) {

		tPosLTX = ltX;
		tPosLTY = ltY;
		tPosLBX = lbX;
		tPosLBY = lbY;
		tPosRBX = rbX;
		tPosRBY = rbY;
		tPosRTX = rtX;
		tPosRTY = rtY;
	}

	// テクスチャ座標
	public float tPosLTX, tPosLTY, tPosLBX;
	public float tPosLBY, tPosRBX, tPosRBY, tPosRTX, tPosRTY;

	/**
	 * With these values LT maps to texture (0,0) and RB to (1,1), so each quad shows the whole
	 * texture.
	 */
	public final void setTexPosDefault() {
		// テクスチャの下が下限座標(0,1)になっているから↓のようになる(別に反転しても問題はない)

		setTexPos(0, 0, 0, 1, 1, 1, 1, 0);
	}

	public void drawSprites(final GL10 gl, final int textureId) {
		// Positions are saved and restored so GL reads from index 0 while later addSprite calls
		// keep appending after the last queued quad.
		final int tempvPos = vPos.position();
		final int tempvTex = vTex.position();
		final int tempvCol = vCol.position();

		vPos.position(0);
		vTex.position(0);
		vCol.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vPos);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, vCol);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vTex);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		indeces.position(0);
		// Six indices per queued quad; with no quads the count is zero and nothing is drawn.
		gl.glDrawElements(GL10.GL_TRIANGLES, spriteCount * 6,
				GL10.GL_UNSIGNED_SHORT, indeces);

		vPos.position(tempvPos);
		vTex.position(tempvTex);
		vCol.position(tempvCol);
	}

	/**
	 * Rewinds the write positions without erasing data; the index buffer is left alone because its
	 * contents never change after construction.
	 */
	public void clear() {
		vPos.position(0);
		vTex.position(0);
		vCol.position(0);

		spriteCount = 0;
	}

	public static final int NativeFloatSize = 4;
	public static final int NativeShortSize = 2;

	/**
	 * テクスチャをロードします
	 *
	 * @param gl
	 *            GL10のインスタンス
	 * @param bitmap
	 *            読み込むテクスチャ画像が入ったBitmap オブジェクト
	 * @return 成功したらテクスチャID
	 */
	public static int loadTexture(final GL10 gl, final Bitmap bitmap) {
		// テクスチャのロードと生成
		final int texture[] = new int[1];

		// テクスチャのID生成
		gl.glGenTextures(1, texture, 0/* 配列の初期位置 */);

		// テクスチャにIDをセットします
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);

		// テクスチャ転送の設定
		// 縮小要求に対するフィルタ
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		// 拡大要求に対するフィルタ
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// テクスチャ転送
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		// The new texture stays bound to GL_TEXTURE_2D after this returns.
		return texture[0];
	}

	public static void unloadTexture(final GL10 gl, final int textureId) {
		// テクスチャ破棄
		final int texture[] = { textureId };

		gl.glDeleteTextures(1, texture, 0/* 配列の初期位置 */);
	}
}
