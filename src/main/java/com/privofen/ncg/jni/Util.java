/*
 * Static helpers for an Android app: preferences, toasts, file and folder handling, HTTP fetches,
 * light tag and attribute parsing, time formatting, storage statistics and device probes. Most
 * helpers are independent, but some are chained. readFile sends http paths to the ranged
 * loadHttpFileBytes and local paths to a single file read. loadHttpJSONFile goes through
 * loadHttpFileString and loadHttpFileBytes, and a null from any step is passed up. getUrlResult
 * builds a query and hands it to getHttpResult, and getNetworkTime formats the seconds from
 * getNetworkTimeFromTimeServer. isOpenCore probes the media backend lazily; the probe shares the
 * static fields _socketPort and _backend between a worker thread and the caller.
 */
package com.privofen.ncg.jni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no instance state; the only mutable statics are
 * g_toast, _socketPort, _backend and m_isAvailableExternalMemory.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "WorldWriteableFiles" })
public class Util
{
	// Inflates the layout with a null parent, so the root element's layout_* attributes are not
	// applied; the cast requires the layout's root to be a ViewGroup.
	public static final ViewGroup GetExternalView(final Context context, int layout)
	{
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		return (ViewGroup)inflater.inflate(layout, null);
	}

	// Returns the ConnectivityManager type constant of the first network in getAllNetworkInfo
	// order that is connected or still connecting, or -1 when none is.
	public static final int getConnectedNetwork(Context activity)
	{
		final ConnectivityManager conManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (final NetworkInfo ni : conManager.getAllNetworkInfo())
			if (ni.isConnectedOrConnecting())
				return ni.getType();

		return -1;
	}

	final public static boolean isScreenLandscape(Context context)
	{
	    final int orientation = context.getResources().getConfiguration().orientation;
	    return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// Pins the requested orientation to whatever the configuration currently reports; an
	// orientation that is neither portrait nor landscape leaves the request unchanged.
	public static final void lockScreenRotation(Activity activity)
	{
		switch (activity.getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}
	}

	// Undoes lockScreenRotation by letting the system choose the orientation again.
	public static final void unlockScreenRotation(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	// Formats the server time as an ISO-8601 UTC string; seconds are scaled to milliseconds for
	// Calendar, and the month gets +1 because Calendar months start at zero.
	public static final String getNetworkTime() throws IOException
	{
		final long sec = getNetworkTimeFromTimeServer();
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(sec*1000);
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	public static final String getExternalPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// Creates the external-storage folder <external>/<package>/dnp if it is absent and returns its
	// path, so callers can write into it straight away.
	public static final String getDnpPath(Context context)
	{
		final String str = String.format("%s/%s/dnp", getExternalPath(), context.getPackageName());
		mkdir(str);
		return str;
	}

	// Holds only the most recently shown toast; each call to showSimpleMsg replaces it.
	static Toast g_toast = null;

	// Sleeps the calling thread for 5 ms after showing the toast; an interrupt during the sleep is
	// logged and ignored.
	public static final void showSimpleMsg(Context context, String text, int alertTime)
	{
		g_toast = Toast.makeText(context, text, alertTime);
		g_toast.show();
		try { Thread.sleep(5); } catch (final InterruptedException e) { e.printStackTrace(); }
	}

	// Same behaviour as showSimpleMsg(Context, String).
	public static final void showSimplyMsg(Context context, String text)
	{
		showSimpleMsg(context, text, Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsg(Context context, String text)
	{
		showSimpleMsg(context, text, Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsgLong(Context context, String text)
	{
		showSimpleMsg(context, text, Toast.LENGTH_LONG);
	}

	public static final void showSimpleMsg(Context context, int id)
	{
		showSimpleMsg(context, context.getResources().getString(id), Toast.LENGTH_SHORT);
	}

	public static final void showSimpleMsgLong(Context context, int id)
	{
		showSimpleMsg(context, context.getResources().getString(id), Toast.LENGTH_LONG);
	}

	public static final boolean isHttp(final String path)
	{
		return (path.startsWith("http://") || path.startsWith("https://"));
	}

	// Every setting helper reads or writes the same private preferences file "settingValue"; a
	// missing key reads as the empty string unless a default is given.
	public static final String getSettingValue(Context context, String id)
	{
		return getSettingValue(context, id, "");
	}

	public static final String getSettingValue(Context context, String id, String defValue)
	{
		SharedPreferences pref = context.getSharedPreferences("settingValue", 0);
		return pref.getString(id, defValue);
	}

	// Returns values in the same order as idArray, with "" for each key that has no stored value.
	public static final String[] getSettingValue(Context context, String[] idArray)
	{
		final SharedPreferences pref = context.getSharedPreferences("settingValue", 0);
		final String[] valueArray = new String[idArray.length];
		for (int i = 0; i < idArray.length; i++)
			valueArray[i] = pref.getString(idArray[i], "");
		return valueArray;
	}

	// commit writes synchronously on the calling thread before returning.
	public static final void setSettingValue(Context context, String id, String value)
	{
		final SharedPreferences pref = context.getSharedPreferences("settingValue", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(id, value);
		editor.commit();
	}

	// Only the first min(idArray.length, value.length) pairs are stored, and all of them go into
	// one commit.
	public static final void setSettingValue(Context context, String[] idArray, String[] value)
	{
		final SharedPreferences pref = context.getSharedPreferences("settingValue", 0);
		SharedPreferences.Editor editor = pref.edit();
		final int size = Math.min(idArray.length, value.length);
		for (int i = 0; i < size; i++)
		{
			editor.putString(idArray[i], value[i]);
		}
		editor.commit();
	}

	// Takes the text after the last dot; for "movie.mp4.ncg" the "ncg" part is stripped and the
	// call recurses on "movie.mp4", returning "mp4" in lower case. A name with no dot is returned
	// whole, and a non-"ncg" extension keeps its case.
	public static final String getExtension(String filename)
	{
		String result = filename.substring(filename.lastIndexOf(".")+1, filename.length());
		if ( result.compareTo("ncg") == 0 )
		{
			result = getExtension(filename.substring(0, filename.length()-result.length()-1)).toLowerCase();
		}
		return result;
	}

	static final private long SIZE_KB = 1024L;
	static final private long SIZE_MB = 1024L * 1024L;
	static final private long SIZE_GB = 1024L * 1024L * 1024L;

	// Units are binary and the thresholds are strict: 1024 gives "1024 byte", 1536 gives "1.50
	// KB", and zero or negative gives "0". The decimal separator follows the default locale.
	public static final String getFileSizeString(long size)
	{
		String result = "";
		try
		{
			if ( size <= 0 )
				result = String.format("0");
			else if ( size > SIZE_GB )
				result = String.format("%.2f GB", (float)size/(float)SIZE_GB);
			else if ( size > SIZE_MB )
				result = String.format("%.2f MB", (float)size/(float)SIZE_MB);
			else if ( size > SIZE_KB )
				result = String.format("%.2f KB", (float)size/(float)SIZE_KB);
			else
				result = String.format("%d byte", size);
		}
		catch ( IllegalFormatException e )
		{
		}
		catch ( java.lang.NullPointerException e )
		{
		}
		return result;
	}

	// Sets 5 s connect and read timeouts on the client's own parameters, so they also apply to
	// later requests made with the same client. It returns the body only when BasicResponseHandler
	// accepts the status (below 300), and null on any failure.
	public static final String getHttpResult(String urlInfo, HttpClient httpClient)
	{
		final HttpGet request = new HttpGet(urlInfo);
		final BasicResponseHandler handler = new BasicResponseHandler();
		final HttpParams httpParameters = httpClient.getParams();
		final int timeoutConnection = 5000;
		final int timeoutSocket = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpResponse response;
		try
		{
			response = httpClient.execute(request);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		String result;
		try
		{
			result = handler.handleResponse(response);
		}
		catch (HttpResponseException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return result;
	}

	// Characters kept unescaped by safeUrlEncoder, in addition to those Uri.encode never escapes.
	private static final String ALLOW_URI = ":/._?&=";

	public static final String safeUrlEncoder(final String path)
	{
		return safeUrlEncoder(path, "UTF-8");
	}

	public static final String safeUrlEncoder(final String path, String encoding)
	{
		final String buffer = Uri.encode(path, ALLOW_URI);
		final String tempStr = buffer.toLowerCase();
		if (tempStr.startsWith("http://") || tempStr.startsWith("https://"))
			return buffer;
		return "http://"+buffer;
	}

	// Treats backslashes as separators, so "C:\\dir\\a.txt" yields "a.txt". String.split drops
	// trailing empties, so "a/b/" yields "b", and a path made only of separators is returned as
	// normalised.
	public static final String getFilenameFromFilePath(String path)
	{
		String path_modified = path.replace('\\', '/');
		String[] path_parts = path_modified.split("/");

		if ( path_parts == null )
			return null;
		else if ( path_parts.length < 1 )
			return path_modified;
		return path_parts[path_parts.length-1];
	}

	// listFiles returns null for a missing path or a non-directory, which gives an empty list;
	// entries keep the order listFiles returns.
	public static final ArrayList<File> getFolderList(final String dir)
	{
		final ArrayList<File> rc = new ArrayList<File>();
		final File directory = new File(dir);
		final File[] listFiles = directory.listFiles();
		if (listFiles != null)
		{
			final int size = listFiles.length;
			for (int i = 0; i < size; i++)
			{
				final File file = listFiles[i];
				if (file.isDirectory())
				{
					rc.add(file);
				}
			}
		}
		return rc;
	}

	public static final ArrayList<File> getFileList(final String dir)
	{
		final ArrayList<File> rc = new ArrayList<File>();
		final File directory = new File(dir);
		final File[] listFiles = directory.listFiles();
		if (listFiles != null)
		{
			final int size = listFiles.length;
			for (int i=0; i<size; i++)
			{
				final File file = listFiles[i];
				if (file.isFile())
				{
					rc.add(file);
				}
			}
		}
		return rc;
	}

	// mkdirs also creates missing parents; its failure is not reported.
	public static final void mkdir(final String dir)
	{
		final File file = new File(dir);
		if (!file.isDirectory())
		{
			file.mkdirs();
		}
	}

	// Removes an existing destination unless it is the source itself, then renames. Returns false
	// when the source is missing or File.renameTo fails, as it can across file systems.
	public static final boolean moveFile(String fileSrc, String fileDest)
	{
		final File src = new File(fileSrc);
		if (!src.exists())
			return false;
		final File dest = new File(fileDest);
		if (dest.exists() && src.getAbsolutePath().compareTo(dest.getAbsolutePath()) != 0)
			dest.delete();
		return src.renameTo(dest);
	}

	public static final boolean checkIfFileExists(final String file)
	{
		return (file != null) ? new File(file).exists() : false;
	}

	public static final void deleteFile(String file)
	{
		final File temp = new File(file);
		if (temp.exists())
			temp.delete();
	}

	// The argument is in milliseconds despite its name. 3725000 gives hour 1, then 125000 leaves
	// min 2, then 5000 becomes 5 s, so the result is "1:02:05"; under an hour, 65000 gives
	// "01:05".
	public static final String msecInt2timeValue(int sec)
	{
		if ( sec < 0 )
			return "00:00:00";

		final int hour = sec / 3600000;
		sec -= hour * 3600000;
		final int min = sec / 60000;
		sec -= min * 60000;
		sec /= 1000;

		if ( hour == 0 )
			return String.format("%02d:%02d", min, sec);
		return String.format("%01d:%02d:%02d", hour, min, sec);
	}

	// Reference density that pixel values passed to pixel2dip and dip2pixel are assumed to be
	// designed for.
	public static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	// Rescales from the 1.5 reference to the device density and truncates; at density 2.0, 30 px
	// gives 40.
	public static final int pixel2dip(Context _context, int pixel)
	{
		return (int)(((float)pixel / DEFAULT_HDIP_DENSITY_SCALE) * _context.getResources().getDisplayMetrics().density);
	}

	// Inverse of pixel2dip, truncated; at density 2.0, 30 gives 22 because 22.5 is cut.
	public static final int dip2pixel(Context _context, int dip)
	{
		return (int)(((float)dip / _context.getResources().getDisplayMetrics().density) * DEFAULT_HDIP_DENSITY_SCALE);
	}

	// Reads the whole body into memory with a 5 s connect and 3 s read timeout, and returns null
	// on any URL or I/O error.
	public static final byte[] loadHttpFileBytes(final String _path)
	{
		try
		{
			final URL url = new URL(_path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(3000);
			conn.connect();

			final InputStream is = conn.getInputStream();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final byte[] temp = new byte[4096];

			int len;
			while ((len = is.read(temp)) > 0)
				bos.write(temp, 0, len);

			is.close();

			return bos.toByteArray();
		}
		catch (final MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	// Sends a Range header from byte 0 and fills a buffer of exactly length bytes. If the stream
	// ends early the remaining bytes stay zero, and failures are rethrown as Ncg2HttpException
	// with code -1.
	public static final byte[] loadHttpFileBytes(final String _path, int length) throws Ncg2HttpException
	{
		try
		{
			final URL url = new URL(_path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=0-" + length);
			conn.connect();

			final InputStream is = conn.getInputStream();
			final byte[] temp = new byte[length];
			int offset = 0;
			int count;
			while (offset < length && (count = is.read(temp, offset, length - offset)) > 0)
			{
				offset += count;
			}
			is.close();

			return temp;
		}
		catch (final MalformedURLException e)
		{
			throw new Ncg2HttpException(_path, "MalformedURLException Occurred, " + e.getMessage(), -1);
		}
		catch (final IOException e)
		{
			throw new Ncg2HttpException(_path, "IOExcetpion Occurred, " + e.getMessage(), -1);
		}
	}

	// Decodes with the platform default charset.
	public static final String loadHttpFileString(String _path)
	{
		final byte[] temp = loadHttpFileBytes(_path);
		if (temp == null)
			return null;
		return new String(temp);
	}

	public static final JSONObject loadHttpJSONFile(String _path)
	{
		final String temp = loadHttpFileString(_path);
		if (temp == null)
			return null;

		try
		{
			return new JSONObject(temp);
		}
		catch (JSONException e)
		{
			//만약 temp가 JSON 객체가 아니면 null을 반환
			e.printStackTrace();
		}
		return null;
	}

	// Returns the trimmed value, or null when the key is missing; a non-string value is converted
	// to text by getString.
	public static final String getStringFromJSON(final JSONObject jobj, final String key)
	{
		String result = null;
			try
			{
				result = jobj.getString(key).trim();
			}
			catch (JSONException e)
			{
			}
		return result;
	}

	// Block size is widened to long before the multiplication, so large volumes do not overflow
	// int.
	public static long GetAvailableInternalMemorySize()
	{
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (blockSize * availableBlocks);
	}

	public static long GetTotalInternalMemorySize()
	{
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return (blockSize * totalBlocks);
	}

	// Evaluated once at class load and counts only read-write mounts, unlike
	// isExternalStorageAvailable, which checks the state on each call and also accepts read-only.
	static boolean m_isAvailableExternalMemory = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

	public static boolean isExternalStorageAvailable()
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		return false;
	}

	public static long GetAvailableExternalMemorySize()
	{
		final File path = Environment.getExternalStorageDirectory();
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (blockSize * availableBlocks);
	}

	public static long GetTotalExternalMemorySize()
	{
		String state = Environment.getExternalStorageState();

		final File path = Environment.getExternalStorageDirectory();
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return (blockSize * totalBlocks);
	}

	// Opens the package installer on the file and finishes the activity; if startActivity throws,
	// the error is logged and the activity stays open.
	public static void ExecuteApk(Activity activity, String filePath)
	{
		Uri uri = Uri.fromFile(new File(filePath));
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
			activity.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Returns true for release 2.3 or later: "2.3.4" gives true, "2.2" gives false, a bare "2"
	// gives false, and "4.0-abc" is cut at the dash before parsing. A version that fails to parse
	// falls through to true.
	public static boolean checkAndroidVersion()
	{
		final String version = Build.VERSION.RELEASE;
		final int pos = version.indexOf("-");
		final String preversion = (pos > 0) ? version.substring(0, pos) : version;
		try
		{
			final String[] sep = preversion.split("\\.");
			final int majorVersion = Integer.valueOf(sep[0]);
			if (majorVersion < 2)
				return false;
			if (majorVersion > 2)
				return true;

			if (sep.length < 2)
				return false;

			final int minorVersion = Integer.valueOf(sep[1]);
			if (minorVersion < 3)
				return false;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	// Log tag shared by the backend probe, getUrlResult, shellCmdExecute and
	// checkPacketSnifferRunning.
	final static String TAG = "detectBackend";
	// Local port of the probe's server socket, written by the worker thread before it signals the
	// started latch.
	public static int _socketPort = 0;
	// Cached probe result; it stays MP_UNKNOWN (0) when detection fails, so isOpenCore repeats the
	// probe on its next call.
	public static int _backend = 0;

	// True only when the backend is unknown or OpenCORE and the release is below 2.3.
	public static boolean isOpenCore()
	{
		if (_backend == 0)
			getMediaPlayerBackend();
		final boolean _isOpencoreBackend = (_backend < MP_STAGEFRIGHT);
		final boolean _isAvailable23 = checkAndroidVersion();
		if (_isOpencoreBackend && !_isAvailable23)
			return true;
		else
			return false;
	}

	public static final int MP_UNKNOWN = 0;
	public static final int MP_OPENCORE = 1;
	public static final int MP_STAGEFRIGHT = 2;

	// Opens a server socket on a free local port in a worker thread, points a MediaPlayer at it,
	// and reads the first non-empty chunk the player sends. If that text contains "stagefright" or
	// "OpenCORE", the matching constant is set. Each wait is capped at 500 ms, and the player is
	// released on every exit path.
	private static int getMediaPlayerBackend()
	{
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch finished = new CountDownLatch(1);

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Port 0 lets the system pick a free port, which is published through
					// _socketPort before the latch is released.
					final ServerSocket serverSocket = new ServerSocket(0);
					_socketPort = serverSocket.getLocalPort();
					started.countDown();

					final Socket socket = serverSocket.accept();
					Log.i(TAG, "accepted connection");

					final InputStream is = socket.getInputStream();
					final byte[] temp = new byte[2048];
					int readCount = -1;

					// Read again while zero bytes arrive; -1 at end of stream leaves the text
					// empty, so no backend is set.
					do
					{
						readCount = is.read(temp);
					}
					while (readCount == 0);

					final String str = (readCount > 0) ? new String(temp, 0, readCount) : "";
					if (str.indexOf("stagefright") >= 0)
						_backend = MP_STAGEFRIGHT;
					else if (str.indexOf("OpenCORE") >= 0)
						_backend = MP_OPENCORE;

					socket.close();
					serverSocket.close();
				}
				catch (final IOException e)
				{
					Log.w(TAG, e.toString());
				}
				finally
				{
					// Counting down in finally releases the caller's wait even when the socket
					// fails.
					finished.countDown();
				}
			}
		});

		Log.i(TAG, "waiting for socket port...");
		try
		{
			// If this times out, the URL below is built from whatever _socketPort holds at that
			// moment.
			started.await(500, TimeUnit.MILLISECONDS);
		}
		catch (final InterruptedException ignore)
		{
		}

		MediaPlayer mp = new MediaPlayer();
		try
		{
			final String url = String.format("http://127.0.0.1:%d/", _socketPort);
			Log.i(TAG, "connecting to " + url);
			mp.setDataSource(url);
			// prepareAsync starts the player's connection to the local socket without blocking
			// this thread.
			mp.prepareAsync();
		}
		catch (Exception e)
		{
			Log.w(TAG, e.toString());
			mp.release();
			return MP_UNKNOWN;
		}
		Log.i(TAG, "waiting for connection to finish...");
		try
		{
			finished.await(500, TimeUnit.MILLISECONDS);
		}
		catch (final InterruptedException ignore)
		{
		}
		Log.i(TAG, "connection finished");

		String name = "";
		switch (_backend)
		{
		case MP_UNKNOWN:
			name = "Unknown";
			break;
		case MP_OPENCORE:
			name = "OpenCORE";
			break;
		case MP_STAGEFRIGHT:
			name = "Stagefright";
			break;
		default:
			break;
		}
		Log.i(TAG, "MediaPlayer backend is " + name);

		mp.release();
		return _backend;
	}

	@SuppressLint("SdCardPath")
	public static Bitmap loadImageFile(Activity activity, String filename)
	{
		// Reads from the app's private files folder, the same folder loadHttpImageFileAndSaved
		// writes to; BitmapFactory returns null when the file is absent or cannot be decoded.
		final String path = String.format("/data/data/%s/files", activity.getPackageName());
		final String filepath = path + "/" + filename;
		return BitmapFactory.decodeFile(filepath);
	}

	/**
	 * 호출하는 액티비티 내부에 임의의 파일을 생성하도록 하고 http에서 이미지 파일을 다운로드 받아 이를 내부에 파일로 저장한다.
	 */
	@SuppressLint("SdCardPath")
	public static boolean loadHttpImageFileAndSaved(Activity activity, String url, String filename)
	{
		final String fileLocalPath = String.format("/data/data/%s/files", activity.getPackageName());
		final String fileAbsolutePath = fileLocalPath + "/" + filename;

		// An existing file is taken as already downloaded and no request is made.
		if (checkIfFileExists(fileAbsolutePath))
			return true;

		try
		{
			final URL bookImageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)bookImageUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();

			final InputStream is = conn.getInputStream();
			final byte[] temp = new byte[4096];

			// openFileOutput writes into the same private files folder whose path is checked
			// above.
			final FileOutputStream outStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);

			int len = 0;
			while ((len = is.read(temp)) > 0)
				outStream.write(temp, 0, len);

			is.close();
			outStream.flush();
			outStream.close();
			return true;
		}
		catch (final MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	// Sends the first min(key.length, value.length) pairs as a UTF-8 form body. Unlike
	// getHttpResult it sets no timeouts, and it returns null on any failure.
	public static final String postUrlResult(HttpClient httpClient, String urlInfo, String[] key, String[] value)
	{
		final HttpPost request = new HttpPost(urlInfo);
		final BasicResponseHandler handler = new BasicResponseHandler();

		final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		final int size = Math.min(key.length, value.length);
		for (int i = 0; i < size; i++)
			nameValuePairs.add(new BasicNameValuePair(key[i], value[i]));

		try
		{
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		HttpResponse response;
		try
		{
			response = httpClient.execute(request);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		String result;
		try
		{
			result = handler.handleResponse(response);
		}
		catch (HttpResponseException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return result;
	}

	// Appends the pairs without encoding: keys {"a","b"} with values {"1","2"} give url?a=1&b=2.
	// The "?" is always added, so urlInfo is expected to have no query of its own.
	public static final String getUrlResult(HttpClient httpClient, String urlInfo, String[] key, String[] value)
	{
		String url = urlInfo;
		final int size = Math.min(key.length, value.length);
		for (int i = 0; i < size; i++)
			if (i == 0)
				url += "?" + key[i] + "=" + value[i];
			else
				url += "&" + key[i] + "=" + value[i];

		Log.d(TAG, url);
		return getHttpResult(url, httpClient);
	}

	// Parses the input as GMT, then formats with a fresh formatter, which uses the device's
	// default time zone. Returns null on a parse failure.
	public static String gmtToLocalTime(String gmtString, String fromformat, String toformat)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(fromformat);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		try
		{
			Date date = sdf.parse(gmtString);
			sdf = new SimpleDateFormat(toformat);
			return sdf.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	// Runs the command through sh -c and collects standard output only, each line followed by
	// "\n"; any exception gives "".
	private static String shellCmdExecute(String cmd)
	{
		Runtime runtime = Runtime.getRuntime();
		String[] systemCommand = { "/system/bin/sh", "-c", cmd };
		StringBuilder output = new StringBuilder();
		try
		{
			Process process = runtime.exec(systemCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String string = reader.readLine();
			while (string != null)
			{
				Log.d(TAG, "[shellCmdExecute] shellCmdExecute()  : " + string);
				output.append(string);
				output.append("\n");
				string = reader.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		return output.toString();
	}

	// A flags value of "0x1103" becomes 0x1103, and its 0x100 bit is set, so the result is true,
	// while "0x9" gives false. Empty output from a failed shell call cannot be parsed and gives
	// false.
	public static boolean checkPacketSnifferRunning()
	{
		String cmd = "cat /sys/class/net/lo/flags";
		String output = "";

		output = Util.shellCmdExecute(cmd);

		int k;
		try
		{
			output = output.replace("0x", "");
			output = output.trim();
			k = Integer.parseInt(output, 16);
		}
		catch (NumberFormatException e)
		{
			Log.d(TAG, "[checkPacketSnifferRunning] NumberFormatException Exception Occured!");
			e.printStackTrace();
			return false;
		}

		// 0x100 is the promiscuous-mode flag of the interface
		if ((k & 0x100) == 0x100)
			return true;
		else
			return false;

	}

	@SuppressLint("SdCardPath")
	public static final boolean loadLibrary(Context context, String name)
	{
		// Looks only in the app's native library folder, using the lib<name>.so naming. A missing
		// file gives false; a file that exists but fails to load makes System.load throw.
		final String libPath = String.format("%s/lib%s.so", context.getApplicationInfo().nativeLibraryDir, name);
		if (new File(libPath).exists())
		{
			System.load(libPath);
			return true;
		}
		return false;
	}

	// Overwrites the destination when it exists; does nothing when the source is missing, and I/O
	// errors are only logged.
	public static final void file_copy(String fileSrc, String fileDest)
	{
		final File src = new File(fileSrc);
		if (src.exists())
		{
			final File dest = new File(fileDest);
			try
			{
				final FileInputStream fis = new FileInputStream(src);
				final FileOutputStream fos = new FileOutputStream(dest);
				final byte[] temp = new byte[4096];
				int len;
				while ((len = fis.read(temp, 0, 4096)) > 0)
					fos.write(temp, 0, len);
				fos.flush();
				fos.close();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	// Uses the device clock and produces the same text layout as getNetworkTime.
	public static final String getDeviceGMTTime()
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
		return sdf.format(new Date());
	}

	/**
	 * Asks the time servers one after another over the TIME protocol (port 37)
	 * and returns the seconds since 1970-01-01.
	 */
	public static final long getNetworkTimeFromTimeServer() throws IOException
	{
		final String[] servers = { "time.bora.net", "time.ewha.net", "time.korserve.net", "time.nuri.net" };
		// Eight bytes are allowed although the protocol sends four; only the readCount bytes
		// actually read are combined.
		final byte[] temp = new byte[8];
		for (int i = 0; i < servers.length; i++)
		{
			long seconds;
			try
			{
				final InetSocketAddress address = new InetSocketAddress(servers[i], 37);
				final Socket socket = new Socket();
				// A 1 s connect and read timeout per server keeps the worst case to a few seconds
				// before the final IOException.
				socket.setSoTimeout(1000);
				socket.connect(address, 1000);
				final BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
				final int readCount = bis.read(temp);
				bis.close();
				socket.close();

				// big-endian seconds since 1900-01-01
				seconds = 0;
				for (int j = 0; j < readCount; j++)
					seconds += (temp[j] & 0xffL) << ((readCount - 1 - j) * 8);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				continue;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				continue;
			}
			// seconds between 1900-01-01 and 1970-01-01
			return seconds - 2208988800L;
		}
		throw new IOException("Cannot get network time.");
	}

	// For "<a x=1>hi</a>" and tag "a", start is 0, the opening '>' is at 6 and "</a>" is at 9, so
	// "hi" is returned. Returns null when the opening or closing tag is missing.
	public static final String parserTag(String source, String tag)
	{
		final int start = source.indexOf("<" + tag);
		if (start < 0)
			return null;

		int openEnd = source.indexOf(">", tag.length() + start + 1);
		final int closeStart = source.indexOf("</" + tag + ">", openEnd);
		if (closeStart < 0)
			return null;

		if (start + tag.length() + 2 == closeStart - 1)
			return "";

		openEnd++;
		return source.substring(openEnd, closeStart);
	}

	// Tries the quoted form first, then attr= without a quote. For `<img src="a.png" w=3>`, src
	// gives "a.png" with a skip of 2. For w, the value ends at the next space or '>', so "3" is
	// returned with a skip of 1.
	public static final String parserAttr(String source, String attr)
	{
		int pos = source.indexOf(attr + "=\"");
		if (pos < 0)
		{
			pos = source.indexOf(attr + "=");
			if (pos < 0)
				return null;
		}

		// length of "=" or "=\"" between the attribute name and its value
		int valueOffset = 1;
		int tagEnd = source.indexOf(">", attr.length() + pos + 1);
		if (tagEnd == -1)
			tagEnd = source.length();

		// A quote found before the end of the tag means the value is quoted, so it ends at that
		// quote.
		int valueEnd = source.indexOf("\"", attr.length() + pos + 2);
		if (valueEnd != -1 && valueEnd <= tagEnd)
		{
			valueOffset = 2;
		}
		else
		{
			valueEnd = source.indexOf(" ", attr.length() + pos + 2);
			if (valueEnd == -1 || valueEnd > tagEnd)
			{
				valueEnd = source.indexOf(">", attr.length() + pos + 2);
				if (valueEnd == -1)
					valueEnd = source.length();
			}
		}

		if (valueEnd < 0)
			return null;
		if (attr.length() + pos + valueOffset == valueEnd)
			return "";
		return source.substring(pos + attr.length() + valueOffset, valueEnd);
	}

	// Limits the search to the text between "<tag" and the next '>', so attributes of other
	// elements are not matched.
	public static final String parserAttr(String source, String tag, String attr)
	{
		final int start = source.indexOf("<" + tag);
		if (start < 0)
			return null;

		final int end = source.indexOf(">", tag.length() + start + 1);
		return parserAttr(source.substring(start + tag.length() + 1, end), attr);
	}

	// Http paths fetch at most length bytes through a Range request. Local files are read with a
	// single read call, and length is replaced by the byte count that call returned; an empty file
	// gives "". Text is decoded with the platform charset.
	public static String readFile(String path, int length)
	{
		try
		{
			byte[] temp;
			if (isHttp(path))
			{
				temp = loadHttpFileBytes(path, length);
			}
			else
			{
				temp = new byte[length];
				final File file = new File(path);
				try
				{
					final FileInputStream fis = new FileInputStream(file);
					length = fis.read(temp);
					if (length == -1)
						return "";
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				catch (FileNotFoundException e)
				{
					throw new Ncg2Exception(e);
				}
				catch (IOException e)
				{
					throw new Ncg2Exception(e);
				}
			}
			return new String(temp, 0, length);
		}
		catch (Throwable t)
		{
			// Checked exceptions, such as the Ncg2HttpException from the ranged fetch, leave
			// unchanged without a throws clause on this method.
			throw sneakyThrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original throwable is thrown as it is. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

}
