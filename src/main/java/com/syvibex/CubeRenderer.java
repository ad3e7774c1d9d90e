package com.syvibex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CubeRenderer implements GLSurfaceView.Renderer {

    float fpsTime = 0;
    int fps = 0;
    int fpsCount = 0;

    /**
     * Returns seconds since the previous call. The first call returns 0.
     */
    float calcTimeElapsed() {
        newTime = System.currentTimeMillis();
        if (lastTime == 0) {
            lastTime = newTime;
        }
        long dt = newTime - lastTime;
        lastTime = newTime;
        return dt * 0.001f;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float dt = calcTimeElapsed();
        fpsTime += dt;
        fpsCount++;
        // Refreshes fps about once a second. Time beyond 1 s is dropped rather than carried over.
        if (fpsTime > 1) {
            fpsTime = 0;
            fps = fpsCount;
            fpsCount = 0;
        }

        /*
         * Usually, the first thing one might want to do is to clear
		 * the screen.
		 */

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		/*
         * Now we're ready to draw some 3D objects
		 */

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Moves the cube 3 units back so it lies between the near plane (1) and the far plane
        // (10).
        gl.glTranslatef(0, 0, -3.0f);
        gl.glRotatef(mAngle, 0, 1, 0);
        gl.glRotatef(mAngle * 0.25f, 1, 0, 0);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        mCube.draw(gl);

        // The second cube is placed relative to the first cube's transform.
        gl.glRotatef(mAngle * 2.0f, 0, 1, 1);
        gl.glTranslatef(0.5f, 0.5f, 0.5f);

        mCube.draw(gl);

        // Advances per frame, not per second, so the spin speed follows the frame rate.
        mAngle += 1.2f;
    }

    private float mAngle;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

		/*
         * Set our projection matrix. This doesn't have to be done
		 * each time we draw, but usually a new projection needs to
		 * be set when the viewport is resized.
		 */

        float ratio = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Scaling x by the width/height ratio keeps the cubes from stretching.
        gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
    }

    private long lastTime = 0;
    private long newTime = 0;

    /**
     * The translucent mode asks for 8-bit alpha. Both modes ask for 16-bit depth so the depth test
     * has a buffer.
     */
    public int[] getConfigSpec() {
        if (mTranslucentBackground) {
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };
            return configSpec;
        } else {
            int[] configSpec = {
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };
            return configSpec;
        }
    }

    public CubeRenderer(boolean useTranslucentBackground) {
        mTranslucentBackground = useTranslucentBackground;
        mCube = new Cube();
    }

    public GLSurfaceView mGLSurfaceView;
    private boolean mTranslucentBackground;
    private Cube mCube;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		/*
         * By default, OpenGL enables features that improve quality
		 * but reduce performance. One might want to tweak that
		 * especially on software renderer.
		 */
        gl.glDisable(GL10.GL_DITHER);

		/*
		 * Some one-time OpenGL initialization can be made here
		 * probably based on features of this particular context
		 */
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_FASTEST);

        if (mTranslucentBackground) {
            // Transparent black clear in translucent mode, opaque white otherwise.
            gl.glClearColor(0, 0, 0, 0);
        } else {
            gl.glClearColor(1, 1, 1, 1);
        }
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }
}
