/*
 * Tracks whether an HDMI display is attached, using two sources: the HDMI_PLUGGED broadcast and
 * log lines read by the LogcatReader thread. init registers the broadcast receiver. isReady runs
 * on the reader thread before logcat starts; it builds the rule table and adds one logcat filter
 * spec per rule, plus a spec that silences everything else. Each log line is tested only against
 * the patterns for the opposite of the current state. Both sources share hdmiConnected, and any
 * flip from either one posts the listener callback through the Handler.
 */
package com.privofen.ncg2.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

class HdmiPlugMonitor extends LogcatReader
{
	private static final String HDMI_PLUGGED_ACTION = "android.intent.action.HDMI_PLUGGED";
	private static final String EXTRA_STATE = "state";
	private boolean hdmiConnected = false;
	private HdmiStateListener listener = null;
	/**
	 * Built without a Looper argument, so it posts to the Looper of the thread that constructed
	 * the monitor, and listener callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Reads hdmiConnected when it runs, not when it was posted, so two quick flips deliver two
	 * callbacks that both report the latest state.
	 */
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null)
			{
				listener.onHdmiStateChanged(hdmiConnected);
			}
		}
	};

	/**
	 * A tag of "StatusBarPolicy:D" gives strippedTag "StatusBarPolicy" and header
	 * "D/StatusBarPolicy", which is the start of a line in logcat's brief format. The tag must be
	 * at least two characters, with a one-letter priority last.
	 */
	private boolean matchesPrefix(String line, String tag)
	{
		String strippedTag = tag.substring(0, tag.length() - 2);
		String header = tag.substring(tag.length() - 1, tag.length()) + "/" + strippedTag;
		if (line.startsWith(header)) {
			return true;
		} else {
			return false;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().compareTo(HDMI_PLUGGED_ACTION) == 0) {
				try {
					boolean oldState = hdmiConnected;
					// Missing extras throw here, and the empty catch leaves the state unchanged. A
					// missing "state" key reads as false.
					boolean newState = intent.getExtras().getBoolean(EXTRA_STATE);
					if (hdmiConnected != newState) {
						hdmiConnected = newState;
						notifyStateChanged();
					}
				} catch (Exception e) {}
			}
		}
	};
	
	class LogFilter {
		class LogFilterRule {
			String tag;
			int matchType;
			String connectedPattern;
			String disconnectedPattern;
		};
		
		private ArrayList<LogFilterRule> rules;
		
		public LogFilter(String[] filterDefs) {
			rules = new ArrayList<LogFilter.LogFilterRule>();
			
			for (int i = 0; i < filterDefs.length; i++) {
				String filterDef = filterDefs[i];
				
				if (filterDef.startsWith("logFilter:") == false) {
					continue;
				}
				
				filterDef = filterDef.substring("logFilter:".length());
				// The expected form is tag:priority, match type, connected pattern, disconnected
				// pattern. Patterns therefore cannot contain commas, and any segment after the
				// fourth is ignored.
				String[] segs = filterDef.split(",");
				
				if (segs.length < 4) {
					continue;
				}
				
				LogFilterRule rule = new LogFilterRule();
				rule.tag = segs[0];
				// Stores the character code of the first letter, so the switch in matches can
				// compare it against the char literals 'c', 's' and 'e'.
				rule.matchType = Integer.valueOf(segs[1].charAt(0));
				// Segments are not trimmed, so " connected" keeps its leading space and does not
				// match inside " disconnected".
				rule.connectedPattern = segs[2];
				rule.disconnectedPattern = segs[3];
				rules.add(rule);
			}
		}
		
		public ArrayList<String> getLogcatTags() 
		{
			ArrayList<String> list = new ArrayList<String>();
			
			for (Iterator<LogFilterRule> iter = rules.iterator(); iter.hasNext();) {
				LogFilterRule rule = iter.next();
				list.add(rule.tag);
			}
			
			// The "*:S" spec silences every tag not listed above it. Duplicate tags, such as the
			// two AudioService entries, are kept.
			list.add("*:S");
			
			return list;
		}
		
		/**
		 * Stops at the first rule whose pattern matches, then requires the line to start with that
		 * rule's header. If the header does not match, no later rule is tried. With no rules it
		 * returns false.
		 */
		public boolean matches(String line, boolean connected) 
		{
			boolean match = false;
			int i = 0;
			
			for (i = 0; i < rules.size(); i++) {
				LogFilterRule rule = rules.get(i);
				String pattern = "";
				
				if (connected) {
					pattern = rule.connectedPattern;
				} else {
					pattern = rule.disconnectedPattern;
				}
				
				switch (rule.matchType) {
					case 'c':
						match = line.contains(pattern);
						break;
					case 's':
						match = line.startsWith(pattern);
						break;
					case 'e':
						match = line.endsWith(pattern);
						break;
					default:
						if (line.compareTo(pattern) == 0) {
							match = true;
						} else {
							match = false;
						}
						break;
				}
				
				if (match) {
					break;
				}
			}
			
			if (match) {
				// The loop broke on a match, so i still indexes the rule that matched.
				LogFilterRule rule = rules.get(i);
				
				if (matchesPrefix(line, rule.tag) == false) {
					match = false;
				}
			}
			
			return match;
		}
	}
	
	private LogFilter logFilter;
	
	@Override
	public boolean init(Context context)
	{
		// The base init stores the context and clears the filter list, which registerReceiver
		// relies on.
		if (super.init(context) == false)
		{
			return false;
		}
		
		DebugLog.init(context);
		registerReceiver();
		return true;
	}
	
	private void registerReceiver()
	{
		if (context != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(HDMI_PLUGGED_ACTION);
			context.registerReceiver(receiver, filter);
		}
	}
	
	private void unregisterReceiver()
	{
		if (context != null)
		{
			context.unregisterReceiver(receiver);
		}
	}
	
	@Override
	public boolean isReady()
	{
		// Rules are rebuilt on every call, but filters are cleared only by init, so a further run
		// without init appends another copy of every spec.
		loadLogFilters();
		ArrayList<String> tags = logFilter.getLogcatTags();
		
		for (Iterator<String> iter = tags.iterator(); iter.hasNext();) {
			String tag = iter.next();
			addFilter(tag);
		}
		
		return true;
	}
	
	public void loadLogFilters() {
		String[] filters = new String[] {
				"logFilter:StatusBarPolicy:D,c,onHdmiPlugIn Starting!,onHdmiPlugOut Starting!",
				"logFilter:StatusBar.DisplayController:D,c,onHdmiPlugIn Starting!,onHdmiPlugOut Starting!",
				"logFilter:SurfaceFlinger:D,c,setHdmiStatus(uint32_t) HDMI cable status = 1,setHdmiStatus(uint32_t) HDMI cable status = 0",
				"logFilter:AudioService:W,c, connected, disconnected",
				"logFilter:AudioService:V,c,_connected,_disconnected",
				"logFilter:HDMIService:I,e,HDMI connected and start out,REMOVE Event received and stop HDMI Out,LG-SU760",
				"logFilter:HDMIService:E,e,state = 1,state = 0",
				"logFilter:DisplayService:D,e,enableHDMIOutput(true),enableHDMIOutput(false),HTC_X515E",
				"logFilter:hdmid:D,c,sethdmistatus:1,sethdmistatus:0",
				"logFilter:HDMIService:E,e,HDMI_CABLE_CONNECTED,HDMI_CABLE_DISCONNECTED",
				"logFilter:hdmid:D,c,setHdmiStatus:1,setHdmiStatus:0",
				"logFilter:HDMIObserver:E,c, ACTION_HDMI_PLUG: state: 1 name:, ACTION_HDMI_PLUG: state: 0 name:",
		};
		
		logFilter = new LogFilter(filters);
	}
	
	@Override
	public void close()
	{
		super.close();
		unregisterReceiver();
		// Set to null only after super.close and unregisterReceiver, both of which still need the
		// context.
		this.context = null;
	}
	
	public void setListener(HdmiStateListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onLogLine(String line)
	{
		if (line == null)
		{
			return;
		}
		
		Logger.log(line);
		
		boolean oldHdmiConnected = hdmiConnected;
		
		// When connected, only disconnect patterns can flip the state, and when disconnected, only
		// connect patterns can.
		if (hdmiConnected) {
			if (logFilter.matches(line, false)) {
				hdmiConnected = false;
			}
		} else {
			if (logFilter.matches(line, true)) {
				hdmiConnected = true;
			}
		}
		
		if (oldHdmiConnected != hdmiConnected) {
			notifyStateChanged();
		}
	}
	
	private void notifyStateChanged()
	{
		handler.post(notifyRunnable);
	}

	public boolean isHdmiConnected()
	{
		return hdmiConnected;
	}
}
