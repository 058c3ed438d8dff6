package com.jalnetor.lenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LensesTest extends LensesHarness {

	@Test
	public void startsInConvexModeWithTheImageComputed() {
		assertEquals(0, app.SBT.pos);
		assertEquals(0, app.ob.lensNum);
		assertTrue(app.lens[0].F > 0);
		assertTrue(app.ob.yMid > 0);
		assertTrue(app.ob.yImg < 0);
	}
}
