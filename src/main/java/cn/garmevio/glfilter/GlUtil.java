/*
 * Builds GL programs from shader source kept as raw resources, creates textures with linear
 * filtering and edge clamping, and logs GL errors. createProgram(Context, …) reads both sources
 * with readRawText and hands them to the string version, which compiles each with loadShader and
 * links them. A compile or link failure gives program 0 and a log entry rather than an exception;
 * only an unreadable resource throws.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;

/**
 * GL helpers of the filters: programs from the GLSL files in res/raw, textures, error checks.
 */
public class GlUtil
{
	private static final String TAG = GlUtil.class.getSimpleName();

	public static String readRawText(Context context, int rawId)
	{
		try
		{
			InputStream in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			in.close();
			// The shader text is decoded as UTF-8.
			return out.toString("UTF-8");
		}
		catch(Exception e)
		{
			// A missing or unreadable resource fails at once, naming its raw id.
			throw new RuntimeException("can't read shader " + rawId, e);
		}
	}

	public static int createProgram(Context context, int vertexRawId, int fragmentRawId)
	{
		return createProgram(readRawText(context, vertexRawId), readRawText(context, fragmentRawId));
	}

	/**
	 * Returns 0 when a shader doesn't compile or the program doesn't link.
	 */
	public static int createProgram(String vertexSource, String fragmentSource)
	{
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if(vertexShader == 0 || fragmentShader == 0)
		{
			// GL ignores deleting name 0, so whichever shader did compile is freed and the other
			// call does nothing.
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		checkGlError("glCreateProgram");
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// Shaders attached to a program are only flagged for deletion here; GL frees them when the
		// program is deleted, so the program owns them from now on.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if(linkStatus[0] != GLES20.GL_TRUE)
		{
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			// 0 is the value callers get for any compile or link failure.
			program = 0;
		}
		return program;
	}

	public static int loadShader(int shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A compile status of 0 means failure; the info log holds the driver's message.
		if(compiled[0] == 0)
		{
			Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}

	public static void checkGlError(String op)
	{
		// glGetError reports one recorded error per call, so only one pending error is logged
		// here, and it is only logged, not thrown.
		int error = GLES20.glGetError();
		if(error != GLES20.GL_NO_ERROR)
		{
			Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
		}
	}

	public static int createTexture(int textureTarget)
	{
		return createTexture(textureTarget, null);
	}

	/**
	 * A texture of this target, filled from the bitmap when one is given.
	 */
	public static int createTexture(int textureTarget, Bitmap bitmap)
	{
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// The new texture stays bound to textureTarget on the active unit after return.
		GLES20.glBindTexture(textureTarget, textures[0]);
		GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		if(bitmap != null)
		{
			// Uploads the bitmap at level 0 with its own size and format; without a bitmap the
			// texture gets no storage here.
			GLUtils.texImage2D(textureTarget, 0, bitmap, 0);
		}
		checkGlError("createTexture");
		return textures[0];
	}

	/**
	 * A 2D texture of raw pixels (format such as GL_LUMINANCE), from the buffer when one is given.
	 */
	public static int createIndexTexture(int width, int height, int minFilter, int magFilter, int wrapS, int wrapT, int format, Buffer buffer)
	{
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
		// Rows are read as tightly packed, so a luminance row of odd width such as 321 bytes is
		// not taken as padded to 324; this setting stays in effect for later uploads.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// Internal format and format are the same value, as GLES 2.0 requires; a null buffer
		// reserves storage without filling it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
		checkGlError("createIndexTexture");
		return textures[0];
	}
}
