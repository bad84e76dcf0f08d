/*
 * Lists the downloaded subjects and lessons in an expandable list. When a lesson is chosen for
 * study, it fills the inherited study fields from that lesson, sets the "download" movie type and
 * fixed month and day strings, then opens the study popup.
 */
package com.lorralio.kspace;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.OfflineListAdapter;

/**
 * Offline study: the downloaded subjects and lessons, studied from storage without the server.
 */
public class OfflineStudyMain extends LorralioActivity implements OfflineListAdapter.OnStudyListener {

	OfflineListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LorralioApplication.initialized = true;

		adapter = new OfflineListAdapter(this, this);
		((ExpandableListView) findViewById(R.id.elvOfflineList)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so lessons downloaded or deleted meanwhile appear; the list is
		// then told to redraw.
		adapter.reload();
		adapter.notifyDataSetChanged();
	}

	/** Opens the lesson from storage: startStudyPopup reads, offline, what DownloadMgr stored with the download. */
	@Override
	public void onStudy(DownloadLesson item) {
		message = item.getSubj();
		year = item.getYear();
		authKey = item.getSubjseq();
		lesson = item.getLesson();
		chapter = parseIntSafe(lesson);
		movieType = "download";
		monthString = "1";
		dayString = "1";
		startStudyPopup();
	}
}
