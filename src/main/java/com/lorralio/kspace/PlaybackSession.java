/*
 * A single process-wide instance holds the fields that a page screen fills before starting the
 * player and that the player side reads back. These are user and order, the file or movie with its
 * page and object numbers and progress strings, and the paused and started flags. resume runs the
 * held start at most once. reset clears the movie fields but keeps user, order and both flags.
 */
package com.lorralio.kspace;

/**
 * What a page screen hands to the DRM player through HttpFormPoster: the file and the page it belongs
 * to (EduContView), or the movie (EduContViewMcms), and who plays it. A playback asked for while the
 * launching screen is paused is held until the screen resumes.
 */
public class PlaybackSession {
    /**
     * Created eagerly, so every caller shares the same fields.
     */
    private static PlaybackSession instance = new PlaybackSession();

    public static PlaybackSession getInstance() {
        return instance;
    }

    public String userId = "";
    public String orderId = "";

    public String filePath = "";
    public String subjCode = "";
    public String itemJson = "";
    public int objectNo = 1;
    public int pageNo = 1;
    public boolean paused = false;

    public String contentPath = "";
    public String playTime = "";
    public String completed = "";
    public String trainingStep = "";
    public String historySeq = "";
    public String playHold = "";
    public String viewType = "";
    public boolean started = false;

    /**
     * Package-private: set by code in this package and read only by resume.
     */
    Runnable pendingStart = null;

    /** Starts the playback held while the launching screen was paused. */
    public void resume() {
        Runnable start = pendingStart;
        // Cleared before running, so a start that holds itself again is kept, and a second resume
        // does not run the same start twice.
        pendingStart = null;
        if (start != null) {
            start.run();
        }
    }

    /** Forgets the movie handed over last, so a returning screen does not carry it over. */
    public void reset() {
        filePath = "";
        contentPath = "";
        itemJson = "";
        playTime = "";
        completed = "";
        trainingStep = "";
        subjCode = "";
        historySeq = "";
        playHold = "";
        viewType = "";
        objectNo = 1;
        pageNo = 1;
    }
}
