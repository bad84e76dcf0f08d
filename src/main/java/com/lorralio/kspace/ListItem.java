/*
 * Plain data holder for one list row with an image, title, label and selection flag; every setter
 * stores its argument unchecked, and title can only be written.
 */
package com.lorralio.kspace;

import android.graphics.Bitmap;

public class ListItem {
	private Bitmap image;
	private String title;
	private String label;
	private boolean selected;
	
	
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
