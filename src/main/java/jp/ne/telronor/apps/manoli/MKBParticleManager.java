/*
 * Pools sprite records: newSprite moves a recycled record, or a new one, into the active list,
 * callers mark finished records with isGarbage, and gcOutArea or gcAll move records back to the
 * recycle list.
 */
package jp.ne.telronor.apps.manoli;

import java.util.ArrayList;

public class MKBParticleManager {
	public static class MKBSprite {
		public boolean isGarbage;

		public float x;
		public float y;
		public float alpha;
		public float scale;
		public float width;
		public float height;
		public float angle;

		public boolean isSpark;

		public int stage;

		public Object data;
	}

	private final ArrayList<MKBSprite> sprites = new ArrayList<MKBSprite>();
	private final ArrayList<MKBSprite> garbage = new ArrayList<MKBSprite>();

	/**
	 * Only isGarbage is reset, so a recycled record keeps its old field values; null is returned
	 * only when nothing is recycled and instanceLimit records are already active.
	 */
	public MKBSprite newSprite(final int instanceLimit) {
		MKBSprite p;
		if (garbage.size() == 0) {
			if (sprites.size() >= instanceLimit) {
				return null;
			} else {
				p = new MKBSprite();
			}
		} else {
			p = garbage.get(0);
			garbage.remove(0);
		}

		p.isGarbage = false;
		sprites.add(p);

		return p;
	}

	public void gcOutArea(final boolean gcAreaEnable, final float areaX,
			final float areaY, final float areaWidth, final float areaHeight) {

		for (int i = 0; i < sprites.size(); i++) {
			final MKBSprite p = sprites.get(i);

			// ガーベージフラグ
			if (p.isGarbage) {
				sprites.remove(i);
				garbage.add(p);
				i--;
				continue;
			}

			if (!gcAreaEnable)
				continue;

			// The margin is 1.5 times the scaled size: width 20 and scale 2 give 60, so with areaX
			// 0 a sprite at x -50 stays and one at x -70 is recycled.
			final float dw = p.width * p.scale * 1.5f;
			final float dh = p.height * p.scale * 1.5f;

			if (p.x + dw < areaX || p.x - dw > areaX + areaWidth) {
				p.isGarbage = true;
				sprites.remove(i);
				garbage.add(p);
				i--;
				continue;
			}

			if (p.y + dh < areaY || p.y - dh > areaY + areaHeight) {
				p.isGarbage = true;
				sprites.remove(i);
				garbage.add(p);
				i--;
				continue;
			}
		}
	}


	public void gcAll () {
		for (int i=0;sprites.size()>0;i++) {
			final MKBSprite p = sprites.get(i);

			// ガーベージフラグ
			p.isGarbage = true;
			sprites.remove(i);
			garbage.add(p);
			i--;
		}
	}


	final public ArrayList<MKBSprite> accessActiveSprites() {
		return sprites;
	}
}
