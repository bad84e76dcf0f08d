/*
 * Gives code outside the package the agent, typed only as the Ncg2Agent interface.
 */
package com.privofen.ncg2;

/**
 * Hands out the agent singleton, whose implementation is package-private.
 */
public class Ncg2SdkFactory {
	public static Ncg2Agent getNcgAgentInstance() {
		return Ncg2AgentImpl.getInstance();
	}
}
