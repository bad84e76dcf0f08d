/*
 * Wraps file-system and network chores around a fixed folder on external storage: recursive delete
 * and directory creation, locale-ordered listing by extension, moving legacy folders into the
 * app-specific data directory, downloading a URL to disk, writing text into a download folder, and
 * uploading a file as multipart form data behind a progress dialog. The static helpers call one
 * another, so copyAndListImages builds on deleteRecursive, makeDirs and listFilesByExtension, and
 * prepareStorageFolders builds on moveFile. The download and save methods report their outcome
 * through the returned String rather than through exceptions. The static appContext field is
 * shared state read only by the upload task.
 */
package com.lorralio.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileUtils {
	/**
	 * No method shown here assigns this; it is passed as is to the registration post in
	 * ProgressUploadTask.
	 */
	static Context appContext;

	/**
	 * Delegates to the File overload, where a path that does not exist is silently ignored.
	 */
	public static void deleteRecursive(String fileOrDirectory) {
		File f = new File(fileOrDirectory);
		deleteRecursive(f);
	}

	// 디렉토리 삭제의 단순화를 위한 메소드
	public static void deleteRecursive(File f) {
		// 디렉토리가 존재하지 않으면
		if (!f.exists())
			return;
		// 디렉토리가 아니면 null이다.
		File childFile[] = f.listFiles();

		// A plain file yields null from listFiles, so passing a file rather than a directory
		// returns without deleting anything.
		if (childFile == null)
			return;
		try {
			// Children are removed depth first so each directory is already empty when its own
			// delete runs; delete results are ignored, so a child that cannot be removed also
			// leaves its parent in place.
			for (int i = 0; i < childFile.length; i++) {
				if (childFile[i].isDirectory()) {
					deleteRecursive(childFile[i]);

				} else {
					childFile[i].delete();
				}
			}
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 디렉토리 생성의 단순화를 위한 메소드
	public static void makeDirs(String path) {
		File f = new File(path);
		makeDirs(f);
	}

	// 디렉토리 생성의 단순화를 위한 메소드
	public static void makeDirs(File f) {
		// An existing path, directory or plain file, is left untouched, and the mkdirs result is
		// not checked, so callers get no signal when creation fails.
		if (!f.exists()) {
			f.mkdirs(); // 디렉토리 생성
		}
	}

	/**
	 * Returns bare names, not paths, of the entries directly inside dirObject. When ext is
	 * non-null it is compared with the last dot segment of the lowercased name, so ext must be
	 * lowercase without the dot: "jpg" matches Photo.JPG, while "JPG" matches nothing. A null ext
	 * keeps every entry, subdirectories included, and a missing directory gives an empty list.
	 */
	static public List<String> listFilesByExtension(File dirObject,
			String ext) {
		List<String> fileNames = new ArrayList<String>();
		if (dirObject.exists()) {
			String filePath;
			for (File fileObject : dirObject.listFiles()) {
				if (ext != null) {
					filePath = fileObject.getName().toLowerCase();
					if (ext.equals(getFileExtension(filePath))) {
						fileNames.add(fileObject.getName());
					}
				} else {
					fileNames.add(fileObject.getName());
				}
			}
			// The default-locale Collator orders names as readers of that locale expect rather
			// than by raw char codes; a comparison that throws counts as equal.
			Collections.sort(fileNames, new Comparator<String>() {
				Collator collator = Collator.getInstance();

				@Override
				public int compare(String lhs, String rhs) {
					return compareStrings(lhs, rhs);
				}

				public int compareStrings(String lhs, String rhs) {
					int result = 0;
					try {
						result = collator.compare(lhs, rhs);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}
			});
		}
		return fileNames;
	}

	/**
	 * Makes sure the app-specific files directory exists, then moves three legacy folders into it
	 * with moveFile. The result is true only when that directory already existed or was just
	 * created and no legacy folder was moved in this call; any successful move forces false.
	 */
	static public boolean prepareStorageFolders() {
		boolean needReset = false;

		File externalDirectory = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/com.lorralio.kspace/files");

		Log.e("FIleUtils ", "URL is /Android/data/2131558434/files");
		Log.e("FIleUtils ", "URL is /Android/data/2131558434/files");
		boolean isExternalExists = externalDirectory.exists();
		if (!isExternalExists) {
			needReset = externalDirectory.mkdirs();
		} else {
			needReset = true;
		}

		File mp4File = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Lorralio/mp4");
		if (mp4File.exists()) {
			// Only a move that reports success clears needReset; a failed move keeps the earlier
			// value.
			boolean result = moveFile(mp4File, externalDirectory);
			if (result) {
				needReset = false;
			}
		}
		File resDownFile = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Lorralio/ResDownFolder");
		if (resDownFile.exists()) {
			boolean result = moveFile(resDownFile, externalDirectory);
			if (result) {
				needReset = false;
			}
		}

		// The dot-prefixed variant is a separate path and is checked on its own.
		File sresDownFile = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Lorralio/.ResDownFolder");

		if (sresDownFile.exists()) {
			Log.e("FileUtils ", "/Lorralio/.ResDownFolder is Exists ");
			boolean result = moveFile(sresDownFile, externalDirectory);
			if (result) {
				needReset = false;
			}
		}

		return needReset;
	}

	/**
	 * Downloads the URL in filePath into saveFilepath, or into the fixed folder when saveFilepath
	 * is null, creating folders first. The saved name is the last slash segment of the URL. It
	 * returns that plain name on a normal finish, a fixed failure message on a network or IO
	 * error, and filePath itself when filePath is empty.
	 */
	static public String downloadFile(String filePath, String saveFilepath) {
		String err = "";

		File f1 = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "Lorralio");
		// The base folder is always created, even when saveFilepath points elsewhere; mkdir
		// creates just one level.
		if (!f1.exists()) {
			if (!f1.mkdir()) {
				err = "파일을 저장할 폴더를 생성할 수 없습니다.\n" + f1.getPath();
				return err;
			}
		}

		String DownloadPath = "";
		File f2;
		if (saveFilepath != null)
			f2 = new File(saveFilepath);
		else
			f2 = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Lorralio");

		if (!f2.exists())
			if (!f2.mkdirs()) {
				err = "파일을 저장할 폴더를 생성할 수 없습니다.\n" + f2;
				return err;
			}

		if (saveFilepath != null)
			DownloadPath = saveFilepath;
		else
			DownloadPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Lorralio";

		String path = "";
		path = filePath;

		if (path.length() > 0) {
			String[] ss = path.split("/");
			String SaveFileName = ss[ss.length - 1];

			String SaveFileName_EUC_KR = "";
			String SaveFileName_UTF_8 = "";

			try {
				SaveFileName_EUC_KR = URLEncoder.encode(SaveFileName, "EUC_KR");
				SaveFileName_EUC_KR = SaveFileName_EUC_KR.replace("+", "%20");

				SaveFileName_UTF_8 = new String(SaveFileName.getBytes(),
						"UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}

			String SaveFileFullpath = DownloadPath + "/" + SaveFileName_UTF_8;

			// The name segment is EUC-KR percent-encoded so the URL can be fetched: for a path
			// ending in /docs/a b.pdf, encoding gives "a+b.pdf", the replace turns that into
			// "a%20b.pdf", and the request goes to .../docs/a%20b.pdf.
			String fiurl = path.replace(SaveFileName, "")
					+ SaveFileName_EUC_KR;
			// 파일 저장하기
			String result = SaveFileName;
			InputStream in = null;
			FileOutputStream fout = null;
			byte[] buf = new byte[100];
			try {
				URL url = new URL(fiurl);
				// This first connection only connects and asks for the length, which is discarded;
				// the bytes come from a second stream opened on the same URL below.
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				urlConnection.getContentLength();

				in = new URL(fiurl).openStream();
				// The file is written under the raw, unencoded name, not the encoded URL segment.
				File outputFile = new File(DownloadPath, SaveFileName);
				fout = new FileOutputStream(outputFile);

				int read = 0;
				// Copies 100-byte chunks until read returns -1, flushing after every chunk.
				while (true) {
					read = in.read(buf);

					if (read == -1) {
						break;
					} else {
						fout.write(buf, 0, read);
						fout.flush();
					}
				}

				err = "저장 위치 : " + SaveFileFullpath + "\n파일저장 완료";

			} catch (MalformedURLException e) {
				// 다운로드 실패 시에는 실패 메시지를 반환한다.
				result = "파일 다운로드가 실패하였습니다.";
			} catch (IOException e) {
				// 다운로드 실패 시에는 실패 메시지를 반환하고 불완전한 파일을 삭제한다.
				result = "파일 다운로드가 실패하였습니다.";
				// fout is non-null only after the output file was opened, so the partial file is
				// deleted only when it can exist.
				if (fout != null)
					new File(DownloadPath, SaveFileName).delete();
			} finally {
				try {
					if (in != null)
						in.close();
					if (fout != null)
						fout.close();
				} catch (IOException e2) {
					// A failure while closing replaces an otherwise successful result with the
					// failure message.
					result = "파일 다운로드가 실패하였습니다.";
				}
			}

			return result;
		} else {
			err = path;
		}

		return err;
	}

	/**
	 * Downloads the URL in path into the download subfolder under the caller-chosen fileName,
	 * after refusing a fileName that resolves outside that folder. It returns fileName on success
	 * and a message starting with [Error] on any failure; that prefix tells the two apart.
	 */
	static public String downloadFileToFolder(String fileName, String path) {
		File f1 = new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), "Lorralio");
		if (!f1.exists()) {
			if (!f1.mkdir()) {
				path = "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.";
				return path;
			}
		}

		// 문서 다운로드 디렉토리
		String DownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio/download";

		File f2 = new File(DownloadPath);

		if (!f2.exists())
			if (!f2.mkdir()) {
				path = "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.\n"+ f2.getPath();
				return path;
			}

		// Canonical paths are compared, so a name such as ../x that escapes the download folder is
		// refused before any network access.
		if (!isInsideFolder(f2, new File(DownloadPath, fileName))) {
			return "[Error] 잘못된 파일 경로입니다.";
		}

		// An empty URL skips the download and returns the invalid-path message.
		if (path.toString().length() > 0) {
			String[] ss = path.split("/");
			String SaveFileName = ss[ss.length - 1];

			String SaveFileName_EUC_KR = "";
			String SaveFileName_UTF_8 = "";

			try {
				SaveFileName_EUC_KR = URLEncoder.encode(SaveFileName, "EUC_KR");
				SaveFileName_EUC_KR = SaveFileName_EUC_KR.replace("+", "%20");

				SaveFileName_UTF_8 = new String(SaveFileName.getBytes(),"UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}

			String fiurl = path.replace(SaveFileName, "") + SaveFileName_EUC_KR;
			// 파일 저장하기
			InputStream in = null;
			FileOutputStream fout = null;
			byte[] buf = new byte[2048];
			try {
				in = new URL(fiurl).openStream();
				// Unlike downloadFile, the output name is fileName, not the name taken from the
				// URL.
				File outputFile = new File(DownloadPath, fileName);
				fout = new FileOutputStream(outputFile);

				int read = 0;
				while (true) {
					read = in.read(buf);

					if (read == -1) {
						break;
					} else {
						fout.write(buf, 0, read);
						fout.flush();
					}
				}

			} catch (MalformedURLException e) {
				Log.e("fileDownload", "에러  URL: " + e.getMessage());
				fileName = "[Error] 파일 다운로드가 실패하였습니다.";
				
			} catch (IOException e) {
				Log.e("fileDownload", "에러  IO: " + e.getMessage());
				fileName = "[Error] 파일 다운로드가 실패하였습니다.";
				
			} finally {
				try {
					if (in != null)
						in.close();
					if (fout != null)
						fout.close();
					
				} catch (IOException e2) {
					
					// A close failure marks the whole call as failed even if every byte was
					// written.
					fileName = "[Error] 파일 다운로드가 실패하였습니다.";
					Log.e("fileDownload", "에러  FIN: " + e2.getMessage());
					
				}
			}

			Log.e("fileDownload", fileName);

		} else {
			fileName = "[Error] 잘못된 파일 경로입니다.";
		}

		return fileName;
	}

	/**
	 * Writes contents as UTF-8 into fileName inside the download subfolder, with the same folder
	 * creation and containment checks as downloadFileToFolder. It returns fileName, or an [Error]
	 * message on folder or path problems or when closing fails; an IOException during the write is
	 * only logged and fileName is still returned.
	 */
	static public String saveTextToFile(String fileName, String contents) {
		File f1 = new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), "Lorralio");
		if (!f1.exists()) {
			if (!f1.mkdir()) {
				contents = "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.";
				return contents;
			}
		}

		// 문서 다운로드 디렉토리
		String DownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lorralio/download";

		File f2 = new File(DownloadPath);

		if (!f2.exists())
			if (!f2.mkdir()) {
				contents = "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.\n"+ f2.getPath();
				return contents;
			}

		if (!isInsideFolder(f2, new File(DownloadPath, fileName))) {
			return "[Error] 잘못된 파일 경로입니다.";
		}

		String text = contents.toString();
		// 파일 저장하기
		InputStream in = null;
		FileOutputStream fout = null;
		byte[] buf = new byte[2048];
		try {
			in = new ByteArrayInputStream(text.getBytes("utf-8"));
			File outputFile = new File(DownloadPath, fileName);
			fout = new FileOutputStream(outputFile);

			int read = 0;
			while (true) {
				read = in.read(buf);

				if (read == -1) {
					break;
				} else {
					fout.write(buf, 0, read);
					fout.flush();
				}
			}

		} catch (MalformedURLException e) {
			Log.e("fileDownload", "에러  URL: " + e.getMessage());
			
		} catch (IOException e) {
			Log.e("fileDownload", "에러  IO: " + e.getMessage());
			
		} finally {
			try {
				if (in != null)
					in.close();
				if (fout != null)
					fout.close();
				
			} catch (IOException e2) {
				
				fileName = "[Error] 파일 다운로드가 실패하였습니다.";
				Log.e("fileDownload", "에러  FIN: " + e2.getMessage());
				
			}
		}
		
		Log.e("fileDownload", fileName);

		return fileName;
	}
	
	/**
	 * Replaces the folder at string with a copy of path via FileCopier.copy, deletes the source
	 * when b is true, and returns the names of jpg entries in the copy. It returns null when the
	 * source does not exist, and still lists the destination when the copy throws.
	 */
	static public List<String> copyAndListImages(String path, String string,
			boolean b) {
		List<String> list = null;
		File source = new File(path);
		if (!source.exists()) {
			return list;
		} else {
			File dest = new File(string);
			if (dest.exists()) {
				// Clearing the destination first means the listing holds only what this copy
				// produced.
				deleteRecursive(dest);
			}
			makeDirs(dest);
			try {
				FileCopier.copy(source, dest, false);
				if (b) {
					// File.delete removes only files or empty directories, so a non-empty source
					// directory stays.
					source.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FileUtils.listFilesByExtension(dest, "jpg");
		}
	}

	/**
	 * MimeTypeMap extracts the extension from the URL; m4v is mapped to video/mp4 by hand, and
	 * every other extension goes through the platform table, which gives null for unknown ones.
	 */
	static public String getMimeType(String url) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (ext.equalsIgnoreCase("m4v")) {
			return "video/mp4";
		} else {
			return mime.getMimeTypeFromExtension(ext);
		}

	}

	 // 파일 또는 디렉토리를 대상 위치로 옮기는 메소드
    static public boolean moveFile(File fromFile, File toFile){
 
            // For a directory, each child is renamed into toFile, recursing into subdirectories,
            // and the emptied source is deleted last; the first failing move returns false and
            // leaves entries already moved at the destination.
            if(fromFile.isDirectory()){
                    File[] eachFile = fromFile.listFiles();
                    // 파일 목록을 얻을 수 없으면 디렉토리 자체의 이름을 바꾼다.
                    if(eachFile==null)
                            return fromFile.renameTo(toFile);
                    makeDirs(toFile);
                    Log.e("FileUtils ", "rename fromFile "+fromFile);
		            Log.e("FileUtils ", "rename toFile "+toFile);
                    for(File file : eachFile){
                            // Children keep their names, so toFile is the new directory itself,
                            // not its parent: moving /a/mp4 to /x/files puts /a/mp4/v.mp4 at
                            // /x/files/v.mp4, merging with what is already there.
                            File to = new File(toFile,file.getName());
                            // 디렉토리라면(하위 디렉토리가 있으면) 반복 수행
                            if(file.isDirectory()){
                            Log.e("FileUtils ", "eachFile isDirectory "+file);
                                    if(!moveFile(file, to))
                                            return false;
                            }else{//아니면 현재 파일을 대상지로 옮겨준다.
                            Log.e("FileUtils ", "eachFile isDirectory else "+file);
                                    // renameTo returns false rather than copying when it cannot
                                    // move the entry, and that ends the whole move.
                                    if(!file.renameTo(to)){
                                            return false;
                                    }
                            }
                    }
                    // 모든 파일를 옮겼으면 현재 전달받은 디렉토리까지 삭제하고 true반환
                    return fromFile.delete();
            }else{
                    // 디렉토리가 아닌 경우는 이동시킬 디렉토리 생성후 이동기킨다.
                    if(fromFile.getParent()!=null && !toFile.mkdirs())
                            return false;
                    else
                            return fromFile.renameTo(toFile);
            }
    }
    
    /**
     * Returns the text after the last dot, keeping its case: "clip.final.MP4" gives "MP4", and a
     * name with no dot comes back whole, so "README" gives "README".
     */
    static public String getFileExtension(String filePath) {
		String[] extensionSplit = filePath.split("\\.");
		return extensionSplit != null ? extensionSplit[extensionSplit.length-1]: "";
    }

	/**
	 * getCanonicalPath folds .. segments and symlinks, and the target must start with the folder
	 * plus a separator, so a sibling such as download2 does not pass as inside download. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * Uploads one file as multipart form data off the main thread behind a cancelable progress
     * dialog; when the server answers OK, it posts registration fields parsed from the file name.
     * doInBackground returns the file length on success and 0 on any failure, and onPostExecute
     * turns that into a toast.
     */
    public static class ProgressUploadTask extends AsyncTask<String, Integer, Long> {
		protected ProgressDialog progressDialog;
		Context context;
		/**
		 * Each constructor stores the newest instance here; nothing shown reads it.
		 */
		private static ProgressUploadTask current;
		
		public ProgressUploadTask() {
			current = this;
		}
		
		/**
		 * onPreExecute builds the dialog from this context, so it must be set before execute; the
		 * no-argument constructor leaves it null.
		 */
		public ProgressUploadTask(Context context) {
			current = this;
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog exists for
			// onProgressUpdate and onPostExecute.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("업로드 중 입니다.");
			progressDialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// After a cancel, AsyncTask calls this instead of onPostExecute, so this is where the
			// dialog goes away.
			progressDialog.dismiss();
		}
		
		@Override
		protected Long doInBackground(String... strings) {
			long byteRead = 0, byteAvailable = 0;
			// Expects seven strings in this order: server URL, form field name, local file path,
			// subject name, start, end and user name; with fewer, the task fails before reaching
			// the try block.
			String serverUrl = strings[0], idx = strings[1], uploadFilePath = strings[2]
					, subj = strings[3], started = strings[4], ended = strings[5], name = strings[6];
	        try {
	            String lineEnd = "\r\n";
	            String twoHyphens = "--";
	            // The boundary must match the one in the Content-Type header; each part opens with
	            // two hyphens plus the boundary, and the body closes with the boundary wrapped in
	            // hyphens on both sides.
	            String boundary =  "UploadGate";
	            int bytesRead, bufferSize;
	             
	            String[] dicPath = uploadFilePath.split("/");
	            String fileName = dicPath[dicPath.length-1];
	            
	            URL uploadUrl = new URL(serverUrl);
	            HttpURLConnection conn = (HttpURLConnection)uploadUrl.openConnection();
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	             
	            conn.setRequestMethod("POST"); 
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	             
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	
	            // write file to the Outputstream
	            dos.writeBytes(twoHyphens + boundary + lineEnd);
	            // idx serves as the form field name, and the file name is the last segment of the
	            // local path.
	            dos.writeBytes("Content-Disposition: form-data; name=\""+idx+"\";filename=\"" + fileName + "\"" + lineEnd);
	            dos.writeBytes(lineEnd);
	             
	            FileInputStream fis = new FileInputStream(uploadFilePath);
	            // Chunks are at most 1024 bytes, further bounded by what available reports.
	            bufferSize = Math.min(fis.available(), 1024);
	            byteAvailable = new File(uploadFilePath).length();
	            byte[] buffer = new byte[bufferSize];
	            
	            bytesRead = fis.read(buffer, 0, bufferSize);
	            int i = 0;
	            while (bytesRead > 0) {
		              dos.write(buffer, 0, bufferSize);
		              bufferSize = Math.min(fis.available(), 1024);
		              bytesRead = fis.read(buffer, 0, bufferSize);
		              // Progress assumes every chunk is full: after 3 chunks of a 1024-byte buffer
		              // on a 10000-byte file, byteRead is 3072 and the percentage 30;
		              // onProgressUpdate caps any overshoot at 100.
		              byteRead = buffer.length * ++i;
		              Integer[] progress = {(int)(((float)byteRead/byteAvailable)*100)} ;
		              publishProgress(progress);
	            }
	
	            dos.writeBytes(lineEnd);
	            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	             
	            fis.close();
	            dos.flush();
	             
	            // check status
	             
	            InputStream is = conn.getInputStream();            
	            int ch; 
	            StringBuffer b =new StringBuffer(); 
	            while( ( ch = is.read() ) != -1 ){ 
	                b.append( (char)ch ); 
	            }
	            String result=b.toString(); 
	            
	            dos.close();
	            
	            // The body loses its spaces and ==> markers, and the text between the first
	            // "result" and the next <BR> is taken: "result ==> OK<BR>" becomes "resultOK<BR>",
	            // which yields "OK". A reply without "result" throws and is reported as a failure.
	            result = result.replace(" ", "").replace("==>", "");
	            String[] result_variables = result.split("result");
	            String result_variable = result_variables[1].split("<BR>")[0];
	             
	            if("OK".equals(result_variable)) { // 업로드 성공시 업로드 정보를 전송한다.
	            	
	            	HashMap<String, String> params = new HashMap<String, String>();
                	
	            	// With .mp4 removed, the name needs at least five underscore-separated parts,
	            	// read as subject, year, sequence, user id and lesson, as in S_Y_Q_U_L.mp4;
	            	// fewer parts throw and the upload counts as failed.
	            	String[] spliFileName = fileName.replace(".mp4", "").split("_");
	            	
                	// Both hosts come from system properties with built-in defaults; the file's
                	// public URL joins the correction host and the file name.
                	params.put("sam_student_file", "http://" + System.getProperty("lorralio.correctionHost", "203.0.113.87") + "/correction/"+fileName);
                	params.put("subj", spliFileName[0]);
                	params.put("cyear", spliFileName[1]);
                	params.put("subjseq", spliFileName[2]);
                	params.put("userid", spliFileName[3]);
                	params.put("lesson", spliFileName[4]);
                	params.put("name", name);
                	params.put("subjnm", subj);
                	params.put("wit_cont", "correction");
                	params.put("started", started);
                	params.put("ended", ended);
                	params.put("class_type", "sam");
                	
                	// The registration post uses the shared appContext and its return value is
                	// ignored; only an exception here changes the returned length to 0.
                	new HttpsClient().post("http://" + System.getProperty("lorralio.registrationHost", "data.example") + "/program/app/get_opic.asp", params, appContext);
	            } else {
	            	Log.e("_TEST", "[DoProgressFileUpload.result] " + result_variable);
	            	// Zero is the failure signal that onPostExecute reads.
	            	byteAvailable = 0;
	            }
	            
	        } catch (Exception e) {
	            byteAvailable = 0;
	            Log.e("_TEST", "[DoProgressFileUpload.Error] " + e.toString());
	            e.printStackTrace();
	        }
	        return byteAvailable;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Caps the shown percentage at 100, since the chunk-count estimate can overshoot on
			// the last partial chunk.
			int availableProgress =  progress[0] <= 100 ? progress[0] : 100;
			progressDialog.setMessage("업로드 중 입니다. ( "+availableProgress+"% )");
		}
		
		@Override
		protected void onPostExecute(Long size) {
			// Any positive length counts as success.
			if(size > 0) {
				Toast.makeText(context, "업로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "업로드가 실패하였습니다.", Toast.LENGTH_LONG).show();
			}
			
			// Dismisses the dialog once and clears the field so it is not reused.
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
