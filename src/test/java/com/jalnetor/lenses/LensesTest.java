/*
 * Drives the real program through the harness: each test clicks or drags at fixed points in
 * program units, where the controls sit, and then checks fields of the app. Each test starts in
 * convex mode after create() and one render. imageX and objectY turn the app's state into the
 * image position and the object's screen height, so the lens equations can be checked against what
 * is drawn.
 */
package com.jalnetor.lenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

/** Jobs 1 to 12: the construction-ray modes and the controls that every mode shares. */
public class LensesTest extends LensesHarness {

	/** The image x, solved from the parallel ray as the program draws it. */
	float imageX() {
		lenses.OB ob = app.ob;
		// Solves the parallel ray's line, y = m x + intercept, for the x where it reaches the
		// image height, then mirrors that x about the lens centre.
		return 2*app.lens[ob.lensNum].midX - (ob.yImg - ob.ray[0].intercept)/ob.ray[0].m;
	}

	/** The object's screen y, from the zoom. */
	float objectY() {
		// World to screen is centre plus value times zoom. The x form is used the same way below.
		return app.cam.yMid + app.ob.yMid*app.cam.val;
	}

	@Test
	public void startsInConvexModeWithTheImageComputed() {
		assertEquals(0, app.SBT.pos);
		assertEquals(0, app.ob.lensNum);
		assertTrue(app.lens[0].F > 0);
		assertTrue(app.ob.yMid > 0);
		assertTrue(app.ob.yImg < 0);
	}

	@Test
	public void modeSwitchStepsThroughTheModesAndSetsEachUp() {
		click(75, 576);
		assertEquals(1, app.SBT.pos);
		assertEquals(1, app.ob.lensNum);
		click(75, 576);
		assertEquals(2, app.SBT.pos);
		assertTrue(app.lens[0].eye);
		assertEquals(80, app.fSlider.min, 0);
		click(75, 576);
		assertEquals(3, app.SBT.pos);
		assertTrue(app.raybox.enabled);
		assertEquals(0.5f, app.cam.val, 0);
		click(75, 576);
		assertEquals(0, app.SBT.pos);
		assertFalse(app.lens[0].eye);
		assertEquals(0, app.ob.lensNum);
		assertEquals(15, app.fSlider.min, 0);
	}

	@Test
	public void convexImageIsRealInvertedAndFollowsTheObject() {
		float y = objectY();
		dragFromTo(256, y, 150, y);
		// At the starting zoom of 0.8, screen x = 640 + 0.8 xMid, so a drop at 150 gives xMid =
		// -490/0.8 = -612.5.
		assertEquals((150 - 640)/0.8f, app.ob.xMid, 0.01f);
		float u = -app.ob.xMid, v = imageX(), F = app.lens[0].F;
		// Thin-lens equation with u = -xMid, because the object lies left of the lens. The
		// tolerance scales with 1/F.
		assertEquals(1/F, 1/u + 1/v, 0.001f/F);
		assertEquals(-v/u, app.ob.yImg/app.ob.yMid, 0.001f);
	}

	@Test
	public void concaveImageIsVirtualUprightAndSmaller() {
		mode(1);
		float u = -app.ob.xMid, v = imageX(), F = app.lens[1].F;
		// Virtual image: v is negative, and it lies within one focal length on the object's side.
		assertTrue(v < 0 && -v < F);
		assertEquals(-1/F, 1/u + 1/v, 0.001f/F);
		assertTrue(app.ob.yImg > 0 && app.ob.yImg < app.ob.yMid);
	}

	@Test
	public void eyeAccommodatesOntoTheRetinaAndTellsWhenItCannot() {
		mode(2);
		float start = app.fSlider.val;
		// Accommodation moves the slider a step per frame. 300 frames lets it settle.
		frames(300);
		assertTrue(app.fSlider.val != start);
		assertEquals(app.lens[0].xRet, imageX(), 5);
		// Near the eye the image stays behind the retina at the slider's top: far sighted.
		float y = objectY();
		dragFromTo(app.cam.xMid + app.ob.xMid*app.cam.val, y, 470, y);
		frames(300);
		assertTrue(app.fSlider.val >= app.fSlider.max);
		assertTrue(imageX() > app.lens[0].xRet + 5);
		// Far away it stays in front of the retina at the slider's bottom: near sighted.
		dragFromTo(470, y, 5, y);
		frames(300);
		assertTrue(app.fSlider.val <= app.fSlider.min);
		assertTrue(imageX() < app.lens[0].xRet - 5);
	}

	@Test
	public void curvatureAndNSlidersChangeTheLensAndItsImage() {
		float F = app.lens[0].F, yImg = app.ob.yImg;
		// 691.2 is the right end of the curvature slider, so the value reaches its top of 200.
		dragFromTo(600, 576, 691.2f, 576);
		assertEquals(200, app.fSlider.val, 0);
		assertTrue(app.lens[0].F < F);
		assertTrue(app.ob.yImg != yImg);
		F = app.lens[0].F;
		dragFromTo(600, 25.6f, 640, 25.6f);
		assertEquals(2.5f, app.lens[0].n, 0.001f);
		// F goes as 1/(n - 1). This assumes n starts at 2, so moving it to 2.5 scales F by 1/1.5.
		assertEquals(F*(2 - 1)/(2.5f - 1), app.lens[0].F, 0.01f);
	}

	@Test
	public void sliderMapsThePointerLinearlyClampsAndSnaps() {
		// curvature runs 15 to 200 with snap 1: 30% along gives 70.5, which rounds to 71
		dragFromTo(600, 576, 588.8f + 0.3f*102.4f, 576);
		assertEquals(71, app.fSlider.val, 0);
		dragFromTo(600, 576, 900, 576);
		assertEquals(200, app.fSlider.val, 0);
		dragFromTo(600, 576, 400, 576);
		assertEquals(15, app.fSlider.val, 0);
	}

	@Test
	public void valuesThenSnapRoundObjectAndFocalLengthToWholeCentimetres() {
		click(42.7f, 124.8f);
		assertTrue(app.BVals.checked);
		click(42.7f, 159.5f);
		assertTrue(app.BSnap.checked);
		float y = objectY();
		dragFromTo(256, y, 203, y);
		// With snap on, both lengths divided by 10.9 must be whole numbers.
		float cm = app.ob.xMid/10.9f, F = app.lens[0].F/10.9f;
		assertEquals(Math.round(cm), cm, 0.001f);
		assertEquals(Math.round(F), F, 0.001f);
		// Snapping moves the object less than half a step from where it was dropped.
		assertTrue(Math.abs(app.ob.xMid - (203 - 640)/0.8f) < 10.9f/2);
	}

	@Test
	public void coinStandsForTheImageScaledToItsHeight() {
		click(42.7f, 90.1f);
		assertTrue(app.BCoin.checked);
		frame();
		// The coin's scale is the image height on screen divided by the coin texture's width.
		assertEquals(Math.abs(app.ob.yImg)*app.cam.val/app.coin.getWidth(), app.coin.getScaleX(), 0.0001f);
	}

	@Test
	public void raysBoxHidesAndShowsTheRays() {
		click(42.7f, 55.5f);
		assertFalse(app.BRay[0].checked);
		click(42.7f, 55.5f);
		assertTrue(app.BRay[0].checked);
	}

	@Test
	public void dragOnEmptySpacePansAndScaleSliderZooms() {
		float x = app.cam.xMid, y = app.cam.yMid;
		press(900, 500);
		drag(950, 450);
		release();
		// Panning follows the pointer one to one. Screen y grows upward, so dragging down lowers
		// yMid.
		assertEquals(x + 50, app.cam.xMid, 0.01f);
		assertEquals(y - 50, app.cam.yMid, 0.01f);
		// left of a quarter of the width nothing pans
		press(300, 450);
		drag(310, 400);
		release();
		assertEquals(x + 50, app.cam.xMid, 0.01f);
		// scale runs 0.05 to 2 over the slider
		dragFromTo(1160, 25.6f, 1203.2f, 25.6f);
		// 1203.2 is halfway along, giving 1.025.
		assertEquals(0.05f + 0.5f*1.95f, app.cam.val, 0.02f);
		assertEquals(x + 50, app.cam.xMid, 0.01f);
	}

	@Test
	public void swipeToggleSlidesTheControlsAwayAndBack() {
		click(1252.3f, 27.7f);
		// The slide is animated, so 20 frames let the controls reach their parked place off
		// screen.
		frames(20);
		assertEquals(-2*app.WSLIDER, app.fSlider.x0, 0);
		assertEquals(-2*app.RBUT, app.BRay[0].y0, 0);
		click(1252.3f, 27.7f);
		frames(20);
		assertEquals(app.fSlider.x, app.fSlider.x0, 0);
		assertEquals(app.BRay[0].y, app.BRay[0].y0, 0);
	}

	@Test
	public void windowIsTrimmedToTwoToOneAndTheSquareRestoresIt() {
		app.resize(1000, 400);
		// Too wide: the width is cut to twice the height.
		verify(graphics).setWindowedMode(800, 400);
		app.resize(500, 400);
		// Too tall: the height is cut to half the width.
		verify(graphics).setWindowedMode(500, 250);
		clearInvocations(graphics);
		when(graphics.getWidth()).thenReturn(640);
		when(graphics.getHeight()).thenReturn(320);
		// In a 640x320 window, (10, 10) arrives as raw (5, 315). The program must scale it back to
		// (10, 10), and this press also restores the full window.
		press(10, 10);
		assertEquals(10, app.mx, 0);
		assertEquals(10, app.my, 0);
		verify(graphics).setWindowedMode(1280, 640);
	}
}
