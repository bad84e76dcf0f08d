/*
 * Runs logcat as a child process on its own thread and passes each output line to the subclass's
 * onLogLine. start spawns the thread. run then calls isReady, where subclasses add filter specs,
 * kills any logcat process whose pid an earlier run saved, starts "logcat -d" with the filters,
 * saves the new pid in the "NCG2SDK" preferences, and reads lines while running is set.
 * stopWatching clears the flag, destroys the process, interrupts and joins the thread, and resets
 * the saved pid. init must come before start, because run reads the context.
 */
package com.privofen.ncg2.hdmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class LogcatReader implements Runnable
{
	private Thread thread = null;
	private Process process;
	private boolean running = false;
	protected Context context;
	private ArrayList<String> filters = new ArrayList<String>();
	/**
	 * A static flag, so it switches log output for every instance at once.
	 */
	private static boolean enabled = true;
	
	public boolean init(Context context)
	{
		this.context = context;
		// Dropping the filter specs of a previous run keeps them from piling up in the next
		// command line.
		filters.clear();
		return true;
	}
	
	public void addFilter(String filter) {
		filters.add(filter);
	}
	
	/**
	 * Starts the logcat reading thread unless it is already running.
	 * @return always true
	 */
	public boolean start()
	{
		// run clears running when it ends, so start can launch a fresh thread once the previous
		// one has finished.
		if (running) return true;
		
		running = true;
		thread = new Thread(this);
		thread.start();
		return true;
	}
	
	public void stopWatching()
	{
		Log.d("NCG_Agent", "stopWatchLogcatDataThread() Called.");
		running = false;
		
		if (process != null) {
			// Destroying logcat first ends its output, so the reading loop is not left waiting on
			// a live process.
			process.destroy();
		}
		
		if (thread != null) {
			thread.interrupt();
			running = false;
			try {
				// Waits at most three seconds, and the reference is dropped even if the thread is
				// still alive.
				thread.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
		
		if (this.context != null)
		{
			// Writes -1 so the next run's killPreviousProcess finds no pid above zero and kills
			// nothing.
			clearPreviousPid(context);
		}
	}
	
	/**
	 * Clear logcat buffer.
	 * 과거 로그를 버리고 새로 수집될 로그만 수집하는 경우
	 */
	public void clearLogcatBuffer() {
		try {
			Process proc = Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
			// Blocks the caller until "logcat -c" has finished clearing the buffer.
			proc.waitFor();
			proc.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public abstract boolean isReady();
	
	public void run()
	{
		log("[logcatProcess] run() ++ ");
		
		if (isReady() == false)
		{
			// Reset here as well so a later start is not refused.
			running = false;
			thread = null;
			return;
		}
		
		killPreviousProcess();
		
		process = null;
		
		try {
			ArrayList<String> cmdList = new ArrayList<String>();
			cmdList.add("logcat");
			// With -d, logcat prints the buffer and exits. After the dump, readLine returns null
			// and the loop idles in 100 ms sleeps until running is cleared.
			cmdList.add("-d");
			cmdList.addAll(filters);
			
			String[] cmds = (String[])cmdList.toArray(new String[0]);
			process = Runtime.getRuntime().exec(cmds);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			// A failure is only logged, which leaves the previously stored pid in place.
			savePid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		InputStream inStream = process.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
		
		//////////////////////////////////////////////////////////////////////////
		// Read the logcat output line by line
		String line;

		while (running) {
			try {
				// An interrupt here is ignored, so the loop goes on to test running again.
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			try {
			
			line = bufferedReader.readLine();
			
			if (line != null) {
				onLogLine(line);		
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					continue;
				}
			}
			} catch (IOException e) {
				e.printStackTrace();
				// A read error ends the loop, and the stream is then closed below.
				break;
			}

		}
		
		
		try {
			bufferedReader.close();
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		running = false;
	}
	
	public abstract void onLogLine(String line);
	
	public void close()
	{
		stopWatching();
	}
	
	public static void clearPreviousPid(Context c)
	{
		log("[clearPreviousLogCatProcessID] ++");
		// Mode 0 is MODE_PRIVATE. commit writes synchronously before returning.
		SharedPreferences prefs = c.getSharedPreferences("NCG2SDK", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("LogCatPID", -1);
		editor.commit();
		log("[clearPreviousLogCatProcessID] --");
	}
	
	private void killPreviousProcess() {
		log("[killPreviousLogCatProcess] ++");
		SharedPreferences prefs = context.getSharedPreferences("NCG2SDK", 0);
		int pid = prefs.getInt("LogCatPID", -1);
		log("[killPreviousLogCatProcess] : PID [" + pid + "]");
		// Requiring a positive pid skips the -1 default and the value written by clearPreviousPid.
		if(pid > 0)
			android.os.Process.killProcess(pid);
		log("[killPreviousLogCatProcess] --");
	}
	
	private void savePid() throws IllegalAccessException
	{
		int pid = -1;
		String processName = process.getClass().getName();

		// The pid is read from a private field, "pid" or else "id", and only for that exact
		// implementation class. Any other class leaves -1, which is saved so the next run kills
		// nothing.
		if (android.os.Process.supportsProcesses()) {
			// read the pid of the logcat process through its private field
			if (processName.equals("java.lang.ProcessManager$ProcessImpl")) {
				
				String[] fieldNames = new String[] { "pid", "id" };
				for (String field_name : fieldNames) {
					try {

						Field field = process.getClass().getDeclaredField(field_name);
						field.setAccessible(true);

						pid = field.getInt(process);
						break;

					} catch (NoSuchFieldException ex) {
					} 
					
				}
			} // end of ProcessImpl
		} // end of Process.supportsProcesses()
		
		SharedPreferences prefs = context.getSharedPreferences("NCG2SDK", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("LogCatPID", pid);
		editor.commit();
	}
	
	private static void log(String message) {
		if (enabled) {
			Log.d("LogCatProcess", message);
		}
	}
	
	public static void enableLogging() {
		enabled = true;
	}
	
	public static void disableLogging() {
		enabled = false;
	}
}
