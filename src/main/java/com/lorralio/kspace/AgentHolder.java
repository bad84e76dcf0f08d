/*
 * Holds process-wide static state: one agent obtained from the factory when the class loads,
 * returned by getAgent, plus a sample name, a key and an object list.
 */
package com.lorralio.kspace;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.util.ArrayList;

public class AgentHolder {
	
	public static String sdkSampleName = "NCG2SdkSample";
	
	static Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
	static String sampleKey = "ncg_sample";
	
	private static ObjectStore store = new ObjectStore();
	
	public static final Ncg2Agent getAgent() {
		return agent;
	}
	
	static class ObjectStore {
		ArrayList<Object> items = new ArrayList<Object>();
	}

}
