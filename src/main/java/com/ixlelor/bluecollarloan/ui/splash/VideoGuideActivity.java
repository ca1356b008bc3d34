/*
 * Video first-run guide that plays a muted asset clip on a SurfaceView and then sends the user
 * home. onCreate sets up the player and starts a polling timer, surfaceCreated attaches the
 * display and prepares once, and onPrepared starts playback. The timer catches the first frame and
 * holds it while the cover image fades out. A tap, or a task posted 2000 ms after preparing,
 * resumes playback and shows the skip button. After completion a tap on the video goes home; the
 * skip button goes home at any time.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.VersionConfig;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VideoGuideActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,  SurfaceHolder.Callback{

    /**
     * Set to null by its own task once it fires, and by onDestroy.
     */
    private Timer timer;
    @BindView(R.id.mSurfaceView)
    SurfaceView mSurfaceView;
    @BindView(R.id.mIvVideoLayerPre)
    ImageView mIvVideoLayerPre;
    @BindView(R.id.mTvSkip)
    TextView mTvSkip;

    private MediaPlayer player;
    /**
     * True while the first-frame watcher may still act; cleared when it fires or when leaving for
     * home.
     */
    private volatile boolean started;
    /**
     * Set by onCompletion, which is also reached after a playback error because onError returns
     * false. It makes a tap on the video go home and stops surfaceCreated from preparing again.
     */
    private volatile boolean completed;
    /**
     * True from onPrepared until completion; the watcher and both resume paths act only while it
     * is set.
     */
    private volatile boolean prepared;

    private ObjectAnimator mSkipObjectAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set before the video loads, so the guide is offered only once even if this
        // launch fails.
        if (VersionConfig.hasShownGuide()) {
            finishToHome();
        } else {
            VersionConfig.setGuideShown(true);
            setContentView(R.layout.activity_video_guide);

            ButterKnife.bind(this);

            player = new MediaPlayer();
            try {
                // The clip is read from the APK assets through the asset's start offset and
                // length. If that fails, a toast is shown and the user goes home at once.
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd("video_guide.mp4");
                player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.toastShort("视频资源加载失败");
                finishToHome();
                return;
            }
            // Muted and not looping, so the clip plays once and then triggers onCompletion.
            player.setVolume(0, 0);
            player.setLooping(false);
            player.setOnInfoListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setOnVideoSizeChangedListener(this);
            // The scaling mode call exists only from API 16 (Jelly Bean).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
            mSurfaceView.setZOrderOnTop(false);
            SurfaceHolder holder = mSurfaceView.getHolder();
            // SURFACE_TYPE_PUSH_BUFFERS matters only on old platforms; from API 11 it is ignored.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);

            // 控制定时器
            startPlaybackWatcher();

        }
    }

    /**
     * Polls every 5 ms on the Timer thread until the player is prepared and its position has moved
     * past 0, then stops itself, so the pause lands near the first frame. The pause and the view
     * changes are posted to the main thread because views may only be touched there.
     */
    private void startPlaybackWatcher() {
        started = true;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (started && prepared && player != null && player.getCurrentPosition() > 0) {
                    started = false;
                    pauseAndShowSkip();
                    // 关闭定时器,避免重复执行
                    timer.cancel();
                    timer = null;
                }
            }

            // Freezes the video on its first frame and hides the skip button. It sets
            // pausedAtFrame so a tap or the delayed task in onPrepared can resume playback, and
            // fades the cover image out over 300 ms to reveal the frame.
            private void pauseAndShowSkip() {
                BaseApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (player != null) {
                                player.pause();
                                pausedAtFrame = true;
                                mTvSkip.setVisibility(View.GONE);
                                AnimatorTool.alphaDismiss(mIvVideoLayerPre, 300, View.GONE, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishToHome();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 5);

    }

    /**
     * True only while playback is held at the first frame. showSkipButton clears it before
     * resuming, so the tap and the delayed task resume playback at most once between them.
     */
    private volatile boolean pausedAtFrame;

    /**
     * A tap on the video resumes playback while it is held at the first frame and goes home after
     * completion; at other times it is ignored.
     */
    @OnClick({R.id.mSurfaceView, R.id.mTvSkip})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSurfaceView:
                if (prepared && pausedAtFrame) {
                    showSkipButton();
                    break;
                }
                if (completed) {
                    finishToHome();
                }
                break;
            case R.id.mTvSkip:
                finishToHome();
                break;
        }
    }

    /**
     * Fades the skip button in over 500 ms and resumes from the held frame; it does nothing if the
     * view was never bound.
     */
    private void showSkipButton() {
        if (mTvSkip != null) {
            pausedAtFrame = false;
            mTvSkip.clearAnimation();
            AnimatorTool.alphaShow(mTvSkip, 500, null);
            startPlayback();
        }
    }


    private void cancelAnimator() {
        if (mSkipObjectAnimator != null && mSkipObjectAnimator.isRunning()) {
            mSkipObjectAnimator.cancel();
            mSkipObjectAnimator = null;
        }
    }

    /**
     * Any failure to start ends the guide and goes home.
     */
    private void startPlayback() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            finishToHome();
        }
    }

    /**
     * The prepared listener is attached here rather than in onCreate, so onPrepared can fire only
     * after a display is set.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //固定Surface尺寸为布局尺寸
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        holder.setFixedSize(lp.width, lp.height);

        player.setDisplay(holder);
        player.setOnPreparedListener(this);
        // A surface made again (back from the home button) only takes the display; the player is
        // prepared once.
        if (prepared || completed) {
            return;
        }

        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            finishToHome();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // completed is reset because a freshly prepared player has not finished. Playback starts
        // at once so the watcher can see the position move.
        prepared = true;
        completed = false;
        startPlayback();

        // Fallback that resumes playback after 2000 ms without a tap, provided it is still held at
        // the first frame.
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prepared && pausedAtFrame) {
                    showSkipButton();
                }

            }
        }, ANIMATOR_VISIBLE_TIME_MS);
    }

    // 准备完成后到显示跳过按钮的延迟,单位为毫秒
    private static final long ANIMATOR_VISIBLE_TIME_MS = 2000;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int surfaceFormat,
                               int formatWidth, int formatHeight) {
        Log.v("Surface Change", "surfaceChanged called");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Surface Destroy", "surfaceDestroyed called");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v("Video Size Change", "onVideoSizeChanged called");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    /**
     * Only logs the error. Returning false makes MediaPlayer call onCompletion next, so an error
     * ends in the completed state, where a tap goes home.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Play Error:::", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The last frame stays on screen until the user taps; completed enables that tap, and prepared
     * false disables both resume paths.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("Play Over", "onCompletion called");
        prepared = false;
        completed = true;

        cancelAnimator();
        // 隐藏跳过按钮
        AnimatorTool.alphaDismiss(mTvSkip, 300, View.GONE, null);
    }

    /**
     * Cleanup errors are swallowed so navigation home always proceeds. started false and a null
     * player keep any pending watcher tick from acting.
     */
    private void finishToHome() {
        // 控制定时器
        try {
            started = false;
            cancelAnimator();
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 导航到主页,并标记延迟加载第三方SDK
        Intent intent = new Intent(VideoGuideActivity.this, HomeActivity.class);
        intent.putExtra("init_sdk_delay", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不响应后退键
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the polling if the activity closes before the first frame is seen.
     */
    @Override
    public void onDestroy() {
        // 取消定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        cancelAnimator();
        super.onDestroy();
    }
}
