package com.jalnetor.lenses;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Runs the real lenses class without a display: GL, graphics and input are mocks, files and
 * natives are real. The pointer is given in the program's own units, x from the left, y from the
 * bottom of the 1280x640 window, and reaches the program as whole window pixels.
 */
public abstract class LensesHarness {
	lenses app;
	Graphics graphics;
	float px, py;
	boolean down, just;

	@BeforeClass
	public static void natives() {
		GdxNativesLoader.load();
	}

	@Before
	public void start() {
		Gdx.app = mock(Application.class);
		Gdx.files = new Lwjgl3Files();
		graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(1280);
		when(graphics.getHeight()).thenReturn(640);
		Gdx.graphics = graphics;
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Input input = mock(Input.class);
		when(input.getX()).thenAnswer(i -> rawX());
		when(input.getY()).thenAnswer(i -> rawY());
		when(input.getX(anyInt())).thenAnswer(i -> rawX());
		when(input.getY(anyInt())).thenAnswer(i -> rawY());
		when(input.isTouched()).thenAnswer(i -> down);
		when(input.isTouched(anyInt())).thenAnswer(i -> down && (int) i.getArgument(0) == 0);
		when(input.justTouched()).thenAnswer(i -> just);
		Gdx.input = input;
		app = new lenses();
		app.create();
		app.render();
	}

	/** The pointer in window pixels, y down, for the window size that graphics answers. */
	int rawX() {
		return Math.round(px*graphics.getWidth()/1280f);
	}

	int rawY() {
		return Math.round(graphics.getHeight() - py*graphics.getHeight()/640f);
	}

	void frame() {
		app.render();
	}

	void frames(int n) {
		for(int i=0; i<n; i++) {
			frame();
		}
	}

	/** One frame with the pointer pressed at (x, y). */
	void press(float x, float y) {
		px = x;
		py = y;
		down = true;
		just = true;
		frame();
		just = false;
	}

	/** One frame with the pointer held at (x, y). */
	void drag(float x, float y) {
		px = x;
		py = y;
		frame();
	}

	void release() {
		down = false;
		frame();
	}

	void click(float x, float y) {
		press(x, y);
		release();
	}

	void dragFromTo(float x0, float y0, float x1, float y1) {
		press(x0, y0);
		drag(x1, y1);
		release();
	}

	/** Presses the mode switch until the mode with index pos is up: 0 convex to 3 real. */
	void mode(int pos) {
		while(app.SBT.pos != pos) {
			click(75, 576);
		}
	}
}
