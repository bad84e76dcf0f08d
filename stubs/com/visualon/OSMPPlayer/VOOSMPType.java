/*
 * Stand-in for the VisualOn OSMP player SDK's type constants (a commercial player no registry serves): only the
 * constants Ncg2PlayerVisualOn uses. The numbers are this stand-in's own; decoder types are distinct bit flags.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {
    public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_PREFERENCE { VO_OSMP_PREF_NO_SEEK_PRECISE }

    public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }

    public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(1), VO_OSMP_DEC_VIDEO_IOMX(2), VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(4),
        VO_OSMP_DEC_AUDIO_SW(8);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_ZOOM_MODE { VO_OSMP_ZOOM_ORIGINAL, VO_OSMP_ZOOM_LETTERBOX, VO_OSMP_ZOOM_FITWINDOW }

    public enum VO_OSMP_STATUS { VO_OSMP_STATUS_PLAYING }
}
