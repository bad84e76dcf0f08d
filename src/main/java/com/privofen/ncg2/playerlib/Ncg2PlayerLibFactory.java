package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;

public class Ncg2PlayerLibFactory {

    protected Activity mActivity;
    protected FrameLayout mPlayerArea;
    protected String mUserID;

    /**
     * This agent is shared statically by all factory instances and is fetched when the class
     * loads.
     */
    protected static Ncg2Agent mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();

    /**
     * NCG2 Player Factory 내부 Constructor 입니다.
     *
     * @param activity Context 로 사용할 Activity 입니다.
     * @param playerArea VideoView 래핑에 사용될 FrameLayout 입니다.
     * @param userId 라이센스 리퀘스트에 사용될 User ID 입니다.
     */
    public Ncg2PlayerLibFactory(Activity activity, FrameLayout playerArea, String userId) {
        mActivity = activity;
        mPlayerArea = playerArea;
        mUserID = userId;
    }

    public static Ncg2Agent getNcgAgentInstance() {
        return mNcgAgent;
    }

    /**
     * 파라메터로 전달된 파일 경로값을 체크하여 프로토콜 부터 확장자명 까지 자동 감지하여 Ncg2Player 클래스를 반환하는 factory 메소드 입니다.
     *
     * @param path URL 또는 로컬 파일 경로 입니다.
     * @return 설정에 맞게 최적으로 NCG 가 설정된 Ncg2Player 객체 입니다.
     */
    public Ncg2Player createNcg2PlayerByPath(String path) {
        Ncg2Player player = null;

        // The check is case-sensitive, and "https" also matches. A null path throws
        // NullPointerException.
        if(path.startsWith("http")) {
            // HTTP 스트리밍 의 경우
            if(path.indexOf(".m3u8") != -1) {
                // HLS
                player = createNexPlayer();
            } else {
                // PD
                player = createMediaPlayer();
            }
        } else {
            // Local paths always use the native media player. The CodeN, Exo and VisualOn players
            // are never chosen here and can only be created explicitly.
            player = createMediaPlayer();
        }
        return player;
    }

    /**
     * 기본 Media Player 클래스를 생성합니다.
     * 
     * @return Media Player 객체 입니다.
     */
    public Ncg2Player createMediaPlayer() {
        return new Ncg2PlayerNative(mActivity, mPlayerArea, mUserID);
    }

    /**
     * NexPlayer 를 사용하는 Nex Player 클래스를 생성합니다.
     * 
     * @return Nex player 객체 입니다.
     */
    public Ncg2Player createNexPlayer() {
        return new Ncg2PlayerNex(mActivity, mPlayerArea, mUserID);
    }

    /**
     * CodeN 을 사용하는 CodeN Player 클래스를 생성합니다.
     *
     * @return CodeN player 객체 입니다.
     */
    public Ncg2Player createCodeNPlayer(String apiKey) {
        // The API key is passed to NPlayerView authentication when the player's init runs.
        return new Ncg2PlayerCodeN(mActivity, mPlayerArea, mUserID, apiKey);
    }



    /**
     * ExoPlayer 를 사용하는 Exo Player 클래스를 생성합니다.
     *
     * @return Exo player 객체 입니다.
     */
    public Ncg2Player createExoPlayer() {
        return new Ncg2PlayerExo(mActivity, mPlayerArea, mUserID);
    }

    public Ncg2Player createVisualOnPlayer() {
        return new Ncg2PlayerVisualOn(mActivity, mPlayerArea, mUserID);
    }

}
