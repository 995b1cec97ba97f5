package jp.ne.telronor.apps.manoli;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view along a circular arc without turning it: its top-left corner is carried round
 * the pivot from fromDegrees to toDegrees, the pivot being given as for RotateAnimation. With the
 * pivot to the right of the view (a positive x value) a positive sweep goes up and over to the
 * right; a negative x value with the opposite sweep gives the mirrored arc.
 */
public class ArcAnimation extends Animation {
	private float mFromDegrees;
	private float mToDegrees;
	private int mPivotXType;
	private float mPivotXValue;
	private int mPivotYType;
	private float mPivotYValue;
	private float mPivotX;
	private float mPivotY;

	public ArcAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mPivotXType = pivotXType;
		mPivotXValue = pivotXValue;
		mPivotYType = pivotYType;
		mPivotYValue = pivotYValue;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
		mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		double radians = Math.toRadians(mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		// 左上の点(0,0)をピボット中心に回した位置へ平行移動する
		t.getMatrix().setTranslate(mPivotX - mPivotX * cos + mPivotY * sin, mPivotY - mPivotX * sin - mPivotY * cos);
	}
}
