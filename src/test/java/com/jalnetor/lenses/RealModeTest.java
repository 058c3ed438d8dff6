package com.jalnetor.lenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 13 to 21: real mode, where rays are traced through the active lenses and the fibre. */
public class RealModeTest extends LensesHarness {
	static final float PI = (float) Math.PI;

	@Before
	public void realMode() {
		mode(3);
	}

	void lightSource() {
		click(1216, 576);
	}

	float heading(lenses.RayR r, int i) {
		return (float) Math.atan2(r.y[i+1] - r.y[i], r.x[i+1] - r.x[i]);
	}

	/** Where the line through (ax, ay) of slope ma crosses the one through (bx, by) of slope mb. */
	float[] cross(float ax, float ay, float ma, float bx, float by, float mb) {
		float x = (by - ay + ma*ax - mb*bx)/(ma - mb);
		return new float[]{x, ay + ma*(x - ax)};
	}

	/** Where the last segments of two rays cross, as {x, y}. */
	float[] crossing(lenses.RayR a, lenses.RayR b) {
		int i = a.curRay, j = b.curRay;
		return cross(a.x[i], a.y[i], (float) Math.tan(heading(a, i)), b.x[j], b.y[j], (float) Math.tan(heading(b, j)));
	}

	/** Sends ray r from 300 units back so that it reaches (x, y) with heading ang. */
	void aim(lenses.RayR r, float x, float y, float ang) {
		r.x[0] = x - 300*(float) Math.cos(ang);
		r.y[0] = y - 300*(float) Math.sin(ang);
		r.ang = ang;
	}

	void assertHeading(double expected, float actual) {
		assertEquals(Math.cos(expected), Math.cos(actual), 0.003);
		assertEquals(Math.sin(expected), Math.sin(actual), 0.003);
	}

	/** Where the backward extensions of vertex i's outer rays cross, as {x, y}. */
	float[] image(lenses.Shape shape, int i) {
		lenses.RayR a = shape.ray[i][0], b = shape.ray[i][2];
		float ma = (a.vy[1] - a.vy[0])/(a.vx[1] - a.vx[0]), mb = (b.vy[1] - b.vy[0])/(b.vx[1] - b.vx[0]);
		return cross(a.vx[0], a.vy[0], ma, b.vx[0], b.vy[0], mb);
	}

	@Test
	public void toolbarIconsSwitchElementsOnAndOff() {
		lenses.RayR r = app.raybox.ray[0];
		click(742.4f, 576);
		assertTrue(app.bSpec[0].active);
		assertEquals(0, app.selected);
		frame();
		// the top ray passes lens 0, bends in and out, and crosses the axis near the focus
		assertEquals(2, r.curRay);
		float x = r.x[2] - r.y[2]/(float) Math.tan(heading(r, 2));
		assertEquals(app.lens[0].F, x, 0.1f*app.lens[0].F);
		click(742.4f, 576);
		assertFalse(app.bSpec[0].active);
		assertEquals(0, r.curRay);
		app.lens[2].midX = 300;
		click(947.2f, 576);
		assertTrue(app.bSpec[2].active);
		assertEquals(2, app.selected);
		assertEquals(app.lens[2].startX, app.lens[2].midX, 0);
		app.OF.w = 50;
		click(1049.6f, 576);
		assertTrue(app.bSpec[3].active);
		assertEquals(300, app.OF.w, 0);
	}

	@Test
	public void activeLensesAreTracedNearestFirst() {
		click(742.4f, 576);
		click(947.2f, 576);
		app.lens[2].midX = -300;
		frame();
		lenses.RayR r = app.raybox.ray[0];
		assertEquals(4, r.curRay);
		assertEquals(-300, r.x[1], 100);
		assertEquals(0, r.x[3], 100);
	}

	@Test
	public void lensHandlesMoveResizeAndTurnTheLens() {
		click(742.4f, 576);
		lenses.Lens lens = app.lens[0];
		dragFromTo(640, 320, 700, 400);
		assertEquals(120, lens.midX, 0.01f);
		assertEquals(160, lens.midY, 0.01f);
		dragFromTo(700, 400, 700, 330);
		assertEquals(0, lens.midY, 0);
		dragFromTo(700, 320 + lens.N*0.5f, 700, 470);
		assertEquals(300, lens.N);
		dragFromTo(700, 470, 700, 330);
		assertEquals(80, lens.N);
		// the rotate end, below the centre, dragged to its right: within 6 degrees of 180 it snaps
		dragFromTo(700, 280, 800, 316);
		assertEquals(PI, lens.ang, 0);
		// the rotate end now right of the centre, dragged to 45 degrees: no snap
		dragFromTo(740, 320, 770, 390);
		assertEquals(5*PI/4, lens.ang, 0.001f);
		// with two lenses on, the sliders act on the selected one
		click(947.2f, 576);
		float n0 = lens.n;
		dragFromTo(600, 25.6f, 640, 25.6f);
		assertEquals(2.5f, app.lens[2].n, 0.001f);
		assertEquals(n0, lens.n, 0);
		// zoomed out, the half length follows the pointer past the 2000 that the first arrays hold
		dragFromTo(640, 426.5f, 640, 620);
		dragFromTo(1160, 25.6f, 1152, 25.6f);
		dragFromTo(640, 350, 640, 620);
		assertEquals(6000, app.lens[2].N, 1);
	}

	@Test
	public void lightSourceStepsOnceAPress() {
		lightSource();
		assertEquals("object", app.changeOb.tag);
		assertTrue(app.ob.enabled);
		lightSource();
		assertEquals("bulb", app.changeOb.tag);
		assertTrue(app.bulb.enabled && !app.ob.enabled);
		lightSource();
		assertEquals("triangle", app.changeOb.tag);
		assertTrue(app.shape.enabled && !app.bulb.enabled);
		lightSource();
		assertEquals("raybox", app.changeOb.tag);
		assertTrue(app.raybox.enabled && !app.shape.enabled);
		click(1049.6f, 576);
		lightSource();
		assertEquals("bulb", app.changeOb.tag);
		assertTrue(app.bulb.enabled && !app.raybox.enabled);
		// back in real mode after the others, only the ray box shows
		mode(0);
		mode(3);
		assertTrue(app.raybox.enabled && !app.bulb.enabled);
	}

	@Test
	public void rayBoxSwitchHandlesAndEnds() {
		lenses.RayBox box = app.raybox;
		int[] counts = {7, 1, 3, 5};
		for(int n : counts) {
			click(175.5f, 576);
			assertEquals(n, box.NRay);
		}
		dragFromTo(320, 320, 400, 330);
		assertEquals(-480, box.xMid, 0.01f);
		assertEquals(0, box.yMid, 0);
		// end 1 at zoom 0.5: 140 pixels from the centre is a half width of 280, under the pointer
		dragFromTo(400, 320 - box.w*0.5f, 400, 180);
		assertEquals(280, box.w, 1);
		assertEquals(180, 320 + box.y[1]*0.5f, 1);
		dragFromTo(400, 180, 400, 300);
		assertEquals(60, box.w, 0);
		// end 0 dragged straight up stays vertical, dragged aside it turns
		dragFromTo(400, 320 + box.w*0.5f, 400, 450);
		assertEquals(3*PI/2, box.ang, 0);
		dragFromTo(400, 350, 480, 362);
		assertEquals(Math.atan2(42, 80) + PI, box.ang, 0.001f);
	}

	@Test
	public void objectSendsThreeTracedRaysThatMeetAtTheImage() {
		lightSource();
		lenses.OB ob = app.ob;
		lenses.Lens lens = app.lens[0];
		assertTrue(app.bSpec[0].active);
		// parallel, through the centre, toward the focus
		assertEquals(0, ob.ray[0].ang, 0);
		assertEquals(Math.atan2(-ob.yMid, -ob.xMid), ob.ray[1].ang, 0.0001f);
		assertEquals(Math.atan2(lens.focY - ob.yMid, lens.focX - ob.xMid), ob.ray[2].ang, 0.01f);
		assertTrue(ob.ray[0].curRay >= 2 && ob.ray[1].curRay >= 2 && ob.ray[2].curRay >= 1);
		// through the centre the ray leaves as it came; the image is real and inverted
		assertEquals(ob.ray[1].ang, heading(ob.ray[1], ob.ray[1].curRay), 0.02f);
		float[] P = crossing(ob.ray[0], ob.ray[1]);
		assertTrue(P[0] > lens.midX + lens.F && P[1] < 0);
		// inside one focal length the ray toward the focus is left out
		float y = 320 + ob.yMid*0.5f;
		dragFromTo(320, y, 640 - lens.F*0.25f, y);
		assertEquals(-lens.F*0.5f, ob.xMid, 1);
		assertEquals(0, ob.ray[2].curRay);
		// with the object shown, the lens slides along the axis only
		dragFromTo(640, 320, 700, 400);
		assertEquals(120, lens.midX, 0.01f);
		assertEquals(0, lens.midY, 0);
	}

	@Test
	public void bulbRaysBendThroughTheLensAndTheBulbSnapsToTheAxis() {
		lightSource();
		lightSource();
		lenses.Bulb bulb = app.bulb;
		lenses.RayR r = bulb.ray[1];
		assertEquals(7.5f*PI/180, r.ang, 0.0001f);
		assertTrue(r.curRay >= 2);
		assertTrue(Math.abs(r.prevAng - r.ang) > 0.02f);
		dragFromTo(320, 320, 400, 330);
		assertEquals(-480, bulb.xMid, 0.01f);
		assertEquals(0, bulb.yMid, 0);
		dragFromTo(400, 320, 400, 400);
		assertEquals(160, bulb.yMid, 0.01f);
	}

	@Test
	public void triangleSpreadsMovesTurnsResizesAndImages() {
		lightSource();
		lightSource();
		lightSource();
		lenses.Shape shape = app.shape;
		// the outer rays' backward extensions of vertices 1 and 2 cross in a real, inverted image
		float[] P1 = image(shape, 1), P2 = image(shape, 2);
		assertTrue(shape.y[1] > 0 && P1[0] > app.lens[0].F && P1[1] < 0);
		assertEquals(P1[0], P2[0], 5);
		assertEquals(-P1[1], P2[1], 5);
		dragFromTo(440, 576, 537.6f, 576);
		assertEquals(8*PI/180, shape.spread, 0.0001f);
		assertEquals(shape.ang + shape.spread, shape.ray[0][2].ang, 0.0001f);
		dragFromTo(320, 320, 400, 330);
		assertEquals(-480, shape.xMid, 0.01f);
		assertEquals(0, shape.yMid, 0.01f);
		dragFromTo(400 - 25, 320 + 43.3f, 300, 320);
		assertEquals(200, shape.size, 0.5f);
		dragFromTo(500, 320, 505, 330);
		assertEquals(0, shape.ang, 0);
		dragFromTo(505, 320, 450, 370);
		assertEquals(PI/4, shape.ang, 0.001f);
	}

	@Test
	public void fibreMovesAndResizesFromItsCorner() {
		click(1049.6f, 576);
		lenses.OpticFiber of = app.OF;
		// the axis ray goes in at the left side and out at the right
		lenses.RayR r = app.raybox.ray[2];
		assertEquals(-150, r.x[1], 1);
		assertEquals(150, r.x[2], 1);
		dragFromTo(640, 320, 700, 350);
		assertEquals(120, of.x, 0.01f);
		assertEquals(60, of.y, 0.01f);
		dragFromTo(775, 425, 825, 475);
		assertEquals(400, of.w, 0.01f);
		assertEquals(400, of.h, 0.01f);
		dragFromTo(825, 475, 500, 250);
		assertEquals(30, of.w, 0);
		assertEquals(30, of.h, 0);
	}

	@Test
	public void eyeLensAndItsNearAndFarSightedPresets() {
		click(947.2f, 576);
		lightSource();
		assertTrue(app.bulb.enabled);
		click(42.7f, 520.5f);
		assertTrue(app.lens[2].eye);
		click(42.7f, 478.9f);
		assertTrue(app.BNear.checked);
		assertEquals(2, app.selected);
		assertTrue(app.bSpec[1].active && !app.bSpec[0].active);
		assertEquals("triangle", app.changeOb.tag);
		assertTrue(app.shape.enabled && !app.bulb.enabled && !app.raybox.enabled);
		assertEquals(500, app.lens[2].midX, 0);
		frames(3);
		assertTrue(app.bSpec[1].timer > 0);
		click(42.7f, 437.3f);
		assertTrue(app.BFar.checked && !app.BNear.checked);
		assertTrue(app.bSpec[0].active && !app.bSpec[1].active);
		frames(3);
		assertTrue(app.bSpec[0].timer > 0);
	}

	@Test
	public void lensRefractsInAndOutAndReflectsTotallyBeyondTheCriticalAngle() {
		click(742.4f, 576);
		lenses.Lens lens = app.lens[0];
		lenses.RayR r = app.raybox.ray[0];
		// in at the vertex of the left face, where the normal lies along the axis
		float theta = 30*PI/180;
		aim(r, -lens.h, 0, theta);
		frame();
		assertEquals(-lens.h, r.x[1], 0.5f);
		assertHeading(Math.asin(Math.sin(theta)/lens.n), heading(r, 1));
		// out at the right face, x = h - s y^2, whose normal turns with y
		double normal = Math.atan(2*lens.stretch*r.y[2]);
		double i = heading(r, 1) - normal;
		assertTrue(Math.abs(i) < lens.critical);
		assertHeading(normal + Math.asin(lens.n*Math.sin(i)), heading(r, 2));
		// the concave lens, x = h + s y^2 on the right: a steep ray meets it beyond the critical
		// angle and is reflected back inside
		click(742.4f, 576);
		click(844.8f, 576);
		lens = app.lens[1];
		theta = 70*PI/180;
		aim(r, -lens.h, 0, theta);
		frame();
		assertHeading(Math.asin(Math.sin(theta)/lens.n), heading(r, 1));
		normal = Math.atan(-2*lens.stretch*r.y[2]);
		i = heading(r, 1) - normal;
		assertTrue(Math.abs(i) > lens.critical);
		assertHeading(normal + PI - i, heading(r, 2));
	}

	@Test
	public void fibreRefractsInAtItsSidesAndReflectsTotallyInside() {
		click(1049.6f, 576);
		app.nSlider.setVal(1.5f);
		lenses.RayR r = app.raybox.ray[0];
		float theta = 60*PI/180;
		aim(r, -150, -33.4f, theta);
		frame();
		double in = Math.asin(Math.sin(theta)/1.5);
		assertEquals(-150, r.x[1], 0.5f);
		assertHeading(in, heading(r, 1));
		// at the top the incidence, 90 degrees less in, is beyond the critical angle of n 1.5
		assertEquals(150, r.y[2], 0.5f);
		assertHeading(-in, heading(r, 2));
		// out at the right side as steep as it came in
		assertEquals(150, r.x[3], 0.5f);
		assertHeading(-theta, heading(r, 3));
		// n 1.1 has a wider critical angle: the ray leaves at the top, by Snell's law
		app.nSlider.setVal(1.1f);
		frame();
		in = Math.asin(Math.sin(theta)/1.1);
		assertHeading(in, heading(r, 1));
		assertEquals(150, r.y[2], 0.5f);
		assertHeading(PI/2 - Math.asin(1.1*Math.cos(in)), heading(r, 2));
	}
}
