/*
 * Keeps a local SQLite record of lessons downloaded for offline study, and of the last progress
 * checkpoint for each lesson page, in two tables that the inner helper creates. Callers get the
 * one shared instance and call open() to get a writable handle, then call a single operation. Most
 * operations close that handle in their finally block, so open() must be called again before the
 * next one; getDownloadedLessons and getSyncPendingLessons leave it open. Lesson rows are matched
 * by subj plus lesson and carry 'Y'/'N' download, delete and sync flags that the queries filter
 * on. Completed study numbers build up as a JSON integer list in studyComplete until markSynced
 * clears it.
 */
package com.lorralio.kspace.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** [오프라인 강좌 DB control] */
public class DownloadStudyDb {

    /**
     * Holds the one instance returned by getInstance, so every caller shares the same helper and
     * the same mDb handle.
     */
    private static DownloadStudyDb mInstance = null ;
    /**
     * This is the context given on the first getInstance call; contexts passed on later calls are
     * ignored because the instance already exists.
     */
    private Context mContext;
    /**
     * Opens the database file and creates or upgrades the two tables the first time a handle is
     * requested.
     */
    private DbHelper mDbHelper;
    /**
     * Stays null until open() is first called and is replaced on each open(). Every operation uses
     * it directly, so calling one before open() fails on a null handle.
     */
    private SQLiteDatabase mDb;

    /**
     * 2개의 table (download_study_tbl_manager, check_progress_tbl_manager) 에 대하여 select, update 등 작업하여 사용.
     * **/
    private DownloadStudyDb (Context context) {
        this.mContext = context;
        // The name, factory and version given here make no difference, because DbHelper's
        // constructor always passes its own fixed file name and version 1 to the superclass.
        mDbHelper = new DbHelper ( mContext, "download_study.db", null, 1 );
    }

    /**
     * The method is synchronized so that two threads calling it at once cannot both see null and
     * build two instances.
     */
    public static synchronized DownloadStudyDb getInstance ( Context context ) {
        if ( mInstance == null ) {
            mInstance = new DownloadStudyDb(context);
        }
        return mInstance;
    }

    /**
     * Must be called before each operation. Most operations close mDb when they finish, so a
     * second call needs a fresh open() first. It returns this so calls can be chained, as in
     * getInstance(ctx).open().saveLesson(...).
     */
    public DownloadStudyDb open () {
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Throws NullPointerException if open() was never called, because mDb is still null then.
     */
    public void close () {
        mDb.close();
    }

    /**
     * Upserts one lesson row matched on subj and lesson. Most optional string fields are written
     * only when they are non-empty, so an update keeps the column's stored value and an insert
     * gets the column's '' default. Every optional string argument must be non-null, because
     * .length() is called on it. Closes mDb when done.
     */
    public void saveLesson (String _SUBJ, String _SUBJNAME, String _LESSON, String _LESSONNAME, JSONArray downloadFiles,
                            String _STATUSTYPE, String _ISDRM, String _ISPOSSIBLE, String _CONTENTTYPE, String _LESSONTOTAL,
                            String _ISGOYONGCONTROLTIME, String _RELATIVEURL, String _MANIFESTXML, String _YEAR, String _SUBJSEQ,
                            String _GUBUN, String _ISPROGRESSCHECK, String _ISSEEKBARHOLD, String _ISSTUDYPAGESYNC,
                            String _ISVIDEOTIMESYNC, String _ISAUTOPAGE, String _ISCAPTCHA, String _GOCHECKLESSON,
                            String _GOCHECKLESSONMSG, String _ISCHASIBLOCKDATE, String _ISCHASIBLOCKDATEMESSAGE, String _ISGOYONG,
                            String _ISGOYONGCONTROLMESSAGE, String _VODURL, String _ISEXAM, String _ISMULTIPLEACCESS,
                            String _VALIDITY, String _SUBITEMLIST) {
        ContentValues cv = new ContentValues();
        cv.put("subj", _SUBJ);
        cv.put("subjName", _SUBJNAME);
        cv.put("lesson", _LESSON);
        cv.put("lessonName", _LESSONNAME);
        // An empty JSON array is skipped, so a lesson saved again with no file list keeps its
        // earlier downloadFiles value.
        if (downloadFiles.length() > 0) cv.put("downloadFiles", downloadFiles.toString());
        cv.put("statusType", _STATUSTYPE);
        cv.put("isDrm", _ISDRM);
        cv.put("isPossible", _ISPOSSIBLE);
        // From here on, each empty argument leaves its column out of cv. Passing "" for vodURL,
        // for example, does not clear a stored URL.
        if (_CONTENTTYPE.length() > 0) cv.put("contentType", _CONTENTTYPE);
        cv.put("lessonTotal", _LESSONTOTAL);
        if (_ISGOYONGCONTROLTIME.length() > 0) cv.put("isGoyongControlTime", _ISGOYONGCONTROLTIME);
        if (_RELATIVEURL.length() > 0) cv.put("relativeURL", _RELATIVEURL);
        if (_MANIFESTXML.length() > 0) cv.put("manifestXML", _MANIFESTXML);

        if (_YEAR.length() > 0) cv.put("_year", _YEAR);
        if (_SUBJSEQ.length() > 0) cv.put("subjseq", _SUBJSEQ);
        if (_GUBUN.length() > 0) cv.put("gubun", _GUBUN);
        if (_ISPROGRESSCHECK.length() > 0) cv.put("isProgressCheck", _ISPROGRESSCHECK);
        if (_ISSEEKBARHOLD.length() > 0) cv.put("isSeekBarHold", _ISSEEKBARHOLD);
        if (_ISSTUDYPAGESYNC.length() > 0) cv.put("isStudyPageSync", _ISSTUDYPAGESYNC);
        if (_ISVIDEOTIMESYNC.length() > 0) cv.put("isVideoTimeSync", _ISVIDEOTIMESYNC);
        if (_ISAUTOPAGE.length() > 0) cv.put("isAutoPage", _ISAUTOPAGE);
        if (_ISCAPTCHA.length() > 0) cv.put("isCaptcha", _ISCAPTCHA);
        if (_GOCHECKLESSON.length() > 0) cv.put("goCheckLesson", _GOCHECKLESSON);
        if (_GOCHECKLESSONMSG.length() > 0) cv.put("goCheckLessonMsg", _GOCHECKLESSONMSG);
        if (_ISCHASIBLOCKDATE.length() > 0) cv.put("isChasiBlockDate", _ISCHASIBLOCKDATE);
        if (_ISCHASIBLOCKDATEMESSAGE.length() > 0) cv.put("isChasiBlockDateMessage", _ISCHASIBLOCKDATEMESSAGE);
        if (_ISGOYONG.length() > 0) cv.put("isGoyong", _ISGOYONG);
        if (_ISGOYONGCONTROLMESSAGE.length() > 0) cv.put("isGoyongControlMessage", _ISGOYONGCONTROLMESSAGE);
        if (_VODURL.length() > 0) cv.put("vodURL", _VODURL);
        if (_ISEXAM.length() > 0) cv.put("isExam", _ISEXAM);
        if (_ISMULTIPLEACCESS.length() > 0) cv.put("isMultiPleAccess", _ISMULTIPLEACCESS);

        // These two are always put, even when empty or null. A null here would break the NOT NULL
        // constraint on insert.
        cv.put("validity", _VALIDITY); // 유효기간
        cv.put("subItemList", _SUBITEMLIST);

        try {
            // The update runs first so that an existing subj/lesson row is overwritten in place.
            // Its return value is the number of rows changed.
            int updateResult = mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[] {_SUBJ, _LESSON});

            // Zero changed rows means no row has this subj/lesson pair, so a new row is inserted.
            // The table's only unique key is the autoincrement id, so REPLACE does not merge this
            // row into another.
            if (updateResult == 0) {
                mDb.insertWithOnConflict("download_study_tbl_manager", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            // The handle is closed here even if the update or insert throws. The exception still
            // goes out to the caller, because there is no catch block.
            if (mDb != null) {
                this.close();
            }
        }
    }
    /**
     * Sets the download flags on an existing subj/lesson row and records its year, sequence and
     * gubun. When no row matches, the same values are inserted as a new row. Closes mDb
     * afterwards.
     */
    public void markDownloaded (String _SUBJ, String _LESSON, String _YEAR, String _SUBJSEQ, String _GUBUN) {
        ContentValues cv = new ContentValues();

        cv.put("_year", _YEAR);
        cv.put("subjseq", _SUBJSEQ);
        cv.put("gubun", _GUBUN);
        // downloadStatus 'Y' together with deleteStatus 'N' is exactly the pair that
        // getDownloadedSubjects and getDownloadedLessons filter on, so this call makes the lesson
        // visible there.
        cv.put("downloadStatus", "Y");
        cv.put("deleteStatus", "N");

        try {
            // The match is on subj and lesson only, the same pair that saveLesson uses.
            int updateResult = mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[] {_SUBJ, _LESSON});

            if (updateResult == 0) {
                mDb.insertWithOnConflict("download_study_tbl_manager", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            if (mDb != null) {
                this.close();
            }
        }
    }
    /**
     * Hides a lesson, or every lesson of a subject, from the downloaded lists. It blanks
     * downloadStatus and sets deleteStatus to 'Y', and both changes fail the 'Y'/'N' filter.
     */
    public void clearDownloadStatus (String _SUBJ, String _LESSON) {
        ContentValues cv = new ContentValues();
        cv.put("downloadStatus", "");
        cv.put("deleteStatus", "Y");

        // A null lesson widens the match to every row of the subject. For subj "S1" with lesson
        // null, all S1 lessons change; with lesson "3", only S1/3 changes.
        if (_LESSON == null) {
            mDb.update("download_study_tbl_manager", cv, "subj = ? ", new String[]{String.valueOf(_SUBJ)});
        } else {
            mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[]{_SUBJ, _LESSON});
        }
        // There is no try/finally here, so the handle is closed only when the update returns
        // normally.
        this.close();
    }
    /**
     * Sets only deleteStatus to 'Y' and leaves downloadStatus as it is. That alone is enough to
     * drop the rows from both downloaded-list queries, which require deleteStatus = 'N'.
     */
    public void markDeleted (String _SUBJ, String _LESSON) {
        ContentValues cv = new ContentValues();
        cv.put("deleteStatus", "Y");

        // A null lesson applies the flag to all lessons of the subject, the same way as in
        // clearDownloadStatus.
        if (_LESSON == null) {
            mDb.update("download_study_tbl_manager", cv, "subj = ? ", new String[]{String.valueOf(_SUBJ)});
        } else {
            mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[]{_SUBJ, _LESSON});
        }
        this.close();
    }

    /**
     * 오프라인 과목 레슨 list 조회
     * **/
    public ArrayList<DownloadSubject> getDownloadedSubjects () {
        ArrayList<DownloadSubject> results = new ArrayList<>();
        Cursor mCursor = null;

        try {
            // The column order in this SELECT fixes the cursor indices 0 to 41 read below, so
            // adding or moving a column means changing both places together.
            String sql = "SELECT subj, " +
                    "subjName, " +
                    "lesson, " +
                    "lessonName, " +
                    "_year, " +
                    "subjseq, " +
                    "gubun, " +
                    "downloadFiles, " +
                    "statusType, " +
                    "isDrm, " +
                    "isPossible, " +
                    "contentType, " +
                    "lessonTotal, " +
                    "isGoyongControlTime, " +
                    "relativeURL, " +
                    "manifestXML, " +
                    "isProgressCheck, " +
                    "isSeekBarHold, " +
                    "isStudyPageSync, " +
                    "isVideoTimeSync, " +
                    "isAutoPage, " +
                    "isCaptcha, " +
                    "goCheckLesson, " +
                    "goCheckLessonMsg, " +
                    "isChasiBlockDate, " +
                    "isChasiBlockDateMessage, " +
                    "isGoyong, " +
                    "isGoyongControlMessage, " +
                    "vodURL, " +
                    "isExam, " +
                    "isMultiPleAccess, " +
                    "bridgeApi, " +
                    "manifestXMLDoc, " +
                    "downloadStatus, " +
                    "timeAll, " +
                    "timeNum, " +
                    "studyComplete, " +
                    "syncDone, " +
                    "deleteStatus, " +
                    "validity, " +
                    "subItemList, " +
                    "elseColumn1 " +
                    " FROM download_study_tbl_manager WHERE downloadStatus = 'Y' AND deleteStatus = 'N' GROUP BY subj;";

            // GROUP BY subj returns one row per subject. SQLite fills the other columns of a group
            // from one of its rows, so the subject-level fields come from one of that subject's
            // downloaded lessons.
            mCursor = mDb.rawQuery(sql, null);

            // Each row becomes one subject entry. Its lessons are loaded by a second query inside
            // this same loop.
            while (mCursor.moveToNext()) {
                DownloadSubject sbj = new DownloadSubject();
                sbj.setSubj(mCursor.getString(0)); //SUBJ
                sbj.setSubjName(mCursor.getString(1)); //SUBJNAME
                // The lesson column at index 2 is not read, because a grouped row stands for the
                // whole subject rather than one lesson.
                sbj.setLesson("");
                sbj.setLessonName(mCursor.getString(3)); //LESSONNAME
                sbj.setYear(mCursor.getString(4)); //_YEAR
                sbj.setSubjseq(mCursor.getString(5)); //SUBJSEQ
                sbj.setGubun(mCursor.getString(6)); //GUBUN
                sbj.setDownloadFiles(mCursor.getString(7)); //DOWNLOADFILES
                sbj.setStatusType(mCursor.getString(8)); //STATUSTYPE
                sbj.setIsDrm(mCursor.getString(9)); //ISDRM
                sbj.setIsPossible(mCursor.getString(10)); //ISPOSSIBLE
                sbj.setContentType(mCursor.getString(11));
                sbj.setLessonTotal(mCursor.getString(12)); //LESSONTOTAL
                sbj.setIsGoyongControlTime(mCursor.getString(13));
                sbj.setRelativeURL(mCursor.getString(14));
                sbj.setManifestXML(mCursor.getString(15));
                sbj.setIsProgressCheck(mCursor.getString(16));
                sbj.setIsSeekBarHold(mCursor.getString(17));
                sbj.setIsStudyPageSync(mCursor.getString(18));
                sbj.setIsVideoTimeSync(mCursor.getString(19));
                sbj.setIsAutoPage(mCursor.getString(20));
                sbj.setIsCaptcha(mCursor.getString(21));
                sbj.setGoCheckLesson(mCursor.getString(22));
                sbj.setGoCheckLessonMsg(mCursor.getString(23));
                sbj.setIsChasiBlockDate(mCursor.getString(24));
                sbj.setIsChasiBlockDateMessage(mCursor.getString(25));
                sbj.setIsGoyong(mCursor.getString(26));
                sbj.setIsGoyongControlMessage(mCursor.getString(27));
                sbj.setVodURL(mCursor.getString(28));
                sbj.setIsExam(mCursor.getString(29));
                sbj.setIsMultiPleAccess(mCursor.getString(30));
                sbj.setBridgeApi(mCursor.getString(31));
                sbj.setManifestXMLDoc(mCursor.getString(32));
                sbj.setDownloadStatus(mCursor.getString(33));
                // timeAll and timeNum are INTEGER columns that default to 0, so they are read as
                // ints rather than strings.
                sbj.setTimeAll(mCursor.getInt(34));
                sbj.setTimeNum(mCursor.getInt(35));

                sbj.setStudyComplete(mCursor.getString(36));
                sbj.setSyncDone(mCursor.getString(37));
                sbj.setDeleteStatus(mCursor.getString(38));
                sbj.setValidity(mCursor.getString(39));
                sbj.setSubItemList(mCursor.getString(40));
                sbj.setElseColumn1(mCursor.getString(41));

                // This nested query runs on the same open mDb. That works only because
                // getDownloadedLessons does not close the handle; this method closes it in its own
                // finally block after the loop.
                sbj.setLessons(this.getDownloadedLessons(mCursor.getString(0)));
                results.add(sbj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database, and both are closed even when a row fails
            // to map. Any exception is printed and swallowed, so the caller gets the subjects
            // mapped so far.
            if (mCursor != null) {
                mCursor.close();
            }
            if (mDb != null) {
                this.close();
            }
        }
        return results;
    }
    /**
     * Returns every lesson of one subject that is marked downloaded and not deleted. It leaves mDb
     * open so that getDownloadedSubjects can call it while its own cursor is still open. A caller
     * using it on its own must close the handle afterwards.
     */
    public ArrayList<DownloadLesson> getDownloadedLessons (String _SUBJ) {
        ArrayList<DownloadLesson> results = new ArrayList<DownloadLesson>();
        Cursor mCursor = null;

        try {
            String sql = "SELECT subj, " +
                    "subjName, " +
                    "lesson, " +
                    "lessonName, " +
                    "_year, " +
                    "subjseq, " +
                    "gubun, " +
                    "downloadFiles, " +
                    "statusType, " +
                    "isDrm, " +
                    "isPossible, " +
                    "contentType, " +
                    "lessonTotal, " +
                    "isGoyongControlTime, " +
                    "relativeURL, " +
                    "manifestXML, " +
                    "isProgressCheck, " +
                    "isSeekBarHold, " +
                    "isStudyPageSync, " +
                    "isVideoTimeSync, " +
                    "isAutoPage, " +
                    "isCaptcha, " +
                    "goCheckLesson, " +
                    "goCheckLessonMsg, " +
                    "isChasiBlockDate, " +
                    "isChasiBlockDateMessage, " +
                    "isGoyong, " +
                    "isGoyongControlMessage, " +
                    "vodURL, " +
                    "isExam, " +
                    "isMultiPleAccess, " +
                    "bridgeApi, " +
                    "manifestXMLDoc, " +
                    "downloadStatus, " +
                    "timeAll, " +
                    "timeNum, " +
                    "studyComplete, " +
                    "syncDone, " +
                    "deleteStatus, " +
                    "validity, " +
                    "subItemList, " +
                    "elseColumn1 " +
                    " FROM download_study_tbl_manager WHERE downloadStatus = 'Y' AND subj = ? AND deleteStatus = 'N';";
            
            // String.valueOf turns a null subject into the text "null", so the query then matches
            // only a subj stored as that literal text.
            mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(_SUBJ)});

            while (mCursor.moveToNext()) {
                DownloadLesson lesson = new DownloadLesson();
                lesson.setSubj(mCursor.getString(0)); //SUBJ
                lesson.setSubjName(mCursor.getString(1)); //SUBJNAME
                lesson.setLesson(mCursor.getString(2)); //LESSON
                lesson.setLessonName(mCursor.getString(3)); //LESSONNAME
                lesson.setYear(mCursor.getString(4)); //_YEAR
                lesson.setSubjseq(mCursor.getString(5)); //SUBJSEQ
                lesson.setGubun(mCursor.getString(6)); //GUBUN
                lesson.setDownloadFiles(mCursor.getString(7)); //DOWNLOADFILES
                lesson.setStatusType(mCursor.getString(8)); //STATUSTYPE
                lesson.setIsDrm(mCursor.getString(9)); //ISDRM
                lesson.setIsPossible(mCursor.getString(10)); //ISPOSSIBLE
                lesson.setContentType(mCursor.getString(11));
                lesson.setLessonTotal(mCursor.getString(12)); //LESSONTOTAL
                lesson.setIsGoyongControlTime(mCursor.getString(13));
                lesson.setRelativeURL(mCursor.getString(14));
                lesson.setManifestXML(mCursor.getString(15));
                lesson.setIsProgressCheck(mCursor.getString(16));
                lesson.setIsSeekBarHold(mCursor.getString(17));
                lesson.setIsStudyPageSync(mCursor.getString(18));
                lesson.setIsVideoTimeSync(mCursor.getString(19));
                lesson.setIsAutoPage(mCursor.getString(20));
                lesson.setIsCaptcha(mCursor.getString(21));
                lesson.setGoCheckLesson(mCursor.getString(22));
                lesson.setGoCheckLessonMsg(mCursor.getString(23));
                lesson.setIsChasiBlockDate(mCursor.getString(24));
                lesson.setIsChasiBlockDateMessage(mCursor.getString(25));
                lesson.setIsGoyong(mCursor.getString(26));
                lesson.setIsGoyongControlMessage(mCursor.getString(27));
                lesson.setVodURL(mCursor.getString(28));
                lesson.setIsExam(mCursor.getString(29));
                lesson.setIsMultiPleAccess(mCursor.getString(30));
                lesson.setBridgeApi(mCursor.getString(31));
                lesson.setManifestXMLDoc(mCursor.getString(32));
                lesson.setDownloadStatus(mCursor.getString(33));
                lesson.setTimeAll(mCursor.getInt(34));
                lesson.setTimeNum(mCursor.getInt(35));

                lesson.setStudyComplete(mCursor.getString(36));
                lesson.setSyncDone(mCursor.getString(37));
                lesson.setDeleteStatus(mCursor.getString(38));
                lesson.setValidity(mCursor.getString(39));
                lesson.setSubItemList(mCursor.getString(40));
                lesson.setElseColumn1(mCursor.getString(41));

                results.add(lesson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed here, not the database handle.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return results;
    }
    /**
     * Loads one lesson by subj and lesson whatever its flags are. It always returns a non-null
     * object: if no row matches, every field of the returned DownloadLesson is left at its initial
     * value. Closes mDb afterwards.
     */
    public DownloadLesson getLesson (String _SUBJ, String _LESSON) {

        DownloadLesson results = new DownloadLesson();
        Cursor mCursor = null;

        try {
            String sql = "SELECT subj, " +
                    "subjName, " +
                    "lesson, " +
                    "lessonName, " +
                    "_year, " +
                    "subjseq, " +
                    "gubun, " +
                    "downloadFiles, " +
                    "statusType, " +
                    "isDrm, " +
                    "isPossible, " +
                    "contentType, " +
                    "lessonTotal, " +
                    "isGoyongControlTime, " +
                    "relativeURL, " +
                    "manifestXML, " +
                    "isProgressCheck, " +
                    "isSeekBarHold, " +
                    "isStudyPageSync, " +
                    "isVideoTimeSync, " +
                    "isAutoPage, " +
                    "isCaptcha, " +
                    "goCheckLesson, " +
                    "goCheckLessonMsg, " +
                    "isChasiBlockDate, " +
                    "isChasiBlockDateMessage, " +
                    "isGoyong, " +
                    "isGoyongControlMessage, " +
                    "vodURL, " +
                    "isExam, " +
                    "isMultiPleAccess, " +
                    "bridgeApi, " +
                    "manifestXMLDoc, " +
                    "downloadStatus, " +
                    "timeAll, " +
                    "timeNum, " +
                    "studyComplete, " +
                    "syncDone, " +
                    "deleteStatus, " +
                    "validity, " +
                    "subItemList, " +
                    "elseColumn1 " +
                    " FROM download_study_tbl_manager WHERE subj = ? AND lesson = ?;";

            mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(_SUBJ), String.valueOf(_LESSON)});

            // Each matching row overwrites the same object, so if several rows share a subj/lesson
            // pair, the last one read wins.
            while (mCursor.moveToNext()) {
                results.setSubj(mCursor.getString(0)); //SUBJ
                results.setSubjName(mCursor.getString(1)); //SUBJNAME
                results.setLesson(mCursor.getString(2)); //LESSON
                results.setLessonName(mCursor.getString(3)); //LESSONNAME
                results.setYear(mCursor.getString(4)); //_YEAR
                results.setSubjseq(mCursor.getString(5)); //SUBJSEQ
                results.setGubun(mCursor.getString(6)); //GUBUN
                results.setDownloadFiles(mCursor.getString(7)); //DOWNLOADFILES
                results.setStatusType(mCursor.getString(8)); //STATUSTYPE
                results.setIsDrm(mCursor.getString(9)); //ISDRM
                results.setIsPossible(mCursor.getString(10)); //ISPOSSIBLE
                results.setContentType(mCursor.getString(11));
                results.setLessonTotal(mCursor.getString(12)); //LESSONTOTAL
                results.setIsGoyongControlTime(mCursor.getString(13));
                results.setRelativeURL(mCursor.getString(14));
                results.setManifestXML(mCursor.getString(15));
                results.setIsProgressCheck(mCursor.getString(16));
                results.setIsSeekBarHold(mCursor.getString(17));
                results.setIsStudyPageSync(mCursor.getString(18));
                results.setIsVideoTimeSync(mCursor.getString(19));
                results.setIsAutoPage(mCursor.getString(20));
                results.setIsCaptcha(mCursor.getString(21));
                results.setGoCheckLesson(mCursor.getString(22));
                results.setGoCheckLessonMsg(mCursor.getString(23));
                results.setIsChasiBlockDate(mCursor.getString(24));
                results.setIsChasiBlockDateMessage(mCursor.getString(25));
                results.setIsGoyong(mCursor.getString(26));
                results.setIsGoyongControlMessage(mCursor.getString(27));
                results.setVodURL(mCursor.getString(28));
                results.setIsExam(mCursor.getString(29));
                results.setIsMultiPleAccess(mCursor.getString(30));
                results.setBridgeApi(mCursor.getString(31));
                results.setManifestXMLDoc(mCursor.getString(32));
                results.setDownloadStatus(mCursor.getString(33));
                results.setTimeAll(mCursor.getInt(34));
                results.setTimeNum(mCursor.getInt(35));

                results.setStudyComplete(mCursor.getString(36));
                results.setSyncDone(mCursor.getString(37));
                results.setDeleteStatus(mCursor.getString(38));
                results.setValidity(mCursor.getString(39));
                results.setSubItemList(mCursor.getString(40));
                results.setElseColumn1(mCursor.getString(41));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            // Closing happens even when mapping throws. The exception is only printed, so a
            // failure shows up as a partly filled object.
            if (mDb != null) {
                this.close();
            }
        }
        return results;
    }

    /**
     * [CHECK] 미 동기화 레슨 리스트
     * */
    public ArrayList<DownloadLesson> getSyncPendingLessons () {
        ArrayList<DownloadLesson> results = new ArrayList<DownloadLesson>();
        Cursor mCursor = null;

        try {
            // syncDone is set to 'N' by addCompleteStudy and to 'Y' by markSynced. The query does
            // not check the download or delete flags, so deleted lessons with unsynced study are
            // still returned.
            String sql = "SELECT subj, " +
                    "subjName, " +
                    "lesson, " +
                    "lessonName, " +
                    "_year, " +
                    "subjseq, " +
                    "gubun, " +
                    "downloadFiles, " +
                    "statusType, " +
                    "isDrm, " +
                    "isPossible, " +
                    "contentType, " +
                    "lessonTotal, " +
                    "isGoyongControlTime, " +
                    "relativeURL, " +
                    "manifestXML, " +
                    "isProgressCheck, " +
                    "isSeekBarHold, " +
                    "isStudyPageSync, " +
                    "isVideoTimeSync, " +
                    "isAutoPage, " +
                    "isCaptcha, " +
                    "goCheckLesson, " +
                    "goCheckLessonMsg, " +
                    "isChasiBlockDate, " +
                    "isChasiBlockDateMessage, " +
                    "isGoyong, " +
                    "isGoyongControlMessage, " +
                    "vodURL, " +
                    "isExam, " +
                    "isMultiPleAccess, " +
                    "bridgeApi, " +
                    "manifestXMLDoc, " +
                    "downloadStatus, " +
                    "timeAll, " +
                    "timeNum, " +
                    "studyComplete, " +
                    "syncDone, " +
                    "deleteStatus, " +
                    "validity, " +
                    "subItemList, " +
                    "elseColumn1 " +
                    " FROM download_study_tbl_manager WHERE syncDone = 'N';";

            // There are no bind arguments, because the filter value is a literal inside the SQL.
            mCursor = mDb.rawQuery(sql, null);

            while (mCursor.moveToNext()) {
                DownloadLesson lesson = new DownloadLesson();
                lesson.setSubj(mCursor.getString(0)); //SUBJ
                lesson.setSubjName(mCursor.getString(1));
                lesson.setLesson(mCursor.getString(2));
                lesson.setLessonName(mCursor.getString(3));
                lesson.setYear(mCursor.getString(4));
                lesson.setSubjseq(mCursor.getString(5)); //SUBJSEQ
                lesson.setGubun(mCursor.getString(6)); //GUBUN
                lesson.setDownloadFiles(mCursor.getString(7));
                lesson.setStatusType(mCursor.getString(8));
                lesson.setIsDrm(mCursor.getString(9));
                lesson.setIsPossible(mCursor.getString(10));
                lesson.setContentType(mCursor.getString(11));
                lesson.setLessonTotal(mCursor.getString(12));
                lesson.setIsGoyongControlTime(mCursor.getString(13));
                lesson.setRelativeURL(mCursor.getString(14));
                lesson.setManifestXML(mCursor.getString(15));
                lesson.setIsProgressCheck(mCursor.getString(16));
                lesson.setIsSeekBarHold(mCursor.getString(17));
                lesson.setIsStudyPageSync(mCursor.getString(18));
                lesson.setIsVideoTimeSync(mCursor.getString(19));
                lesson.setIsAutoPage(mCursor.getString(20));
                lesson.setIsCaptcha(mCursor.getString(21));
                lesson.setGoCheckLesson(mCursor.getString(22));
                lesson.setGoCheckLessonMsg(mCursor.getString(23));
                lesson.setIsChasiBlockDate(mCursor.getString(24));
                lesson.setIsChasiBlockDateMessage(mCursor.getString(25));
                lesson.setIsGoyong(mCursor.getString(26));
                lesson.setIsGoyongControlMessage(mCursor.getString(27));
                lesson.setVodURL(mCursor.getString(28));
                lesson.setIsExam(mCursor.getString(29));
                lesson.setIsMultiPleAccess(mCursor.getString(30));
                lesson.setBridgeApi(mCursor.getString(31));
                lesson.setManifestXMLDoc(mCursor.getString(32));
                lesson.setDownloadStatus(mCursor.getString(33));
                lesson.setTimeAll(mCursor.getInt(34));
                lesson.setTimeNum(mCursor.getInt(35));

                lesson.setStudyComplete(mCursor.getString(36));
                lesson.setSyncDone(mCursor.getString(37));
                lesson.setDeleteStatus(mCursor.getString(38));
                lesson.setValidity(mCursor.getString(39));
                lesson.setSubItemList(mCursor.getString(40));
                lesson.setElseColumn1(mCursor.getString(41));

                results.add(lesson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed, so the caller must close mDb after this call.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return results;
    }
    /**
     * Adds studyNo to the lesson's stored JSON list of completed study numbers, unless it is
     * already there, and marks the lesson unsynced. For example, a stored [1,3] with studyNo 5
     * becomes [1,3,5], while studyNo 3 leaves [1,3] as it is. Closes mDb afterwards.
     */
    public void addCompleteStudy (String _SUBJ, String _LESSON, int studyNo) {
        Cursor mCursor = null;
        try {
            String sql = "SELECT studyComplete " +
                    " FROM download_study_tbl_manager WHERE subj = ? AND lesson = ?;";

            mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(_SUBJ), String.valueOf(_LESSON)});
            // The result of moveToFirst is not checked. If no row matches, getString throws, the
            // catch prints it, and nothing is written.
            mCursor.moveToFirst();
            String value = mCursor.getString(0);

            // Value to ArrayList
            Type listType = new TypeToken<ArrayList<Integer>> () {}.getType();
            // The TypeToken carries the generic type, so Gson builds an ArrayList<Integer> instead
            // of a list of raw numbers.
            List<Integer> studyComplete = new Gson().fromJson(value, listType);

            // A null parse result means there is no stored list yet, so counting starts from an
            // empty list.
            if(studyComplete==null) {
                studyComplete = new ArrayList<>();
            }

            // Contains Value
            boolean isContained = false;
            // get(i) is unboxed to int for the == test, so values are compared by number rather
            // than by object identity.
            for(int i=0; i<studyComplete.size(); i++) {
                if(studyComplete.get(i)==studyNo) {
                    isContained = true;
                    break;
                }
            }
            // Skipping a number already in the list keeps the stored list free of duplicates when
            // the same study item is completed more than once.
            if(!isContained) {
                studyComplete.add(studyNo);
            }

            // ArrayList to Value
            String inputValue = new Gson().toJson(studyComplete, listType);

            // Both columns are written in one update, so a new completion is never stored without
            // also marking the lesson for the next sync.
            ContentValues cv = new ContentValues();
            cv.put("studyComplete", inputValue);
            cv.put("syncDone", "N");
            // If no row matches subj/lesson this changes nothing, but execution would already have
            // stopped at the getString call above.
            mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[] {_SUBJ, _LESSON});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (mDb != null) {
                this.close();
            }
        }
    }
    /**
     * Meant to be called once the completed study numbers have been handed off. It empties the
     * list and sets syncDone to 'Y', which drops the lesson from getSyncPendingLessons. Closes mDb
     * afterwards.
     */
    public void markSynced (String _SUBJ, String _LESSON) {
        try {
            ContentValues cv = new ContentValues();
            // The list is stored as an empty string rather than "[]". addCompleteStudy's null
            // check is what lets the next completion start a new list from here.
            cv.put("studyComplete", "");
            cv.put("syncDone", "Y");
            mDb.update("download_study_tbl_manager", cv, "subj = ? AND lesson = ?", new String[] {_SUBJ, _LESSON});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mDb != null) {
                this.close();
            }
        }
    }

    /**
     * 회차학습의 마지막 체크진도 sqlite 에 저장
     * **/
    public void saveCheckProgress (String _SUBJ, String _YEAR, String _SUBJSEQ, String _LESSON, String _ORDERID, String _PAGENO, String _CURRENTPAGENO, String _CONTENTTYPE, String _GUBUN) {

        // Upserts the last checkpoint for one lesson page, matched on subj, lesson, subjseq,
        // pageNo, orderID and gubun. Year, currentPageNo and contentType are updated on the
        // matched row. Closes mDb afterwards.
        ContentValues cv = new ContentValues();
        cv.put("subj", _SUBJ);
        cv.put("_year", _YEAR);
        cv.put("subjseq", _SUBJSEQ);
        cv.put("lesson", _LESSON);
        cv.put("orderID", _ORDERID);
        cv.put("pageNo", _PAGENO);
        cv.put("currentPageNo", _CURRENTPAGENO);
        cv.put("contentType", _CONTENTTYPE);
        cv.put("gubun", _GUBUN);
        // Each save resets the check flag to 'N', so a page checked earlier needs
        // markProgressChecked again after a new checkpoint is stored.
        cv.put("isProgressCheck", "N");

        Log.e("__ SYNC __", " _YEAR : "+_YEAR +" / _SUBJSEQ : "+_SUBJSEQ);
        try {
            // The six-column WHERE clause defines when two checkpoints count as the same one. A
            // different orderID on the same page, for example, creates a separate row.
            int changedRowsCount = mDb.update("check_progress_tbl_manager", cv, "subj = ? AND lesson = ? AND subjseq = ? AND pageNo = ? AND orderID= ? AND gubun = ?", new String[] {_SUBJ, _LESSON ,_SUBJSEQ, _PAGENO, _ORDERID, _GUBUN});
            // Zero updated rows means this checkpoint key is new, so it is inserted. The returned
            // row id, or -1 on failure, is only logged.
            if (changedRowsCount == 0) {
                long result = mDb.insertWithOnConflict("check_progress_tbl_manager", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                Log.e("__ SYNC __", " SYNC : "+result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mDb != null) {
                this.close();
            }
        }
    }
    /**
     * Reads every checkpoint row into OfflineCourseInfo objects, one per row, with no filter.
     * Closes mDb afterwards.
     */
    public ArrayList<OfflineCourseInfo> getAllProgress () {

        ArrayList<OfflineCourseInfo> results = new ArrayList<OfflineCourseInfo> ();
        Cursor mCursor = null;

        try {
            // SELECT * returns columns in CREATE TABLE order: 0 id, 1 subj, 2 _year, 3 subjseq, 4
            // lesson, 5 orderID, 6 pageNo, 7 currentPageNo, 8 contentType, 9 gubun, 10
            // isProgressCheck.
            String sql = "SELECT  *  FROM check_progress_tbl_manager;";
            mCursor = mDb.rawQuery(sql, null);

            while (mCursor.moveToNext()) {
                OfflineCourseInfo courseInfo = new OfflineCourseInfo();
                // Reading starts at index 1, so the id column is skipped. Each setter gets the
                // column at that position in the order listed above.
                courseInfo.setSubjectName(mCursor.getString(1));
                courseInfo.setStatus(mCursor.getString(2));
                courseInfo.setStartDate(mCursor.getString(3));
                courseInfo.setEndDate(mCursor.getString(4));
                courseInfo.setTeacherName(mCursor.getString(5));
                courseInfo.setSubjectCode(mCursor.getString(6));
                courseInfo.setClassCode(mCursor.getString(7));
                courseInfo.setLectureTime(mCursor.getString(8));
                courseInfo.setCourseId(mCursor.getString(9));
                courseInfo.setLectureNo(mCursor.getString(10));

                Log.e("__ PROGRESS __ ", " DB data - "+courseInfo.toString());
                // Index 9 is gubun and index 10 is isProgressCheck, which is why the log labels
                // getCourseId and getLectureNo that way.
                Log.e("__ PROGRESS __ ", " DB data -  gubun=["+courseInfo.getCourseId()+"] proche=["+courseInfo.getLectureNo()+"]");
                results.add(courseInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (mDb != null) {
                this.close();
            }
        }
        return results;
    }
    /**
     * Sets the check flag to 'Y' on the checkpoint rows that match. The WHERE clause has no gubun,
     * so rows that differ only in gubun are all marked together.
     */
    public void markProgressChecked (String _SUBJ, String _LESSON, String _SUBJSEQ, String _PAGENO, String _ORDERID) {

        try {
            ContentValues cv = new ContentValues();
            cv.put("isProgressCheck", "Y");
            // A zero count means no stored checkpoint has this key. That is only logged; no row is
            // inserted.
            int updateResult = mDb.update("check_progress_tbl_manager", cv, "subj = ? AND lesson = ? AND subjseq = ? AND pageNo = ? AND orderID = ?", new String[] {_SUBJ, _LESSON, _SUBJSEQ, _PAGENO, _ORDERID});
            if (updateResult == 0) {
                Log.e("__ PROGRESS __ ", " isProgress ERROR ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // getAllProgress runs while mDb is still open, and it closes the handle in its own
            // finally block. Its result is discarded, so the call only produces the per-row log
            // output.
            this.getAllProgress();
            if (mDb != null) {
                this.close();
            }
        }
    }

    /**
     * [END] DB control function write section
     * **/
    private class DbHelper extends SQLiteOpenHelper {
        /**
         * All three arguments after the context are ignored, and the fixed file name and version 1
         * are used instead.
         */
        public DbHelper ( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
            // Android runs onCreate on the first open of a new file, and onUpgrade only if the
            // version passed here increases.
            super ( context, "download_study.db", null, 1 );
        }

        @Override
        public void onCreate (SQLiteDatabase db) {
            // Every column is NOT NULL with a default, so columns that saveLesson or
            // markDownloaded leave out of an insert are filled with '' or 0. deleteStatus alone
            // defaults to 'N', so a new row counts as not deleted.
            db.execSQL("CREATE TABLE IF NOT EXISTS download_study_tbl_manager ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "subj TEXT NOT NULL DEFAULT '', " +
                    "subjName TEXT NOT NULL DEFAULT '', " +
                    "lesson TEXT NOT NULL DEFAULT '', " +
                    "lessonName TEXT NOT NULL DEFAULT '', " +
                    "_year TEXT NOT NULL DEFAULT '', " +
                    "subjseq TEXT NOT NULL DEFAULT '', " +
                    "gubun TEXT NOT NULL DEFAULT '', " +
                    "downloadFiles TEXT NOT NULL DEFAULT '', " +
                    "statusType TEXT NOT NULL DEFAULT '', " +
                    "isDrm TEXT NOT NULL DEFAULT '', " +
                    "isPossible TEXT NOT NULL DEFAULT '', " +
                    "contentType TEXT NOT NULL DEFAULT '', " +
                    "lessonTotal TEXT NOT NULL DEFAULT '', " +
                    "isGoyongControlTime TEXT NOT NULL DEFAULT '', " +
                    "relativeURL TEXT NOT NULL DEFAULT '', " +
                    "manifestXML TEXT NOT NULL DEFAULT '', " +
                    "isProgressCheck TEXT NOT NULL DEFAULT '', " +
                    "isSeekBarHold TEXT NOT NULL DEFAULT '', " +
                    "isStudyPageSync TEXT NOT NULL DEFAULT '', " +
                    "isVideoTimeSync TEXT NOT NULL DEFAULT '', " +
                    "isAutoPage TEXT NOT NULL DEFAULT '', " +
                    "isCaptcha TEXT NOT NULL DEFAULT '', " +
                    "goCheckLesson TEXT NOT NULL DEFAULT '', " +
                    "goCheckLessonMsg TEXT NOT NULL DEFAULT '', " +
                    "isChasiBlockDate TEXT NOT NULL DEFAULT '', " +
                    "isChasiBlockDateMessage TEXT NOT NULL DEFAULT '', " +
                    "isGoyong TEXT NOT NULL DEFAULT '', " +
                    "isGoyongControlMessage TEXT NOT NULL DEFAULT '', " +
                    "vodURL TEXT NOT NULL DEFAULT '', " +
                    "isExam TEXT NOT NULL DEFAULT '', " +
                    "isMultiPleAccess TEXT NOT NULL DEFAULT '', " +
                    "bridgeApi TEXT NOT NULL DEFAULT '', " +
                    "manifestXMLDoc TEXT NOT NULL DEFAULT '', " +
                    "downloadStatus TEXT NOT NULL DEFAULT '', " +
                    "timeAll INTEGER NOT NULL DEFAULT '0', " +
                    "timeNum INTEGER NOT NULL DEFAULT '0', " +
                    "studyComplete TEXT NOT NULL DEFAULT '', " +
                    "syncDone TEXT NOT NULL DEFAULT '', " +
                    "deleteStatus TEXT NOT NULL DEFAULT 'N', " +
                    "validity TEXT NOT NULL DEFAULT '', " +
                    "subItemList TEXT NOT NULL DEFAULT '', " +
                    "elseColumn1 TEXT NOT NULL DEFAULT '' );");

            // The checkpoint table has no unique constraint besides id. Duplicates are avoided
            // only by saveCheckProgress trying an update before it inserts.
            db.execSQL("CREATE TABLE IF NOT EXISTS check_progress_tbl_manager ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "subj TEXT NOT NULL DEFAULT '', " +
                    "_year TEXT NOT NULL DEFAULT '', " +
                    "subjseq TEXT NOT NULL DEFAULT '', " +
                    "lesson TEXT NOT NULL DEFAULT '', " +
                    "orderID TEXT NOT NULL DEFAULT '', " +
                    "pageNo TEXT NOT NULL DEFAULT '', " +
                    "currentPageNo TEXT NOT NULL DEFAULT '', " +
                    "contentType TEXT NOT NULL DEFAULT '', " +
                    "gubun TEXT NOT NULL DEFAULT '', " +
                    "isProgressCheck TEXT NOT NULL DEFAULT '' );");
        }
        @Override
        public void onUpgrade ( SQLiteDatabase db, int oldVersion, int newVersion ) {
            // A version change drops both tables and rebuilds them empty, so all downloaded-lesson
            // and checkpoint records are lost.
            db.execSQL("DROP TABLE IF EXISTS download_study_tbl_manager");
            db.execSQL("DROP TABLE IF EXISTS check_progress_tbl_manager");
            onCreate(db);
        }
    }
}
