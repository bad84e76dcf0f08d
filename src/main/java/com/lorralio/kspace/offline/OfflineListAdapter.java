/*
 * Feeds an expandable list of downloaded subjects, each group a subject and each child one of its
 * lessons. The list starts empty and is filled by reload, which reads the download database and
 * strips the lessons of any subject whose availability flag is not "Y". Group rows show the
 * subject name, end date and days left, dimmed when unavailable; child rows show lesson id and
 * title. Each study or delete button asks for confirmation in a dialog, then either hands the
 * lesson to the OnStudyListener or calls deleteOfflineFiles, which marks the database, removes
 * matching files, reloads and notifies the list.
 */
package com.lorralio.kspace.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorralio.kspace.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfflineListAdapter extends BaseExpandableListAdapter {

    private String TAG = OfflineListAdapter.class.getName();

    /**
     * Backing data, replaced wholesale by reload, so a position is only meaningful until the next
     * reload.
     */
    ArrayList<DownloadSubject> groups = null;
    private Context context;

    private LayoutInflater inflater = null;
    private GroupViewHolder groupHolder = null;
    private ChildViewHolder childHolder;
    private OnStudyListener listener;
    private ViewGroup parentView;

    /**
     * Receives the lesson chosen after the user confirms the study dialog.
     */
    public interface OnStudyListener {
        void onStudy(DownloadLesson lesson);
    }
    /**
     * groups starts empty, so the list shows nothing until reload is called.
     */
    public OfflineListAdapter(Context c, OnStudyListener l) {
        inflater = LayoutInflater.from(c);

        groups = new ArrayList<DownloadSubject>();
        context = c;
        listener = l;
    }

    public DownloadSubject getGroupData(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupData(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Ids are the positions themselves, which hasStableIds declares stable.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        // Only the first parent passed in is remembered.
        if(parentView == null){
            parentView = parent;
        }
        final GroupViewHolder holder;
        // A new row is inflated and its views cached in a holder stored as the view's tag; a
        // recycled row reuses that holder, so every field below must be reset on each call.
        if (convertView == null) {
            holder = new GroupViewHolder();

            convertView = inflater.inflate(R.layout.offline_list_item, parent, false);

            holder.icon = (ImageView)convertView.findViewById(R.id.iv_offline_list_item_icon);
            holder.subject = (TextView)convertView.findViewById(R.id.subject_textView);
            holder.period = (TextView)convertView.findViewById(R.id.period_textView);
            holder.impossibleMessage = (TextView)convertView.findViewById(R.id.tv_offline_list_item_impossibe_subject);
            holder.deleteButton = (Button)convertView.findViewById(R.id.btn_offline_list_item_delete_all);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }

        FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.offline_frame);
        // Only an available subject that is expanded gets the "on" background and the close icon;
        // an unavailable one keeps the "off" look even when expanded.
        frameLayout.setBackgroundResource(getGroupData(groupPosition).getAvailableYn().equalsIgnoreCase("Y") && isExpanded ? R.drawable.bg_offline_title_round_on : R.drawable.bg_offline_title_round_off);

        holder.icon.setImageResource(getGroupData(groupPosition).getAvailableYn().equalsIgnoreCase("Y") && isExpanded ? R.drawable.down_close_btn : R.drawable.down_open_btn);
        holder.subject.setText(getGroupData(groupPosition).getSubjectName());
        // Shows the end date as yyyy.MM.dd with the day count from daysUntil; an end date that
        // fails to parse is shown as given, with 0 days.
        holder.period.setText("학습기간:~" + formatDate(getGroupData(groupPosition).getEndDate()) + "(" + daysUntil(getGroupData(groupPosition).getEndDate()) + "일 남음)");
        holder.deleteButton.setAlpha((float)0.8);

        // Unavailable subjects are drawn at 40% opacity and show the message view; available ones
        // are fully opaque and hide it.
        holder.subject.setAlpha(getGroupData(groupPosition).getAvailableYn().equalsIgnoreCase("Y") ? (float)1 : (float)0.4);

        holder.period.setAlpha(!getGroupData(groupPosition).getAvailableYn().equalsIgnoreCase("Y") ? (float)0.4 : (float)1);
        holder.impossibleMessage.setVisibility(getGroupData(groupPosition).getAvailableYn().equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
        holder.deleteButton.setTag(holder.subject.getText());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                // The click reads groups at the time of the click, using the position captured
                // when the row was bound.
                alert.setMessage(groups.get(groupPosition).getSubjectName() + "(을)를 삭제하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // delete every downloaded file of the subject
                                deleteOfflineFiles(groups.get(groupPosition).getSubjectId(), null);
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });

        Log.e(TAG, "GroupNumber: " +groupPosition + "[" +   getChildrenCount(groupPosition) + "]");
        return convertView;
    }

    /**
     * Converts a yyyyMMdd string to yyyy.MM.dd, so eight digits YYYYMMDD become YYYY.MM.DD; if
     * parsing fails the input is returned unchanged.
     */
    public String formatDate(String inputdate){

        String retDate = inputdate;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat ( "yyyy.MM.dd");

        Date date = null;
        String strDate = null;

        try {
            // SimpleDateFormat is lenient by default, so out-of-range month or day values roll
            // over instead of failing.
            date = format1.parse(retDate);
            strDate = format2.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            strDate = retDate;
        }
        return strDate;
    }
    /**
     * Returns whole days from today's date to edate (yyyyMMdd): an end date ten days ahead gives
     * 10, today gives 0, a past date gives a negative count, and an unparseable one gives 0.
     */
    public long daysUntil(String edate){

        Date today = null;
        Date endDate = null;

        long curTime = System.currentTimeMillis();
        Date mDate = new Date(curTime); // 또는 원하신다면 new Date();
        SimpleDateFormat transSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Formatting now and parsing it back drops the time of day, so both dates are midnight in
        // the default time zone and their difference is a whole number of days.
        String mDateTime = transSimpleDateFormat.format(mDate);

        SimpleDateFormat format = new SimpleDateFormat ( "yyyyMMdd");
        try {
            today = format.parse(mDateTime);
            endDate = format.parse(edate);

            long diffSec = (endDate.getTime() - today.getTime()) / 1000; //초 차이
            // Long division truncates toward zero, so any remainder under a full day is dropped.
            long diffDays = diffSec / (24*60*60); //일자수 차이
            System.out.println("날짜차이=" + diffDays);
            return diffDays;

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Children come straight from the subject's lesson list; unavailable subjects have an empty
     * list after reload, so they have no children.
     */
    public DownloadLesson getChildData(int groupPosition, int childPosition) {
        return getGroupData(groupPosition).getLessons().get(childPosition);
    }
    public Object getChild(int groupPosition, int childPosition) {
        return getChildData(groupPosition, childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getLessons().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();


            // Inflated without a parent, unlike group rows.
            convertView = inflater.inflate(R.layout.offline_child_item, null);

            holder.subject = (TextView)convertView.findViewById(R.id.offline_child_subject);
            holder.studyButton = (Button)convertView.findViewById(R.id.tv_offline_child_study);
            holder.deleteButton = (Button)convertView.findViewById(R.id.tv_offline_child_delete);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder)convertView.getTag();
        }
        // Row text is lesson id and title separated by a space; the buttons are tagged with it so
        // the dialogs can quote it.
        holder.subject.setText(getChildData(groupPosition, childPosition).getLessonId() + " " + getChildData(groupPosition, childPosition).getLessonTitle());

        holder.studyButton.setAlpha((float)0.8);
        holder.deleteButton.setAlpha((float)0.8);

        holder.studyButton.setTag(holder.subject.getText());
        holder.deleteButton.setTag(holder.subject.getText());

        holder.studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(v.getTag().toString() + " 학습을 시작하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Positions are looked up again at confirmation time, so the
                                // lesson passed on is whatever sits at that position then.
                                listener.onStudy(getChildData(groupPosition, childPosition));
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(v.getTag().toString() + "(을)를 삭제하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Passes the lesson id, so only that lesson's files go; the group
                                // button passes null instead to remove the whole subject.
                                deleteOfflineFiles(getChildData(groupPosition, childPosition).getSubjectId(), getChildData(groupPosition, childPosition).getLessonId());
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        return convertView;
    }

    /**
     * Does not notify the list itself; callers must call notifyDataSetChanged afterwards, as
     * deleteOfflineFiles does.
     */
    public void reload(){
        try {
            // The list is replaced by a fresh query; if the query throws, the previous list stays
            // in place.
            groups = DownloadStudyDb.getInstance(context).open().getDownloadedSubjects();
            int cnt = groups.size();
            for (int i = 0; i < cnt; i ++) {
                // Emptying the lessons keeps an unavailable subject visible as a group but leaves
                // it with nothing to expand.
                if (!groups.get(i).getAvailableYn().equalsIgnoreCase("Y")) {
                    groups.get(i).setLessons(new ArrayList<DownloadLesson>());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A null elern_id deletes the whole subject: every file whose name starts with "subject_".
     * Otherwise only files starting with "subject_lesson_" are deleted. The database is marked
     * first; a failure there is logged and file deletion still runs.
     */
    public void deleteOfflineFiles(String subject_id, String elern_id) {
        try {
            DownloadStudyDb.getInstance(context).open().markDeleted(subject_id, elern_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the name prefix: subject S1 with lesson L2 gives "S1_L2_", the subject alone
        // gives "S1_"; the trailing underscore keeps "S1_" from matching files of a subject such
        // as S10.
        if(elern_id != null) {
            subject_id = subject_id + "_" + elern_id + "_";
        } else {
            subject_id = subject_id + "_";
        }
        // Files are looked for in the app's directory under the external storage root, built as a
        // path string.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.lorralio.kspace/files");

        // listFiles() returns null when the directory is missing or cannot be read. In that case
        // no file is deleted.
        File[] files = path.listFiles();
        int cnt = files != null ? files.length : 0;

        String Name;
        for (int i = 0; i < cnt; i++) {
            //파일이름을 반환
            Name = files[i].getName().toString();

            // Files are matched by name prefix only; an exception on one file is ignored so the
            // loop goes on to the rest.
            try {
                if (Name.startsWith(subject_id)) {

                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }

            } catch (Exception e) {

            }
        }
        // Refreshing after deletion rebuilds groups from the database, which was marked before the
        // files were removed.
        reload();

        // Redraws the list with the reloaded data.
        notifyDataSetChanged();
    }

}
