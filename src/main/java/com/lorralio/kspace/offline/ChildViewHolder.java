/*
 * Plain public fields with no logic; they stay null until the code building the row fills them.
 */
package com.lorralio.kspace.offline;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches the lesson row's views so recycled rows skip findViewById.
 */
public class ChildViewHolder {
	public TextView subject;
	public Button studyButton;
	public Button deleteButton;
}
