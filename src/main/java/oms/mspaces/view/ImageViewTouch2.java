package oms.mspaces.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture viewer's image: shown fitted in the view, zoomed by pinching
 * (zoomIn/zoomOut, 1 to 4 times the fitted size) and moved with the finger
 * (panBy); finishPan puts the picture back inside the view. displayMatrix
 * maps the bitmap onto the view.
 */
public class ImageViewTouch2 extends ImageView {
	private static final float MAX_SCALE = 4.0f;
	public Bitmap bitmap;
	public Matrix displayMatrix = new Matrix();
	private float baseScale = 1.0f;

	public ImageViewTouch2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		fit();
		if (getScaleType() == ScaleType.MATRIX) { // zoomed or moved before: show the new picture fitted
			apply();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getScaleType() != ScaleType.MATRIX) {
			fit();
		}
	}

	/** The zoom relative to the fitted picture. */
	public float getScale() {
		float[] values = new float[9];
		displayMatrix.getValues(values);
		return values[Matrix.MSCALE_X] / baseScale;
	}

	public void zoomIn(float factor) {
		zoomTo(Math.min(getScale() * factor, MAX_SCALE));
	}

	public void zoomOut(float factor) {
		zoomTo(Math.max(getScale() / factor, 1.0f));
	}

	public void panBy(int dx, int dy) {
		displayMatrix.postTranslate(dx, dy);
		apply();
	}

	/** The finger is lifted: a picture moved past the view's edges comes back. */
	public void finishPan(int dx, int dy) {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayMatrix.mapRect(rect);
		displayMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		apply();
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : (end < size ? size - end : 0);
	}

	private void zoomTo(float scale) {
		float factor = scale / getScale();
		displayMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		apply();
	}

	private void apply() {
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		setImageMatrix(displayMatrix);
	}

	/** The fitted, centred picture (what FIT_CENTER shows). */
	private void fit() {
		displayMatrix.reset();
		baseScale = 1.0f;
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		baseScale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		displayMatrix.setScale(baseScale, baseScale);
		displayMatrix.postTranslate((w - bitmap.getWidth() * baseScale) / 2, (h - bitmap.getHeight() * baseScale) / 2);
	}
}
