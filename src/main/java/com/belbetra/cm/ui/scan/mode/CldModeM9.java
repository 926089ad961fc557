/*
 * Runs a QR scanning screen with two sources: live camera frames decoded through the zxing capture
 * handler, and an image picked from the gallery and decoded on a worker thread. Both sources end
 * in handleDecode. It beeps and vibrates, expands the text through the URL-transfer API when it
 * contains the configured server domain, and then lets handleResult dispatch on the share type.
 * The camera opens only once the preview surface exists. onPause closes it together with the
 * capture handler and the connectivity receiver that onResume registers. UIHandler brings
 * worker-thread and delayed results back to the main thread.
 */
package com.belbetra.cm.ui.scan.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.CaptureActivityListener;
import com.zxing.decoding.InactivityTimer;
import com.zxing.decoding.RGBLuminanceSource;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CldModeM9 extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        CaptureActivityListener {

    private static final String TAG = CldModeM9.class.getSimpleName();

    /**
     * Message codes for mHandler: SUC and FAIL carry the gallery decoding outcome, while LOGIN and
     * UPGREAD carry scanned text posted with a 500 ms delay.
     */
    private static final int MSG_PARSE_BARCODE_SUC = 300;
    private static final int MSG_PARSE_BARCODE_FAIL = 303;
    private static final int MSG_QR_LOGIN = 304;
    private static final int MSG_QR_UPGREAD = 305;

    /**
     * Request code passed to startActivityForResult in onClick and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 1;
    private static final long VIBRATE_DURATION = 100L;
    /**
     * Applied to both the left and right channels in initBeepSound.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View chooseImage;
    private CaptureActivityHandler handler;
    /**
     * True while the preview surface exists; it decides whether onResume opens the camera directly
     * or waits for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Never assigned here, so null is handed to CaptureActivityHandler as the format list.
     */
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Shared by the live capture handler and the decode hints in scanningImage, so both paths read
     * text with the same encoding.
     */
    private String characterSet = "UTF-8";
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private ImageView chooseIcon;
    private TextView chooseText;
    private UIHandler mHandler;
    private IntentFilter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_scan);

        surfaceView = (SurfaceView) findViewById(R.id.rich_scan_preview);
        viewfinderView = (ViewfinderView) findViewById(R.id.scan_viewfinderView);
        chooseImage = findViewById(R.id.scan_choose_image);
        chooseIcon = (ImageView) findViewById(R.id.scan_choose_icon);
        chooseText = (TextView) findViewById(R.id.scan_choose_text);

        // Must run before any CameraManager.get() call in initCamera or onPause.
        CameraManager.init(getApplicationContext());

        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        mHandler = new UIHandler(this);
        // Built once and reused by every registerReceiver call in onResume.
        mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        CldNvStatistics.sessionAction("M9");
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera has
        // to be opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions need this surface type for a camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes suppress the beep; vibration is still re-enabled below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        // Balanced by unregisterReceiver in onPause, so the receiver is only live while the screen
        // is in the foreground.
        registerReceiver(mReceiver, mFilter);

    }

    /**
     * Follows connectivity changes: with a usable network it restarts the live preview and enables
     * the viewfinder and gallery controls, otherwise it disables them.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    CldLog.d("receiver network is available");
                    if (handler != null) {
                        // handleDecode drops results while offline, so decoding is kicked off
                        // again once the network returns.
                        handler.obtainMessage(R.id.scan_restart_preview).sendToTarget();
                    }
                    viewfinderView.setNetState(true);
                    chooseImage.setEnabled(true);
                    chooseIcon.setEnabled(true);
                    chooseText.setEnabled(true);
                } else {
                    viewfinderView.setNetState(false);
                    chooseImage.setEnabled(false);
                    chooseIcon.setEnabled(false);
                    chooseText.setEnabled(false);
                }
            }
        }

    };;

    @Override
    protected void onPause() {
        super.onPause();

        // Each unregister matches the register in onResume.
        unregisterReceiver(mReceiver);

        // The capture handler is stopped before the camera driver closes. Nulling it makes
        // initCamera build a fresh one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the camera on the given surface; if that throws, it shows a toast and finishes the
     * activity. It creates the capture handler only when none exists, so a repeat call within one
     * resume cycle reuses it.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            CldLog.w("open camera driver failure");
            Toast.makeText(getActivity(), R.string.scan_can_not_open_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Builds the beep player at most once, and only while beeping is allowed. On IOException the
     * player is dropped, so playBeepSoundAndVibrate plays no sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // Offset and length are needed because a raw resource is a slice of the package
                // file behind this descriptor.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Sound needs both the flag and a prepared player; vibration lasts VIBRATE_DURATION, which is
     * 100 ms.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Entry point for decoded text from the camera handler and, through UIHandler, from gallery
     * images. Text containing the server domain is first expanded from a short link before
     * handleResult sees it; any other text goes straight to handleResult.
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Offline results are dropped silently; the connectivity receiver restarts the preview
        // when the network comes back.
        if (!CldNaviUtil.isNetConnected()) {
            return;
        }
        // Counts the decode as user activity for the inactivity timer.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String strResult = result.getText();
        CldLog.d("QR", strResult);
        // Empty text shows a dialog, and a delayed restart is scheduled as well.
        if (TextUtils.isEmpty(strResult)) {
            CldPromptDialog.createPromptDialog(CldModeM9.this, -1, R.string.scan_no_result, R.string.scan_dialog_sure,
                    -1, new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            restartScan();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            restartScan();
            return;
        }
        if (!CldNaviUtil.isNetConnected()) {
            Toast.makeText(this, R.string.scan_network_error_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        String server = CldKConfigAPI.getInstance().getSvrDomain(17);
        CldLog.d("QR", "URL conver server = " + server);
        // Only text that contains the configured domain is treated as a short link to expand.
        if (strResult.contains(server)) {
            // A one-element array lets the progress cancel listener set a flag that the later URL
            // callback can read.
            final boolean[] cancel = new boolean[1];
            CldProgress.showProgress(CldModeM9.this, R.string.scan_dialog_QR_handling,
                    new CldProgress.CldProgressListener() {

                        @Override
                        public void onCancel() {
                            cancel[0] = true;
                            restartScan();
                        }
                    });
            CldKUrlTransAPI.getInstance().short2longUrl(strResult, new CldKUrlTransAPI.ICldUrlTransListener() {

                @Override
                public void onGetResult(int errCode, final String url) {
                    CldLog.d("QR", "errCode = " + errCode + ",  url = " + url);
                    CldProgress.cancelProgress();
                    // The expanded URL is used only on error code 0 when the user has not
                    // cancelled. A cancelled request still lands in the error branch once its
                    // result arrives.
                    if (errCode == 0 && !cancel[0]) {
                        handleResult(url);
                    } else {
                        Toast.makeText(CldModeM9.this, R.string.scan_dialog_parse_Qr_error, Toast.LENGTH_SHORT).show();
                        restartScan();
                    }
                }
            });
        } else {
            handleResult(strResult);
        }
    }

    /**
     * Posts a preview restart to the capture handler after 2000 ms, which leaves time for a toast
     * or dialog. It does nothing while paused, because onPause nulls the handler.
     */
    private void restartScan() {
        if (handler != null) {
            Message msg = handler.obtainMessage(R.id.scan_restart_preview);
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Classifies the text with CldShareParse.getShareType and routes it to the matching
     * CldQrScanShare action. Type 0 and any unlisted type go to QrUnknow. Location types restart
     * scanning when the location cannot be handled.
     */
    private void handleResult(String strResult) {
        CldPositionBean pos;
        int codeType = CldShareParse.getShareType(strResult);
        CldLog.d(TAG, "codeType = " + codeType);
        switch (codeType) {
            case 0:
                CldQrScanShare.QrUnknow(CldModeM9.this, strResult);
                break;
            case 1:
                pos = CldShareParse.parseGEOLocation(strResult);
                if (!CldQrScanShare.QRLocation(CldModeM9.this, pos)) {
                    Toast.makeText(CldModeM9.this, R.string.scan_location_QR_unsupport, Toast.LENGTH_SHORT).show();
                    restartScan();
                }
                break;
            case 2:
                pos = CldShareParse.parseCldLocationShare(strResult);
                if (!CldQrScanShare.QRLocation(CldModeM9.this, pos)) {
                    Toast.makeText(CldModeM9.this, R.string.scan_location_QR_unsupport, Toast.LENGTH_SHORT).show();
                    restartScan();
                }
                break;
            // Types 3 and 6 show progress and post the text to mHandler after 500 ms. UIHandler
            // then cancels the progress and calls QRUpgrade or QrLogin.
            case 3:
                CldProgress.showProgress(this, R.string.scan_dialog_QR_handling);
                Message msg = mHandler.obtainMessage(MSG_QR_UPGREAD, strResult);
                mHandler.sendMessageDelayed(msg, 500);
                break;
            case 6:
                CldProgress.showProgress(this, R.string.scan_dialog_QR_handling);
                Message msg2 = mHandler.obtainMessage(MSG_QR_LOGIN, strResult);
                mHandler.sendMessageDelayed(msg2, 500);
                break;
            case 4:
                CldProgress.showProgress(this, R.string.scan_read_result);
                CldQrScanShare.QRSearchPOI(CldModeM9.this, strResult);
                break;
            // Route types share one path. When planning is refused, the dialog's confirm restarts
            // the preview at once rather than after a delay, and cancel leaves scanning stopped.
            case 5:
            case 9:
            case 10:
            case 13:
                if (!CldQrScanShare.QRPlanRoute(CldModeM9.this, strResult)) {
                    CldPromptDialog.createPromptDialog(CldModeM9.this, -1, R.string.scan_plan_ver_error_tips,
                            R.string.scan_dialog_sure, -1, new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    handler.obtainMessage(R.id.scan_restart_preview).sendToTarget();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
            case 11:
                // Type 11 is handled as a service code only when the project type is 1.
                if (CldNvBaseEnv.getProjectType() == 1) {
                    CldQrScanShare.QrBTService(CldModeM9.this, strResult);
                    break;
                }
                // falls through to the unknown-code handling for other project types
            default:
                CldQrScanShare.QrUnknow(CldModeM9.this, strResult);
                break;
        }
    }

    /**
     * Handles only RESULT_OK gallery picks. While offline it returns before any progress is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_IMAGE:// select from local album
                    if (!CldNaviUtil.isNetConnected()) {
                        return;
                    }
                    CldProgress.showProgress(CldModeM9.this, R.string.scan_image);
                    // Decoding runs off the main thread. Its outcome is posted to mHandler 1000 ms
                    // later, and a success re-enters handleDecode with a null bitmap.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Result rawResult = scanningImage(data.getData());
                            Message m = mHandler.obtainMessage();
                            if (rawResult != null) {
                                m.what = MSG_PARSE_BARCODE_SUC;
                                m.obj = rawResult;
                            } else {
                                m.what = MSG_PARSE_BARCODE_FAIL;
                                m.obj = getString(R.string.scan_no_result);
                            }
                            mHandler.sendMessageDelayed(m, 1000);
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * scanning qr barcode from image
     */
    public Result scanningImage(Uri uri) {
        Result result = null;

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, characterSet); // 设置二维码内容的编码
        // 获取缩减比例后的图片bitmap值
        Bitmap scanBitmap = ImageUtils.scaleImage(getBaseContext(), uri, HFModesManager.getScreenWidth(),
                HFModesManager.getScreenHeight());
        if (scanBitmap == null) {
            CldLog.e(TAG, "QR image found failure");
        } else {
            CldLog.e(TAG, "QR image width=" + scanBitmap.getWidth() + ", height=" + scanBitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                result = reader.decode(bitmap, hints);
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_back_btn) {
            finish();
        } else if (id == R.id.scan_choose_image) {
            Intent innerIntent = new Intent(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(innerIntent, getString(R.string.scan_choose_pic_form_local));
            startActivityForResult(wrapperIntent, REQUEST_CHOOSE_IMAGE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard opens the camera once per surface lifetime, even if the callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of using a dead
        // surface.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public CaptureActivityHandler getHandler() {
        return handler;
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the beep so the next start() plays it from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Runs posted results on the main thread. A message that arrives after get() yields null is
     * ignored.
     */
    static class UIHandler extends BaseUIHandler<CldModeM9> {

        protected UIHandler(CldModeM9 target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message cancels the progress first, whether it was shown for gallery decoding
            // or before the 500 ms delayed login and upgrade.
            CldProgress.cancelProgress();
            final CldModeM9 instance = get();
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PARSE_BARCODE_SUC:
                    instance.handleDecode((Result) msg.obj, null);
                    break;
                case MSG_PARSE_BARCODE_FAIL:
                    // The failure text comes from the worker thread; the dialog has no listener,
                    // so it only informs the user.
                    CldPromptDialog.createPromptDialog(instance, null, (String) msg.obj,
                            instance.getString(R.string.scan_dialog_sure), null, null);
                    break;
                case MSG_QR_LOGIN:
                    CldQrScanShare.QrLogin(instance, (String) msg.obj);
                    break;
                case MSG_QR_UPGREAD:
                    CldQrScanShare.QRUpgrade(instance, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
