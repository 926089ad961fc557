/*
 * Wraps a cloud speech recognizer as a process-wide singleton that turns one listening session
 * into callbacks on an OnSpeachListener. startService stores the listener, creates the recognizer
 * on first use, resets the collected text, applies the dictation parameters and starts listening.
 * stopService ends recording but keeps the recognizer, while cancelService aborts and destroys it
 * so the next start builds a new one. Recognizer events reach the inner SpeachRecognizerListener,
 * which forwards start, end, volume and errors, and merges partial results through parseResult
 * into mIatResults. The joined text goes to the listener only on the last result.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.belbetra.log.CldLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SpeachManager {
    private static SpeachManager mSpeachManager = null;
    private static Object mLock = new Object();
    private final String TAG = "SpeachManager";

    private Context mContext;
    private SpeechRecognizer mIat;// 语音识别对象
    private OnSpeachListener mListener;
    /**
     * Keyed by the sentence number parsed from each result; the LinkedHashMap's insertion order
     * fixes the order in which parts are joined, and a repeated key replaces its text in its
     * existing position.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
    /**
     * Return code of the last startListening call; 0 means listening started.
     */
    private int ret = 0;

    /**
     * Stores the application context of the context given on the first getInstance call; the
     * speech utility is set up with it too.
     */
    private SpeachManager(Context context) {
        mContext = context.getApplicationContext();

        createUtility(context.getApplicationContext());
    }

    /**
     * Double-checked lock on mLock so only one instance is built; the context passed on any later
     * call is ignored.
     */
    public static SpeachManager getInstance(Context context) {
        if (mSpeachManager == null) {
            synchronized (mLock) {
                if (mSpeachManager == null) {
                    mSpeachManager = new SpeachManager(context);
                }
            }
        }
        return mSpeachManager;
    }

    /**
     * 初始化相应工具类
     *
     */
    private void createUtility(Context application) {
        SpeechUtility.createUtility(application, "appid=YOUR_APP_ID");

    }

    /**
     * 开启监听服务
     *
     */
    public void startService(OnSpeachListener listener) {
        // Replaces any earlier listener, so every recognizer callback goes to whichever caller
        // started last.
        mListener = listener;

        // The recognizer is kept between sessions and rebuilt only after cancelService has set it
        // to null.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        }
        // Clearing here keeps text from an earlier session out of the next joined result.
        if (mIatResults != null)
            mIatResults.clear();

        // Parameters are applied before every start, not only on creation.
        setParams(mIat);

        ret = mIat.startListening(recognizerListener);

        // A nonzero code means the session did not start, and the listener gets that code as an
        // error.
        if (ret != 0 && listener != null) {
            listener.onError("监听初始化失败", ret);
        }

        CldLog.p(TAG + "startService---");
    }

    /**
     * 终止监听服务
     *
     */
    public boolean cancelService() {

        // Acts only while listening: the session is cancelled, then the recognizer is destroyed
        // and nulled so startService creates a new one; otherwise it returns false and leaves the
        // recognizer untouched.
        if (mIat != null && mIat.isListening()) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;

            CldLog.p(TAG + "cancelService---");
            return true;
        }

        return false;

    }

    /**
     * 是否正在监听
     *
     */
    public boolean isOnService() {
        return (mIat != null && mIat.isListening());
    }

    /**
     * 停止监听服务
     *
     */
    public boolean stopService() {
        // Unlike cancelService, this keeps the recognizer for the next startService.
        if (mIat != null && mIat.isListening()) {
            mIat.stopListening();

            CldLog.p(TAG + "stopService---");

            return true;
        }
        return false;
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A nonzero init code is passed on as an error to the current listener, if there is
            // one.
            if (code != 0) {
                if (mListener != null)
                    mListener.onError("init fail", code);
            }

        }
    };

    /**
     * One instance serves every session, so its timing fields and buffer carry over between
     * sessions until onBeginOfSpeech resets the buffer.
     */
    private SpeachRecognizerListener recognizerListener = new SpeachRecognizerListener();

    private class SpeachRecognizerListener implements RecognizerListener {
        private long beginTime;
        private long endTime;

        private StringBuffer mResultSb = new StringBuffer();

        @Override
        public void onBeginOfSpeech() {
            CldLog.p(TAG + "Manager---onBeginOfSpeech");

            // Paired with endTime to compute delayTime when the last result arrives.
            beginTime = System.currentTimeMillis();

            mResultSb.delete(0, mResultSb.length());// 清空

            if (mListener != null)
                mListener.onStart();
        }

        @Override
        public void onEndOfSpeech() {
            CldLog.p(TAG + "Manager---onEndOfSpeech");

            endTime = System.currentTimeMillis();

            if (mListener != null)
                mListener.onEnd();
        }

        @Override
        public void onError(SpeechError error) {
            CldLog.p(TAG + "Manager---onError:" + error.getErrorCode());
            int errCode = error.getErrorCode();
            // Timeout, network timeout, invalid and no-speech codes are folded into ERROR_NOVOICE,
            // so for example 10114 reaches the listener as 10118; other codes pass through
            // unchanged.
            if (errCode == SpeachErrorType.ERROR_OUTTIME || errCode == SpeachErrorType.ERROR_NETWORK_TIMEOUT || errCode == SpeachErrorType.ERROR_UNVALID
                    || errCode == SpeachErrorType.ERROR_NO_SPEACH) {
                errCode = SpeachErrorType.ERROR_NOVOICE;
            }
            if (mListener != null)
                mListener.onError("parse fail", errCode);
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            String msg = parseResult(results);

            long time = System.currentTimeMillis();

            // parseResult already joins the partial results; the listener only hears the joined text
            // once isLast is true.
            mResultSb.delete(0, mResultSb.length()).append(msg);

            CldLog.p(TAG + "Manager---onResult:" + "--msg" + msg + "--isLast-" + isLast + "--mResultSb" + mResultSb + "--time-" + time);

            if (isLast) {

                // Time between begin and end of speech in ms, used only for the log; for example,
                // a begin at 1000 and an end at 3500 give 2500.
                long delayTime = endTime - beginTime;
                CldLog.p(TAG + "Manager---LastResult:" + mResultSb + "--delayTime" + delayTime);

                if (mListener != null)
                    mListener.onResult(mResultSb.toString());

            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] arg1) {
            // Every volume change is forwarded as is.
            if (mListener != null)
                mListener.onVoice(volume);
        }

    }

    /**
     * 参数设置
     *
     */
    private void setParams(SpeechRecognizer mIat) {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "5000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter("vad_eos", "1000");

        // 设置标点符号
        mIat.setParameter("asr_ptt", "0");

        // 设置音频保存路径
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

        mIat.setParameter("asr_dwa", "0");
    }

    /**
     * Stores this chunk's text under its sentence number and rebuilds the full text from all
     * stored chunks, so the return value is cumulative; for example, chunks sn 1 "你好" then sn 2
     * "世界" return "你好" and then "你好世界".
     */
    private String parseResult(RecognizerResult results) {
        String resultJson = results.getResultString();

        String text = SpeachParser.parseIatResult(resultJson);
        String sn = SpeachParser.parseSnResult(resultJson);

        if (mIatResults == null)
            mIatResults = new LinkedHashMap<String, String>();
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }

    /**
     * Callbacks in session order: onStart at begin of speech, onVoice on volume changes, onEnd at
     * end of speech, and onResult with the joined text on the last result. onError reports init,
     * start or recognition failures, the latter with the possibly remapped code.
     */
    public interface OnSpeachListener {
        public void onStart();

        public void onEnd();

        public void onError(String msg, int error);

        public void onResult(String msg);

        public void onVoice(int value);
    }

    /**
     * Recognizer error codes compared in onError; only ERROR_OUTTIME, ERROR_NETWORK_TIMEOUT,
     * ERROR_UNVALID and ERROR_NO_SPEACH are remapped there, to ERROR_NOVOICE.
     */
    public static class SpeachErrorType {
        public static final int ERROR_NETWORK = 20001;// 网络连接异常
        public static final int ERROR_NETWORK_TIMEOUT = 20002;// 网络连接超时
        public static final int ERROR_UNVALID = 20004;
        public static final int ERROR_NO_SPEACH = 20007;// 无语音输入
        public static final int ERROR_PERMISSION = 20006;
        public static final int ERROR_OUTTIME = 10114;
        public static final int ERROR_FAST_SPEACH = 20008;
        public static final int ERROR_NOVOICE = 10118;// 未说话，部分错误码统一转成此值
    }

}
