/*
 * Runs a download-manager screen that lists lectures, queues their files for download and shows
 * progress for each lesson. LectureListTask fetches a JSON lecture list, and parseLectureList
 * flattens it into rows typed T (subject header), O (lesson) and F (footer), saving each lesson's
 * metadata to DownloadStudyDb. renderList binds those rows to a ListView; getView enqueues the
 * files of each lesson under the open subject with the application and records a FileProgress per
 * local file name. The application reports through downloadListener, which finds the FileProgress
 * for a path and posts to messageHandler; the handler updates the ItemViews at that row position
 * and, when a lesson's last file finishes, logs it, marks it downloaded, caches its manifest and
 * requests licences for mp4 files. The listener is set in onStart, onRestart and renderList and
 * cleared in onStop, while the network receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.lorralio.kspace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.common.BadgeStore;
import com.lorralio.common.StorageUtils;
import com.lorralio.common.XmlDataParser;
import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.DownloadStudyDb;
import com.lorralio.kspace.offline.OfflineTestData;
import com.privofen.ncg2.Ncg2Exception;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the download manager screen; its fields hold the row list, the per-row views and
 * the flags that the list adapter, the async tasks and the message handler all share.
 */
@SuppressLint("WrongViewCast")
public class DownloadMgr extends LorralioActivity {
	/* 다운로드 관리자 화면 */
	String logTag = "_TEST : DownloadMgr";
	
	/**
	 * Kept as the owner context for the loading ProgressDialog that LectureListTask shows.
	 */
	Context context;
	
	
	ArrayList<JSONObject> lessonRows = new ArrayList<JSONObject>();

	LinearLayout rootLayout;

	ListView listView; // 테이블
	TextView usedSizeText;
	TextView lectureSizeText;
	TextView totalSizeText;
	ProgressBar storageBar;
	

	/**
	 * Underline views for the two tabs; at most one is visible, and it marks whether "ING" or
	 * "COMPLETE" rows are listed.
	 */
	View currentBottomView;
	View completeBottomView;

	TextView currentTab;
	TextView completeTab;

	/**
	 * Set to true on MSG_FILE_START, MSG_FILE_CANCELED and MSG_FILE_DONE and back to false on
	 * MSG_REFRESH and MSG_PROGRESS. While it is true, delete, delete-all and header taps only show
	 * loadingMessage, and parseLectureList holds back a pending log.
	 */
	private boolean busy = false;
	/**
	 * When true and busy is false, LectureListTask requests the list with an empty lessons
	 * parameter and isMcms=N, not with the lesson ids from the intent.
	 */
	boolean deleteCompletion = false;
	/**
	 * Reset by each renderList; the first lesson row whose files include the application's current
	 * URL sets it and gets the cancel button and progress bar, and any later row is drawn as idle
	 * or waiting.
	 */
	boolean hasActiveItem;
	boolean listLoaded;
	/**
	 * While false, MSG_PROGRESS messages are dropped, so a row that was cancelled or deleted stops
	 * getting percentage updates.
	 */
	boolean downloading = true;

	static ArrayList<Thread> threads = new ArrayList<Thread>();

	/**
	 * Subject code whose lessons are expanded, first taken from the server's openSubj and then set
	 * by header taps; the value "close" collapses every subject.
	 */
	String openSubject;
	/**
	 * Subject code from the "code" extra. It is sent in every list request and checked by
	 * isCurrentLesson, and a non-empty value makes closing the screen return RESULT_OK.
	 */
	String subjectCode2 = "";
	/**
	 * Comma-separated lesson ids from the "lesson" extra, sent as the lessons query parameter.
	 */
	String lessonIds = "";
	/**
	 * Either "ING" or "COMPLETE", sent as the status parameter and switched by the two tabs.
	 */
	String statusFilter = "";

	
	/**
	 * Flat adapter data in the order header, lesson rows, footer for each subject; its positions
	 * are also the indices into itemViews and FileProgress.itemPosition.
	 */
	final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
	
	/**
	 * Indexed by adapter position and padded with nulls, so only lesson rows of the open subject
	 * whose getView has run hold an entry here.
	 */
	final ArrayList<ItemViews> itemViews = new ArrayList<>();
	/**
	 * Holds one entry per local file name (prefix plus URL file name); it is emptied by every
	 * renderList and refilled as getView binds rows.
	 */
	final ArrayList<FileProgress> fileProgressList = new ArrayList<>();
	
	/**
	 * Tracks one file's progress in kilobytes and links it, through itemPosition, to the row whose
	 * views show it.
	 */
	class FileProgress {
		String filePath;
		int downloadedKb;  //an int which represents how many kilobytes of the file at filePath have been downloaded
		int totalKb;  //an int which represents the file's size in kilobytes
		/**
		 * Adapter position of the lesson row, used to look up its ItemViews in the message
		 * handler.
		 */
		int itemPosition;
	}
	
	/**
	 * Groups the controls of one lesson row so that messageHandler can switch buttons and update
	 * counters after the row is drawn.
	 */
	class ItemViews {
		public TextView percentText;
		public TextView sizeText;
		public Button deleteButton;
		public Button cancelButton;
		public Button reDownButton;
		public Button standbyButton;
		public LinearLayout seekBarWrapper;
		SeekBar seekBar;
		TextView currentCountText;
		TextView totalCountText;
		/**
		 * The lesson's downloadFiles URLs, in server order.
		 */
		JSONArray downloadFileArray;
		/**
		 * Local file names in the same order as downloadFileArray; a file's index plus one is the
		 * "n" shown in the "n/total" counter.
		 */
		String[] localPaths;
		
	}

	/**
	 * Query values for LogTask. They are set just before each log is started and read when its
	 * background work builds the URL.
	 */
	public static String currentSubject;
	public static String currentLesson;
	public static String currentYear;
	public static String currentSubjSeq;
	public static String currentGubun;
	
	
	/**
	 * Set by delete-all so the next parseLectureList sends one delete log ("D") for currentSubject
	 * once busy is false.
	 */
	public static boolean logPending = false;
    
    /**
     * Local names of mp4 files seen at file start, passed to acquireLicenses when a lesson
     * completes; mp4Count is the next free slot and is reset to 0 afterwards, so later names
     * overwrite from slot 0.
     */
    String[] mp4Files = new String[200];
	int mp4Count = 0;
	

	/**
	 * The back key goes through the same confirmation and cleanup as the close button.
	 */
	@Override
	public void onBackPressed() {
		btnCloseClick(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.downloadmgr_new);

		currentBottomView = findViewById(R.id.vCurrentBottom);
		completeBottomView = findViewById(R.id.vCompleteBottom);

		currentTab = (TextView) findViewById(R.id.tvCurrent);
		completeTab = (TextView) findViewById(R.id.tvComplete);
		// The intent gives the subject code, the lesson list and which tab opens first.
		Intent i = getIntent();

		if (i != null) {
			subjectCode2 = i.getStringExtra("code");
			lessonIds = i.getStringExtra("lesson");
			
			if (lessonIds != null) {
				// lessonCount is later compared with completedCount to show the "all done" alert;
				// for example "01,02,03" gives 3.
				lessonCount = lessonIds.split(",").length;
			}
			
			statusFilter = i.getStringExtra("status");
			
			if (statusFilter == null) {
				// With no status extra the in-progress tab is used.
				statusFilter = "ING";
			}
			
			// Only the underline and text colours change here; the list itself comes from the
			// request below, which sends statusFilter.
			if (statusFilter.equals("COMPLETE")) {
		    	currentBottomView.setVisibility(View.GONE);
				currentTab.setTextColor(Color.parseColor("#999999"));
				completeBottomView.setVisibility(View.VISIBLE);
				completeTab.setTextColor(Color.parseColor("#333333"));
			}
			
		}

		rootLayout = (LinearLayout) findViewById(R.id.llDownloadFormRoot);
		usedSizeText = (TextView) findViewById(R.id.usedsize);
		lectureSizeText = (TextView) findViewById(R.id.lecturesize);
		totalSizeText = (TextView) findViewById(R.id.downloadtotalsize);
		storageBar = (ProgressBar) findViewById(R.id.seekBar);

		
		// The storage bar swallows every touch so it stays a read-only gauge.
		storageBar.setProgress(0);
		storageBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		listView = (ListView) findViewById(android.R.id.list);

		currentTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 통신중이면 무시
				if (awaitingEndResponse) {
					return;
				}
				
				btnCurrentTabClick(v);
				statusFilter = "ING";
				// Rows are cleared before the request because parseLectureList appends to rows and
				// does not replace them.
				rows.clear();

				LectureListTask lt = new LectureListTask();

				// From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool lets
				// the list request run beside LogTask and ManifestTask.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					lt.execute();
				}

			}
		});

		completeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 통신중이면 무시
				if (awaitingEndResponse) {
					return;
				}
				
				btnCompletedTabClick(v);
				statusFilter = "COMPLETE";
				rows.clear();

				LectureListTask lt = new LectureListTask();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					lt.execute();
				}

			}
		});

		// Fills in the storage usage figures before the first list arrives.
		showNetworkErrorDialog();
		
		// First list request; its result reaches parseLectureList on the main thread.
		LectureListTask lt = new LectureListTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			lt.execute();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	/**
	 * 강의 정보를 로컬 DB 에 넣어준다.
	 * @param jo
	 */
	public void parseLectureList(JSONObject jo) {
		// 테스트용 내장 데이터 사용
		if (OfflineTestData.enabled) {
			// When the offline test switch is on, the embedded JSON replaces whatever the server
			// returned, including a null result.
			try {
				jo = new JSONObject(OfflineTestData.json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// A null result means the fetch failed; the rows and the pending log are then left
		// untouched.
		if (jo != null) {
			try {
				// Any result other than "OK" skips building rows and renderList, but the pending
				// log check below still runs.
				if (jo.getString("result").equals("OK")) {
					JSONArray subjects = jo.getJSONObject("channel").getJSONArray("item");
					openSubject = jo.getJSONObject("channel").getString("openSubj");	
					for (int i = 0; i < subjects.length(); i++) {
						
						JSONObject subject = subjects.getJSONObject(i);
	
						JSONArray lessonData = subject.getJSONArray("lessonData");
	
						String subj = subject.getString("subj");
						String subjName = subject.getString("subjName");
	
						// needHeader becomes true when any lesson has a non-empty downloadFiles
						// array; a lesson without that key throws and is skipped by the empty
						// catch.
						boolean needHeader = false;
	
						for (int j = 0; j < lessonData.length(); j++) {
							
							try {
								JSONArray files = lessonData.getJSONObject(j).getJSONArray("downloadFiles");
								if (files.length() > 0) {
									needHeader = true;
								}
							}
							catch (Exception ex) {
								// downloadFiles가 없으면 넘어감
							}
						}
	
						// A subject gets rows only if files starting with "subj_" already exist on
						// disk or it has something to download; for example a subject "A" with no
						// files and no "A_" names is left out entirely.
						if (!hasFilesWithPrefix(subj + "_") && (!needHeader)) {
							continue;
						}
	
						// Header row; getView reads its type, subj and subjName.
						JSONObject row = new JSONObject();
						row.put("type", "T");
						row.put("subj", subj);
						row.put("subjName", subjName);
	
						rows.add(row);
	
						lessonRows.clear();
	
						// 로컬DB 에 넣은 후 화면에 출력
						for (int k = 0; k < lessonData.length(); k++) {
	
							try {
								// 1) 로컬DB 에 넣을 파라미터 정의
								String lesson = lessonData.getJSONObject(k).getString("lesson");
								JSONArray downloadFiles = lessonData.getJSONObject(k).getJSONArray("downloadFiles");
								String lessonName = lessonData.getJSONObject(k).getString("lessonName");
	
								String statusType = jo.getJSONObject("channel").getString("statusType");
								String isDrm = jo.getJSONObject("channel").getString("isDrm");
								// isNull is true for a missing key and for JSON null, so each of
								// these fields falls back to its default (here "Y", and "" for
								// most below).
								String isPossible = jo.getJSONObject("channel").isNull("isPossible") == false? jo.getJSONObject("channel").getString("isPossible") : "Y";
	
								String contentType = lessonData.getJSONObject(k).isNull("contentType") == false? lessonData.getJSONObject(k).getString("contentType") : "";
								// This local lessonCount holds the number of lessons in the
								// subject for the DB record; it shadows the field, which stays
								// unchanged.
								String lessonCount = String.valueOf(lessonData.length());
	
								String isGoyongControlTime = lessonData.getJSONObject(k).isNull("isGoyongControlTime") == false? lessonData.getJSONObject(k).getString("isGoyongControlTime") : "";
	
								String relativeURL = lessonData.getJSONObject(k).isNull("relativeURL") == false? lessonData.getJSONObject(k).getString("relativeURL") : "";
	
								String manifestXML = lessonData.getJSONObject(k).isNull("manifestXML") == false? lessonData.getJSONObject(k).getString("manifestXML") : "";
								String year = lessonData.getJSONObject(k).isNull("year") == false? lessonData.getJSONObject(k).getString("year") : "";
								String subjseq = lessonData.getJSONObject(k).isNull("subjseq") == false? lessonData.getJSONObject(k).getString("subjseq") : "";
								String gubun = lessonData.getJSONObject(k).isNull("gubun") == false? lessonData.getJSONObject(k).getString("gubun") : "";
	
								String isProgressCheck = lessonData.getJSONObject(k).isNull("isProgressCheck") == false? lessonData.getJSONObject(k).getString("isProgressCheck") : "";
								String isSeekBarHold = lessonData.getJSONObject(k).isNull("isSeekBarHold") == false? lessonData.getJSONObject(k).getString("isSeekBarHold") : "";
								String isStudyPageSync = lessonData.getJSONObject(k).isNull("isStudyPageSync") == false? lessonData.getJSONObject(k).getString("isStudyPageSync") : "";
								String isVideoTimeSync = lessonData.getJSONObject(k).isNull("isVideoTimeSync") == false? lessonData.getJSONObject(k).getString("isVideoTimeSync") : "";
								String isAutoPage = lessonData.getJSONObject(k).isNull("isAutoPage") == false? lessonData.getJSONObject(k).getString("isAutoPage") : "";
								String isCaptcha = lessonData.getJSONObject(k).isNull("isCaptcha") == false? lessonData.getJSONObject(k).getString("isCaptcha") : "";
	
								String goCheckLesson = lessonData.getJSONObject(k).isNull("goCheckLesson") == false? lessonData.getJSONObject(k).getString("goCheckLesson") : "";
								String goCheckLessonMsg = lessonData.getJSONObject(k).isNull("goCheckLessonMsg") == false? lessonData.getJSONObject(k).getString("goCheckLessonMsg") : "";
	
								String isChasiBlockDate = lessonData.getJSONObject(k).isNull("isChasiBlockDate") == false? lessonData.getJSONObject(k).getString("isChasiBlockDate") : "";
								String isChasiBlockDateMessage = lessonData.getJSONObject(k).isNull("isChasiBlockDateMessage") == false? lessonData.getJSONObject(k).getString("isChasiBlockDateMessage") : "";
	
								String isGoyong = lessonData.getJSONObject(k).isNull("isGoyong") == false? lessonData.getJSONObject(k).getString("isGoyong") : "";
								String isGoyongControlMessage = lessonData.getJSONObject(k).isNull("isGoyongControlMessage") == false? lessonData.getJSONObject(k).getString("isGoyongControlMessage") : "";
								String vodURL = lessonData.getJSONObject(k).isNull("vodURL") == false? lessonData.getJSONObject(k).getString("vodURL") : "";
	
	
								String isExam = lessonData.getJSONObject(k).isNull("isExam") == false? lessonData.getJSONObject(k).getString("isExam") : "";
								String isMultiPleAccess = lessonData.getJSONObject(k).isNull("isMultiPleAccess") == false? lessonData.getJSONObject(k).getString("isMultiPleAccess") : "";
	
								// validity falls back to a fixed default string when the channel
								// has no value.
								String	validity	= jo.getJSONObject("channel").isNull("validity") == false? jo.getJSONObject("channel").getString("validity") : "20180228";
	
								/** subItem(차시) 목록 */
								JSONArray subItemArray = lessonData.getJSONObject(k).getJSONArray("subItemList");
	
	
								// 2) 받은 파일이나 받을 파일이 있으면 rows 에 저장
								if (hasFilesWithPrefix(subj + "_" + lesson + "_") || downloadFiles.length() > 0) {
									// Copying through toString keeps the added "type" and "subj"
									// keys off the parsed response object.
									JSONObject newJson = new JSONObject(lessonData.getJSONObject(k).toString());
									newJson.put("type", "O");
									newJson.put("subj", subj);
	
									rows.add(newJson);
								}
	
								// subItems is a shared field reused for each lesson; its
								// toString() JSON is what saveLesson stores.
								subItems.clear();
	
								/* 차시는 하나 이상일수 있음 하나이상의 차시 추가 */
								if (subItemArray != null && subItemArray.length() > 0) {
									for (int l = 0; l < subItemArray.length(); l++) {
										subItems.add(new JSONObject(subItemArray.getJSONObject(l).toString()));
									}
								}
	
								// 메타 데이터 추가
								DownloadStudyDb db = DownloadStudyDb.getInstance(this).open();
								db.saveLesson(subj, subjName, lesson, lessonName, downloadFiles, statusType, isDrm, isPossible,
										contentType, lessonCount, isGoyongControlTime, relativeURL, manifestXML, year, subjseq, gubun, isProgressCheck, isSeekBarHold,
										isStudyPageSync, isVideoTimeSync, isAutoPage, isCaptcha, goCheckLesson, goCheckLessonMsg, isChasiBlockDate, isChasiBlockDateMessage,
										isGoyong, isGoyongControlMessage, vodURL, isExam, isMultiPleAccess, validity, subItems.toString());
	
								} catch (Exception ex) {
								// A failure here drops only this lesson; the loop goes on with the
								// next one.
								ex.printStackTrace();
							}
						}
	
						
						// The DB is opened and closed once for each subject after all its lessons
						// are saved.
						DownloadStudyDb.getInstance(this).open().close();
	
						// Footer row closing the subject; cancel counts on header, item and footer
						// sharing the same subj.
						JSONObject footer = new JSONObject();
						footer.put("type", "F");
						footer.put("subj", subj);
	
						rows.add(footer);
	
					}
						
					// Renders the complete list only after every subject has been processed.
					renderList(rows);
				}
				
				// Sends the delete log that delete-all left pending, with an empty lesson and
				// gubun "D", using the screen's year and authKey values.
				if (currentSubject != null && logPending && !busy) {
					currentLesson = "";
					currentGubun = "D";
					currentYear = year;
					currentSubjSeq = authKey;
					
					logPending = false;
					LogTask lt = new LogTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						lt.execute();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	ArrayList<JSONObject> subItems = new ArrayList<JSONObject>();
	
	HashMap<String, Integer> indexByName = new HashMap<String, Integer>();
	
	/**
	 * 통신 응답으로 받은 리스트 출력한다.
	 * 
	 * @param listRows
	 */
	@SuppressLint("WrongViewCast")
	public void renderList(final ArrayList<JSONObject> listRows) {
		int itemCount = listRows.size();
		// Both lists are rebuilt as getView runs, so listener events for files of rows not yet
		// bound find no FileProgress and are ignored.
		fileProgressList.clear();
		itemViews.clear();

		((LorralioApplication) getApplication())
    		.setListener(downloadListener);
    	hasActiveItem = false;
		// Resource id 0 is never used because getView inflates every row itself and does not reuse
		// convertView.
		setListAdapter(new ArrayAdapter<JSONObject>(this, 0, listRows) {
			
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				try {

					final String typeStr = getItem(position).getString("type");
					final String subj = getItem(position).getString("subj");
					final ItemViews itemview;
					final String lesson;
					final String prefix;
					
					//Header
					if (typeStr.equals("T")) {
						itemview = null;
						lesson = null;
						prefix = null;
						convertView = getLayoutInflater().inflate(R.layout.download_groupheader_new, null);
						
					//Item
					} else if (typeStr.equals("O")) {
							
							/** 항목의 뷰 묶음 */
							itemview = new ItemViews();
							lesson = getItem(position).getString("lesson");				
							prefix = subj + "_" + lesson + "_";
							convertView = getLayoutInflater().inflate(R.layout.download_item_new, null);
						
					//Footer	
					} else if (typeStr.equals("F")) {
							itemview = null;
							lesson = null;
							prefix = null;
							convertView = getLayoutInflater().inflate(R.layout.download_footer_new_empty, null);
					} else {
						// A row of any other type is returned as given, which may be null.
						return convertView;
					}
				
					//Item
					if (typeStr.equals("O")) {
						LinearLayout itemwrapper = (LinearLayout) convertView.findViewById(R.id.downloaditemwrapper);
						LinearLayout itemwrapperParent = (LinearLayout) convertView.findViewById(R.id.downloaditemwrapperParent);

						// Lesson rows are only visible under the open subject; "close" and any
						// other subject both hide them.
						if (openSubject.equals(subj)) {
							itemwrapper.setVisibility(View.VISIBLE);
							itemwrapperParent.setVisibility(View.VISIBLE);
						}else if(openSubject.equals("close")){
							itemwrapper.setVisibility(View.GONE);
							itemwrapperParent.setVisibility(View.GONE);
						}else{
							itemwrapper.setVisibility(View.GONE);
							itemwrapperParent.setVisibility(View.GONE);
						}
					}
					
					// Only lesson rows under the open subject get controls, FileProgress entries
					// and queued files; collapsed subjects queue nothing from here.
					if (typeStr.equals("O")) {
						
						if (openSubject.equals(subj)) {
	
							final String lessonName = getItem(position).getString("lessonName");
	
							final TextView lectureName = (TextView) convertView.findViewById(R.id.tvSubject); // 강의명
							
							// Lesson code and name are joined and rendered as HTML.
							lectureName.setText(Html.fromHtml((lesson + " " + lessonName)));
							
	
							/** 삭제 버튼 */
							itemview.deleteButton = (Button) convertView.findViewById(R.id.btnDel_download);
	
							/** 대기중 버튼 */
							itemview.standbyButton = (Button) convertView.findViewById(R.id.btnStandby_download);
	
							/** 다운로드 취소 버튼 */
							itemview.cancelButton = (Button) convertView.findViewById(R.id.btnCancel_download);
							/** 재다운로드 버튼 */
							itemview.reDownButton = (Button) convertView.findViewById(R.id.btnReDown);
	
							itemview.percentText = (TextView) convertView.findViewById(R.id.currentPercent);
	
							/** download_item 용량 뷰  Wrapper*/
							itemview.seekBarWrapper = (LinearLayout) convertView.findViewById(R.id.seekBarWrapper);
	
							// The progress area stays hidden until this row turns out to be the
							// active download.
							itemview.seekBarWrapper.setVisibility(View.GONE);

							/** download_item 용량 뷰 */
							itemview.seekBar = (SeekBar) convertView.findViewById(R.id.seekBarItem);
							
							// The per-row bar also ignores touches, so only the download sets its
							// position.
							itemview.seekBar.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});
							
							/** download_item 용량 뷰 현재 다운로드 진행 파일 카운트 */
							itemview.currentCountText = (TextView) convertView.findViewById(R.id.currentDownloadCount);
							/** download_item 용량 뷰 총 다운로드 할 파일 개수 */
							itemview.totalCountText = (TextView) convertView.findViewById(R.id.totalDownloadCount);
							
							/**
							 * 해당 강의의 파일들을 다운로드 큐에 넣는 로직
							 */
							try {
								JSONArray downloadFiles = getItem(position).getJSONArray("downloadFiles");
								
								itemview.sizeText = (TextView) convertView.findViewById(R.id.totalSize);
	
								itemview.downloadFileArray = getItem(position).getJSONArray("downloadFiles");
								boolean isCurrentDownloading = false;
								String[] localPaths = new String[downloadFiles.length()];
								// Each local name is prefix plus the last URL path segment; for
								// example "a/b/v1.mp4" under prefix "SUBJ_01_" becomes
								// "SUBJ_01_v1.mp4".
								for (int i = 0; i < downloadFiles.length(); i++) {
									String filepath = downloadFiles.getString(i);
									// A malformed URL throws; the catch at the end then leaves
									// this row without click listeners and out of itemViews.
									URL url = new URL(filepath);
									String[] url2 = url.toString().split("/");
									String filename = url2[url2.length - 1];
	
									/**
									 * 파일마다 고유한 FileProgress 를 가짐
									 */
									FileProgress fprogress = findFileProgress(prefix + filename);
									if (fprogress == null) {
										fprogress = new FileProgress();
										fprogress.filePath = prefix + filename;
										fprogress.itemPosition = position;
										// totalKb starts from the application's current file size
										// until onSize or onProgress report the real size of this
										// file.
										fprogress.totalKb = ((LorralioApplication) getApplication()).currentTotalSize / 1024;
										
										
										fileProgressList.add(fprogress);
									} else {
										fprogress.filePath = prefix + filename;
										fprogress.itemPosition = position;
										fprogress.totalKb = ((LorralioApplication) getApplication()).currentTotalSize / 1024;
									}
									localPaths[i] = prefix + filename;
									
										
									//모든 파일들을 다운로드 큐에 넣음 
									((LorralioApplication) getApplication()).enqueueDownload(filename, prefix, filepath);
	
									String url3 = prefix + filename;
									// Marks the lesson as the one being downloaded when any of its
									// local names equals the application's current URL.
									if (url3.equals(((LorralioApplication) getApplication()).getCurrentUrl())) {
										isCurrentDownloading = true;
									}
								}
								itemview.localPaths = localPaths;
	
								// Status codes used below: 1 and 4 start the queue, 2 is complete,
								// 3 is a partial file, and 4 is waiting.
								int status = ((LorralioApplication) getApplication()).getDownloadStatus(localPaths);
	
								// Lessons outside this screen's subject show only a delete button,
								// and only for status 2 or 3.
								if (!isCurrentLesson(subj, lesson)) {
	
									itemview.standbyButton.setVisibility(View.GONE);
									itemview.cancelButton.setVisibility(View.GONE);
									itemview.reDownButton.setVisibility(View.GONE);
									// status 완료(2) 부분파일(3)인 상태만 삭제버튼 노출.
									itemview.deleteButton.setVisibility((status != 2 ? (status != 3 ? View.GONE : View.VISIBLE) : View.VISIBLE));
									itemview.seekBarWrapper.setVisibility(View.GONE);
								}
								
								// This runs after the block above and overrides it: every row that
								// is not the active download shows standby for status 4 and delete
								// only for status 3.
								if (hasActiveItem || !isCurrentDownloading) {
									// 대기(4) 상태면 대기중 버튼 노출
									if (status == 4)
										itemview.standbyButton.setVisibility(View.VISIBLE);
									else
										itemview.standbyButton.setVisibility(View.GONE);
									itemview.cancelButton.setVisibility(View.GONE);
									itemview.reDownButton.setVisibility(View.GONE);
									itemview.deleteButton.setVisibility((status != 3 ? View.GONE : View.VISIBLE));
									itemview.seekBarWrapper.setVisibility(View.GONE);

								} 
								else if (!hasActiveItem && isCurrentDownloading) {
									// The first matching row claims the active slot, so a second
									// row holding the current URL would be drawn as idle.
									hasActiveItem = true;
									downloading = true;
									itemview.standbyButton.setVisibility(View.GONE);
									itemview.cancelButton.setVisibility(View.VISIBLE);
									itemview.reDownButton.setVisibility(View.GONE);
									itemview.deleteButton.setVisibility(View.GONE);
									itemview.seekBarWrapper.setVisibility(View.VISIBLE);

									// Sizes are turned from bytes to KB; for example 5,242,880
									// bytes gives 5120 KB and "5M", while 800 KB gives 0 MB and
									// "800K".
									int currentTotalSize = ((LorralioApplication) getApplication()).currentTotalSize / 1024;
									int downloadedSize = ((LorralioApplication) getApplication()).downloadedSize / 1024;
									
									String mb = Integer.toString((currentTotalSize / 1024)) + "M";
									if (((currentTotalSize / 1024) == 0)) {
										mb = Integer.toString(currentTotalSize) + "K";
									}
									
									// 1-based position of the current file in this lesson,
									// defaulting to 1 when none matches.
									int currentCount = 1;
									for (int i = 0; i < itemview.localPaths.length; i++) {
										if (itemview.localPaths[i].equals(((LorralioApplication) getApplication()).getCurrentUrl())) {
											currentCount = i + 1;
										}
									}
									
									itemview.sizeText.setText(mb);
									itemview.seekBar.setMax(currentTotalSize);
									itemview.seekBar.setProgress(downloadedSize);
									
	
									String currentCountStr = "" + (currentCount);
									String totalCount = "/" + itemview.localPaths.length;
	
									itemview.currentCountText.setText(currentCountStr);
									itemview.totalCountText.setText(totalCount);
								}
								
	
								// Pads with nulls so that set(position) is valid; for example
								// position 5 with a size of 2 adds four nulls and then stores the
								// views at index 5.
								while (itemViews.size() <= position) {
									itemViews.add(null);
								}
								itemViews.set(position, itemview);
	
								// 다운로드 취소 버튼 callback method 설정
								itemview.cancelButton.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
	
										AlertDialog.Builder alt = null;
	
										// 알림창
										alt = new AlertDialog.Builder(getContext());
	
										alt.setMessage("취소하시겠습니까?").setPositiveButton("확인",
												new DialogInterface.OnClickListener() {
													// 확인 버튼 클릭시 설정
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														// delIdx counts every row of this subject, header
														// and footer included, so 3 means this lesson is the
														// subject's only row.
														int delIdx = 0;
	
														for (int q = 0; q < listRows.size(); q++) {
															try {
																JSONObject row2 = getItem(position);
																String subjectCode = row2.getString("subj");
	
																JSONObject row3 = listRows.get(q);
																String subjectCode2 = row3.getString("subj");
	
																if (subjectCode.equals(subjectCode2)) {
																	delIdx++;
																}
	
															} catch (Exception e) {
															}
														}
	
														// Removes this lesson's files from disk and from the
														// queue before the row itself is dropped.
														deleteFilesWithPrefix(prefix);
														((LorralioApplication) getApplication()).removeDownloads(prefix, 2);
														downloading = false;
														// The row is removed by position and the whole list
														// re-rendered, which rebuilds itemViews and
														// FileProgress for the shifted positions.
														rows.remove(position);
														renderList(rows);
	
														// With the last lesson gone, the subject's queue
														// entries are removed and the list is fetched again
														// with deleteCompletion set.
														if (delIdx == 3) {
															((LorralioApplication) getApplication()).removeDownloads(subj + "_", 1);
															rows.clear();
															deleteCompletion = true;
	
															LectureListTask lt = new LectureListTask();
	
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
															} else {
																lt.execute();
															}
															showNetworkErrorDialog();
	
														}
	
													}
												});
										// 취소 버튼 클릭시 설정
										alt.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
	
										alt.show();
	
									}
								});
	
								// 다운로드 삭제 버튼 callback method 설정
								itemview.deleteButton.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
	
										// Deleting is refused while busy, so files are not removed
										// under an active transfer.
										if (!busy) {
											AlertDialog.Builder alt = null;
	
											// 알림창
											alt = new AlertDialog.Builder(getContext());
	
											alt.setMessage("삭제하시겠습니까?").setPositiveButton("확인",
													new DialogInterface.OnClickListener() {
														// 확인 버튼 클릭시 설정
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
	
															// The prefix "SUBJ_01_" splits into subject "SUBJ"
															// and lesson "01" for the log and the DB update.
															String[] prefixValues = prefix.split("_");
	
															currentSubject = prefixValues[0];
															currentLesson  = prefixValues[1];
															// Gubun "D" marks a delete log; a finished download
															// logs "I".
															currentGubun   =  "D";
															currentYear    = year;
															currentSubjSeq = authKey;
															
															LogTask lt = new LogTask();
	
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
															} else {
																lt.execute();
															}
														
															
															// Local files are deleted after the log task starts;
															// the DB download status is cleared next.
															deleteFilesWithPrefix(prefix);
	
															try {
																DownloadStudyDb db = DownloadStudyDb.getInstance(DownloadMgr.this);
																db.open().clearDownloadStatus(currentSubject, currentLesson);
															} catch (Exception ex) {
																ex.printStackTrace();
															}
	
															rows.remove(position);
															renderList(rows);
	
															showNetworkErrorDialog();
	
															// When no files of the subject remain, its queue
															// entries are dropped and the list is reloaded.
															if (!hasFilesWithPrefix(subj + "_")) {
																// 남은 파일이 없으면 과목 전체를 제거
																(
																(LorralioApplication) getApplication()).removeDownloads(subj + "_", 1);
																rows.clear();
																deleteCompletion = true;

																LectureListTask lt2 = new LectureListTask();

																if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																	lt2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
																} else {
																	lt2.execute();
																}
																showNetworkErrorDialog();
	
															}
														}
													});
											// 취소 버튼 클릭시 설정
											alt.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											alt.show();
	
										} else {
	
											Toast.makeText(getApplicationContext(), loadingMessage, Toast.LENGTH_LONG)
													.show();
										}
									}
								});
	
								// 대기시 대기중 다운로드 시작.
								if (status == 4 || status == 1) {
									((LorralioApplication) getApplication()).startDownload();
								}
							} catch (Exception ex) {
								
							}
						}
					}
					//Header header
					 else if (typeStr.equals("T")) {
	
						final LinearLayout downGroupHeaderWrapper = (LinearLayout) convertView.findViewById(R.id.downGroupHeaderWrapper);
						final ImageButton btnCloseHeader = (ImageButton) convertView.findViewById(R.id.btnClose);

						// The expanded subject's header shows the close icon and collapses
						// everything when tapped.
						if (openSubject.equals(subj)) {	
							btnCloseHeader.setImageResource(R.drawable.down_close_btn);
							downGroupHeaderWrapper.setBackgroundResource(R.drawable.download_title_round_bottom);
							
							downGroupHeaderWrapper.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!busy) {
										
										openSubject = "close";
										renderList(rows);

									} else {
										Toast.makeText(getApplicationContext(), loadingMessage, Toast.LENGTH_LONG).show();
									}
								}
							});
						} 
						 else {
							
							// A collapsed header expands its subject; re-rendering then queues
							// that subject's files and startDownload begins the queue.
							btnCloseHeader.setImageResource(R.drawable.down_open_btn);

							downGroupHeaderWrapper.setBackgroundResource(R.drawable.download_title_round);
							downGroupHeaderWrapper.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!busy) {
										openSubject = subj;
										renderList(rows);
										((LorralioApplication) getApplication()).startDownload();

									} else {
										Toast.makeText(getApplicationContext(), loadingMessage, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						
						// Deletes every file and DB status entry of this subject after
						// confirmation.
						ImageButton btnDeleteAll = (ImageButton) convertView.findViewById(R.id.btnDeleteAll);

						btnDeleteAll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!busy) {

									AlertDialog.Builder alt = null;

									// 알림창
									alt = new AlertDialog.Builder(getContext());

									alt.setMessage("전체를 삭제하시겠습니까?").setPositiveButton("확인",
											new DialogInterface.OnClickListener() {
												// 확인 버튼 클릭시 설정
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// Setting downloading to false stops progress
													// updates while files are being removed.
													downloading = false;
													final ProgressDialog mProgressDialog;
													mProgressDialog = ProgressDialog.show(DownloadMgr.this, null, "처리  중입니다...");

													deleteFilesWithPrefix(subj + "_");

													int delIdx = 0;
													try {
														DownloadStudyDb db = DownloadStudyDb.getInstance(DownloadMgr.this);
														// The lesson is passed as null here, unlike the
														// single-lesson delete.
														db.open().clearDownloadStatus(subj, null);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													
													// The delete log is deferred; parseLectureList sends
													// it after the reload below.
													currentSubject = subj;
													logPending = true;

													for (int i = 0; i < rows.size(); i++) {
														try {
															JSONObject row2 = rows.get(i);
															String typeStr = row2.getString("type");
															String subjectCode2 = row2.getString("subj");

															if (typeStr.equals("T")) {
																if (!subjectCode2.equals(subjectCode2)) {
																	break;
																}
																rows.remove(i--);
																delIdx = 1;
															}

															if (delIdx == 0) {
																continue;
															}

															rows.remove(i--);

														} catch (Exception e) {
														}
													}

													((LorralioApplication) getApplication()).removeDownloads(subj + "_", 1);
													((LorralioApplication) getApplication()).removeDownloads(subjectCode2, 2);

													// Rows are emptied here whatever the loop above
													// removed, so the list reload starts from nothing.
													rows.clear();

													// When not busy and the deleted subject is not the
													// screen's subject, the list is reloaded with the
													// normal lesson ids and the now empty rows
													// re-rendered; otherwise deleteCompletion asks for
													// the list without lesson ids.
													if (!busy && !subj.equals(subjectCode2)) {
														deleteCompletion = false;

														LectureListTask lt2 = new LectureListTask();

														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
															lt2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
														} else {
															lt2.execute();
														}
														
														hasActiveItem = false;
														downloading = true;
														deleteCompletion = false;
														renderList(rows);


													} else {
														
														deleteCompletion = true;
														
														LectureListTask lt3 = new LectureListTask();
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
															lt3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
														} else {
															lt3.execute();
														}

													}

													// Storage usage is refreshed after the files are
													// gone.
													showNetworkErrorDialog();

													mProgressDialog.dismiss();

												}
											});
									// 취소 버튼 클릭시 설정
									alt.setNegativeButton("취소", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alt.show();
								} else {

									Toast.makeText(getApplicationContext(), loadingMessage, Toast.LENGTH_LONG)
											.show();

								}
							}
						});

						// Header title text, rendered as HTML.
						String subjName = getItem(position).getString("subjName");
						TextView title = (TextView) convertView.findViewById(R.id.Lecture);
						
						title.setText(Html.fromHtml((subjName)));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return convertView;

			}

		});
    }

	/**
	 * 다운로드 폴더에서 이름이 prefix 로 시작하는 파일들을 삭제한다.
	 * 
	 * @param prefix 삭제할 파일명 prefix
	 */
	protected void deleteFilesWithPrefix(String prefix) {
		// Works on the application's download directory; a missing directory means nothing to
		// delete.
		File root = new File(((LorralioApplication) getApplication()).downloadDir);
		Log.e(logTag, "root.exists():  " + root.exists());
		if (!root.exists())
			return;
		
		// listFiles() returns null if the directory cannot be read; nothing is deleted then.
		File[] list = root.listFiles();
		int len = list != null ? list.length : 0;
		for (int i = 0; i < len; i++) {
			String xmlString = list[i].getName().toString();
			try {
				// Matching is by name prefix, so "SUBJ_" removes every lesson of that subject and
				// a full file name removes that file and any name that extends it.
				if (xmlString.startsWith(prefix) && list[i].exists()) {
					list[i].delete();
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Returns true as soon as one name in the download directory starts with prefix; a missing or
	 * unreadable directory gives false.
	 */
	protected boolean hasFilesWithPrefix(String prefix) {
		boolean result = false;
		File root = new File(((LorralioApplication) getApplication()).downloadDir);

		if (!root.exists()) {
			return false;
		}
		String[] list = root.list();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].startsWith(prefix)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 과목 코드와 강좌 코드가 이 화면에 요청된 강좌인지 여부를 리턴한다.
	 * 
	 * @param subject
	 * @param lesson
	 * @return
	 */
	private boolean isCurrentLesson(String subject, String lesson) {
		// Only subjectCode2 is compared with the request. In both branches the array is built from
		// lesson itself, so for a lesson without a comma the result is true whenever subject
		// matches.
		String[] lessons;

		if (!subject.equals(subjectCode2))
			return false;

		if (lessonIds.indexOf(",") > 0) {
			lessons = new String[1];
			lessons[0] = lesson;
		} else {
			lessons = lesson.split(",");
		}

		for (int k = 0; k < lessons.length; k++) {
			String str = lessons[k];

			if (str.equals(lesson))
				return true;
		}

		return false;
	}

	/**
	 * 다운로드 관리창을 닫기 버튼 처리
	 */
	public void btnCloseClick(View v) {

		// A non-empty current URL means a file is in transfer, so the user must confirm that
		// closing will delete it.
		String curPath = ((LorralioApplication) getApplication()).currentUrl;
		// The pending state is reset whichever way the screen closes.
		pendingState = "";
		
		if (curPath.length() > 0) {
		
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("다운로드 중인 파일이 있습니다.\n다운로드 관리창을 닫으시면 다운로드 중인 파일은 자동 삭제됩니다.")
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	
				public void onClick( DialogInterface dialog, int id) {
					// 취소
					dialog.dismiss();
				}
			}).setPositiveButton("확인", new DialogInterface.OnClickListener()

			{
				public void onClick(DialogInterface dialog, int whichButton) {
					
					try {
						// The URL is read again inside the click because the download may have
						// moved on while the dialog was open.
						String curPath = ((LorralioApplication) getApplication()).currentUrl;
						((LorralioApplication) getApplication()).cancelDownloads();
						
						// After cancelling, only the lesson holding the current file has its local
						// files removed; other finished lessons stay on disk.
						for (int i = 0; i < rows.size(); i++) {
							String type = rows.get(i).getString("type");
							
							if (type.equals("O")) {
								
								String subj = rows.get(i).getString("subj");
								String lesson = rows.get(i).getString("lesson");
								String prefix = subj + "_" + lesson + "_";
	
								JSONArray downloadFileArray = rows.get(i).getJSONArray("downloadFiles");
								boolean isCurrentDownload = false;
								/**
								 * 강좌별 하나의 path를 가짐 local path 는 파일들의 prefix가됨 ex)ADU15NE1058_01_파일1
								 */
								for (int j = 0; j < downloadFileArray.length(); j++) {
									String filepath = downloadFileArray.getString(j);
									URL url = new URL(filepath);
									String[] urlParts = url.toString().split("/");
									String fileTitle = urlParts[urlParts.length - 1];
									if (curPath.equals(prefix + fileTitle)) {
										isCurrentDownload = true;
									}
								}
	
								if (isCurrentDownload) {
									deleteFilesWithPrefix(prefix);
								}
							}
						}
					} catch (Exception ex) {
					}
	
					dialog.dismiss();
					// RESULT_OK is only returned when the screen was opened for a specific
					// subject.
					if(!"".equals(subjectCode2)) {
						setResult(RESULT_OK);
					}
					finish();
				}
			})
			.create();
			
			dialog.show();
		
		} 
		else { 
	
			((LorralioApplication) getApplication()).cancelDownloads();
			if(!"".equals(subjectCode2)) {
				setResult(RESULT_OK);
			}
			finish();
		} 
	}

	/**
	 * 진행 중 탭 bottomline 처리 button
	 */
	public void btnCurrentTabClick(View v) {
		currentBottomView.setVisibility(View.VISIBLE);
		currentTab.setTextColor(Color.parseColor("#333333"));
		completeBottomView.setVisibility(View.GONE);
		completeTab.setTextColor(Color.parseColor("#999999"));
	}

	/**
	 * 완료 탭 bottomline 처리 button
	 */
	public void btnCompletedTabClick(View v) {
		currentBottomView.setVisibility(View.GONE);
		currentTab.setTextColor(Color.parseColor("#999999"));
		completeBottomView.setVisibility(View.VISIBLE);
		completeTab.setTextColor(Color.parseColor("#333333"));
	}

	/**
	 * The listener is cleared while the screen is not visible; onRestart and onStart set it again.
	 */
	@Override
    protected void onStop() {
        ((LorralioApplication) getApplication())
				.clearListener();
        
        super.onStop();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is only active while the screen
        // is in front.
        unregisterReceiver(networkReceiver);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        ((LorralioApplication) getApplication())
				.setListener(downloadListener);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ((LorralioApplication) getApplication())
				.setListener(downloadListener);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Re-rendering on resume rebinds rows to the current queue state.
    	renderList(rows);
    	
    	// Listens for connectivity changes to warn when downloads would run off Wi-Fi.
    	registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    	
    	long available;
    	
    	available = StorageUtils.getAvailableStorageSize();
		// Converts bytes to decimal megabytes; for example 450,000,000 bytes gives 450, which is
		// below 500 and brings up the warning.
		available = available / 1000 / 1000;

    	if (available < 500) {
    		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage("저장공간이 부족하여 강의 데이터를 다운로드 받을 수 없습니다.\n\n충분한 저장공간을 확보하고 다시 시도하세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener()

			{
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
    	
    		dialog.show();
    	}	
    }
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The active network is checked on every connectivity broadcast; with no active
			// network nothing is shown.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo isWifiAvail = manager.getActiveNetworkInfo();

	        // Leaving Wi-Fi, or losing connection on it, asks whether to go on unless isLocked.
	        // "Yes" lets the downloads go on; "Cancel" cancels them and closes the screen.
	        if (isWifiAvail != null &&
        			(!isWifiAvail.getTypeName().equals("WIFI") || !isWifiAvail.isConnected()) &&
					isLocked == false)
	        {
	        	// Wi-Fi 가 아닌 네트워크인 경우 안내
				new AlertDialog.Builder(DownloadMgr.this)
					.setMessage("현재 네트워크 환경이  Wi-Fi 가 아닙니다.\n Wi-Fi 환경이 아닌 3G/LTE 상에 다운로드시 가입하신 요금제 따라 데이터 요금이 발생할 수 있습니다. \n 계속 진행 하시겠습니까 ?")
					.setPositiveButton("예", new DialogInterface.OnClickListener()
	
					{
						// "Yes" only closes the dialog, so the queued downloads keep running.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
		
				
					public void onClick(DialogInterface dialog, int whichButton) {
						// 현재 다운로드파일과 동일한 파일이 있으면 삭제
					
						try {
							// Same cleanup as closing the screen: cancel the queue, delete the
							// lesson holding the current file, then finish, but without setting a
							// result.
							String curPath = ((LorralioApplication) getApplication()).currentUrl;
							
							((LorralioApplication) getApplication()).cancelDownloads();
							
							for (int i = 0; i < rows.size(); i++) {
								String type = rows.get(i).getString("type");
								
								if (type.equals("O")) {
									
									String subj = rows.get(i).getString("subj");
									String lesson = rows.get(i).getString("lesson");
									String prefix = subj + "_" + lesson + "_";
		
									JSONArray downloadFileArray = rows.get(i).getJSONArray("downloadFiles");
									boolean isCurrentDownload = false;
									/**
									 * 강좌별 하나의 path를 가짐 local path 는 파일들의 prefix가됨 ex)ADU15NE1058_01_파일1
									 */
									for (int j = 0; j < downloadFileArray.length(); j++) {
										String filepath = downloadFileArray.getString(j);
										URL url = new URL(filepath);
										String[] urlParts = url.toString().split("/");
										String fileTitle = urlParts[urlParts.length - 1];
										if (curPath.equals(prefix + fileTitle)) {
											isCurrentDownload = true;
										}
									}
		
									if (isCurrentDownload) {
										
		
										Log.e(logTag, "delMovie1");
										deleteFilesWithPrefix(prefix);
										
								
									}
								}
							}
						} catch (Exception ex) {
						}
		
						dialog.dismiss();
						finish();
					}
				})
				.show();
	        }	
	    }
	};
	
	
	/**
	 * Number of lessons requested through the intent.
	 */
	int lessonCount = 0;
	/**
	 * Counts lessons whose last file finished; when it equals lessonCount the completion alert is
	 * shown.
	 */
	int completedCount = 0;

	// ////////////////////////////////////
	class LectureListTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Loading dialog that is shown in onPreExecute and dismissed when the task finishes or is
		 * cancelled.
		 */
		ProgressDialog progressDialog = null;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			
			String url;
			Log.e(logTag,"mDeleteCompletion: " + deleteCompletion + "  bThread: " + busy);
			// After a delete that emptied a subject, the list is asked for without lesson ids;
			// otherwise the intent's ids and the current screenMode are sent.
			if (deleteCompletion && !busy) {
				url = urlPrefix + wwwHost + "/main/mDownload.crd?subj=" + subjectCode2 + "&status=" + statusFilter
						+ "&isDownload=Y&lessons=&isDrm=Y&isMcms=N";
				
			} else {
				url = urlPrefix + wwwHost + "/main/mDownload.crd?subj=" + subjectCode2 + "&status=" + statusFilter
						+ "&isDownload=Y&lessons=" + lessonIds
						+ "&isDrm=Y&isMcms="+screenMode;
			}

			// Runs on a worker thread; the JSON it returns, possibly null, goes to onPostExecute.
			return ((LorralioApplication) getApplication()).fetchJson(url);

		}

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(context, null, loadingMessage);

			progressDialog.setCancelable(true);
			// While this flag is set, the tab click handlers return at once, so only one list
			// request runs from the tabs.
			awaitingEndResponse = true;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (progressDialog != null) progressDialog.dismiss();
			awaitingEndResponse = false;
			// Parsing and rendering happen on the main thread once the dialog is gone.
			parseLectureList(result);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null) progressDialog.dismiss();
			// A cancelled request clears the flag so the tabs work again.
			awaitingEndResponse = false;
		}
	}
	
	/**
	 * Takes file names relative to the download directory and asks the DRM agent for a licence for
	 * each full path that contains "mp4".
	 */
	public void acquireLicenses(String fileName[]) {
		
		for (int i = 0; i < fileName.length; i++) {
	       String url = ((LorralioApplication) getApplication()).downloadDir + "/" + fileName[i];
	       
            Log.e("____DRM____", "[ " + url + " ]");
		    
		    // mp4 파일만 라이센스를 획득한다.
		    if ((url.contains("mp4") == true)) {
		    	try {
	   				Log.e("____DRM____", " url [ " + url + " ]");
					// The agent is initialised through the application when it is not yet ready.
					if (InkaManager.getInstance().getAgent().isInitialized() == false) {
						((LorralioApplication) getApplication()).initMonitoring();
					}
		   			// The licence is requested with the playback session's user and order ids; a
		   			// failure is logged and the loop goes on with the next name.
		   			AgentHolder.getAgent().acquireLicenseByPath(url, PlaybackSession.getInstance().userId, PlaybackSession.getInstance().orderId);
	   			} catch (Ncg2Exception e) {
	   				e.printStackTrace();
	   			}
		    }
		    else {
		    	Log.e("____DRM____", "[ " + url + " ] PASSPASSPASSPASSPASSPASSPASSPASSPASSPASSPASSPASSPASSPASS");
		    }
		}
	}
	
	

	// ////////////////////////////////////
	class LogTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... arg0) {

			// The static current* fields are read here, when the task runs, not when it was
			// created.
			String url = urlPrefix + wwwHost + "/main/setDownLog.crd?subj=" + currentSubject + "&dates=" + currentLesson + "&year="
					+ currentYear + "&subjseq=" + currentSubjSeq + "&gubun=" + currentGubun + "&os=A";

			return ((LorralioApplication) getApplication()).fetchJson(url);

		}

		@Override
		protected void onPreExecute() {
			// 아무것도 안합니다..
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			// The result goes to onLogSent, an empty hook that callers may override.
			onLogSent(result);
		}

		protected void onLogSent(JSONObject result) {
			
		}
		
		@Override
		protected void onCancelled() {

		}
	}

	// ////////////////////////////////////
	class ManifestTask extends AsyncTask<String, Void, HashMap> {

		@Override
		protected HashMap doInBackground(String... arg0) {

			// The first argument, a manifest URL or path, is parsed into a map by XmlDataParser
			// off the main thread.
			return XmlDataParser.parseXml(arg0[0].toString());

		}

		@Override
		protected void onPostExecute(HashMap result) {
			
			// onManifestLoaded is a hook; MSG_FILE_DONE overrides it to cache the result.
			onManifestLoaded(result);
		}

		protected void onManifestLoaded(HashMap result) {
			
		}
		
	}
   
    // 다운로드 리스너에서 전달되는 메시지
    final int MSG_FILE_DONE = 4;
    final int MSG_FILE_CANCELED = 5;
    final int MSG_PROGRESS = 6;
    final int MSG_FILE_START = 7;
    final int MSG_REFRESH = 8;
    final int MSG_SIZE = 9;
    final int MSG_UNUSED = 10;
    final int MSG_CLEANUP = 11;
    final int MSG_FILE_FINISHED = 12;
    final int MSG_ERROR = 13;
    
    /**
     * Every message here only refreshes the storage figures; it is posted after a file is
     * cancelled or completes.
     */
    Handler refreshHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            showNetworkErrorDialog();
        }
    
    };
    
    
    /**
     * Created on the main thread with the activity, so download events posted from the listener
     * update views on the UI thread.
     */
    final Handler messageHandler = new Handler() {
        
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
    			
    			case MSG_SIZE: {
    		
    				// No rows are bound yet, so there is no view to update.
    				if (itemViews.size() <= 0) {
						return;
    				}
    				FileProgress fprogress = (FileProgress) msg.obj;
    				// Math.round returns a long that Double.toString widens, so 5300 KB shows as
    				// "5.0M"; below 1024 KB the KB value is shown, for example "800KB".
    				String mb2 = Double.toString(Math.round(fprogress.totalKb / 1024.0)) + "M";
    				int mb1 = fprogress.totalKb / 1024;
    				
    				if (mb1 == 0) {
						mb2 = fprogress.totalKb + "KB";
    				}
    				
    				ItemViews itemview = itemViews.get(fprogress.itemPosition);
    				itemview.sizeText.setText(mb2);
    				itemview.seekBar.setMax(fprogress.totalKb);
    		    
    				break;
    			}
    			
    			// Posted by onRefresh; clears busy and restarts the queue if indices remain.
    			case MSG_REFRESH: {
    				busy = false;
    				if (((LorralioApplication) getApplication()).queueIndices.size() > 0) {
						((LorralioApplication) getApplication()).startDownload();
    				}
    				
    			break;
    			}
    			
    			case MSG_FILE_START: {
    				// busy is set before the view check so deletes are blocked even when no row is
    				// bound.
    				busy = true;
    				if (itemViews.size() <= 0) {
						return;
    				}
    				
    				FileProgress fprogress = (FileProgress) msg.obj;
    				ItemViews itemview = itemViews.get(fprogress.itemPosition);
    				itemview.deleteButton.setVisibility(View.GONE);
    				itemview.cancelButton.setVisibility(View.VISIBLE);
    				itemview.reDownButton.setVisibility(View.GONE);
    				itemview.standbyButton.setVisibility(View.GONE);
    				itemview.seekBarWrapper.setVisibility(View.VISIBLE);
    				
    				int currentCount = 0;
    				// currentCount is only updated for mp4 files, so any other file shows as 1;
    				// each matching mp4 name is recorded for licensing.
    				for (int i = 0; i < itemview.localPaths.length; i++) {
						if (itemview.localPaths[i].equals(fprogress.filePath)) {
						
							// 현재 다운로드할 파일이 MP4 인 경우 파일명만 배열에 저장함.
							// 다운로드 완료시 라이센스를 획득하도록 하기 위해...
							if(itemview.localPaths[i].contains("mp4")) {
								currentCount = i;
								mp4Files[mp4Count] = itemview.localPaths[i];
								mp4Count++;
							}
    					}
    				}
    				
    				String currentCountStr = "" + (currentCount + 1);
    				String totalCount = "/" + itemview.localPaths.length;
    				
    				itemview.currentCountText.setText(currentCountStr);
    				itemview.totalCountText.setText(totalCount);
    				
    				break;
    			}
    			
    			case MSG_PROGRESS: {
    		
    				// Progress events clear busy, so deletes are allowed again between file
    				// starts.
    				busy = false;
    				FileProgress fprogress = (FileProgress) msg.obj;
    				if (downloading && itemViews.size() > fprogress.itemPosition) {
						ItemViews itemview = itemViews.get(fprogress.itemPosition);
						
						// totalKb is 0 for any file under 1024 bytes, and the percentage then
						// shows 0. downloadedKb * 100 is computed in int, so it
						// overflows above about 21,474,836 KB (roughly 20 GB).
						String percentStr = (fprogress.totalKb > 0 ? (long) ((fprogress.downloadedKb * 100) / fprogress.totalKb) : 0L) + "%";
						// The first progress message for a row whose progress area is still hidden
						// sets up its counter, size and buttons.
						if (itemview.seekBarWrapper.getVisibility() == View.GONE) {
							
							int currentCount = 0;
							for (int i = 0; i < itemview.localPaths.length; i++) {
								if (itemview.localPaths[i].equals(fprogress.filePath)) {
									currentCount = i;
								}
							}
							String currentCountStr = "" + (currentCount + 1);
							String totalCount = "/" + itemview.localPaths.length;
							
							itemview.currentCountText.setText(currentCountStr);
							itemview.totalCountText.setText(totalCount);
							
							
							int currentTotalSize = ((LorralioApplication) getApplication()).currentTotalSize / 1024;
							String mb = Integer.toString((currentTotalSize / 1024)) + "M";
							if (((currentTotalSize / 1024) == 0)) {
								mb = Integer.toString(currentTotalSize) + "K";
							}					
							itemview.sizeText.setText(mb);
							itemview.seekBar.setMax(currentTotalSize);
							
							
							itemview.deleteButton.setVisibility(View.GONE);
							itemview.cancelButton.setVisibility(View.VISIBLE);
							itemview.reDownButton.setVisibility(View.GONE);
							itemview.standbyButton.setVisibility(View.GONE);
							itemview.seekBarWrapper.setVisibility(View.VISIBLE);
						}
						
						itemview.percentText.setText(percentStr);			
						// Progress and max are both in KB, so the bar fills as downloadedKb nears
						// the file size.
						itemview.seekBar.setProgress(fprogress.downloadedKb);
						
    				}
    
    				
    				break;
    			}
    			
    			case MSG_FILE_CANCELED: {
    				
	    			if (itemViews.size() <= 0) {
							return;
					}
	    			FileProgress fprogress = (FileProgress) msg.obj;
	    			// The cancelled row can be deleted again and its progress area is hidden.
	    			ItemViews itemview = itemViews.get(fprogress.itemPosition);
	    			itemview.deleteButton.setVisibility(View.VISIBLE);
	    			itemview.cancelButton.setVisibility(View.GONE);
	    			itemview.reDownButton.setVisibility(View.GONE);
	    			itemview.standbyButton.setVisibility(View.GONE);
	    			itemview.seekBarWrapper.setVisibility(View.GONE);
					
					// Storage figures are refreshed and busy stays set until the next refresh or
					// progress message.
					refreshHandler.sendMessage(refreshHandler.obtainMessage());

		    	busy = true;
    			break;
    			}
    			
    			case MSG_FILE_DONE: {
    			       if (itemViews.size() <= 0) {
							return;
    			       }
						FileProgress fprogress = (FileProgress) msg.obj;
    					ItemViews itemview = itemViews.get(fprogress.itemPosition);
    					int currentDownloadCount = 0;
    					// Finds the index of the finished file in the lesson; for a 3-file lesson
    					// index 2 is the last file, and index 0 goes to the else branch, which
    					// shows "2/3".
    					for (int i = 0; i < itemview.localPaths.length; i++) {
							if (itemview.localPaths[i].equals(fprogress.filePath)) {
								currentDownloadCount = i;
							}
    					}
    					
    					if (currentDownloadCount == itemview.localPaths.length - 1) {
							completedCount++;
							itemview.deleteButton.setVisibility(View.VISIBLE);
							itemview.cancelButton.setVisibility(View.GONE);
							itemview.reDownButton.setVisibility(View.GONE);
							itemview.standbyButton.setVisibility(View.GONE);
							itemview.seekBarWrapper.setVisibility(View.GONE);

							// The install log ("I") takes its subject and lesson from the first
							// local name, split on "_".
							currentYear = year;
							currentSubjSeq= authKey;
							for (int k = 0; k < itemview.localPaths.length; k++) {
								if (k == 0) {
									String[] prefixValues = itemview.localPaths[k].split("_");
									currentSubject = prefixValues[0];
									currentLesson  = prefixValues[1];
								}
							}
					
							currentGubun = "I";
														
							LogTask lt3 = new LogTask();
							
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								lt3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								lt3.execute();
							}
							
							try {            	
	
								final String CONTENTS_ROOT = "/mContents1";
								
								String manifestXml = CONTENTS_ROOT + "/" + currentSubject + "/docs/" + currentLesson + "/manifest.xml";
								
								// auditYn is emptied just before the check, so the content host is
								// always put in front of the manifest path.
								auditYn = "";
								if (!auditYn.equals("Y")) {
									manifestXml = "http://" + System.getProperty("lorralio.contentsHost", "www.elearning.example") + manifestXml;
								}
								
								// 도메인이름이 결합된 manifest.xml 경로값을 전달받아 XML 파싱하는 작업을 수행한다.
					            DownloadStudyDb db2 = DownloadStudyDb.getInstance(DownloadMgr.this);
					            // This reads the lesson metadata that parseLectureList stored; its year,
					            // subjseq and gubun go with markDownloaded, while the log above keeps
					            // its own values.
					            DownloadLesson jdt = db2.open().getLesson(currentSubject, currentLesson);
					            
					            db2 = DownloadStudyDb.getInstance(DownloadMgr.this);
					            // Marks the lesson downloaded with the year, subjseq and gubun
					            // stored for it.
					            db2.open().markDownloaded(currentSubject,  currentLesson, jdt.getYear(), jdt.getSubjseq(), jdt.getGubun());
					            
					    		// Final copies are kept because the static current* fields may
					    		// change before the manifest callback runs.
					    		final String manifestSubject = currentSubject;
					    		final String manifestLesson = currentLesson;
					    		ManifestTask mf1 = new ManifestTask() {
					    			@Override
					    			protected void onManifestLoaded(HashMap manifests) {
					    				try {
								            // 메니페스트 값을 과목별로 저장
								            HashMap<String, HashMap> hasmap = new HashMap<String, HashMap>();
								            
								            hasmap.put(manifestLesson, manifests);
								            
								    		// Manifests are cached per subject and then per
								    		// lesson; an existing subject map gets this lesson
								    		// merged into it before the whole map is written back.
								    		nestedCache = LorralioApplication.badgeStore.getMap(BadgeStore.prefNameXmlInfo);

								    		if (nestedCache.get(manifestSubject) == null) {
								    			nestedCache.put(manifestSubject, hasmap);
								    		} else { 
								    			nestedCache.get(manifestSubject).putAll(hasmap);
								    		} 
								    		LorralioApplication.badgeStore.putObject(BadgeStore.prefNameXmlInfo, nestedCache);
					    				} catch (Exception ex) {
					    					ex.printStackTrace();
					    				}
					    			}
					    		};
					    		
					    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									// The manifest is fetched and parsed off the main thread.
									mf1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,manifestXml);
					    		} else {
									mf1.execute(manifestXml);
					    		}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
					    	// Licences are requested for every recorded name once the lesson is
					    	// complete, then the slot counter restarts.
					    	acquireLicenses(mp4Files);
					
							
							mp4Count = 0;
							
							// When every requested lesson has completed, the user is told to go
							// back and study.
							if (completedCount == lessonCount) {
								String currentLocalPath = "";
								for (int k = 0; k < itemview.localPaths.length; k++) {
									if (itemview.localPaths[k].equals(fprogress.filePath)) {
										currentLocalPath = itemview.localPaths[k];
									}
								}
								mp4Count = 0;
								
								new AlertDialog.Builder(DownloadMgr.this)
								.setTitle("알림")
								.setMessage("컨텐츠 다운로드가 완료되었습니다. 이전페이지로 되돌아가서 학습을 진행하세요.")
								.setPositiveButton("확인", null)
								.create()
								.show();
								
							}
    					} 
    					else {
    						// The finished file's index plus two is the 1-based number of the next
    						// file in the lesson.
    						currentDownloadCount = currentDownloadCount + 2;
    						String currentCountStr = "" + (currentDownloadCount);
    						String totalCount = "/" + itemview.localPaths.length;
    						itemview.currentCountText.setText(currentCountStr);
    						itemview.totalCountText.setText(totalCount);
    						itemview.deleteButton.setVisibility(View.GONE);
    						itemview.cancelButton.setVisibility(View.VISIBLE);
    						itemview.reDownButton.setVisibility(View.GONE);
    						itemview.standbyButton.setVisibility(View.GONE);
    						itemview.seekBarWrapper.setVisibility(View.VISIBLE);
    					}
    					// Storage figures are refreshed, and busy stays true until the next
    					// refresh or progress message.
    					refreshHandler.sendMessage(refreshHandler.obtainMessage());
    					busy = true;
    					break;
    				} // case MSG_FILE_DONE

    			case MSG_CLEANUP: {
					// Restarts the queue when entries remain.
					if (((LorralioApplication) getApplication()).queueIndices.size() > 0) {
						((LorralioApplication) getApplication()).startDownload();
			
					}
					break;
				} // case MSG_CLEANUP     			
		    
		    	case MSG_ERROR: {
						try {
							
							// The payload is [description, errorMessage]; a null or empty message
							// is replaced with a generic download failure text.
							String[] obj = (String[]) msg.obj;
							
							String msg2 = "";
							if (obj[0] != null) {
								msg2 += obj[0] + "\n";
							}
							
							if (obj[1] != null &&
								!obj[1].equals("")) 
							{
								msg2 += obj[1];
							} else  {
								msg2 += "파일 다운로드에 실패하였습니다.";
							}
							
							// The alert's button only closes it; the queue is not touched here.
							showAlertDialog(msg2, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
		
							break;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} // case MSG_ERROR
    		
    		} // switch
    	} 	// handleMessage
    	
    };
    
    /**
     * 다운로드 상태에 대한 리스너
     */
    private final DownloadListener2 downloadListener = new DownloadListener2() {
		// Download callbacks only turn paths into FileProgress entries and post messages, so view
		// changes run on the handler's thread.
		@Override
		public void onRefresh() {
			messageHandler.sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		public void onFileStart(String path) {
			// A path with no FileProgress belongs to a row that is not bound and is ignored.
			FileProgress fprogress = findFileProgress(path);
			
			if(fprogress == null) {
				return;
			}
			
			// A starting file turns progress updates back on after a cancel or a delete-all.
			downloading = true;
			Message msg = messageHandler.obtainMessage(MSG_FILE_START, fprogress);
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onFileFinished(String path, boolean cancelled) {
			FileProgress fprogress = findFileProgress(path);
			
			if(fprogress == null) {
				return;
			}			

			// A cancelled file is removed and the queue goes on (MSG_FILE_FINISHED has no case in
			// messageHandler). A whole file posts MSG_FILE_DONE, which drives the per-lesson
			// completion logic.
			if (cancelled) {
				Message msg = messageHandler.obtainMessage(MSG_FILE_FINISHED, fprogress);
				messageHandler.sendMessage(msg);
				// The partial file is removed on the calling thread before the queue is restarted.
				deleteFilesWithPrefix(path);
				downloading = false;
				((LorralioApplication) getApplication()).startDownload();
			
			} else {
				Message msg = messageHandler.obtainMessage(MSG_FILE_DONE, fprogress);
				messageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onProgress(String path, int downloaded, int total) {
			
			FileProgress fprogress = findFileProgress(path);
			if(fprogress == null) {
				return;
			}
			// Bytes are turned into whole KB; for example 1,572,864 bytes gives 1536.
			fprogress.downloadedKb = downloaded/1024;
			fprogress.totalKb = total/1024;
			
			Message msg = messageHandler.obtainMessage(MSG_PROGRESS, fprogress);
			messageHandler.sendMessage(msg);
			
		}

		@Override
		public void onSize(String path, int total) {
			FileProgress fprogress = findFileProgress(path);
			
			if(fprogress == null) {
				return;
			}
			// Only the size is updated here; MSG_SIZE sets the row's size label and bar maximum.
			fprogress.totalKb = total/1024;
			
			Message msg = messageHandler.obtainMessage(MSG_SIZE, fprogress);
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onError(String description,
				String errorMessage) {
			// Both strings go to the handler, which builds the alert text from them.
			String[] obj = new String[2];
			obj[0] = description;
			obj[1] = errorMessage;
			
			Message msg = messageHandler.obtainMessage(MSG_ERROR, obj);
			messageHandler.sendMessage(msg);
			
		}
		
	};
	
	/**
	 * 저장공간 사용량 표시를 갱신한다.
	 */
	private void showNetworkErrorDialog() {
		// Despite the name, this refreshes the storage labels and the storage bar.
		try {
			long total_space = StorageUtils.getTotalStorageSize();
			// Total and available sizes are turned into decimal megabytes for the bar.
			long total_space_mb = total_space / 1000 / 1000;
			long available_space = StorageUtils.getAvailableStorageSize();
			long available_space_mb = available_space / 1000 / 1000;

			long used_space = total_space_mb - available_space_mb;
			// Used space in bytes, for the label.
			long new_used_space = total_space - available_space;
			usedSizeText.setText(formatSize(new_used_space, true));

			long lecture_space = StorageUtils.getAppCacheSize("files");
			long lecture_space_mb = 0;

			// Lecture data uses binary megabytes while the totals use decimal ones.
			lecture_space_mb = StorageUtils.getAppCacheSize("files") / 1024 / 1024;
			used_space = used_space - lecture_space_mb;

			lectureSizeText.setText(formatSize(lecture_space, false));

			totalSizeText.setText(formatSize(total_space, true));
			// The primary progress is other used space and the secondary progress adds lecture
			// data; for example 64,000 MB total, 20,000 MB free and 3,000 MB of lectures give
			// 41,000 and 44,000.
			storageBar.setMax((int) total_space_mb);
			storageBar.setProgress((int) used_space);
			storageBar.setSecondaryProgress((int) (used_space + lecture_space_mb));

		} catch (Exception e) {
		}

	}

	/**
	 * Linear search by exact local name; returns null when the row has not been bound since the
	 * last render.
	 */
	private FileProgress findFileProgress(String path) {
		for (int i = 0; i < fileProgressList.size(); i++) {
			if (fileProgressList.get(i).filePath.equals(path)) {
				return fileProgressList.get(i);
			}
		}
		return null;
	}

	/**
	 * Zero prints as "0 MB" and values below one unit in bytes. Otherwise the exponent is the
	 * whole power of the unit; for example 1,500,000 with si gives exponent 2 and "1.5 MB", and
	 * 3,145,728 in binary units gives "3.0 MB".
	 */
	private String formatSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes == 0) {
			return bytes + " MB";
		}

		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = "" + ("KMGTPE").charAt(exp - 1);
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);

	}

   
}
