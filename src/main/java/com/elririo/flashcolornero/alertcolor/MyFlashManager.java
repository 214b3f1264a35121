/*
 * Blinks the device torch on a worker thread: run alternates turnOnFlash and turnOffFlash with
 * sleeps of time_on and time_off milliseconds, either repeat times or, when repeat is 0, until
 * stop() is called. A single shared instance lives in a static field. getInstance with arguments
 * overwrites its timing, mode and Context on every call, so callers configure it just before
 * starting a thread on it. On API 23 and later the torch is switched through CameraManager, which
 * needs the stored Context. Older releases open a Camera in torch flash mode for each blink and
 * release it on turn-off. isStopping is both the stop request read by the loop and the "no run
 * active" marker behind isRunning.
 */
package com.elririo.flashcolornero.alertcolor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class MyFlashManager implements Runnable {
    /**
     * Raised by increaseCountNormalMode and set back to 0 by stop; the blink loop never reads it.
     */
    private int count;
    /**
     * Last state this object set the torch to, so a second on or off call in a row does nothing;
     * the blink loop and the open-camera methods share it.
     */
    private boolean torchOn = false;
    /**
     * True whenever no run is active; run claims it by setting false, and stop() or the end of run
     * sets it true again. It is volatile so the loop thread sees a stop() made from the UI thread.
     */
    private volatile boolean isStopping = true;

    public volatile boolean done = true;
    /**
     * Created on first request by either getInstance and handed to every caller afterwards.
     */
    public static MyFlashManager instance;
    /**
     * The constructor replaces this default with 500; the loop reads it afresh on each pass, so a
     * setter call during a run changes the next blink.
     */
    private int time_on = 200;
    private int time_off = 200;
    /**
     * Number of blinks per run; 0 means blink until stop().
     */
    private int repeat = 0;
    private Camera.Parameters parameters;
    private Camera camera;
    private boolean normalMode;
    /**
     * Opened anew by each pre-M turnOnFlash and released by the matching turnOffFlash, so it is
     * only valid while torchOn is true.
     */
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private CameraManager camManager;
    private Context context;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    public void increaseCountNormalMode(){
        count++;
    }

    public int getCountNormalMode(){
        return count;
    }

    private MyFlashManager(){
        this.time_on = 500;
        this.time_off = 500;
        this.repeat = 0;
    }

    /**
     * Reconfigures the shared instance on every call. For example, (200, 100, 0, false, ctx) makes
     * the next run blink 200 ms on and 100 ms off until stop().
     */
    public static MyFlashManager getInstance(int time_on, int time_off, int repeat,boolean normalMode,Context context) {
        if (instance == null) {
            instance = new MyFlashManager();
        }
        instance.setNormalMode(normalMode);
        instance.setTime_on(time_on);
        instance.setTime_off(time_off);
        instance.setRepeat(repeat);
        instance.setContext(context);
        return instance;
    }

    /**
     * Leaves settings as they are; if the instance is first made here, it has 500/500/0 and no
     * Context.
     */
    public static MyFlashManager getInstance() {
        if (instance == null) {
            instance = new MyFlashManager();
        }
        return instance;
    }



    @Override
    public void run() {
        // Only a call made while no run is active does any work. A second thread started during a
        // run returns at once; checking and claiming the run is one step, so only one thread passes.
        boolean idle;
        synchronized (this) {
            idle = isStopping;
            isStopping = false;
        }
        if (idle) {
            // repeat == 0 keeps flashing until stop() is called
            if (repeat == 0) {
                // The flag is checked once per cycle, so a stop() takes effect after at most one
                // on and off period, e.g. 500 + 500 ms.
                while (!isStopping) {
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            } else {
                // With repeat 3 there are at most three blinks; each pass checks the flag first,
                // so stop() cuts the count short.
                for (int i = 0; i < repeat; i++) {
                    if (!isStopping) {
                        turnOnFlash();
                        SystemClock.sleep(time_on);
                        turnOffFlash();
                        SystemClock.sleep(time_off);
                    }else
                        break;
                }
            }
            // Leaves the torch dark however the loop ended; the torchOn guard makes it a no-op
            // when the last step already turned it off.
            turnOffFlash();
            // The run is released only after the torch is off, so a new thread cannot start
            // blinking while this one still holds the camera.
            isStopping = true;
        }
    }

    private void turnOnFlash() {
        if (!torchOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    torchOn = true;
                    camManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                    if (camManager != null) {
                        // Always switches the first id that CameraManager reports.
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                    }
                } catch (CameraAccessException e) {
                }
            } else {
                torchOn = true;
                // Camera.open() takes the first back-facing camera; torch mode is applied and
                // preview started on it, and turnOffFlash undoes all three.
                mCamera = Camera.open();
                mParameters = mCamera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParameters);
                mCamera.startPreview();
            }
        }
    }

    private void turnOffFlash() {
        if (torchOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    torchOn = false;
                    camManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);

                    if (camManager != null) {
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, false);
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // Turns off the camera that turnOnFlash opened and releases it for the next blink.
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.stopPreview();
                mCamera.release();
                torchOn = false;
            }
        }
    }

    /**
     * Works only on the camera and parameters that openCamera fills; without them it does nothing.
     * If setParameters throws, the error is logged and torchOn stays false.
     */
    public void turnOnOpenCameraFlash() {
        if (!torchOn && camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                torchOn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors turnOnOpenCameraFlash: torchOn is cleared only after setParameters succeeds.
     */
    public void turnOffOpenCameraFlash() {
        if (torchOn) {
            if (camera != null && parameters != null) {
                try {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    torchOn = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any held camera is released first so Camera.open can acquire it again, then the parameters
     * are cached and the preview started.
     */
    private void openCamera() {
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();

                // On models whose name contains "Nexus", a SurfaceTexture is set as the preview
                // target before startPreview.
                if (Build.MODEL.contains("Nexus")) {
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException ignored) {
                    }
                }

                camera.startPreview();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only sets the flag; the running thread sees it at its next check, turns the torch off and
     * returns.
     */
    public void stop() {
        this.isStopping = true;
        count = 0;
    }

    /**
     * True from the moment run claims the flag until that run ends or stop() is called.
     */
    public boolean isRunning() {
        return !this.isStopping;
    }

}
