/*
 * All calls go to the one agent that AgentHolder supplies. register may be called repeatedly: it
 * initializes the agent only once but replaces the web server listener each time. release passes
 * the teardown to the agent.
 */
package com.lorralio.kspace;

import android.content.Context;

import com.privofen.ncg2.Ncg2Agent;

/**
 * Starts and ends the DRM agent for the application: register initializes it (offline playback of
 * downloaded lessons allowed) and lets the playback helper hear the agent's local web server.
 */
public class ServiceManager {
    private static ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public Ncg2Agent getService() {
        return AgentHolder.getAgent();
    }

    public void register(Context context, HttpFormPoster helper) {
        Ncg2Agent agent = getService();
        if (!agent.isInitialized()) {
            // The application context keeps any activity out of the long-lived agent.
            agent.init(context.getApplicationContext(), Ncg2Agent.OfflineSupportPolicy.OfflineSupport);
        }
        // Runs on every register, so the last registered helper receives the server events.
        agent.getLocalWebServer().setWebServerListener(helper);
    }

    public void release() {
        getService().release();
    }
}
