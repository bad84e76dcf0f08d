/*
 * Stand-in for the CodeN nPlayer+ SDK's API-key authentication (no registry serves the SDK). There is no CodeN
 * server to verify a key against here, so nothing is ever authorised.
 */
package com.coden.nplayerplus;

import android.content.Context;

public class NPlayerAuth {
    public void init_data(Context context, String apiKey, String domain, String extra) {
    }
}
