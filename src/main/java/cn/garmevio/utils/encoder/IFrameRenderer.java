/*
 * Hooks a GL renderer calls to draw into an encoder's surface.
 */
package cn.garmevio.utils.encoder;

public interface IFrameRenderer {
    public void makeCurrent();
    public void setProjectionMatrix(final float[] matrix);
    public void setViewport();
    public void swapBuffers();
}
