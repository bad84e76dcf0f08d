/*
 * Stand-in for the VisualOn OSMP player SDK's event listener (no registry serves the SDK): the two callbacks and the
 * event ids Ncg2PlayerVisualOn handles.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE, VO_OSMP_CB_VIDEO_RENDER_START, VO_OSMP_SRC_CB_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_CONNECTION_FAIL, VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, VO_OSMP_SRC_CB_DRM_FAIL,
        VO_OSMP_SRC_CB_DRM_NOT_SECURE, VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL, VO_OSMP_SRC_CB_CONNECTION_REJECTED,
        VO_OSMP_CB_ERROR, VO_OSMP_CB_SEEK_COMPLETE, VO_OSMP_CB_CODEC_NOT_SUPPORT, VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        VO_OSMP_CB_LICENSE_FAIL, VO_OSMP_SRC_CB_OPEN_FINISHED;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pObj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pObj);
}
