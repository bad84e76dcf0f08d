/*
 * Keeps one Matrix as the ImageView's image matrix and changes it in place. setScale
 * post-multiplies a scale about a focal point, getScale reads the x scale back, and getDisplayRect
 * maps the drawable's bounds through the same matrix. The two listener fields are only read back
 * through their getters here.
 */
package com.lorralio.common;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms the image of an ImageView through its image matrix, between the minimum, medium and
 * maximum scales; ZoomGestureListener drives it from taps.
 */
public class ImageZoomer {
	public interface OnPhotoTapListener {
		// x and y are fractions (0..1) of the displayed image
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float minimumScale = 1.0f;
	private float mediumScale = 1.75f;
	private float maximumScale = 3.0f;
	private OnPhotoTapListener onPhotoTapListener;
	private OnViewTapListener onViewTapListener;

	public ImageZoomer(final ImageView imageView) {
		this.imageView = imageView;
		// MATRIX makes the view draw with the matrix set next. It starts as the identity, scale 1,
		// which equals minimumScale.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public OnPhotoTapListener getOnPhotoTapListener() {
		return onPhotoTapListener;
	}

	public OnViewTapListener getOnViewTapListener() {
		return onViewTapListener;
	}

	// Where the image is drawn in the view, or null without an image.
	public RectF getDisplayRect() {
		final Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		// Intrinsic size in drawable pixels, mapped through the matrix: a 400x600 image at scale 2
		// about (0,0) gives 0,0,800,1200.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	public float getScale() {
		matrix.getValues(values);
		// Only setScale changes this matrix, and always by the same factor on both axes, so the x
		// scale stands for both.
		return values[Matrix.MSCALE_X];
	}

	public float getMinimumScale() {
		return minimumScale;
	}

	public float getMediumScale() {
		return mediumScale;
	}

	public float getMaximumScale() {
		return maximumScale;
	}

	// Scales about the focal point (view coordinates), which stays where it is on screen. The
	// change is applied at once; animate is not done here.
	public void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (scale < minimumScale || scale > maximumScale) {
			throw new IllegalArgumentException("Scale must be within the minimum and maximum scale");
		}
		// The factor is relative to the current scale: from 1.75 to 3.0 it is about 1.714, and
		// post-scaling by it lands on 3.0.
		final float factor = scale / getScale();
		matrix.postScale(factor, factor, focalX, focalY);
		imageView.setImageMatrix(matrix);
	}
}
