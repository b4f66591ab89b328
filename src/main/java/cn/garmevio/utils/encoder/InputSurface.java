/*
 * Wraps the encoder's input Surface in an EGL window surface that shares the display and context
 * current on the calling thread, so it must be made on the renderer's GL thread. To record a
 * frame, the renderer calls makeCurrent, draws, calls setPresentationTime and then swapBuffers.
 * Only the surface and the Surface are owned here: release never destroys the borrowed context or
 * display.
 */
package cn.garmevio.utils.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * The encoder's input Surface as an EGL window surface of the GL context current when it is made
 * (the camera renderer's), so the renderer can draw a frame into the encoder and swap it in.
 */
public class InputSurface {
    /**
     * Config attribute that asks for surfaces a video encoder can take.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final Surface mSurface;
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    public InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException();
        }
        mSurface = surface;
        eglSetup();
    }

    private void eglSetup() {
        // Borrowed, not created; with no current context the constructor throws.
        mEGLDisplay = EGL14.eglGetCurrentDisplay();
        mEGLContext = EGL14.eglGetCurrentContext();
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("no current EGL context to record from");
        }
        // 8-bit RGB, drawable with ES 2.0, and recordable.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // The first matching config is taken; if none match, it throws.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find a recordable EGL config");
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface, surfaceAttribs, 0);
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
    }

    public void makeCurrent() {
        // After this the encoder surface is current for both drawing and reading, until the caller
        // binds another surface.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    /**
     * Time stamp in nanoseconds for the frame that the next swapBuffers sends.
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
    }

    public void release() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
        // The Surface is released too, so it must not be used once this has run.
        mSurface.release();
    }
}
