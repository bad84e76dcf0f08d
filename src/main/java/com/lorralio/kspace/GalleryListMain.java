/*
 * Lets the user pick images from the device's MediaStore, page by page, and records each choice as
 * an "@@"-terminated path in storeUrl. Each page load runs on an AsyncTask. The query and bitmap
 * decoding run off the UI thread in showNetworkErrorDialog, then updateGrid installs a new
 * ImageAdapter, whose constructor pre-selects files listed in noticeText. Paging moves pageStart
 * and loadedCount in steps of pageSize. Confirm hands storeUrl to Main or WebPageView, depending
 * on the "parent" extra, and clears it. Cancel and a cancelled progress dialog also clear it and
 * finish.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryListMain extends LorralioActivity{
	/**
	 * Static, so shared across instances; onCreate only resets both to empty.
	 */
	public static String tempTitle;
	public static String tempText;
	/**
	 * A query returning fewer rows than this marks the last page.
	 */
	public int pageSize = 30;

	private Button nextButton;
	private Button beforeButton;
	/**
	 * Set when the latest page came back short; it blocks btnNextClick and disables the Next
	 * button.
	 */
	private boolean reachedEnd = false;
    /**
     * Cursor row index just past the last row read; btnNextClick uses it as the next pageStart.
     */
    private int loadedCount = 0;
	/**
	 * Index, in newest-first order, of the first image on the current page.
	 */
	private int pageStart = 0;
	private String parentName = "";
	ArrayList<ListItem> images;
	ImageAdapter adapter;
	GridView gridView;
	Cursor cursor;
	ProgressDialog progressDialog;
	LoadImagesTask loadTask;
	/**
	 * Paths already auto-selected from noticeText, so a later page build does not re-check a file
	 * the user has since unchecked.
	 */
	private ArrayList<String> presetPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_list);

		images = new ArrayList<ListItem>();
		gridView = (GridView) findViewById(R.id.gvImageList);
		nextButton = (Button)findViewById(R.id.btnNext);
		beforeButton = (Button)findViewById(R.id.btnBefore);
		tempTitle = "";
		tempText = "";

		// The first page starts loading before parentName is read; parentName is only used on
		// confirm.
		loadTask = (LoadImagesTask) new LoadImagesTask().execute(new String[0]);
		parentName = getIntent().getExtras().getString("parent", "");
	}

	@Override
	protected void onDestroy(){
		Log.e(getLocalClassName(), "onDestroy "   );
		if (cursor != null) cursor.close();
		super.onDestroy();
	}

	private long showNetworkErrorDialog(){
		String[] thumbColumns = { "_id", MediaStore.Images.Media.DATA };
		// The full image list is re-queried, newest first, on every page load, and the previous
		// page's cursor reference is replaced.
		cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbColumns, null, null, "date_added desc ");
		long cnt = 0;
		if (cursor != null && cursor.getCount() > 0) {

		    int titleInx = cursor.getColumnIndex("_id");
		    int labelInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			loadedCount = pageStart;
			// Positioning at pageStart - 1 makes the first moveToNext land on row pageStart; e.g.
			// pageStart 30 starts reading at row 30, and 0 starts before the first row.
			cursor.moveToPosition( loadedCount - 1 );
			// Each page gets a fresh list, which updateGrid hands to a new adapter.
			images = new ArrayList<ListItem>();

		    BitmapFactory.Options options = new BitmapFactory.Options();
			while(cursor.moveToNext()){
				ListItem item = new ListItem();
				item.setTitle(cursor.getString((titleInx)));
				item.setLabel(cursor.getString(labelInx));

				String path = cursor.getString(labelInx);

				options.inDither = true;
				// Files over 100000 bytes use a sample size of 10, which the decoder rounds down
				// to 8; smaller files are decoded at half width and height.
				if(new File(path).length() > 100000){
					options.inSampleSize = 10;
				} else {
					options.inSampleSize = 2;
				}

                Bitmap image = BitmapFactory.decodeFile(path, options);
				item.setImage(image);
				item.setSelected(false);
				images.add(item);
				cnt++;
				loadedCount++;


                // Stopping at pageSize leaves loadedCount pointing at the first row of the next
                // page.
                if( cnt  >= pageSize )
                    break;
			}
		}
		// A final page of exactly pageSize rows leaves reachedEnd false, so Next loads an empty
		// page, and that empty page then sets it.
		if( cnt < pageSize )
            reachedEnd = true;
		else
            reachedEnd = false;

		return cnt;
    }

	private void updateGrid(){
		// A new adapter is built per page, which re-runs the noticeText pre-selection against the
		// new items.
		adapter = new ImageAdapter(GalleryListMain.this, R.layout.gallery_cell, images);
		gridView.setAdapter(adapter);

		// Buttons are only disabled here; btnNextClick and btnBeforeClick re-enable the opposite
		// button.
		if( pageStart <= 0)
		    beforeButton.setEnabled(false);

		if( reachedEnd )
            nextButton.setEnabled(false);

        Log.e("LorralioActivity", "loadedImageCnt : \t\t" + loadedCount);
	}

	public void btnConfirmClick(View v){
		Log.e( getLocalClassName(), "mListAdapter.mArrData " + storeUrl);

		// The "parent" extra from the launching intent picks which screen receives the selected
		// paths.
		if( "Main".equals(parentName)  )
			Main.buildUploadFileList(storeUrl);
		else
			WebPageView.handleSelectedFiles(storeUrl);

		storeUrl = "";

		finish();
	}

	public void btnCancelClick(View v){
		storeUrl = "";

		finish();
	}

	/**
	 * Caches the two child views on a recycled grid cell to avoid repeated lookups.
	 */
	static class ViewHolder{
		ImageView imageView;
		CheckBox checkBox;
	}

    public void btnBeforeClick(View v) {
		Log.e("LorralioActivity", "Before");

        if( pageStart <= 0 )
            return;

		// Because Next sets pageStart to loadedCount after a full page, pages start at multiples
		// of pageSize, and stepping back from 60 gives 30.
		pageStart -= pageSize;
		loadTask = (LoadImagesTask) new LoadImagesTask().execute(new String[0]);
        // Going back means a later page exists; reachedEnd itself is recomputed when this load
        // finishes.
        nextButton.setEnabled(true);
    }

    public void btnNextClick(View v) {
        if( reachedEnd )
            return;

        Log.e("LorralioActivity", "Next");
        pageStart = loadedCount;
		loadTask = (LoadImagesTask) new LoadImagesTask().execute(new String[0]);
        beforeButton.setEnabled(true);
    }

	private class LoadImagesTask extends AsyncTask<Object, Integer, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			// The execute calls pass a String[] as the varargs array, so this cast holds; the
			// array is never read.
			return queryImages((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Long) result );
		}

		@Override
		protected void onPreExecute(){
			progressDialog = new ProgressDialog(GalleryListMain.this);
			progressDialog.setMessage("로딩중...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog stops the load and leaves the picker with no selection handed
			// back.
			progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					Log.e( getLocalClassName(), "onCancel "   );
					loadTask.cancel(true);
                    storeUrl = "";

					finish();
				}
			});
            progressDialog.show();

			super.onPreExecute();
		}

		/**
		 * Runs on the background thread, so only the query and decoding happen here; no views are
		 * touched.
		 */
		protected Long queryImages(String... params){
			return showNetworkErrorDialog();
		}

		protected void finishLoad(Long result){
			updateGrid();
			progressDialog.dismiss();
			progressDialog = null;
		}

		@Override
		protected void onCancelled() {
			Log.e( getLocalClassName(), "onCancelled "   );
			progressDialog = null;
			super.onCancelled();
		}
	}

	private class ImageAdapter extends BaseAdapter{
		private Context context;
		private int layoutId;
		private ArrayList<ListItem> items;
		private LayoutInflater inflater;

		public ImageAdapter(Context context, int gallery_cell, ArrayList<ListItem> images){
			this.context = context;
			layoutId = gallery_cell;
			items = images;
			int i = 0;

			// Pre-checks images whose file name matches an entry in noticeText ("@@"-separated),
			// adding their full path to storeUrl once; later page builds only reflect storeUrl.
			for (i = 0; i < items.size(); ++i) {
				// Entries in noticeText are bare file names, so each is compared with the last
				// path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
				String[] macSavedNoticeTmp = noticeText.split("@@");//저장되어있는 목록

				for(int j = 0; j < macSavedNoticeTmp.length; j++){
					new File(items.get(i).getLabel()).length();
					String szSaveFileNameTmp = items.get(i).getLabel();
					String[] szSplitPath = szSaveFileNameTmp.split("/");
					String szSaveFileName = szSplitPath[szSplitPath.length-1];

					if( macSavedNoticeTmp[j].equals(szSaveFileName) ) {
						Log.e( getLocalClassName(), "szSaveFileName is "+ szSaveFileName +" Check Plz!");
						String label = items.get(i).getLabel();
						// Prefixing "@@" makes only whole entries match: storeUrl "x/a.jpg@@" with
						// label "a.jpg" yields "@@x/a.jpg@@", which does not contain "@@a.jpg@@".
						boolean inStore = ("@@" + storeUrl).contains("@@" + label + "@@");
						if( inStore || !presetPaths.contains(label) ) {
							items.get(i).setSelected(true);
							if( !inStore )
								storeUrl = storeUrl + label + "@@";
						}
						if( !presetPaths.contains(label) )
							presetPaths.add(label);
					}
				}
			}


			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public Object getItem(int position){
			return items.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View view = convertView;
			ViewHolder holder;

			if(view == null){
				view = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();

				holder.imageView = (ImageView)view.findViewById(R.id.ivImage);
				holder.checkBox = (CheckBox)view.findViewById(R.id.chkImage);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}

			// Recycled cells carry the old checkbox state, so it is always reset from the item's
			// selected flag.
			if(items.get(position).isSelected()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}

			holder.imageView.setImageBitmap(items.get(position).getImage());
			setProgressBarIndeterminateVisibility(false);

			// The listener is replaced on each bind, so a recycled cell toggles the item at its
			// current position.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					adapter.notifyDataSetChanged();
					if(items.get(position).isSelected()){
						items.get(position).setSelected(false);

						int i = 0;
						// Rebuilds storeUrl without any entry equal to this label and without
						// empty pieces; e.g. "a@@b@@" minus "a" becomes "b@@".
						String[] macSavedNoticeTmp = storeUrl.split("@@");
						storeUrl = "";
						for(i = 0; i < macSavedNoticeTmp.length; i++)
						{
							if(!macSavedNoticeTmp[i].equals(items.get(position).getLabel()) && !macSavedNoticeTmp[i].equals(""))
							{
								storeUrl = storeUrl + macSavedNoticeTmp[i] + "@@";
							}
						}
					}else{
						items.get(position).setSelected(true);
						// Each appended path carries its own "@@" terminator, which the
						// whole-entry checks above rely on.
						storeUrl = storeUrl + items.get(position).getLabel() + "@@";
					}
				}
			});

			return view;
		}
	}
}
