/*
 * Shows the current lesson's chapters (objects) as a list, highlights the current chapter and
 * gives each row a start button that jumps to that chapter. When LorralioApplication.initialized
 * is set, the chapters come from the lesson stored in DownloadStudyDb. Otherwise an AsyncTask
 * fetches lesson progress JSON from the server and hands it to showLessonInfo. Both paths append
 * to the shared chapters list, set currentObjectName to the last entry and call showChapterList.
 * Content whose type is not "OBC" goes to showNetworkErrorDialog instead, which builds a plainer
 * list from the parsed manifest.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorralio.kspace.offline.DownloadLesson;
import com.lorralio.kspace.offline.DownloadStudyDb;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListPopup extends LorralioActivity {
    Context context;

    final String logTag = "ChapterListPopup";

    /**
     * Shared by both loading paths; entries are only ever appended, never cleared in this class.
     */
    final ArrayList<JSONObject> chapters = new ArrayList<JSONObject>();
    /**
     * Holds the name of the last chapter. The row whose name matches hides its lower timeline
     * segment, so the timeline ends at that row.
     */
    private String currentObjectName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        if (isShwModel()) {
                if (Build.MODEL.startsWith("SHW-M380") || Build.MODEL.startsWith("SHW-M480")) {
                    setContentView(R.layout.chapterlistpopup_new);
                } else {
                    setContentView(R.layout.chapterlistpopup_new);
                }
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                if ((dm.heightPixels == 800 && dm.widthPixels == 1280)
                        || (dm.heightPixels == 1280 && dm.widthPixels == 800)) {
                    setContentView(R.layout.chapterlistpopup_new);
                } else {
                    setContentView(R.layout.chapterlistpopup_new);
                }
            }

        // Placeholder title, used only when manifestMap is null or empty; the server or stored
        // lesson name replaces it later.
        String lessonName="테스트 강좌";
        if(manifestMap != null && manifestMap.size() > 0) {
             // Takes the first value found under the manifest's lessonName path.
             lessonName = com.lorralio.common.XmlDataParser.getValueAt(manifestMap,"manifest\\lessonName" ,0);
        }
        ((TextView)findViewById(R.id.tvLessonName)).setText(lessonName);
        // Initialized means the lesson is read from local storage and no network request is made.
        if(LorralioApplication.initialized){
            loadOfflineLesson();
        }else{
            final class LessonProgressTask extends AsyncTask<Void, Void, JSONObject>{
                ProgressDialog progressDialog = null;
                @Override
                protected void onPreExecute() {
                    // The flag stays set for the life of the request and is cleared both on
                    // completion and on cancellation.
                    awaitingEndResponse = true;
                    progressDialog = ProgressDialog.show(context, null, loadingMessage);
                    // Cancelling the dialog only dismisses it; the task keeps running, and
                    // onPostExecute still shows the result.
                    progressDialog.setCancelable(true);
                }
                @Override
                protected JSONObject doInBackground(Void... params) {
                    // Query parameters map fields to server names: subj=message, year=year,
                    // subjseq=authKey, lesson=lesson, isAudit=auditYn; values are appended as they
                    // are, without URL encoding.
                    String url = LorralioApplication.urlPrefix + LorralioApplication.wwwHost + "/main/mLessonProgress.crd?subj=" + message
                            + "&year=" + year + "&subjseq=" + authKey
                            + "&lesson=" + lesson
                            + "&isAudit=" + auditYn;

                    // Runs off the main thread; a null result is handled by showLessonInfo, which
                    // then changes nothing.
                    return ((LorralioApplication)(getApplication())).fetchJson(url);
                }
                @Override
                protected void onPostExecute(JSONObject result) {
                    // The user may already have dismissed the cancelable dialog, so it is
                    // dismissed only if it is still showing.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    awaitingEndResponse = false;

                    showLessonInfo(result);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    awaitingEndResponse = false;
                }
            }
            new LessonProgressTask().execute();
        }
    }

    private void loadOfflineLesson(){
        // If no stored lesson matches message and lesson, nothing below runs and the list stays
        // empty.
        DownloadStudyDb db = DownloadStudyDb.getInstance(context).open();
        DownloadLesson le = db.getLesson(message, lesson);

        if (le != null) {
            try {
                // Refreshed before its fields are read.
                le.refresh();
                Spanned html = Html.fromHtml(le.getLessonName());
                ((TextView)findViewById(R.id.tvLessonName)).setText(html);

                ((TextView)findViewById(R.id.tvLessonDone)).setText("");

                // Completion status is unknown offline, so the done label was cleared above; only
                // "OBC" content carries a chapter array.
                String contentType = le.getContentType();
                if(contentType.equals("OBC")){
                    // The stored objects JSON must be an array of objects, each with objectName
                    // and, for the rows, objectOrder.
                    final JSONArray obj = new JSONArray(le.getObjectsJson());
                    for(int i=0;i<obj.length();i++){
                        chapters.add(obj.getJSONObject(i));
                    }
                    // The final entry in stored order marks where the timeline stops.
                    JSONObject lastObj = chapters.get(chapters.size()-1);

                    currentObjectName = lastObj.getString("objectName");

                    showChapterList(chapters);
                }else{
                    // Other content types fall back to the manifest-based list.
                    showNetworkErrorDialog();
                }

            } catch (JSONException e) {
                // A JSON error stops loading here, so chapters added before the error stay in the
                // list.
                e.printStackTrace();
            }

        }

    }

    @Override
    public void showLessonInfo(JSONObject result) {
        try {
            if(result!=null){
                String resultString = result.getString("result");
                if(resultString.equals("OK")){
                    String isProgressCheck = result.getJSONObject("channel").getString("isProgressCheck").toString();


                    Spanned html = Html.fromHtml(result.getJSONObject("channel").getString("lessonName").toString());
                    ((TextView)findViewById(R.id.tvLessonName)).setText(html);

                    // While a download is running the completion label is left blank; otherwise
                    // "Y" shows the completed text and any other value shows the not-completed
                    // text.
                    if(isDownloading){
                        ((TextView)findViewById(R.id.tvLessonDone)).setText("");
                    }else{
                        ((TextView)findViewById(R.id.tvLessonDone)).setText(isProgressCheck.equals("Y") ? "학습완료" : "미완료");
                    }
                    String contentType = result.getJSONObject("channel").getString("contentType").toString();

                    if(contentType.equals("OBC")){
                        // Each element of channel.item becomes one row, in server order.
                        final JSONArray items = result.getJSONObject("channel").getJSONArray("item");
                        for(int i=0;i<items.length();i++){
                            chapters.add(items.getJSONObject(i));
                        }

                        JSONObject lastObj = chapters.get(chapters.size()-1);
                        currentObjectName = lastObj.getString("objectName");
                        showChapterList(chapters);
                    }else{
                        showNetworkErrorDialog();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the chapter rows with a holder kept as each row's tag, so the views are looked up only
     * when a row is first inflated and are reused when rows are recycled.
     */
    public void showChapterList(ArrayList<JSONObject> chapters){
        final class ChapterListAdapter extends ArrayAdapter<JSONObject> {
            public ChapterListAdapter(Context context, ArrayList<JSONObject> chapters) {
                super(context, 0, chapters);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ChapterListHolder holder;
                // A null convertView means there is no recycled row, so a new one is inflated and
                // its views are cached.
                if (null == convertView) {
                    if (isShwModel()) {
                        if (Build.MODEL.startsWith("SHW-M380")) {
                            convertView = getLayoutInflater().inflate(
                                    R.layout.chapterlist_item_new, null);
                        } else {
                            convertView = getLayoutInflater().inflate(
                                    R.layout.chapterlist_item_new, null);
                        }
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null);
                    }
                    holder = new ChapterListHolder();
                    holder.subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
                    holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                    holder.statusCheckView = (ImageView) convertView.findViewById(R.id.tvStatusCheck);

                    holder.startButton = (LinearLayout) convertView.findViewById(R.id.btStart);
                    holder.timelineBottomView = (View) convertView.findViewById(R.id.timelineBottom);
                    holder.timelineDepthView = (ImageView) convertView.findViewById(R.id.timelineDepth);

                    convertView.setTag(holder);
                } else {
                    holder = (ChapterListHolder) convertView.getTag();
                }
                try {
                    String objectName = getItem(position).getString("objectName");
                    String isProgress;
                    // During a download the status text is blank and the visibility of the status
                    // views is left as it was.
                    if (isDownloading) {
                        isProgress = "";
                    } else {
                        // A finished chapter ("Y") shows the check icon and hides the text;
                        // otherwise the text view is shown and the icon hidden.
                        isProgress = getItem(position).getString("isProgress").equals("Y") ? "학습완료" : "";
                        if (getItem(position).getString("isProgress").equals("Y")) {
                            holder.statusView.setVisibility(View.GONE);
                            holder.statusCheckView.setVisibility(View.VISIBLE);
                        } else {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusCheckView.setVisibility(View.GONE);
                        }
                    }
                    String objectOrder = getItem(position).getString("objectOrder");

                    holder.subjectView.setText(objectName);
                    holder.statusView.setText(isProgress);
                    // The chapter's objectOrder is stored on the start button so that
                    // btnStartClick can read back which chapter was tapped.
                    holder.startButton.setTag(objectOrder);

                    // Visibility is set in both branches because a recycled row may have been the
                    // last row before.
                    if (currentObjectName.equals(objectName)) {
                        holder.timelineBottomView.setVisibility(View.GONE);
                    } else {
                        holder.timelineBottomView.setVisibility(View.VISIBLE);
                    }

                    // Example: with currentObjectNo 3, the row whose objectOrder is "3" gets the
                    // bright colour and the timeline_depth_n image, and every other row gets the
                    // grey ones.
                    int currentPage2Int = Integer.parseInt(objectOrder);
                    if(currentObjectNo == currentPage2Int){
                        holder.subjectView.setTextColor(Color.parseColor("#13dbff"));
                        holder.timelineDepthView.setImageResource(R.drawable.timeline_depth_n);
                    }else{
                        holder.subjectView.setTextColor(Color.parseColor("#a3aeb3"));
                        holder.timelineDepthView.setImageResource(R.drawable.timeline_depth_p);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            }

        }

        // Replaces any earlier adapter with one over the list passed in.
        setListAdapter(new ChapterListAdapter(this, chapters));
    }

    /**
     * Despite its name, this shows no dialog: it builds a list of names from the parsed manifest,
     * numbered in order. It does nothing when manifestMap is null or empty.
     */
    public void showNetworkErrorDialog(){
        if(manifestMap != null && manifestMap.size() > 0) {
            ArrayList<JSONObject> chapters = new ArrayList<JSONObject>();

            // The entries are read by integer index from 0 to size-1, and each entry's "value" is
            // one object name.
            HashMap items = com.lorralio.common.XmlDataParser.findEntries(
                    manifestMap,
                    "manifest\\objects\\object\\objectName",
                    "value");
            for (int i = 0; i < items.size(); i++) {
                HashMap item = (HashMap) items.get(i);
                if("value".equals("value")) {
                    try {
                        // Example: index 0 with the name Intro gives
                        // {objectOrder:"1",objectName:"Intro"}; org.json accepts the unquoted
                        // keys. A name containing a double quote breaks the text, so that entry is
                        // skipped through the JSONException.
                        JSONObject obj = new JSONObject("{objectOrder:\"" + (i + 1) + "\"," +
                                "objectName:\"" + item.get("value") + "\"}");
                        chapters.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // As in the server's list, the timeline line stops at the last object.
            if (chapters.size() > 0) {
                currentObjectName = chapters.get(chapters.size() - 1).optString("objectName");
            }

            // Manifest rows carry no progress data, so the status text is always blank and the
            // check icon is never looked up.
            final class ChapterListAdapter extends ArrayAdapter<JSONObject> {
                public ChapterListAdapter(Context context, ArrayList<JSONObject> chapters) {
                    super(context, 0, chapters);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final ChapterListHolder holder;
                    if (null == convertView) {
                        if (isShwModel()) {
                            if (Build.MODEL.startsWith("SHW-M380")) {
                                convertView = getLayoutInflater().inflate(
                                        R.layout.chapterlist_item_new, null);
                            } else {
                                convertView = getLayoutInflater().inflate(
                                        R.layout.chapterlist_item_new, null);
                            }
                        } else {
                            convertView = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null);
                        }

                        holder = new ChapterListHolder();
                        holder.subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
                        holder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                        holder.startButton = (LinearLayout) convertView.findViewById(R.id.btStart);
                        holder.timelineBottomView = (View) convertView.findViewById(R.id.timelineBottom);
                        holder.timelineDepthView = (ImageView) convertView.findViewById(R.id.timelineDepth);

                        convertView.setTag(holder);
                    } else {
                        holder = (ChapterListHolder) convertView.getTag();
                    }

                    try {
                        String objectName = getItem(position).getString("objectName");
                        String objectOrder = getItem(position).getString("objectOrder");

                        holder.subjectView.setText(objectName);
                        holder.statusView.setText("");
                        holder.startButton.setTag(objectOrder);

                        // Hides the lower timeline segment on the last manifest row.
                        if(currentObjectName.equals(objectName)){
                            holder.timelineBottomView.setVisibility(View.GONE);
                        }

                        int currentPage2Int = Integer.parseInt(objectOrder);
                        // Same highlight rule as the server list: the row whose number equals
                        // currentObjectNo is drawn bright.
                        if(currentObjectNo == currentPage2Int){
                            holder.subjectView.setTextColor(Color.parseColor("#13dbff"));
                            holder.timelineDepthView.setImageResource(R.drawable.timeline_depth_n);
                        }else{
                            holder.subjectView.setTextColor(Color.parseColor("#a3aeb3"));
                            holder.timelineDepthView.setImageResource(R.drawable.timeline_depth_p);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return convertView;
                }

            }

            setListAdapter(new ChapterListAdapter(this, chapters));
        }
    }



    /**
     * Start-button handler, bound to the row buttons that carry their chapter number as a tag. It
     * does nothing in landscape.
     */
    public void btnStartClick(View view) {
        Log.e(logTag, "btnStartClick : "+isLandscape);
        if(isLandscape){
            return;
        }

        // The tag was set from objectOrder when the row was bound, so it is always that chapter's
        // number as text.
        int page = Integer.parseInt(view.getTag().toString());
        // When isCancelled is set, the page is changed and isChanged is set, but this screen stays
        // open; otherwise it closes after the page change.
        if(isCancelled){
            isChanged = true;

            setCurrentPage(page, 1);
        }else{
            setCurrentPage(page, 1);
            finish();
        }
    }
    /**
     * Clears isListShown before closing, so other screens can see that the list is no longer open.
     */
    public void btnCloseClick(View view) {
        isListShown = false;
        finish();
    }

    /**
     * Caches one row's views; statusCheckView stays null for rows built from the manifest.
     */
    private static class ChapterListHolder {
        public TextView subjectView;
        public TextView statusView;
        public ImageView statusCheckView;
        public LinearLayout startButton;
        public View timelineBottomView;
        public ImageView timelineDepthView;
    }
}
