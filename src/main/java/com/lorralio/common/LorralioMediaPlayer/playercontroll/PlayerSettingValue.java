/*
 * Two enums pair each spinner label with its value, and a static field keeps the resolution
 * selection across screens.
 */
package com.lorralio.common.LorralioMediaPlayer.playercontroll;

/**
 * The choices of the players' speed and resolution spinners. LOWSPEED is the normal rate, which every player selects
 * at start (ProperyUtil's default speed is 1.0 too).
 */
public class PlayerSettingValue {

    /** The resolution spinner's selection. */
    public static int resolutionIndex = 0;

    /**
     * Declared fastest first, so values() lists 2.0x at index 0 and LOWSPEED, the 1.0 rate, at
     * index 3.
     */
    public enum SpeedOption {
        DOUBLESPEED("2.0배속", 2.0f),
        HIGHSPEED("1.5배속", 1.5f),
        MIDSPEED("1.2배속", 1.2f),
        LOWSPEED("1.0배속", 1.0f);

        private final String label;
        private final float speed;

        SpeedOption(String label, float speed) {
            this.label = label;
            this.speed = speed;
        }

        public String getLabel() {
            return label;
        }

        public float getSpeed() {
            return speed;
        }
    }

    /**
     * values() lists these from the lowest quality to the highest.
     */
    public enum ResolutionOption {
        LOWRESOLUTION("저화질"),
        MIDRESOLUTION("일반화질"),
        HIGHRESOLUTION("고화질");

        private final String label;

        ResolutionOption(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
