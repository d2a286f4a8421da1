/*
 * Runs a manual emergency call. onCreate starts the pulse animation, a 3-second CountDownTimer and
 * an alarm at raised media volume, and the timer's onFinish calls sendData. sendData turns the
 * stored "longitude,latitude" text into a one-point track and posts a case through EcallServer.
 * The shared subscriber field then either opens RescueInfoActivity for the new case or, on error,
 * goes straight to the dialer, and tryCall finishes the screen in both cases. stopECall is the
 * shared teardown, and cancelling the timer there is what keeps a cancelled call from reaching
 * sendData.
 */
package com.cysarex.ichebao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.pandora.toolkit.ToastUtil;
import com.google.gson.Gson;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.DisplayUtil;
import com.cysarex.ichebao.view.ecall.CaseBean;
import com.cysarex.ichebao.view.ecall.EcallTrack;
import com.cysarex.ichebao.view.ecall.PulseView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Emergency-call screen. It raises the media volume and plays an alarm, then waits 3 s before
 * reporting a case. After that it opens the phone dialer and closes itself. Tapping the overlay
 * text, or leaving the screen, before the 3 s are up cancels the report.
 */
public class RescueActivity extends BaseActivity {
    /**
     * Created in onCreate with one stream on the music channel; stopECall stops playback and
     * onDestroy releases it.
     */
    private SoundPool soundPool;
    /**
     * Set by prepare and cleared by stopECall after cancel, so null here means no report is
     * pending.
     */
    private CountDownTimer countDownTimer;
    private PulseView pulseView;
    /**
     * Id given by the load-complete callback and handed to soundPool.stop in stopECall; stays 0 if
     * loading has not finished yet.
     */
    private int sampleId;
    /**
     * Split on the comma by sendData, and also sent unchanged as the case location string.
     */
    private String longlat;
    /**
     * Seconds since the epoch taken when startECall runs, so the case records when the call began
     * rather than when the 3 s ran out.
     */
    private long accidentTime;
    /**
     * Music volume read before it is raised; stopECall(false) writes it back.
     */
    private int originVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecall_rescue);
        // Built before startECall runs, because startECall loads the alarm into this pool.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        init();
        startECall();
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        longlat = bundle.getString("longlat");
    }

    @Override
    protected void onResume() {
        // Forwarded so PulseView's own resume and pause run together with the activity's.
        pulseView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        pulseView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // However the screen closes, the countdown stops and the saved volume and audio focus are
        // given back; the alarm's sound pool is freed.
        stopECall(false);
        soundPool.release();
        super.onDestroy();
    }

    private void init() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pulse view and the cancel label share one container, and the label is added second
        // so it is drawn on top and gets the taps.
        pulseView = new PulseView(this, 260, 260, R.mipmap.icon_wave);
        container.addView(pulseView, params);
        // Both sides are 260 passed through dip2px, the same 260 given to PulseView, so the label
        // covers the pulse area.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 260), DisplayUtil.dip2px(this, 260));
        TextView cancelTV = new TextView(this);
        // Two-line "cancel / help" label.
        cancelTV.setText("取消\n求助");
        cancelTV.setTextSize(22);
        cancelTV.setLineSpacing(DisplayUtil.dip2px(this, 3), 1.0f);
        cancelTV.setGravity(Gravity.CENTER);
        cancelTV.setTextColor(Color.WHITE);
        cancelTV.setBackgroundResource(R.color.transparent);
        // Restores volume and audio focus and cancels the timer before finishing; a tap after the
        // 3 s does not withdraw a request sendData has already sent.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopECall(false);
                finish();
            }
        });
        container.addView(cancelTV, textParams);
    }

    private void startECall() {
        pulseView.startAnimation();
        // Integer division drops the milliseconds, e.g. 12345 ms becomes 12 s.
        accidentTime = System.currentTimeMillis() / 1000;
        //准备3秒
        prepare();
        //start play sound
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus asks other players to pause for a short sound; the listener ignores
        // focus changes, and stopECall(false) abandons the focus again.
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (audioManager.isWiredHeadsetOn()) {
            Timber.i("isWiredHeadsetOn");
            // Compound division on an int narrows the result back: a maximum of 15 becomes 10,
            // two-thirds of full volume when a wired headset is plugged in.
            streamMaxVolume /= 1.5;
            //手机震动
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 3000 ms, the same length as the countdown, and only in the headset
            // case.
            vibrator.vibrate(3000);
        }
        // FLAG_PLAY_SOUND makes the system play its volume-change sound along with the change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_PLAY_SOUND);
        // Guard for a pool set to null; onCreate creates one before this runs.
        if (soundPool == null)
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so playback starts only in the completion callback below.
        soundPool.load(this, R.raw.alarm_digital_01, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                RescueActivity.this.sampleId = sampleId;
                // Full left and right volume, priority 0, loop 0 so the alarm plays once, and
                // normal rate 1.
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
    }

    /**
     * The same instance goes to requestAudioFocus and abandonAudioFocus so that exactly this
     * request is released; it reacts to no focus change.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private void prepare() {
        // 3000 ms in total with 1000 ms ticks; onTick is empty and only onFinish matters.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Reached only if stopECall has not cancelled the timer first.
                sendData();
            }
        }.start();
    }

    /**
     * The reply error path passes true: volume, focus and sound are left alone and only the timer
     * and animation stop. tryCall then finishes the screen, and onDestroy calls this again with
     * false to restore them.
     */
    private void stopECall(boolean isError) {
        if (!isError) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, AudioManager.FLAG_PLAY_SOUND);
            audioManager.abandonAudioFocus(afChangeListener);
            if (soundPool != null)
                soundPool.stop(sampleId);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Checked first so repeated calls, such as a cancel tap followed by onDestroy, skip an
        // animation that is not running.
        if (pulseView != null && pulseView.isAnimationRunning())
            pulseView.stopAnimation();
    }

    /**
     * Serves the single createCase request; both terminal paths end in tryCall, which opens the
     * dialer and finishes this screen.
     */
    private Subscriber<KyxHttpResult<CaseBean>> subscriber = new Subscriber<KyxHttpResult<CaseBean>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            stopECall(true);
            tryCall();
        }

        @Override
        public void onNext(KyxHttpResult<CaseBean> kyxResult) {
            Intent intent = new Intent(RescueActivity.this, RescueInfoActivity.class);
            // The new accident id goes under the same "caseId" key that RescueInfoActivity reads
            // and polls with.
            intent.putExtra("caseId", kyxResult.data.accident.id);
            startActivity(intent);
            tryCall();
        }
    };

    /**
     * With no default vehicle, or one without a Kyx id, a toast shows and the screen closes
     * without any request.
     */
    private void sendData() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null || vehicle.getKyxVehicleId() == null) {
            ToastUtil.getInstance().showShortToast("车辆为空");
            RescueActivity.this.finish();
            return;
        }
        // Expects two comma-separated numbers with longitude first: "116.4,39.9" gives 116.4 and
        // 39.9.
        String[] split = longlat.split(",");
        double longitude = Double.parseDouble(split[0]);
        double latitude = Double.parseDouble(split[1]);
        final String locationString = longlat;
        // A single fix with altitude 0 and speed 0 is mapped to an EcallTrack, and toList collects
        // it into a one-element list so the track is sent as a JSON array.
        Observable.just(new TempLocation(longitude, latitude, 0d, 0f, System.currentTimeMillis()))
                .map(new Func1<TempLocation, EcallTrack>() {
                    @Override
                    public EcallTrack call(TempLocation location) {
                        // Milliseconds become whole seconds, as with accidentTime.
                        return new EcallTrack(location.longitude, location.latitude, location.altitude, location.speed, location.time / 1000);
                    }
                })
                .toList()
                .flatMap(new Func1<List<EcallTrack>, Observable<KyxHttpResult<CaseBean>>>() {
                    @Override
                    public Observable<KyxHttpResult<CaseBean>> call(List<EcallTrack> list) {
                        String jsonString = new Gson().toJson(list);
                        // The raw longlat text goes as the location, next to the vehicle id and
                        // the accidentTime seconds.
                        return EcallServer.getApiStore().createCase(vehicle.getKyxVehicleId(), accidentTime, locationString,
                                "manual", 0, 0, 4, "未知", jsonString);
                    }
                })
                .compose(new CommonTransformer<>())
                .subscribe(subscriber);
    }

    private void tryCall() {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still presses
        // call; NEW_TASK starts it as its own task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-00000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing leads to onDestroy, which restores the volume and frees the sound pool.
        finish();
    }

    /**
     * Plain holder for one position fix before it becomes an EcallTrack.
     */
    private class TempLocation {
        public double longitude;

        public double latitude;

        public double altitude;

        public float speed;

        public long time;

        public TempLocation(double longitude, double latitude, double altitude, float speed, long time) {
            super();
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.speed = speed;
            this.time = time;
        }
    }
}
