/*
 * Holds the views of one subject row so getGroupView can reuse a recycled row without looking them
 * up again.
 */
package com.lorralio.kspace.offline;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GroupViewHolder {
	public ImageView icon;
	public TextView subject;
	public TextView period;
	public TextView impossibleMessage;
	
	public Button deleteButton; //delete (subject)
}
