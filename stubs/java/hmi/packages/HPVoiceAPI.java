// Stand-in for the map engine's voice prompts: silent, each prompt 'plays' for a time by its length.
package hmi.packages;

public class HPVoiceAPI {
    private static final long MS_PER_CHAR = 200;
    /** Distances (metres) before a turn at which guidance speaks. */
    private static final int[] PROMPT_AT = {1000, 300, 50};

    public static class HPVoiceId {
        public int lID;
        public boolean blUText;
        private String mText;

        public void setText(String text) {
            mText = text;
        }
    }

    private final HPSysEnv mSysEnv;
    private long mPlayingUntil;
    private long mPromptPinX;
    private long mPromptPinY;
    private int mPromptStage;

    public HPVoiceAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    public synchronized int play(HPVoiceId[] ids, int num, int level) {
        long ms = 0;
        for (int i = 0; i < num && i < ids.length; i++) {
            ms += MS_PER_CHAR * (ids[i].blUText && ids[i].mText != null ? ids[i].mText.length() : 1);
        }
        mPlayingUntil = System.currentTimeMillis() + ms;
        return 0;
    }

    public synchronized boolean isPlaying() {
        return System.currentTimeMillis() < mPlayingUntil;
    }

    /** Speaks the guidance prompt when the next turn has come within a prompt distance. */
    public int playGD() {
        HPGuidanceAPI gd = mSysEnv.getGuidanceAPI();
        HPGuidanceAPI.HPGDJV jv = gd.getInfo(false).getJv();
        if (!gd.isGuiding() || jv.ucNumber == 0) {
            return -1;
        }
        HPGuidanceAPI.HPGDPinInfo pin = jv.getPinInfo(0);
        int stage = 0;
        while (stage < PROMPT_AT.length && pin.lRemLength <= PROMPT_AT[stage]) {
            stage++;
        }
        synchronized (this) {
            boolean samePin = pin.getPoint().x == mPromptPinX && pin.getPoint().y == mPromptPinY;
            if (stage == 0 || (samePin && stage <= mPromptStage)) {
                return -1;
            }
            mPromptPinX = pin.getPoint().x;
            mPromptPinY = pin.getPoint().y;
            mPromptStage = stage;
        }
        HPVoiceId id = new HPVoiceId();
        id.blUText = true;
        id.setText(pin.lRemLength + pin.uiName1);
        return play(new HPVoiceId[] {id}, 1, 0);
    }
}
