/*
 * Runs a timed 2D or 3D GPU benchmark in which a GLSurfaceView drives native rendering calls while
 * two timers post to the UI handler. onCreate schedules message 0 for mTestTime seconds and a
 * Timer that posts message 1 each second. Message 1 refreshes the countdown, and message 0 ends
 * the test: it reads the native score, puts it in the result intent and Global.SCORE, clears the
 * mode flag and finishes. Pause, resume and destroy are forwarded to the view and its renderer,
 * which call the native functions.
 */
package com.qihoo360.mobilesafe.bench.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.Tester;
import com.talrobex.benchmarkhd.utils.Global;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLTest extends Tester {

    private boolean mIs2D;
    private int mOpenGLModel;
    private long mCurScore = 0;
    /**
     * Test length in seconds, used both for the end-message delay and for the countdown.
     */
    private int mTestTime = 15;
    private long mStartTime;
    private TextView mTimerTxt;
    private Timer mTimer;

    /**
     * Native entry points: the renderer calls go_init, go_resize and go_render, the lifecycle
     * methods call go_pause and go_done, and get_gpu_score is read once when the test ends.
     */
    private static native void go_init(int model, int option);

    private static native void go_done();

    private static native void go_resize(int w, int h);

    private static native void go_render();

    private static native void go_pause();

    private static native double get_gpu_score();

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mTimer.cancel();
                Intent it = new Intent();
                // The native score is rounded to the nearest whole number (123.6 becomes 124) and
                // replaces any value set through setScore; a score of 0 or 1 is left out of the
                // intent.
                mCurScore = (long) (get_gpu_score() + 0.5);
                if (mCurScore > 1.0f) {
                    it.putExtra("score", mCurScore);
                }
                setResult(Activity.RESULT_OK, it);
                // The result is stored under "Case2D" or "Case3D", matching the mode chosen in
                // onCreate.
                if (mIs2D)
                    Global.SCORE.put("Case2D", (int) mCurScore);
                else
                    Global.SCORE.put("Case3D", (int) mCurScore);
                if (mIs2D)
                    Global.in2DBenchMode = false;
                else
                    Global.in3DBenchMode = false;
                finish();
            } else {
                // countdown tick: show the remaining seconds
                long cur = mTestTime
                        - (System.currentTimeMillis() - mStartTime + 200) / 1000;
                // Adding 200 ms before the integer division covers ticks that arrive slightly
                // early: after 14,850 ms, (14,850 + 200) / 1000 = 15, so cur = 15 - 15 = 0.
                mTimerTxt.setText(getString(
                        mIs2D ? R.string.start_2d_bench : R.string.start_3d_bench,
                        cur));
                // the test ends once: early here, or by the delayed message if it came first
                if (cur <= 0 && hasMessages(0)) {
                    mTimer.cancel();
                    removeMessages(0);
                    this.sendEmptyMessage(0);
                }
            }
        }

    };
    private Handler mFinsihWnd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    /**
     * Stores the score and asks the handler to end the test 100 ms later, where mCurScore is then
     * replaced by the native score.
     */
    public void setScore(long score) {
        mCurScore = score;
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    private G3DSurfaceView mGLView;

    private void setScore(float score) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 11) {
            getActionBar().hide();
        }
        Intent it = getIntent();

        FrameLayout fl = (FrameLayout) FrameLayout.inflate(this,
                R.layout.bench_opengl, null);
        mTimerTxt = (TextView) fl.findViewById(R.id.bench_title);
        // Only an "is_2d" extra equal to 1 selects 2D (native model 0); a missing intent or any
        // other value runs 3D (model 2). The title shows 20 until the first tick writes the real
        // remaining time.
        if (it != null && it.getIntExtra("is_2d", -1) == 1) {
            mOpenGLModel = 0;
            mIs2D = true;
            mTimerTxt.setText(getString(R.string.start_2d_bench, 20));
        } else {
            mIs2D = false;
            mTimerTxt.setText(getString(R.string.start_3d_bench, 20));
            mOpenGLModel = 2;
        }
        // The view reads mOpenGLModel in its constructor, so the mode must be set before this
        // line.
        mGLView = new G3DSurfaceView(this);
        fl.addView(mGLView, 0);
        setContentView(fl);
        // Message 0 ends the test after mTestTime seconds, while the Timer posts message 1 at once
        // and then every second from its own thread, and the handler runs both on the UI thread.
        mHandler.sendEmptyMessageDelayed(0, mTestTime * 1000);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
        mStartTime = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the view's render thread, then calls go_pause through the renderer.
        mGLView.onPause();

        mGLView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing every handler message keeps a late tick or end message
        // from running after destruction; go_done is called last.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        mGLView.quit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    @Override
    protected String getTag() {
        return null;
    }

    @Override
    protected int sleepBeforeStart() {
        return 0;
    }

    @Override
    protected int sleepBetweenRound() {
        return 0;
    }

    @Override
    protected void oneRound() {

    }

    class G3DSurfaceView extends GLSurfaceView {
        private G3DRenderer mRenderer;

        /**
         * The model is fixed when the view is built and handed to the renderer, whose callbacks
         * GLSurfaceView runs on its GL thread.
         */
        public G3DSurfaceView(Context context) {
            super(context);
            mRenderer = new G3DRenderer(mOpenGLModel);
            setRenderer(mRenderer);
        }

        public void quit() {
            mRenderer.quit();
        }

        public void pause() {

            mRenderer.pause();
        }
    }

    class G3DRenderer implements GLSurfaceView.Renderer {
        private int mModel;

        public G3DRenderer(int model) {
            mModel = model;
        }

        /**
         * go_init runs each time the surface is created, go_resize on every size change and
         * go_render once per frame.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            go_init(mModel, 0);

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            go_resize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            go_render();
        }

        public void quit() {
            go_done();
        }

        /**
         * If the native method is not linked, the call throws UnsatisfiedLinkError and the
         * activity finishes instead of crashing.
         */
        public void pause() {
            try {
                go_pause();

            } catch (UnsatisfiedLinkError e) {
                finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is ignored while the test runs
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
