/*
 * Reuses every DownloadLesson column for the subject and adds its list of lessons, which
 * setLessons replaces by reference. getAvailableYn compares validity with today's date as text.
 * This orders correctly while both are eight-digit yyyyMMdd strings.
 */
package com.lorralio.kspace.offline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A downloaded subject: the columns of one of its lesson rows, plus its downloaded lessons.
 */
public class DownloadSubject extends DownloadLesson {

	private ArrayList<DownloadLesson> lessons = new ArrayList<DownloadLesson>();

	public ArrayList<DownloadLesson> getLessons() {
		return lessons;
	}

	public void setLessons(ArrayList<DownloadLesson> lessons) {
		this.lessons = lessons;
	}

	public String getSubjectName() {
		return getSubjName();
	}

	/** Last day of study, yyyyMMdd. */
	public String getEndDate() {
		return getValidity();
	}

	/** "Y" while the server allows offline study and the last day of study has not passed. */
	public String getAvailableYn() {
		// Uses the device's current clock and default time zone.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// A validity equal to today's string still counts as in period; one day earlier does not.
		// An empty or null validity means no end date.
		boolean inPeriod = getValidity() == null || getValidity().length() == 0 || getValidity().compareTo(today) >= 0;
		// The check ignores case, so an isPossible of "y" also counts.
		return "Y".equalsIgnoreCase(getIsPossible()) && inPeriod ? "Y" : "N";
	}
}
