/*
 * A plain holder for a downloaded lesson's columns. Every text field starts as an empty string and
 * the two ints at 0, and whoever reads the table fills them through the setters. Only some fields
 * have getters; the others are set and kept. refresh combines subItemList, a JSON array of
 * objects, with studyComplete, a JSON array of integers, into objectsJson. getObjectsJson returns
 * "[]" until refresh has run.
 */
package com.lorralio.kspace.offline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of download_study_tbl_manager: a downloaded lesson and the study settings the server sent with it.
 */
public class DownloadLesson {
	/**
	 * Empty strings rather than null, so the getters return "" for unset columns unless a setter
	 * was given null.
	 */
	private String subj = "";
	private String subjName = "";
	private String lesson = "";
	private String lessonName = "";
	private String year = "";
	private String subjseq = "";
	private String gubun = "";
	private String downloadFiles = "";
	private String statusType = "";
	private String isDrm = "";
	private String isPossible = "";
	private String contentType = "";
	private String lessonTotal = "";
	private String isGoyongControlTime = "";
	private String relativeURL = "";
	private String manifestXML = "";
	private String isProgressCheck = "";
	private String isSeekBarHold = "";
	private String isStudyPageSync = "";
	private String isVideoTimeSync = "";
	private String isAutoPage = "";
	private String isCaptcha = "";
	private String goCheckLesson = "";
	private String goCheckLessonMsg = "";
	private String isChasiBlockDate = "";
	private String isChasiBlockDateMessage = "";
	private String isGoyong = "";
	private String isGoyongControlMessage = "";
	private String vodURL = "";
	private String isExam = "";
	private String isMultiPleAccess = "";
	private String bridgeApi = "";
	private String manifestXMLDoc = "";
	private String downloadStatus = "";
	private String studyComplete = "";
	private String syncDone = "";
	private String deleteStatus = "";
	private String validity = "";
	private String subItemList = "";
	private String elseColumn1 = "";
	/**
	 * Both are 0 until setTimeAll or setTimeNum is called.
	 */
	private int timeAll;
	private int timeNum;
	/**
	 * Starts as an empty JSON array, so getObjectsJson gives valid JSON before refresh.
	 */
	private String objectsJson = "[]";

	public void setSubj(String subj) { this.subj = subj; }
	public void setSubjName(String subjName) { this.subjName = subjName; }
	public void setLesson(String lesson) { this.lesson = lesson; }
	public void setLessonName(String lessonName) { this.lessonName = lessonName; }
	public void setYear(String year) { this.year = year; }
	public void setSubjseq(String subjseq) { this.subjseq = subjseq; }
	public void setGubun(String gubun) { this.gubun = gubun; }
	public void setDownloadFiles(String downloadFiles) { this.downloadFiles = downloadFiles; }
	public void setStatusType(String statusType) { this.statusType = statusType; }
	public void setIsDrm(String isDrm) { this.isDrm = isDrm; }
	public void setIsPossible(String isPossible) { this.isPossible = isPossible; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public void setLessonTotal(String lessonTotal) { this.lessonTotal = lessonTotal; }
	public void setIsGoyongControlTime(String isGoyongControlTime) { this.isGoyongControlTime = isGoyongControlTime; }
	public void setRelativeURL(String relativeURL) { this.relativeURL = relativeURL; }
	public void setManifestXML(String manifestXML) { this.manifestXML = manifestXML; }
	public void setIsProgressCheck(String isProgressCheck) { this.isProgressCheck = isProgressCheck; }
	public void setIsSeekBarHold(String isSeekBarHold) { this.isSeekBarHold = isSeekBarHold; }
	public void setIsStudyPageSync(String isStudyPageSync) { this.isStudyPageSync = isStudyPageSync; }
	public void setIsVideoTimeSync(String isVideoTimeSync) { this.isVideoTimeSync = isVideoTimeSync; }
	public void setIsAutoPage(String isAutoPage) { this.isAutoPage = isAutoPage; }
	public void setIsCaptcha(String isCaptcha) { this.isCaptcha = isCaptcha; }
	public void setGoCheckLesson(String goCheckLesson) { this.goCheckLesson = goCheckLesson; }
	public void setGoCheckLessonMsg(String goCheckLessonMsg) { this.goCheckLessonMsg = goCheckLessonMsg; }
	public void setIsChasiBlockDate(String isChasiBlockDate) { this.isChasiBlockDate = isChasiBlockDate; }
	public void setIsChasiBlockDateMessage(String isChasiBlockDateMessage) { this.isChasiBlockDateMessage = isChasiBlockDateMessage; }
	public void setIsGoyong(String isGoyong) { this.isGoyong = isGoyong; }
	public void setIsGoyongControlMessage(String isGoyongControlMessage) { this.isGoyongControlMessage = isGoyongControlMessage; }
	public void setVodURL(String vodURL) { this.vodURL = vodURL; }
	public void setIsExam(String isExam) { this.isExam = isExam; }
	public void setIsMultiPleAccess(String isMultiPleAccess) { this.isMultiPleAccess = isMultiPleAccess; }
	public void setBridgeApi(String bridgeApi) { this.bridgeApi = bridgeApi; }
	public void setManifestXMLDoc(String manifestXMLDoc) { this.manifestXMLDoc = manifestXMLDoc; }
	public void setDownloadStatus(String downloadStatus) { this.downloadStatus = downloadStatus; }
	public void setStudyComplete(String studyComplete) { this.studyComplete = studyComplete; }
	public void setSyncDone(String syncDone) { this.syncDone = syncDone; }
	public void setDeleteStatus(String deleteStatus) { this.deleteStatus = deleteStatus; }
	public void setValidity(String validity) { this.validity = validity; }
	public void setSubItemList(String subItemList) { this.subItemList = subItemList; }
	public void setElseColumn1(String elseColumn1) { this.elseColumn1 = elseColumn1; }
	public void setTimeAll(int timeAll) { this.timeAll = timeAll; }
	public void setTimeNum(int timeNum) { this.timeNum = timeNum; }

	public String getSubj() { return subj; }
	public String getSubjName() { return subjName; }
	public String getLesson() { return lesson; }
	public String getLessonName() { return lessonName; }
	public String getYear() { return year; }
	public String getSubjseq() { return subjseq; }
	public String getGubun() { return gubun; }
	public String getIsPossible() { return isPossible; }
	public String getContentType() { return contentType; }
	public String getIsGoyongControlMessage() { return isGoyongControlMessage; }
	public String getIsSeekBarHold() { return isSeekBarHold; }
	public String getIsExam() { return isExam; }
	public String getValidity() { return validity; }
	public String getRelativeURL() { return relativeURL; }
	public String getVodURL() { return vodURL; }
	public String getIsGoyong() { return isGoyong; }
	public String getIsGoyongControlTime() { return isGoyongControlTime; }

	/**
	 * Return the same fields as getSubj, getLesson and getLessonName.
	 */
	public String getSubjectId() { return subj; }
	public String getLessonId() { return lesson; }
	public String getLessonTitle() { return lessonName; }

	/**
	 * Builds the object list (objectName, objectOrder, isProgress) from subItemList, an object counting as
	 * studied ("Y") when its order is in studyComplete.
	 */
	public void refresh() throws JSONException {
		// Gson returns null for an empty studyComplete, and a null list means no object counts as
		// studied. Text that is not an integer array makes Gson throw, and that exception passes
		// to the caller.
		ArrayList<Integer> done = new Gson().fromJson(studyComplete, new TypeToken<ArrayList<Integer>>() {}.getType());
		// An empty subItemList is read as an empty array. Any other text that is not a JSON array
		// throws JSONException.
		JSONArray items = new JSONArray(subItemList.length() > 0 ? subItemList : "[]");
		JSONArray objects = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject object = new JSONObject();
			object.put("objectName", item.optString("objectName"));
			// objectOrder is copied as text but matched as an int: optInt turns "3" or 3 into 3,
			// and a missing or non-numeric order into 0.
			object.put("objectOrder", item.optString("objectOrder"));
			// Example: studyComplete "[1,3]" with objects of order 1, 2 and 3 gives isProgress
			// "Y", "N" and "Y".
			object.put("isProgress", done != null && done.contains(item.optInt("objectOrder")) ? "Y" : "N");
			objects.put(object);
		}
		// Assigned only after the whole array is built, so a JSONException partway leaves the
		// previous list in place.
		objectsJson = objects.toString();
	}

	/** The object list as a JSON array text, as refresh() last built it. */
	public String getObjectsJson() { return objectsJson; }
}
