/*
 * An eagerly created singleton that hands out the same Ncg2Agent as AgentHolder, so both routes
 * reach one agent.
 */
package com.lorralio.kspace;

import com.privofen.ncg2.Ncg2Agent;

/**
 * The DRM agent as the page screens reach it; it is the agent AgentHolder holds.
 */
public class InkaManager {
    private static InkaManager instance = new InkaManager();

    public static InkaManager getInstance() {
        return instance;
    }

    public Ncg2Agent getAgent() {
        return AgentHolder.getAgent();
    }
}
