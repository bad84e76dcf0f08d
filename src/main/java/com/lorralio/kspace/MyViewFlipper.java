/*
 * Shows one page image at a time from a list of file paths, using three ImageViews as a ring of
 * slots. setImages resets the list, setCurrentImageView jumps with no animation and slideToImage
 * slides the page in from one side. Both go through show. show clamps the index, decodes the file
 * downsampled to the target size, puts it in slot index % views.length, recycles what that slot
 * held and flips to the flipper child that holds that view. The screens share and recycle the
 * static currentBitmap, so dispatchDraw decodes the current page again when its bitmap is found
 * recycled.
 */
package com.lorralio.kspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지 페이지 뷰어: 페이지 이미지 목록을 세 개의 ImageView로 돌려가며 한 장씩 보여준다.
 * Page index i is decoded into slot i % 3, so the page sliding out and the page sliding in never share a view.
 */
public class MyViewFlipper extends ViewFlipper {

	/** The decoded page on screen; the screens recycle it and set it to null when they close. */
	public static Bitmap currentBitmap;

	/** Display width and height, set by the screens before setImages; pages are decoded down to about this size. */
	public int pendingIndex;
	public int lastIndex;

	/**
	 * setImages replaces this with a copy, so later changes to the caller's list do not reach it.
	 * While it is empty, show does nothing.
	 */
	private List<String> paths = new ArrayList<String>();
	private ImageView[] views;
	/**
	 * The bitmap each slot currently holds, kept so that the bitmap it replaces can be recycled.
	 */
	private final Bitmap[] slotBitmaps = new Bitmap[3];
	/**
	 * Index of the page on screen, or -1 before the first page and while a redecode is forced.
	 * show returns early when asked for this index again.
	 */
	private int current = -1;

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the pages' full paths, in reading order, and the three views to show them in; shows the first page. */
	public void setImages(List<String> fullPaths, ImageView[] views) {
		this.paths = new ArrayList<String>(fullPaths);
		this.views = views;
		// Cleared so that show does not skip page 0 as already shown when a new list arrives.
		current = -1;
		setCurrentImageView(0);
	}

	/** Shows page index at once. An index past either end shows the first or the last page. */
	public void setCurrentImageView(int index) {
		// Cleared so that the jump does not reuse the slide animations left by an earlier
		// slideToImage.
		setInAnimation(null);
		setOutAnimation(null);
		show(index);
	}

	/** Slides to page index: from the left when toPrevious, from the right otherwise. */
	public void slideToImage(boolean toPrevious, int index) {
		// Example: for the next page, from is 1, so the new page enters from one parent width to
		// the right (1 to 0) and the old page leaves to the left (0 to -1). For the previous page
		// both signs flip.
		float from = toPrevious ? -1f : 1f;
		setInAnimation(slide(from, 0f));
		setOutAnimation(slide(0f, -from));
		show(index);
	}

	private Animation slide(float fromX, float toX) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(300);
		return a;
	}

	private void show(int index) {
		if (views == null || paths.isEmpty()) {
			return;
		}
		// Example: with 5 pages, index -2 becomes 0 and index 9 becomes 4.
		index = Math.max(0, Math.min(index, paths.size() - 1));
		if (index == current) {
			return;
		}
		// Neighbouring pages land in different slots. With three views, pages 4 and 5 use slots 1
		// and 2.
		int slot = index % views.length;
		Bitmap bitmap = decode(paths.get(index));
		views[slot].setImageBitmap(bitmap);
		// The slot's previous page is off screen (the page on screen sits in another slot, or was just replaced).
		if (slotBitmaps[slot] != null && slotBitmaps[slot] != bitmap) {
			slotBitmaps[slot].recycle();
		}
		slotBitmaps[slot] = bitmap;
		// Published for the screens, which recycle it when they close; dispatchDraw notices that
		// and decodes the page again.
		currentBitmap = bitmap;
		current = index;
		// The ImageView may be wrapped, so the flipper child is found by walking up the parents. A
		// result of -1 means the view is not under this flipper, and the displayed child is then
		// left unchanged.
		int child = indexOfChild(childHolding(views[slot]));
		if (child >= 0 && child != getDisplayedChild()) {
			setDisplayedChild(child);
		}
	}

	/** The flipper's child that holds the view (the view itself, or a ScrollView around it). */
	private View childHolding(View view) {
		View v = view;
		ViewParent parent = v.getParent();
		// Stops at the flipper, or where the parent is not a View, and returns the outermost View
		// reached.
		while (parent instanceof View && parent != this) {
			v = (View) parent;
			parent = v.getParent();
		}
		return v;
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image's dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// pendingIndex is read as the target width and lastIndex as the target height. A value of
		// zero or less falls back to the view's own size.
		int width = pendingIndex > 0 ? pendingIndex : getWidth();
		int height = lastIndex > 0 ? lastIndex : getHeight();
		int sample = 1;
		// Doubles the sample size while halving once more would still cover the target both ways.
		// Example: a 2000x3000 page with a 480x800 target gives 2, because 1000>=480 and
		// 1500>=800, then stops, because 750<800. The page is decoded at 1000x1500. With no known
		// size, the page is decoded at full size.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A screen that closed after this one opened may have recycled the shared currentBitmap: decode the page again. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (current >= 0 && slotBitmaps[current % views.length] != null
				&& slotBitmaps[current % views.length].isRecycled()) {
			// The recycled slot entry is forgotten so that show does not recycle it again. current
			// is reset so that show does not return early for the same index.
			int index = current;
			current = -1;
			slotBitmaps[index % views.length] = null;
			show(index);
		}
		super.dispatchDraw(canvas);
	}
}
