package com.lorralio.common;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Maps single and double taps onto the zoomer; with no zoomer set, every tap is left unhandled.
 */
public class ZoomGestureListener implements GestureDetector.OnDoubleTapListener {
	private ImageZoomer zoomer;
	
	public ZoomGestureListener(final ImageZoomer zoomer) {
		setZoomer(zoomer);
	}
	
	public void setZoomer(final ImageZoomer zoomer) {
		this.zoomer = zoomer;
	}
	
	// A tap inside the displayed image reports coordinates relative to the image to the photo tap listener;
	// otherwise the view tap listener gets the view coordinates.
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (this.zoomer == null) {return false;}
		
		final ImageView imageView = this.zoomer.getImageView();
		if (null != this.zoomer.getOnPhotoTapListener()) {
			final RectF displayRect = this.zoomer.getDisplayRect();
			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Fractions of the displayed image: with left 100, width 400, a tap at x 300
					// gives 0.5.
					float xResult = (x - displayRect.left) / displayRect.width();
		            float yResult = (y - displayRect.top) / displayRect.height();
					
					this.zoomer.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
					
					return true;
				}
			}
		}
		// The view tap listener still returns false, so the event stays unconsumed.
		if (null != this.zoomer.getOnViewTapListener()) {
			this.zoomer.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
		}
		
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (this.zoomer == null) {return false;}
		
		try {
			// Double tap cycles the scale through medium, maximum and minimum, centred on the tap
			// point.
			float scale = this.zoomer.getScale();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < this.zoomer.getMediumScale()) {
                this.zoomer.setScale(this.zoomer.getMediumScale(), x, y, true);
            } else if (scale >= this.zoomer.getMediumScale() && scale < this.zoomer.getMaximumScale()) {
                this.zoomer.setScale(this.zoomer.getMaximumScale(), x, y, true);
            } else {
                this.zoomer.setScale(this.zoomer.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

		// The event is consumed even when the scale change threw.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		// Wait for the confirmed onDoubleTap() instead
		return false;
	}

}
