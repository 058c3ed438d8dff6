/*
 * Interactive optics simulator on libGDX. Each frame, render() maps the pointer into logical
 * screen coordinates (mx, my), then draws and updates the controls and optical parts that the
 * current mode (SBT.pos) enables. Modes 0–2 draw textbook principal rays from an object arrow
 * through one lens and compute the image height and position from them. Mode 3 traces rays step by
 * step through parabola-shaped lens surfaces and a rectangular block, using Snell's law and total
 * internal reflection. World coordinates reach the screen through the shared Cam state
 * (getX/getY/getS and their inverses); most controls ignore a press once the shared touch flag is
 * set, and cam.go runs last so panning starts only on unclaimed presses. create() must run before
 * render() because nearly every part sizes itself from SCREENX/SCREENY and reads sliders, lenses
 * and selector states built there in a fixed order.
 */
package com.jalnetor.lenses;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class lenses extends ApplicationAdapter {
	
	/**
	 * Platform switch: false gives the desktop path (1280×640 window, aspect-locked resize,
	 * smaller controls, TD 15, credit line, scale slider); true uses raw touch coordinates and
	 * shows the BigSlider readout while a slider is dragged.
	 */
	boolean app = false;

	SpriteBatch batch;
	private GlyphLayout layout = new GlyphLayout();
	private Viewport viewport;
	private Camera camera;
	private ShapeRenderer shapeRenderer;

	private float sin(float val) { 
		return MathUtils.sin(val);
	}

	private float cos(float val) { 
		return MathUtils.cos(val);
	}

	private float tan(float val) { 
		return (float) Math.tan(val);
	}

	private float ran(float x1, float x2) { 
		return MathUtils.random(x1, x2);
	}

	/**
	 * The y difference is written the other way round from the x one, but both are squared, so the
	 * sign does not matter.
	 */
	private float distance(float x1, float y1, float x2, float y2) { 
		return (float) Math.sqrt(Math.pow(x1-x2,2)+Math.pow(y2-y1,2));
	}

	/**
	 * World-to-screen x: scales by cam.val, then offsets by cam.xMid, the screen position of the
	 * world origin. With val 0.8 and xMid 640, world x 100 lands at 720.
	 */
	private float getX(float val) {
		return val*cam.val + cam.xMid;
	}

	private float getY(float val) {
		return val*cam.val + cam.yMid;
	}

	/**
	 * Divides by cam.val, so this relies on the scale staying non-zero; Cam.go clamps pinch zoom
	 * to [min, max], and the presets set fixed positive values.
	 */
	private float unX(float val) {
		//reverse of getX()
		return (val - cam.xMid)/cam.val;
	}

	private float unY(float val) {
		//reverse of getY()
		return (val - cam.yMid)/cam.val;
	}
	
	/**
	 * Screen length to world length, with no minimum, unlike getS.
	 */
	private float unS(float val) {
		return val/cam.val;
	}
	
	/**
	 * World length to screen pixels, floored at 2 so strokes stay visible when zoomed out:
	 * thickness 8 at val 0.2 would be 1.6 and is drawn as 2.
	 */
	private float getS(float val) {
		float v = val*cam.val;
		if(v<2) {
			v = 2;
		}
		return v;
	}
	
	private void rescale() {
	}

	/**
	 * Logical resolution captured once in create(); nearly all layout and handle positions are
	 * fractions of these, not of the live window size.
	 */
	private int SCREENX, SCREENY;
	/**
	 * MIDX/MIDY are screen centre, BUTX/BUTY the button column x and top row y, RBUT the control
	 * radius, WSLIDER the slider width, TD the pick radius for handles, and mx/my the pointer in
	 * logical pixels, refreshed at the start of render().
	 */
	float MIDX, MIDY, BUTX, BUTY, PI, WSLIDER, RBUT, mx, my, TD;
	/**
	 * Set by whichever control claims a press; render() clears it only once no pointer is down, so
	 * the press stays claimed while dragging.
	 */
	boolean touch = false;
	
	/**
	 * Pan and zoom state shared by every getX/getY call: val is the scale and xMid/yMid the
	 * origin's screen position. The two-element arrays hold the first and second pointer for pan
	 * and pinch.
	 */
	class Cam {
		float val, min, max, startVal, xMid, yMid, xStart, yStart;
		SliderBar scaleSlider;
		float[] x = new float[2], y = new float[2];
		int[] ind = new int[2];
		float[] dist = new float[2];
		boolean[] drag = new boolean[2];

		/**
		 * Builds a fresh scale slider each call; create() calls this twice, and the second call
		 * (range 0.05–2, start 0.8) is the one that stays.
		 */
		private void setInit(float min, float max, float val) {
			this.min = min; this.max = max; this.startVal = val;
			this.val = startVal;
			scaleSlider = new SliderBar(SCREENX-WSLIDER*1.25f, WSLIDER/4, this.min, this.max, this.val, "scale", 0, "", -1, false);
			scaleSlider.setColour(0.7f, 0, 1, 0, 1, 0, 0.75f, 0.75f, 0.75f);
			reset();
		}
		
		/**
		 * Restores the start scale and puts the world origin back at screen centre, so any world
		 * point drawn before moves back to its default screen place.
		 */
		private void reset() {
			val = startVal;
			xStart = MIDX;
			yStart = MIDY;
			xMid = xStart;
			yMid = yStart;
			clear();
		}

		/**
		 * Index −1 marks "no pointer held"; new arrays replace the old ones each time.
		 */
		private void clear() {
			x = new float[]{0,0};
			y = new float[]{0,0};
			ind = new int[]{-1,-1};
			dist = new float[]{0,0};
			drag = new boolean[]{false, false};			
		}

		/**
		 * Scale slider first (desktop only), then one-finger pan or two-finger pinch, and finally
		 * a reset of the gesture when nothing is touched.
		 */
		private void go() {
			if(!app) {
				scaleSlider.go();
				if(scaleSlider.move) {
					val = scaleSlider.val;
					rescale();
				}
			}
			// Because cam.go is called last in render(), any handle or button hit this frame has
			// already set touch, so panning starts only on empty space.
			if(!touch && Gdx.input.justTouched() && !drag[0]) {
				// Scans libGDX's pointer indices 0–19 and takes the first one down. Presses in the
				// left quarter (mx ≤ MIDX/2) are ignored so the control column never drags the
				// view.
				for(int i=0; i<20; i++) {
					if(Gdx.input.isTouched(i)) {
						if(mx>MIDX*0.5f) {
							float gx = Gdx.input.getX(i);
							float gy = viewport.getWorldHeight() - (Gdx.input.getY(i));
							x[0] = gx;
							y[0] = gy;
							x[1] = gx;
							y[1] = gy;
							ind[0] = i;
							drag[0] = true;
							touch = true;
							break;
						}
					}
				}
			}
			// Any other pointer down becomes the pinch partner, and their starting separation is
			// stored in dist[0]. There is no break, so with several extra fingers the highest
			// index wins.
			if(drag[0] && !drag[1]) {
				for(int i=0; i<20; i++) {
					if(Gdx.input.isTouched(i) && i!=ind[0]) {
						ind[1] = i;
						drag[1] = true;
						float gx = Gdx.input.getX(i);
						float gy = viewport.getWorldHeight() - (Gdx.input.getY(i));
						x[1] = gx;
						y[1] = gy;
						dist[0] = distance(x[0],y[0],x[1],y[1]);
					}
				}
			}

			if(drag[0] && !drag[1]) {
				//move cam with 1 touch
				x[1] = Gdx.input.getX(ind[0]);
				y[1] = viewport.getWorldHeight() - (Gdx.input.getY(ind[0]));
				// Adding the finger's movement, scaled from window pixels to logical units, to the
				// origin's screen position drags the scene with the finger. The current point
				// becomes the next frame's reference.
				xMid += (x[1]-x[0])*SCREENX/Gdx.graphics.getWidth();
				yMid += (y[1]-y[0])*SCREENY/Gdx.graphics.getHeight();
				x[0] = x[1];
				y[0] = y[1];	
			}
			if(drag[0] && drag[1]) {
				//rescale current image
				float gx1 = Gdx.input.getX(ind[0]);
				float gy1 = viewport.getWorldHeight() - (Gdx.input.getY(ind[0]));
				float gx2 = Gdx.input.getX(ind[1]);
				float gy2 = viewport.getWorldHeight() - (Gdx.input.getY(ind[1]));
				dist[1] = distance(gx1,gy1,gx2,gy2);							
				// Zoom changes by the ratio of finger separations each frame: fingers moving from
				// 100 to 120 pixels apart multiply val by 1.2 before clamping to [min, max].
				val *= dist[1]/dist[0];
				val = limit(val, min, max);
				// Keeping the latest separation makes the next frame's ratio incremental instead
				// of relative to the first touch.
				dist[0] = dist[1];
				rescale();
			}
			// Lifting every finger ends the gesture; a new pan must start with a fresh justTouched
			// press.
			if(Gdx.input.isTouched()==false) {
				clear();
			}
		}
	} Cam cam = new Cam(); 
	
	/**
	 * Set to MIDY in create(); the ray methods declare their own local EQ, which hides this field.
	 */
	float EQ;
	
	/**
	 * One traced ray stored as a polyline of up to N points: x[0],y[0] is the origin, curRay
	 * indexes the start of the last segment, and −1 marks unused slots. m and intercept hold the
	 * slope of the basic-mode ray, which OB reads to place the image.
	 */
	class RayR {
		int N=25, curRay=0, num;
		float prevAng, m, intercept, x[] = new float[N], y[] = new float[N], ang, t=8;
		String curSide;
		/**
		 * End points of the dashed backward extension of the final segment; Shape intersects these
		 * to find where an image vertex appears to come from.
		 */
		float[] vx = {-1,-1}, vy = {-1,-1};
		boolean[] inObj = new boolean[5];
		/**
		 * inside records whether the ray has entered glass during the current lens trace, choosing
		 * between the entering and exiting Snell formulas.
		 */
		boolean done = false, inside = false;

		/**
		 * Restarts the ray as a single 25000-unit segment from (x, y) along ang, far enough to
		 * leave the screen at normal zoom, and blanks every later point.
		 */
		private void set(float x, float y, float ang) {
			curRay=0;
			this.ang = ang;
			this.x[0] = x;
			this.y[0] = y;
			inObj = new boolean[]{false, false, false, false, false};
			this.x[1] = this.x[0] + 25000*cos(this.ang);
			this.y[1] = this.y[0] + 25000*sin(this.ang);
			for(int i=2; i<N; i++) {
				this.x[i] = -1;
				this.y[i] = -1;
			} 
		}

		/**
		 * After at least one hit, the final segment is extended 24000 units backwards from its
		 * start (opposite to prevAng) and drawn dashed; this virtual line is kept in vx/vy.
		 * Without a hit, vx/vy are zeroed.
		 */
		private void draw() {
			if(curRay>=1) {
				int n = curRay;
				float xv = x[n] - 24000*cos(prevAng);
				float yv = y[n] - 24000*sin(prevAng);
				if(BRay[0].checked) {
					dash(getX(x[n]), getY(y[n]), getX(xv), getY(yv), getS(t), getS(20), 1, 0.8f, 0.8f);
				}
				vx[0] = xv;
				vy[0] = yv;
				vx[1] = x[n];
				vy[1] = y[n];
			} else {
				vx = new float[]{0,0}; vy = new float[]{0,0};
			}
			if(BRay[0].checked) {
				// Segments are drawn from the far end back to the origin. Colour (1, colP, colP)
				// with colP = j/(curRay+3) starts pure red and pales; with curRay 2 the segments
				// get colP 0, 0.2, 0.4 and 0.6.
				for(int i=0; i<N-1; i++) {					
					int j = N-2-i;
					// Skips slots that set() blanked to −1, which are exactly the ones
					// checkLensStart/checkOF have not filled.
					if(x[j+1]!=-1) {
						float colP = (float) j/(curRay+3);
						line(getX(x[j]), getY(y[j]), getX(x[j+1]), getY(y[j+1]), getS(t), 1, colP, colP);
					}
				}
			}			
		}

		/**
		 * Principal ray 1: parallel to the axis from the object top to the lens plane V, then bent
		 * through the focus, with a dashed backward extension when the image is virtual.
		 */
		private void basicRay1() {
			// unY(cam.yMid) is (cam.yMid − cam.yMid)/cam.val, so this local axis height is always
			// world y 0.
			float EQ = unY(cam.yMid);
			float F = lens[ob.lensNum].focX;
			float V = lens[ob.lensNum].midX;
			// Slope of the line from (V, ob.yMid) to (F, EQ). Object top at 100, EQ 0, V 0 and F
			// −60 (focX sits at midX − F because the lens angle is PI/2) gives m = 1.667.
			m = (EQ-ob.yMid)/(F-V);
			// For the concave lens the denominator uses the mirrored focus 2V − F, which makes the
			// drawn ray cross the axis at F itself, on the object side.
			if(ob.lensNum==1) {
				m = (EQ-ob.yMid)/(2*lens[ob.lensNum].midX-F-V);
			}
			// Axis-crossing form that OB.draw uses to solve for the image x.
			intercept = ob.yMid-m*V;
			if(BRay[0].checked) {
				line(getX(ob.xMid), getY(ob.yMid), getX(V), getY(ob.yMid), getS(LT), 1, 0, 0);
				// getX of this world x is SCREENX + cam.xMid, past the right edge whenever the
				// origin is on screen.
				float x1end = SCREENX/cam.val;
				// Drawn as ob.yMid − m·(x − V), the line reflected about the lens plane, so for
				// the convex lens it meets the axis at 2V − F, the focus on the far side.
				float y1end = ob.yMid-m*(x1end-V);
				line(getX(V), getY(ob.yMid), getX(x1end), getY(y1end), getS(LT), 1, 0, 0);
				
				//reverse
				if(ob.xMid>F || ob.lensNum==1) {
					float ang = atan(y1end-ob.yMid, x1end-V)+PI;
					dash(getX(V), getY(ob.yMid), getX(V+SCREENX*cos(ang)/cam.val), getY(ob.yMid+SCREENX*sin(ang)/cam.val), getS(LT), getS(30), 1, 0, 0);
				}
			}
		}

		/**
		 * Principal ray 2: from the object top through the near focus to the lens plane, then
		 * parallel to the axis. The height where it meets the lens plane is the image height.
		 */
		private void basicRay2() {
			float EQ = unY(cam.yMid);
			float F = lens[ob.lensNum].focX;
			float V = lens[ob.lensNum].midX;
			m = (EQ-ob.yMid)/(F-ob.xMid);
			if(ob.lensNum==1) {
				m = -(EQ-ob.yMid)/(2*lens[ob.lensNum].midX-F-ob.xMid);
			}
			float x1end = V;
			// Both branches give the height at x = V of the line from the object top towards an
			// axis point: F for the convex lens, 2V − F for the concave one (the negated slope
			// works out to the same line).
			float y1end = m*V + EQ - m*F;
			// With the object exactly at the focus the slope divides by zero and this height
			// becomes NaN, so the stored image height falls back to 0.
			if(Float.isNaN(y1end)) {
				ob.yImg = 0;
			} else {
				ob.yImg = y1end;
			}
			if(BRay[0].checked) {
				line(getX(ob.xMid), getY(ob.yMid), getX(x1end), getY(y1end), getS(LT), 0, 0.7f, 0);
				line(getX(SCREENX/cam.val), getY(y1end), getX(x1end), getY(y1end), getS(LT), 0, 0.7f, 0);
				
				//reverse
				if(ob.xMid>F || ob.lensNum==1) {
					dash(getX(V), getY(y1end), getX(V-SCREENX/cam.val), getY(y1end), getS(LT), getS(30), 0, 0.7f, 0);
				} 
			}
		}
		
		/**
		 * Principal ray 3: straight through the lens centre (V, EQ) without bending, plus a dashed
		 * backward extension in the virtual case.
		 */
		private void basicRay3() {
			float EQ = unY(cam.yMid);
			float F = lens[ob.lensNum].focX;
			float V = lens[ob.lensNum].midX;
			m = (EQ-ob.yMid)/(V-ob.xMid);
			float x1end = SCREENX/cam.val;
			float y1end = ob.yMid+(x1end-ob.xMid)*m;
			if(BRay[0].checked) {				
				line(getX(ob.xMid), getY(ob.yMid), getX(x1end), getY(y1end), getS(LT), 0, 0, 1);
				//reverse
				if(ob.xMid>F || ob.lensNum==1) {					
					float ang = atan(y1end-ob.yMid, x1end-ob.xMid);
					dash(getX(ob.xMid), getY(ob.yMid), getX(ob.xMid-SCREENX/cam.val*cos(ang)), getY(ob.yMid-SCREENX/cam.val*sin(ang)), getS(LT), getS(30), 0, 0, 1);
				}
			}			
		}
		
		/**
		 * Integer division on SCREENY: a 640-pixel screen gives 4.
		 */
		float LT = SCREENY/150;
		
		/**
		 * Extends the current polyline through lens n, one surface hit per step. Starting from
		 * curRay lets RayR.go call it for several lenses in turn so the ray continues from where
		 * the previous lens left it.
		 */
		private void checkLensStart(int n) {
			int i = curRay;
			done=false;
			float ang;
			if(i==0) {
				ang = this.ang;
			} else {
				ang = prevAng;
			}
			curSide = "";
			// Each step first places a far point 25000 units along the current angle; checkLens
			// either replaces it with a surface hit and returns the new angle, or returns −1,
			// leaving the far point as the ray's end.
			while(i<N-1 && done==false) {
				x[i+1] = x[i] + 25000*cos(ang);
				y[i+1] = y[i] + 25000*sin(ang);

				ang = checkLens(i+1, x[i], y[i], ang, n);

				if(ang==-1) {
					done = true;
				} else {
					prevAng = ang;
				}
				// curRay ends as the index of the last hit point, which draw() and OB.draw use as
				// the start of the final segment.
				curRay = i;
				i++;
			}
		} 

		/**
		 * Finds where the line from (x, y) along ang first meets the lens's bottom or top
		 * parabola, stores that hit at index i, and returns the refracted or reflected angle, or
		 * −1 when nothing is hit.
		 */
		private float checkLens(int i, float x, float y, float ang, int lensNum) {	
			// Brings the angle into [0, 2π]; two loops are used because the angle may be several
			// turns out.
			while(ang<0) {
				ang+=2*PI;
			}
			while(ang>2*PI) {
				ang-=2*PI;
			}
			float a, A;
			float midY = lens[lensNum].midY;
			float midX = lens[lensNum].midX;
			float h = lens[lensNum].h;
			float stretch = lens[lensNum].stretch;
			// This local N is the lens half-length and hides the ray's point count N inside this
			// method.
			int N = lens[lensNum].N;
			float n = lens[lensNum].n;
			float critical = lens[lensNum].critical;
			float angTurn = lens[lensNum].ang;
			//find top and bottom points of parabola relative to midPoint
			float x2 = x + 20*cos(ang);
			float y2 = y + 20*sin(ang);
			// Nudging the second point keeps the slope below finite and avoids a zero-length
			// direction when the ray is exactly vertical or horizontal.
			if(x==x2) {
				x2+=0.001f;
			}
			if(y==y2) {
				y2+=0.001f;
			}
			// The concave lens uses the opposite curvature on each face.
			if(lensNum ==1) {
				stretch*=-1;
			}
			// Both points are rotated by −angTurn about the lens centre, into the lens's own frame
			// where its faces are parabolas in x, so one quadratic per face can be solved.
			float[] P1 = rotate(x, y, midX, midY, -angTurn);
			float[] P2 = rotate(x2, y2, midX, midY, -angTurn);
			float m = (P2[1]-P1[1])/(P2[0]-P1[0]), I = P1[1]-m*P1[0];  
			//bottom-----------------------------------------------------------------------
			A = stretch;
			float B = -2*stretch*midX-m;
			float C = stretch*sq(midX) + (midY-h) - I;
			//get closest Intersection
			float z = 1f;
			// Picks the root on one side according to the sign of the slope, meant as the nearer
			// crossing of the face.
			if(m>0) {
				z = -1;
			}
			// With a negative discriminant sqrt gives NaN; every comparison with NaN is false, so
			// the test below gives this face a distance of 1e9 and treats it as missed.
			float xM = (-B + z*sqrt(sq(B)-4*A*C))/(2*A);
			//reverse
			if(x==x2 && angTurn == 0) {
				xM = x;
			}
			float yM = midY-h+stretch*sq((midX-xM));
			// The hit point is rotated back into world coordinates before any distance is
			// measured.
			float [] PM = rotate(xM, yM, midX, midY, angTurn);
			//top-------------------------------------------------------------------------
			a = -lens[lensNum].stretch;
			if(lensNum ==1) {
				a*=-1;
			}
			A = a;
			B = -2*a*midX-m;
			C = a*sq(midX) + (midY+h) - I;
			//get intersection
			z = 1f;
			if(m>0) {
				z = -1;
			}
			float xT = (-B + z*sqrt(sq(B)-4*A*C))/(2*A);
			//reverse
			if(x==x2 && angTurn == 0) {
				xT = x;
			}
			float yT = midY+h+a*(sq(midX-xT));
			float [] PT = rotate(xT, yT, midX, midY, angTurn);
			
			float d1, d2, dMid, dBottom, dTop;
			float a2 = atan(y2-y, x2-x);
			//Bottom
			d1 = distance(PM[0], PM[1], x, y);
			d2 = distance(PM[0], PM[1], x + 20*cos(a2), y + 20*sin(a2));
			dMid = distance(PM[0], PM[1], midX, midY);
			// A hit counts only if it lies ahead of the ray (a point 20 units further on is closer
			// to it) and within N of the lens centre, that is on the drawn part of the face;
			// otherwise it gets the 1e9 sentinel.
			if(!(d2<d1 && dMid<N)) {
				dBottom = 1000000000;
			} else {
				dBottom = distance(PM[0], PM[1], x, y);
			}
			//top
			a2 = atan(y2-y, x2-x);				
			d1 = distance(PT[0], PT[1], x, y);
			d2 = distance(PT[0], PT[1], x + 20*cos(a2), y + 20*sin(a2));				
			dMid = distance(PT[0], PT[1], midX, midY);	
			if(!(d2<d1 && dMid<N)) {
				dTop = 1000000000;
			} else {
				dTop = distance(PT[0], PT[1], x, y);
			}
			//----------------
			String s = ""; 
			float px = 0; 
			float py = 0;
			float xNorm = 0;
			// The nearer face wins; the 300000 bound rejects the 1e9 sentinels, and a tie goes to
			// the bottom face.
			if(dBottom<=dTop && dBottom<300000) {
				s = "bottom";
				px = PM[0]; py = PM[1];
				xNorm = xM;
				stretch = lens[lensNum].stretch;
			} 
			if(dTop<dBottom && dTop<300000) {
				s = "top";
				px = PT[0]; py = PT[1];
				xNorm = xT;
				stretch = -lens[lensNum].stretch;
			}
			float angNorm, mNorm, angOut = ang;
			if(s!="") {
				//-----------------------normal to top or bottom of lens-------------------------------
				if(lensNum ==1) {
					stretch*=-1;
				}
				// Slope of the parabola at the hit, 2·stretch·(x − midX) in the lens frame;
				// subtracting π/2 turns it into the normal, and adding angTurn returns it to world
				// orientation.
				mNorm = 2*stretch*(xNorm-midX);
				angNorm = atan(mNorm, 1)-PI/2 + angTurn;
				if(angNorm>PI) {
					angNorm -= 2*PI;
				}
				if(angNorm<-PI) {
					angNorm += 2*PI;
				}
				float ang2 = ang;
				float angNorm2 = angNorm;
				if(ang2<0) {
					ang2 += 2*PI;
				}
				if(angNorm2<0) {
					angNorm2 += 2*PI;
				}				
				// If the normal points against the travel direction (negative cosine between
				// them), it is flipped by π so the incidence angle below stays within ±90°.
				if(cos(Math.abs(ang2-angNorm2))<0) {
					angNorm+=PI;
				}	
				//normal line
				if(BRay[0].checked) {
					normal(px, py, angNorm);
				}
				//-----------------------refract--------------------------------------
				this.x[i] = px;
				this.y[i] = py;
				// prevAng holds the incoming direction: RayR.go sets it before tracing and
				// checkLensStart updates it after every hit.
				ang = prevAng;
				while(ang>PI) {
					ang-=2*PI;
				}
				while(ang<-PI) {
					ang+=2*PI;
				}
				while(angNorm>PI) {
					angNorm -= 2*PI;
				}
				while(angNorm<-PI) {
					angNorm += 2*PI;
				}
				// Signed angle of incidence, wrapped into [−π, π].
				float angI = ang-angNorm;
				if(angI<-PI) {
					angI+=2*PI;	
				}
				if(angI>PI) {
					angI-=2*PI;	
				}
				// The first hit in a trace enters the glass: sin r = sin i / n. With n 1.5 and i
				// 30°, r is about 19.5°. The flag stays set, so later hits in the same trace use
				// the exit rule; RayR.go clears it before each lens.
				if(inside!=true) {
					inside = true;
					float angR = (float) (Math.asin(1*sin(angI)/n));
					angOut = angNorm + angR;		
				} else {
					// Leaving the glass beyond the critical angle (asin(1/n), about 41.8° for n
					// 1.5) reflects the ray back inside; below it, sin r = n · sin i.
					if(Math.abs(angI)>critical) {
						angOut = angNorm - angI + PI;
					} else {
						float angR = (float) (Math.asin(n*sin(angI)/1));
						angOut = angNorm + angR;
					}					
				}
			}
			
			// s is only ever assigned string literals, which Java interns, so == matches here.
			if(s=="") {
				angOut = -1;
			}
			return angOut;
		}
		
		/**
		 * Same stepping loop as checkLensStart, but against the block OF: each step places a point
		 * one screen width (in world units) ahead, and whichSide picks the edge to hit.
		 */
		private void checkOF() {
			int i = curRay;
			done=false;
			float ang;
			if(i==0) {
				ang = this.ang;
			} else {
				ang = prevAng;
			}
			curSide = "";
			while(i<N-1 && done==false) {
				x[i+1] = x[i] + SCREENX/cam.val*cos(ang);
				y[i+1] = y[i] + SCREENX/cam.val*sin(ang);

				// The side hit last is kept in curSide so the next search cannot choose the same
				// edge again from the point that lies on it.
				String s = whichSide(x[i], y[i], ang);
				curSide = s;
				if(s!="") {				
					ang = side(i, ang, s);
					prevAng = ang;
				} else {
					done = true;
				}
				curRay = i;
				i++;
			}
		} 

		/**
		 * Measures the ray's distance to each of the four block edges and returns the name of the
		 * nearest hit edge other than curSide, or "" when none is hit.
		 */
		private String whichSide(float x, float y, float ang) {
			String[] sides = new String[]{"left", "right", "top", "bottom"};
			float[] d = new float[sides.length];
			for(int i=0; i<sides.length; i++) {
				d[i] = sideDist(x, y, ang, sides[i]);
			}
			// Hits farther than one screen width in world units are ignored because the ray
			// segment is that long.
			float dMin = SCREENX/cam.val;
			int ind = -1;
			for(int i=0; i<sides.length; i++) {
				if(d[i]<dMin) {
					if(sides[i]!= curSide) {
						dMin = d[i];
						ind = i;
					}				
				}
			}
			if(ind!=-1) {
				return sides[ind];
			} else {
				return "";
			}
		}

		/**
		 * Distance from (x, y) to where the ray crosses one edge of the block, or 1e9 if it does
		 * not cross it.
		 */
		private float sideDist(float x, float y, float ang, String s) {
			float x3=x, y3=y;
			// An angle of exactly 0 would make the ray parallel to the top and bottom edges and
			// the intersection determinant zero, so it is tilted by 0.1°.
			if(ang==0) {
				ang=DR(0.1f);
			}
			float x4 = x + SCREENX/cam.val*cos(ang);
			float y4 = y + SCREENX/cam.val*sin(ang);
			float x1, y1, x2, y2;
			if(s=="left") {					
				x1 = OF.x-OF.w/2;
				x2 = OF.x-OF.w/2;
				y1 = OF.y-OF.h/2;
				y2 = OF.y+OF.h/2;
			} else 
				if(s=="right") {						
					x1 = OF.x+OF.w/2;
					x2 = OF.x+OF.w/2;
					y1 = OF.y-OF.h/2;
					y2 = OF.y+OF.h/2;
				} else
					if(s=="top") {
						x1 = OF.x-OF.w/2;
						x2 = OF.x+OF.w/2;
						y1 = OF.y+OF.h/2;
						y2 = OF.y+OF.h/2;
					} else {
						x1 = OF.x-OF.w/2;
						x2 = OF.x+OF.w/2;
						y1 = OF.y-OF.h/2;
						y2 = OF.y-OF.h/2;
					}
			// Standard two-line intersection from the determinant form, with edge end points
			// (x1,y1)-(x2,y2) and ray points (x3,y3)-(x4,y4).
			float px = ((x1*y2-y1*x2)*(x3-x4)-(x1-x2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));
			float py = ((x1*y2-y1*x2)*(y3-y4)-(y1-y2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));
			float margin = 1;	
			float d = distance(px,py,x3,y3);
			// A crossing counts when it is more than 5 units from the start (so the point the ray
			// just left is skipped), lies on the edge within a 1-unit margin, and falls strictly
			// inside the ray segment's bounding box.
			if(!(d>5 && (px>=x1-margin && px<=x2+margin && py>=y1-margin && py<=y2+margin && px>Math.min(x3, x4) && px<Math.max(x3, x4) && py>Math.min(y3, y4) && py<Math.max(y3, y4)))) {
				d = 1000000000;
			}
			return d;
		}

		/**
		 * Moves point i+1 onto the chosen edge of the block and returns the new angle after
		 * refraction or total internal reflection there.
		 */
		private float side(int i, float ang, String s) {
			float x3=x[i], y3=y[i];
			float x4 = x[i+1], y4=y[i+1];
			float x1, y1, x2, y2;
			if(s=="left") {					
				x1 = OF.x-OF.w/2;
				x2 = OF.x-OF.w/2;
				y1 = OF.y-OF.h/2;
				y2 = OF.y+OF.h/2;
			} else 
				if(s=="right") {						
					x1 = OF.x+OF.w/2;
					x2 = OF.x+OF.w/2;
					y1 = OF.y-OF.h/2;
					y2 = OF.y+OF.h/2;
				} else
					if(s=="top") {
						x1 = OF.x-OF.w/2;
						x2 = OF.x+OF.w/2;
						y1 = OF.y+OF.h/2;
						y2 = OF.y+OF.h/2;
					} else {
						x1 = OF.x-OF.w/2;
						x2 = OF.x+OF.w/2;
						y1 = OF.y-OF.h/2;
						y2 = OF.y-OF.h/2;
					}
			float angOut = ang;
			float margin = 1;	
			// Very large values stand in for infinite slopes of vertical rays.
			float mLine = (y4-y3)/(x4-x3);
			// For axis-aligned edges this is the slope of the edge normal: 0 for the vertical left
			// and right edges, and replaced by 1e9 for the horizontal top and bottom ones.
			float mOF = (x2-x1)/(y2-y1);
			if(y2==y1) {
				mOF = 1000000000;
				if(s=="right") {
					mOF*=-1;
				}
			}
			if(x4==x3) {
				mLine = 1000000000;
			}
			// Angle between the ray and the normal from tan θ = (m2 − m1)/(1 + m1·m2).
			float angI = atan(mOF-mLine, 1+mLine*mOF);
			//get P
			float px = ((x1*y2-y1*x2)*(x3-x4)-(x1-x2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));
			float py = ((x1*y2-y1*x2)*(y3-y4)-(y1-y2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));

			float d = distance(px,py,x3,y3);
			// The crossing is used only if it is more than 5 units away and within the block
			// bounds plus a 1-unit margin; otherwise the angle is returned unchanged.
			if(d>5 && py>=OF.y-OF.h/2-margin && py<=OF.y+OF.h/2+margin && px>=OF.x-OF.w/2-margin && px<=OF.x+OF.w/2+margin) {
				if(BRay[0].checked) {
					normal(px, py, atan(mOF, 1));
				}
				x[i+1] = px;
				y[i+1] = py;
				// On the left edge, a rightward ray starting left of the block is entering and
				// uses sin r = sin i / n; a leftward ray from inside is leaving, using the
				// critical angle test.
				if(s=="left") {
					if(x4>x3 && x3<OF.x-OF.w/2) {
						float angR = (float) (Math.asin(1*sin(angI)/OF.n));
						angOut = atan(mOF, 1) - angR;
					} else if (x4<x3 && x3>OF.x-OF.w/2){
						if(Math.abs(angI)>OF.critical) {
							// Mirror reflection off a vertical edge: a ray at 30° comes back at
							// 150°.
							angOut = PI-ang;
						} else {
							float angR = (float) (Math.asin(OF.n*sin(angI))/1);
							angOut = atan(mOF, 1) - angR + PI;
						}
					}
				} else
					if(s=="right") {
						if(x4<x3 && x3>OF.x+OF.w/2) {
							float angR = (float) (Math.asin(1*sin(angI)/OF.n));
							angOut = atan(mOF, 1) - angR + PI;
						} else if (x3<x4 && x3<OF.x+OF.w/2){
							if(Math.abs(angI)>OF.critical) {
								angOut = PI-ang;
							} else {
								float angR = (float) (Math.asin(OF.n*sin(angI))/1);
								angOut = atan(mOF, 1) - angR;
							}
						}
					}
			// Top and bottom edges use the same enter/leave split on the vertical direction;
			// reflection off a horizontal edge negates the angle.
			if(s=="top") {
				if(y4<y3 && y3>OF.y+OF.h/2) {
					float angR = (float) (Math.asin(1*sin(angI)/OF.n));
					if(mLine>0) {
						angOut = atan(mOF, 1) - angR + PI;
					} else {
						angOut = angR - atan(mOF, 1);
					}
				} else
					if (y3<y4 && y3<OF.y+OF.h/2) {
						boolean change = false;
						// Incidence above 90° is folded back to π − angI, and the refracted angle
						// is then corrected by twice |angR|.
						if(angI>PI/2) {
							change = true;
							angI=PI-angI;
						}
						if(Math.abs(angI)>OF.critical) {
							angOut = -ang;
						} else {
							float angR = (float) (Math.asin(OF.n*sin(angI))/1);
							angOut = atan(mOF, 1) - angR;
							if(change) {
								angOut+=2*Math.abs(angR);
							}
						}
					}
			} else 
				if (s=="bottom"){
					if(y4>y3 && y3<OF.y-OF.h/2) {
						float angR = (float) (Math.asin(1*sin(angI)/OF.n));
						if(mLine>0) {
							angOut = atan(mOF, 1) - angR;
						} else {
							angOut = angR - atan(mOF, 1) + PI;
						}
					} else 
						if (y3>y4 && y3>OF.y-OF.h/2) {
							boolean change = false;
							if(angI>PI/2) {
								change = true;
								angI=PI-angI;
							}
							if(Math.abs(angI)>OF.critical) {
								angOut = -ang;
							} else {
								float angR = (float) (Math.asin(OF.n*sin(angI))/1);
								angOut = atan(mOF, 1) - angR + PI;
								if(change) {
									angOut+=2*Math.abs(angR);
								}
							}
						}
				}
			}
			return angOut;
		}
		

		/**
		 * Modes 0–2 draw one principal ray chosen by num. Mode 3 restarts the ray from its origin
		 * and traces it either through the block alone or through every active lens, nearest
		 * first.
		 */
		private void go() {
			float[] d;
			if(SBT.pos==0 || SBT.pos==1 || SBT.pos==2) {
				if(num == 0) {
					basicRay1();
				}
				if(num == 1) {
					basicRay2();
				}
				if(num == 2) {
					basicRay3();
				}	
			}
			
			// Restarting each frame means lens or block changes take effect at once, because the
			// whole path is recomputed.
			if(SBT.pos==3) {
				set(x[0], y[0], ang);
				prevAng = ang;
				d = new float[3];
				for(int i=0; i<3; i++) {
					d[i] = distance(x[0], y[0], lens[i].midX, lens[i].midY);
				}
				// Sorting a copy keeps d in lens order, so each sorted distance can be matched
				// back to its lens index by value.
				float[] dS = sort(d);
				// When the block is active, only the block is traced and the lenses are skipped.
				if(bSpec[3].active) {
					checkOF();
				} else {
					for(int i=0; i<3; i++) {
						// Each lens trace starts with the ray outside glass.
						inside = false;
						for(int j=0; j<3; j++) {
							if(dS[i]==d[j] && bSpec[j].active) {
								checkLensStart(j);
							}						
						} 
					}
				}
				draw();
			}			
		}

	}

	/**
	 * Ascending bubble sort on a copy; the input array is left unchanged.
	 */
	private float[] sort(float[] list) {
		//copy original list
		float[] tempList = new float[list.length];
		for(int i=0; i<list.length; i++) {
			tempList[i] = list[i];
		}
		for(int i=0; i<list.length; i++) {
			for(int j=1; j<list.length; j++) {
				if(tempList[j]<tempList[j-1]) {
					float temp = tempList[j-1];
					tempList[j-1] = tempList[j];
					tempList[j] = temp;
				}
			}
		} 
		return tempList;
	}

	/**
	 * Dashed grey normal 100 world units long centred on (x, y): 8-unit dashes every 16 units from
	 * −50 to +50.
	 */
	private void normal(float x, float y, float ang) {
		float L = 16;
		for(float i=-50; i<50; i+=L) {
			float x1 = x + i*cos(ang);
			float y1 = y + i*sin(ang);
			float x2 = x + (i+L/2)*cos(ang);
			float y2 = y + (i+L/2)*sin(ang);
			line(getX(x1), getY(y1), getX(x2), getY(y2), getS(5), 0.5f, 0.5f, 0.5f);
		}
	}

	/**
	 * Point source emitting NRay rays evenly round a full circle; dragging it moves every ray
	 * origin.
	 */
	class Bulb {
		int NRay = 48;
		float xMid, yMid, r;
		RayR[] ray;
		boolean move, enabled = false;

		private void setInit() {
			xMid = unX((float)0.25*SCREENX);
			yMid = unY(MIDY);
			ray = new RayR[NRay];
			for(int i=0; i<NRay; i++) {
				ray[i] = new RayR();
			}
			move = false;
			r = 35;
			set();
		}

		private void set() {
			float ang = 0;
			// 48 rays give a spacing of 7.5°.
			float angSep = 2*PI/NRay;
			for(int r=0; r<NRay; r++) {
				ang = r*angSep;
				this.ray[r].set(xMid, yMid, ang);
			}
		}

		private void draw() {			
			SB();
			for(int j=0; j<NRay; j++) {
				ray[j].go();
			}
			float x = getX(xMid), y = getY(yMid), r = getS(this.r);
			circ(x, y, r, 0, 1, 1, 0);
			circ(x, y, r, r/3, 0, 0, 0);
			SE();
		}

		/**
		 * Draws first, so the frame shows the position from before this frame's drag.
		 */
		private void go() {
			draw();

			float x = getX(xMid), y = getY(yMid);

			if(Gdx.input.justTouched() && touch==false) {
				if(move==false) {
					if(distance(mx, my, x, y)<TD) {
						move = true;
						touch = true;
					}
				}
			}

			if(move) {
				xMid = unX(mx);
				yMid = unY(my);
				// Within TD screen pixels of the axis line, the bulb snaps onto world y 0.
				if(Math.abs(my-cam.yMid)<TD) {
					yMid = unY(cam.yMid);
				}
				set();
			}

			if(Gdx.input.isTouched()==false) {
				move = false;
			}			
		}
	} Bulb bulb = new Bulb(); 
		
	float wCoin;

	/**
	 * Rectangular glass block centred at (x, y), size w × h; its index comes from the n slider
	 * each frame.
	 */
	class OpticFiber {
		float x, y, w, h, n, ang, critical, xStart, yStart;
		boolean move=false, change=false, enabled = false;

		private void setInit() {
			xStart = unX(MIDX);
			yStart = unY(MIDY);
			reset();
		}

		/**
		 * The start position is overwritten, so reset always puts the block at the world origin
		 * with a 300 × 300 size.
		 */
		private void reset() {
			x = xStart;
			y = yStart;
			x = 0;
			y = 0;
			w = 300; 
			h = 300;
		}
		
		private void draw() {
			SB();
			rect(getX(x-w/2), getY(y-h/2), getS(w), getS(h), 0, 1, 1, 1);
			rect(getX(x-w/2), getY(y-h/2), getS(w), getS(h), getS(30), 0.7f, 0.7f, 1);
			circ(getX(x), getY(y), getS(20), getS(10), 0, 0, 0);
			SE();
			batch.begin();
			expImg.setCenter(getX(x+w/2), getY(y+h/2));
			expImg.setScale(80/expImg.getWidth()*cam.val);
			expImg.draw(batch);
			batch.end();
		}
		
		/**
		 * Refreshes the index and critical angle, draws, then handles two drags: the centre moves
		 * the block, and the top-right corner handle resizes it.
		 */
		private void go() {
			n = nSlider.val;
			// nSlider's minimum is 1, so asin(1/n) stays defined; n 1 gives π/2.
			critical = (float) Math.asin(1/n);
			draw();			

			if(!move) {
				if(Gdx.input.justTouched() && touch == false)  {
					if(distance(mx, my, getX(x), getY(y))<TD) {
						move = true;
						touch = true;
					}
				}
			}

			if(!change) {
				if(Gdx.input.justTouched() && touch == false)  {
					if(distance(mx, my, getX(x+w/2), getY(y+h/2))<TD) {
						change = true;
						touch = true;
					}
				}
			}

			if(Gdx.input.isTouched()==false) {
				move = false;
				change = false;
			}

			if(move) {
				x = unX(mx);
				y = unY(my);
			}

			// Resizing keeps the bottom-left corner fixed and clamps each side to at least 30.
			// With the left edge at −150 and the pointer at world x 100, w becomes 250 and x
			// becomes −25.
			if(change) {
				float x1 = x-w/2;
				float y1 = y-h/2;

				if(w>=30) {
					w = unX(mx)-(x-w/2);
					if(w<30) {
						w=30;
					}
					x = x1 + w/2;
				}

				if(h>=30) {
					h = unY(my)-(y-h/2);
					if(h<30) {
						h=30;
					}
					y = y1 + h/2;
				}
			}			
		}
	} OpticFiber OF = new OpticFiber(); 

	/**
	 * Object arrow (or coin image) with three principal rays. In modes 0–2 it also computes and
	 * draws the image, labels and eye accommodation; in mode 3 it places the image where two
	 * traced rays meet.
	 */
	class OB {		
		int NRay = 3, lensNum = 0;
		float xMid, yMid, r, yImg=0;
		RayR[] ray;
		boolean move, enabled = false;

		/**
		 * Starts at a quarter of the screen width, twice lens 0's half-height above the axis, and
		 * switches on lens 0 if no lens selector is active so mode 3 has something to trace.
		 */
		private void setInit() {
			xMid = unX((float)0.25*SCREENX);
			yMid = unY(cam.yMid) + lens[0].h*2;
			ray = new RayR[NRay];
			
			for(int i=0; i<NRay; i++) {
				ray[i] = new RayR();
				ray[i].num = i;
			}
			move = false;
			r = 35;
			if(!(bSpec[0].active || bSpec[1].active || bSpec[2].active)) {
				bSpec[0].active = true;
			}
			
			set();
		}

		/**
		 * Re-initialises and then moves the object to the chosen lens; selected also steers which
		 * lens the sliders edit.
		 */
		private void setBasic(int l) {
			setInit();
			xMid = unX((float)0.2*SCREENX);
			yMid = unY(cam.yMid) + lens[l].h*2;
			lensNum = l;
			selected = l;			
		}
		
		/**
		 * Ray 0 runs parallel to the axis, ray 1 aims at lens 0's centre and ray 2 at lens 0's
		 * focus, which matters in mode 3 where the rays are traced.
		 */
		private void set() {
			ray[0].set(xMid,yMid,0);
			float a = atan(lens[0].midY-yMid, lens[0].midX-xMid);
			ray[1].set(xMid,yMid,a);	
			a = atan(lens[0].focY-yMid, lens[0].focX-xMid);
			ray[2].set(xMid,yMid,a);
		}

		private void draw() {
			SB();
			ray[0].go();
			float YM;
			ray[1].go();
			// In mode 3 the ray through the focus is left out when the object lies between the
			// focus and the lens.
			if(xMid<lens[selected].midX-Math.abs(lens[selected].midX-lens[selected].focX) || SBT.pos!=3) { 
				ray[2].go();
			}
			float x = getX(xMid), y = getY(yMid);
			circ(x, y, getS(20), getS(6), 0.7f, 0.7f, 1);
						
			// Base height of the arrows; in mode 3 it follows the first active lens in selector
			// order.
			YM = lens[lensNum].midY;
			if(SBT.pos==3) {
				if(bSpec[0].active) {
					YM = lens[0].midY;
				} else if(bSpec[1].active) {
					YM = lens[1].midY;
				} else if(bSpec[2].active) {
					YM = lens[2].midY;
				}
			}
			
			// The coin image is scaled so its height spans from the axis to the object top.
			if(BCoin.checked && changeOb.tag != "object") {
				SE();
				batch.begin();
				float yC = (yMid+lens[lensNum].midY)/2;
				float sC = getS(Math.abs(yMid-lens[lensNum].midY));
				coin.setCenter(getX(xMid), getY(yC));
				coin.setScale(sC/coin.getWidth());
				coin.setColor(1, 1, 1, 1);
				coin.draw(batch);
				batch.end();
				SB();
			} else {
				arrow(x, getY(YM), x, y, -1, 0, 0, 0);
			}
			
			if(SBT.pos==0 || SBT.pos==1 || SBT.pos==2) {
				// Solving ray 1's drawn line y = ob.yMid − m·(x − V) for y = yImg gives x = V −
				// (yImg − ob.yMid)/m, which is what this expression reduces to using intercept =
				// ob.yMid − m·V: the point where rays 1 and 2 cross.
				float x1 = 2*lens[lensNum].midX - (yImg-ray[0].intercept)/ray[0].m;
				float y1=yImg;				
				if(BVals.checked) {
					SE();
					// Display scale of 10.9 world units per centimetre; 109 units prints as 10.0
					// cm.
					float sc = 1f/10.9f;
					float d = 90;
					textBox("h = " + SF(yMid*sc,1) + " cm", x-d, y, 0, 0, 0, 1, 1, 1, "center");
					textBox("h = " + SF(yImg*sc,1) + " cm", getX(x1)+d, getY(y1), 0, 0, 0, 1, 1, 1, "center");
					// Distances are measured from world x 0, where setBasic puts the lens after
					// cam.reset.
					textBox("d = " + SF(-xMid*sc,1) + " cm", x, getY(0)-30, 0, 0, 0, 1, 1, 1, "center");
					float YY = getY(0)-30;
					// For an image below the axis, its distance label moves above the axis so it
					// does not overlap the arrow.
					if(yImg<0) {
						YY = getY(0)+30;
					}
					textBox("d = " + SF(x1*sc,1) + " cm", getX(x1), YY, 0, 0, 0, 1, 1, 1, "center");
					float F1 = lens[lensNum].F*sc;
					textBox("f = " + SF(F1,1) + " cm", fSlider.x + WSLIDER*1.25f, fSlider.y, 0, 0, 0, 1, 1, 1, "right");
					SB();
				}
				if(!BCoin.checked) {
					arrow(getX(x1), getY(YM), getX(x1), getY(y1), -1, 0.5f, 0.5f, 0.5f);
				} else {
					SE();
					batch.begin();
					float yC = (y1+lens[lensNum].midY)/2;
					float sC = getS(Math.abs(y1-lens[lensNum].midY));
					coin.setCenter(getX(x1), getY(yC));
					coin.setScale(sC/coin.getWidth());
					coin.setColor(1, 1, 1, 0.75f);
					coin.draw(batch);
					batch.end();
					SB();
				}

				// Eye mode: the lens changes its own curvature each frame until a real image lands
				// within 5 units of the retina line xRet.
				if(SBT.pos==2) {
					boolean virtual = false;
					//virtual image
					if(x1<lens[0].midX) {
						virtual = true;
					}
					if(!virtual) {
						float dAccom = 5;
						// An image behind the retina raises the curvature slider by 0.5% a frame;
						// larger slider values give larger stretch and a shorter F, pulling the
						// image forward. At the slider's maximum, a far-sighted notice is shown
						// instead.
						if(x1>lens[0].xRet && Math.abs(x1-lens[0].xRet)>dAccom) {
							if(fSlider.val<fSlider.max) {
								fSlider.setVal(fSlider.val*1.005f);
								lens[selected].f = 0.000000002f*fSlider.val*ratio;
								lens[0].setBasic();
							} else {
								SE();
								batch.begin();
								String s = "FAR SIGHTED";
								layout.setText(font, s);								
								font.draw(batch, s, MIDX-layout.width/2, 0.85f*SCREENY);								
								batch.end();
								SB();
							}
						}

						// An image in front of the retina lowers the curvature by 0.5% a frame; at
						// the minimum, a near-sighted notice is shown.
						if(x1<lens[0].xRet && Math.abs(x1-lens[0].xRet)>dAccom) {
							if(fSlider.val>fSlider.min) {							
								fSlider.setVal(fSlider.val*0.995f);
								lens[selected].f = 0.000000002f*fSlider.val*ratio;
								lens[0].setBasic();
							} else {
								SE();
								batch.begin();
								String s = "NEAR SIGHTED";
								layout.setText(font, s);								
								font.draw(batch, s, MIDX-layout.width/2, 0.85f*SCREENY);								
								batch.end();
								SB();
							}
						}
					}
				}
			}
			if(SBT.pos==3 ) {
				// Final straight segments of rays 0 and 1 are intersected; both use ray 0's curRay
				// index.
				float x1 = ray[0].x[ray[0].curRay+1], y1 = ray[0].y[ray[0].curRay+1], x2 = ray[0].x[ray[0].curRay], y2 = ray[0].y[ray[0].curRay];
				float x3 = ray[1].x[ray[0].curRay+1], y3 = ray[1].y[ray[0].curRay+1], x4 = ray[1].x[ray[0].curRay], y4 = ray[1].y[ray[0].curRay];
				float[] P = new float[]{0,0};
				P[0] = ((x1*y2-y1*x2)*(x3-x4)-(x1-x2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));
				P[1] = ((x1*y2-y1*x2)*(y3-y4)-(y1-y2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));				
				arrow(getX(P[0]), getY(YM), getX(P[0]), getY(P[1]),-1, 0.5f, 0.5f, 0.5f);				
			}
			
			SE();
		}

		private void go() {
			draw();
			float x = getX(xMid), y = getY(yMid);
			if(Gdx.input.justTouched() && touch==false) {
				if(move==false) {
					// The object uses three times the usual pick radius.
					if(distance(mx, my, x, y)<TD*3) {
						move = true;
						touch = true;
					}
				}
			}
			if(move) {
				xMid = unX(mx);
				if(BSnap.checked) { //snap to multiple of 1 cm
					float sc = 1f/10.9f;
					// Rounds to whole centimetres: world x −250 is −22.9 cm, which rounds to −23
					// and becomes −250.7.
					float cm = Math.round(xMid*sc);
					xMid = cm/sc;
				}
				// Vertical dragging is allowed only in mode 3; in the basic modes the object
				// slides along the axis.
				if(SBT.pos==3) {
					yMid = unY(my);
				}
				set();
			}
			if(Gdx.input.isTouched()==false) {
				move = false;
			}			
		}

	} OB ob = new OB(); 
	
	/**
	 * Small square in the bottom-left corner that restores the 1280 × 640 window when tapped.
	 */
	class Revert {
		float x, y, r;

		private void setInit() {
			r = 5;
			x = 2*r;
			y = 2*r;
		}

		private void go() {
			int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
			// Hidden while the window already has that size.
			if(w==1280 && h==640) {
				//no need to show
			} else {
				SB();
				rect(x-r, y-r, 2*r, 2*r, 0, 0, 0, 0);
				SE();

				if(touch==false) {
					if(Gdx.input.justTouched()) {
						if(distance(mx,my,x,y)<=r) {
							resize(1280, 640);
							touch = true;
						}
					}
				}
			}
		}
	} Revert rev = new Revert();

	Shape shape;
	
	/**
	 * Triangle of N vertices, each emitting NRay rays in a fan; its image is drawn by
	 * intersecting, per vertex, the backward extensions of the outer two rays.
	 */
	class Shape {
		int N, NRay = 3;
		/**
		 * spread is the angle between neighbouring rays of one vertex; sizeStart is the distance
		 * from centre to vertex.
		 */
		float ang=0, spread=DR(5), sizeStart = 100, size, x[], y[];
		float xStart, yStart, xMid, yMid;
		RayR[][] ray;

		boolean[] move;
		boolean enabled = false, turn = false, change = false;

		/**
		 * Starts MIDY screen pixels left of the world origin on the axis, with one extra move flag
		 * for the whole triangle at index N.
		 */
		private void setInit() {
			xStart = unX(cam.xMid-MIDY);
			yStart = unY(cam.yMid);
			xMid = xStart;
			yMid = yStart;
			N = 3;
			x = new float[N];
			y = new float[N];
			ray = new RayR[N][NRay];
			for(int i=0; i<N; i++) {
				for(int j=0; j<NRay; j++) {
					ray[i][j] = new RayR();
				}
			}
			move = new boolean[N+1];
			for(int i=0; i<N+1; i++) {
				move[i] = false;
			}
			putAway();			
		}
		
		private void putAway() {
			size = sizeStart;
			xMid = xStart;
			yMid = yStart;
			newAng();
		}

		/**
		 * Rebuilds the vertices on a circle of radius size, the first at this.ang and the rest
		 * 120° apart for N 3.
		 */
		private void newAng() {
			float angSep = 2*PI/N;
			for(int i=0; i<N; i++) {
				float ang = i*angSep + this.ang;
				x[i] = xMid + size*cos(ang);
				y[i] = yMid + size*sin(ang);	
			}
			set();
		}
			
		/**
		 * Recomputes the centre as the vertex average and re-aims every ray. Integer NRay/2 is 1,
		 * so the three rays point at −spread, 0 and +spread around ang.
		 */
		private void set() {
			float xSum = 0, ySum = 0;
			for(int i=0; i<N; i++) {
				xSum += x[i];
				ySum += y[i];
			}
			xMid = xSum/N;
			yMid = ySum/N;
			for(int i=0; i<N; i++) {
				for(int r=0; r<NRay; r++) {
					float x = this.x[i];
					float y = this.y[i];
					float ang = (r-NRay/2)*spread + this.ang;
					ray[i][r].set(x, y, ang);
				}
			}					
		}

		private void draw() {
			SB();
			for(int i=0; i<N; i++) {
				for(int j=0; j<NRay; j++) {
					ray[i][j].go();
				}
			}
			circ(getX(xMid), getY(yMid), getS(15), 0, 0, 1, 0);
			circ(getX(xMid), getY(yMid), getS(15), getS(7), 0, 0, 0);

			SE();

			//draw image
			batch.begin();				
			expImg.setCenter(getX(x[1]), getY(y[1]));
			expImg.setScale(80/expImg.getWidth()*cam.val);
			expImg.draw(batch);
			rotImg.setCenter(getX(x[0]), getY(y[0]));
			rotImg.setScale(80/rotImg.getWidth()*cam.val);
			rotImg.draw(batch);
			batch.end();

			//draw object
			SB();
			for(int i=0; i<N; i++) {
				if(i!=N-1) {
					line(getX(x[i]),getY(y[i]),getX(x[i+1]),getY(y[i+1]),getS(20),0,0,1);
				} else {
					line(getX(x[i]),getY(y[i]),getX(x[0]),getY(y[0]),getS(20),0,0,1);
				}				
			}

			// Each image vertex is the crossing of the dashed virtual lines (vx/vy) of that
			// vertex's first and last ray, that is the point they appear to diverge from.
			float[][] P = new float[N][2];

			for(int i=0; i<N; i++) {				
				float x1 = ray[i][0].vx[0], y1 = ray[i][0].vy[0], x2 = ray[i][0].vx[1], y2 = ray[i][0].vy[1];
				float x3 = ray[i][2].vx[0], y3 = ray[i][2].vy[0], x4 = ray[i][2].vx[1], y4 = ray[i][2].vy[1];
				P[i][0] = ((x1*y2-y1*x2)*(x3-x4)-(x1-x2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));		
				P[i][1] = ((x1*y2-y1*x2)*(y3-y4)-(y1-y2)*(x3*y4-y3*x4))/((x1-x2)*(y3-y4)-(y1-y2)*(x3-x4));				
			}

			for(int i=0; i<N; i++) {
				if(i!=N-1) {
					line(getX(P[i][0]),getY(P[i][1]),getX(P[i+1][0]),getY(P[i+1][1]),getS(20),0.5f,0.5f,1);
				} else {
					line(getX(P[i][0]),getY(P[i][1]),getX(P[0][0]),getY(P[0][1]),getS(20),0.5f,0.5f,1);
				}
			}
			SE();
		}

		/**
		 * Vertex 0 rotates the triangle, vertex 1 resizes it, and the centre drags it; the scan
		 * goes from index N downwards and stops at the first handle hit.
		 */
		private void go() {
			draw();			
			if(Gdx.input.justTouched() && touch==false) {
				for(int i=N; i>=0; i--) {
					if(move[i]==false) {
						if(i==0) {
							if(distance(mx,my,getX(x[0]),getY(y[0]))<TD) {
								turn = true;
								touch = true;
								break;
							}	
						} else
							if(i==1) {
								if(distance(mx,my,getX(x[1]),getY(y[1]))<TD) {
									change = true;
									touch = true;	
									break;
								}
							}						
						if(i==N) {
							if(distance(mx,my,getX(xMid),getY(yMid))<TD) {
								move[i] = true;
								touch = true;
								break;
							}
						} 
					}
				}
			}

			for(int i=0; i<N; i++) {
				if(move[i]) {
					enabled = true;
					x[i] = unX(mx);
					y[i] = unY(my);
					set();
				}
			}

			// Rotation follows the pointer's angle from the centre and snaps to 0 or π when within
			// 10°.
			if(turn) {
				this.ang = atan(unY(my)-yMid, unX(mx)-xMid);
				if(Math.abs(this.ang)<DR(10)) {
					this.ang = 0;
				}
				if(Math.abs(this.ang-PI)<DR(10)) {
					this.ang = PI;
				}
				newAng();
			}

			// Resizing sets the centre-to-vertex distance to the pointer's world distance.
			if(change) {
				size = distance(mx,my,getX(xMid),getY(yMid))/cam.val;
				newAng();
			}

			// Dragging shifts every vertex by the centre's movement so the shape is kept.
			if(move[N]) {
				if(enabled==false) {
					enabled = true;
					size = 100;
					set();
				}
				float yN = unY(my);
				// Snaps onto the axis when within TD screen pixels of it.
				if(Math.abs(my-cam.yMid)<TD) {
					yN = unY(cam.yMid);
				}
				for(int i=0; i<N; i++) {
					x[i] += unX(mx) - xMid;
					y[i] += yN - yMid; 					
				}
				xMid = unX(mx);
				yMid = yN;
				set();
			}

			// Releasing the pointer ends every drag mode at once.
			if(Gdx.input.isTouched()==false) {
				for(int i=0; i<N+1; i++) {
					move[i] = false;
				}
				turn = false;
				change = false;
			}
		}
	} 
	
	/**
	 * x and y parts of the same rotation about (x0, y0) that rotate() returns as a pair.
	 */
	private float RX(float x, float y, float x0, float y0, float ang) {
		float px = x-x0;
		float py = y-y0;
		float c = (float) Math.cos(ang);
		float s = (float) Math.sin(ang);
		float xNew = px*c - py*s;
		return xNew+x0;
	}

	private float RY(float x, float y, float x0, float y0, float ang) {
		float px = x-x0;
		float py = y-y0;
		float c = (float) Math.cos(ang);
		float s = (float) Math.sin(ang);
		float yNew = px*s + py*c;
		return yNew+y0;
	}
	
	/**
	 * Index of the lens that the curvature and n sliders edit and that gets the highlight.
	 */
	int selected=0;
	
	/**
	 * Selector icons along the top: indices 0–2 toggle the three lenses and 3 toggles the block,
	 * each drawn as a small fixed-curvature lens or a square.
	 */
	class BSpec {
		boolean active;
		float midX, midY, h, timer;
		int num, N;
		String type;
		float[] x, y;

		/**
		 * Icons sit 8% of the screen width apart to the right of centre; the parabola samples use
		 * a fixed curvature, not the lens's own.
		 */
		private void setInit(int n, String type) {
			timer = 0;
			num = n;
			this.type = type;
			midX = MIDX*1 + (1+num)*0.08f*SCREENX;
			midY = SCREENY - 0.05f*SCREENX;
			N = (int) (SCREENX*0.03f);

			x = new float[2000]; 
			y = new float[2000];
			float stretch;
			stretch = sqrt(0.000008f*ratio);
			for(int i=-N; i<=N; i++) {
				x[i+N] = midX + i;
				y[i+N] = midY+stretch*sq((x[i+N]-midX));
			}
			h = Math.abs(y[N]-y[0]);
		}

		private void draw() {
			SB();

			float R = 0.7f, G = 0.7f, B = 0.7f;

			if(active) {
				B = 1;
			}

			if(num==2) {
				circ(midX+0.02f*SCREENX, midY, 0.02f*SCREENX, SCREENY/100, 0.85f, 0.85f, 0.85f);
			}

			//eye
			if(BEye.checked && bSpec[2].active && (BNear.checked && num==1 || BFar.checked && num==0)) {
				// Blinking marker on the lens icon matching the chosen near or far preset,
				// advancing 5° of phase per frame.
				timer += DR(5);
				float colP = 0.5f+0.5f*sin(timer);
				float r = SCREENX/120;
				circ(midX, midY - 0.05f*SCREENX, r, 0, 1, colP, 1);
				circ(midX, midY - 0.05f*SCREENX, r, r/2, 0, 0, 0);
			}

			// A concave type draws its two arcs offset the other way so they bulge inward.
			if(num<3) {
				float a =1;
				if(type=="concave") {
					a=-1;
				}
				float ang = PI/2;
				for(int i=1; i<2*N; i++) {
					float[] P1 = rotate(x[i-1], y[i-1]-a*h, midX, midY, ang);
					float[] P2 = rotate(x[i], y[i]-a*h, midX, midY, ang);
					line(P1[0], P1[1], P2[0], P2[1], SCREENY/100, R, G, B);

					P1 = rotate(x[i-1], 2*midY-y[i-1]+a*h, midX, midY, ang);
					P2 = rotate(x[i], 2*midY-y[i]+a*h, midX, midY, ang);
					line(P1[0], P1[1], P2[0], P2[1], SCREENY/100, R, G, B);
				}
			} else if (num ==3) {
				float w = 0.05f*SCREENX;
				rect(midX - w/2, midY - w/2, w, w, 10, R, G, B);
			}

			SE();
		}

		/**
		 * Any new press near the icon flips it; switching on resets that lens to its start
		 * position or resets the block.
		 */
		private void go() {
			if(Gdx.input.justTouched() && distance(mx, my, midX, midY)<TD*2) {
				this.active = !this.active;
				if(this.active) {
					if(num<3) {
						lens[num].reset();
						selected = lens[num].num;
					} else if(num==3) {
						OF.reset();
					}
				}
			}
			draw();			
		}

	} BSpec[] bSpec = new BSpec[4];
	
	/**
	 * One lens built from a sampled parabola y = midY + stretch·(x − midX)² over ±N units, drawn
	 * as two mirrored faces h apart and rotated by ang; F is derived from stretch and n.
	 */
	class Lens {
		float midX, midY, startX, startY, focX, focY, xRet;
		int num;
		boolean eye = false;
		boolean turn = false;
		float f, h, critical, stretch, n, tx, ty, ang, F;
		boolean move = false, change = false;
		int N;
		/**
		 * Sample arrays hold 2N+1 points and grow in set() when N exceeds their size.
		 */
		float[] x = new float[4000], y= new float[4000];
		float xChange, yChange, xNear, xFar;
		String type;

		/**
		 * Lenses start vertical (ang π/2) at screen centre. tx/ty is the rotate handle at one end
		 * and xChange/yChange the resize handle at the other.
		 */
		private void setInit(String s, int num) {
			// Half-length from half screen height: 320 / 1.5 gives 213 units on a 640-pixel
			// screen.
			N = (int)(MIDY/1.5f); //lens length
			midX = unX(MIDX);
			midY = unY(MIDY);
			startX = midX;
			startY = midY;
			this.num = num;
			type = s;
			ang = PI/2;
			tx = midX - N * cos(ang);
			ty = midY - N * sin(ang);
			xChange = midX+N*cos(ang);
			yChange = midY+N*sin(ang);
			set();
			// set() above ran before f and n were assigned, so its stretch and F are recomputed by
			// the next set() from Lens.go or setBasic.
			f = 0.000000002f*fSlider.val*ratio;
			n = nSlider.val;
		}
		
		private void reset() {
			midX = startX;
			midY = startY;
		}
		
		/**
		 * Puts the lens back at screen centre in world coordinates and rebuilds its shape.
		 */
		private void setBasic() {
			midX = unX(MIDX);
			midY = unY(MIDY);
			set();
		}
		
		private void set() {	
			tx = midX - N * cos(ang);
			ty = midY - N * sin(ang);
			xChange = midX+N*cos(ang);
			yChange = midY+N*sin(ang);
			// stretch = √(4f), and f itself is 2e-9 · curvature slider · ratio.
			stretch = sqrt(4*f);
			if(x.length < 2*N+1) {
				x = new float[2*N+1];
				y = new float[2*N+1];
			}

			for(int i=-N; i<=N; i++) {
				x[i+N] = midX + i;
				y[i+N] = midY+stretch*sq((x[i+N]-midX));
			}
			// Half-thickness equals the parabola's rise over the half-length: h = stretch·N².
			h = Math.abs(y[N]-y[0]);
			getF();
		}

		/**
		 * Eye outline with a retina line at 1.8 eyeballs' radii from the lens; xRet is what
		 * OB.draw's accommodation compares the image against.
		 */
		private void drawEye() {
			float eyeR = 700/sqrt(ratio);
			float eyeX = midX+eyeR;
			xRet = midX+1.8f*eyeR;
			float yD = 0.6f;
			line(getX(xRet), getY(midY-eyeR*yD), getX(xRet), getY(midY+eyeR*yD), getS(40), 1, 0.75f, 0.75f);			
			circ(getX(eyeX), getY(midY), getS(eyeR), getS(20), 0.7f, 0.7f, 0.7f);

			//draw click-able circles
			if(SBT.pos!=3) {
				// Near and far limit marks at fixed multiples of eyeR left of the lens, shown
				// outside mode 3.
				xNear = midX - 1.17f*eyeR;
				xFar = midX - 2.95f*eyeR;
				//draw click boxes
				circ(getX(xNear), getY(midY), getS(30), 0, 0, 0, 0);
				circ(getX(xFar), getY(midY), getS(30), 0, 0, 0, 0);
				//inside
				circ(getX(xNear), getY(midY), getS(16), 0, 1, 1, 0);
				circ(getX(xFar), getY(midY), getS(16), 0, 1, 1, 0);
				SE();
				batch.begin();
				String s = "limit";
				layout.setText(font, s);
				font.draw(batch, s, getX(xNear)-layout.width/2, getY(midY)-layout.height);				
				font.draw(batch, s, getX(xFar)-layout.width/2, getY(midY)-layout.height);
				batch.end();
				SB();
			}
		}

		/**
		 * F = N² / (stretch·N²) / 4 / (n − 1) = 1/(4·stretch·(n − 1)). At 1280 wide (ratio ≈
		 * 3.008), slider 60 and n 2: stretch ≈ 0.0012, so F ≈ 208 units, about 19.1 cm.
		 */
		private void getF() {
			this.F = sq(x[0]-midX)/(y[0]-midY)/4/(n-1);
			if(BSnap.checked) {
				float sc = 1f/10.9f;
				float cm = Math.round(F*sc);
				F = cm/sc;
			}
		}
	
		private void draw() {
			SB();
			
			//principal axis
			float t = SCREENY/100;
			if(ob.enabled) {				
				line(0, getY(midY), SCREENX, getY(midY), t, 0.7f, 0.7f, 0.7f);		
			}
			//holder
			if(SBT.pos==0 || SBT.pos==1) {
				float yH = MIDY*0.75f;
				dash(getX(midX), getY(midY-yH), getX(midX), getY(midY+yH), getS(t), getS(40), 0.5f, 0.5f, 0.5f);
			}
			if(eye) {
				drawEye();
			}
			//focus and virtual foci
			float x1 = midX + F * cos(PI/2 + ang);
			float y1 = midY + F * sin(PI/2 + ang);
			// The focus position is refreshed only when draw() runs, and the principal-ray methods
			// read it from here.
			focX = x1;
			focY = y1;
			float rf = SCREENX/100;
			if(!eye) {
				circ(getX(x1), getY(y1), getS(rf), getS(rf/3), 0.5f, 0.5f, 0.5f);

				//virtual focus
				x1 = midX + 2*F * cos(PI/2 + ang);
				y1 = midY + 2*F * sin(PI/2 + ang);
				circ(getX(x1), getY(y1), getS(rf), getS(rf/3), 0.5f, 0.5f, 0.5f);

				x1 = midX - F * cos(PI/2 + ang);
				y1 = midY - F * sin(PI/2 + ang);
				circ(getX(x1), getY(y1), getS(rf), getS(rf/3), 0.5f, 0.5f, 0.5f);

				x1 = midX - 2*F * cos(PI/2 + ang);
				y1 = midY - 2*F * sin(PI/2 + ang);
				circ(getX(x1), getY(y1), getS(rf), getS(rf/3), 0.5f, 0.5f, 0.5f);				
			}
			
			float a = 1;
			if(type=="concave") {
				a=-1;
			}
			 
			t = SCREENX/100;
			float R = 0.7f, G = 0.7f, B = 1f;
			// With more than one lens active in mode 3, the selected lens is tinted orange so the
			// sliders' target is visible.
			if(selected==num && SBT.pos==3) {
				int count = 0;
				for(int i=0; i<3; i++) {
					if(bSpec[i].active) {
						count++;
					}
				}
				if(count>1) {
					B = 0.5f;
					G = 0.75f;
					R = 1;
				}
			}
			// Each segment is drawn twice: the bottom face shifted down by h and the top face
			// mirrored about midY, both rotated by ang about the centre.
			for(int i=1; i<2*N; i++) {
				float[] P1 = rotate(x[i-1], y[i-1]-a*h, midX, midY, ang);
				float[] P2 = rotate(x[i], y[i]-a*h, midX, midY, ang);
				line(getX(P1[0]), getY(P1[1]), getX(P2[0]), getY(P2[1]), getS(t), R, G, B);

				P1 = rotate(x[i-1], 2*midY-y[i-1]+a*h, midX, midY, ang);
				P2 = rotate(x[i], 2*midY-y[i]+a*h, midX, midY, ang);
				line(getX(P1[0]), getY(P1[1]), getX(P2[0]), getY(P2[1]), getS(t), R, G, B);
			}

			circ(getX(midX), getY(midY), getS(t), getS(t/2), 0, 0, 0);
			if(SBT.pos==3 ) {
				SE();
				batch.begin();				
				rotImg.setCenter(getX(tx), getY(ty));
				rotImg.setScale(80/rotImg.getWidth()*cam.val);
				rotImg.draw(batch);
				expImg.setCenter(getX(xChange), getY(yChange));
				expImg.setScale(80/expImg.getWidth()*cam.val);
				expImg.draw(batch);
				batch.end();
				SB();
			}			
			SE();
		}
		
		private void go() {
			// Critical angle and geometry are recomputed every frame so slider changes to n and
			// curvature apply at once.
			critical = (float) Math.asin(1/n);

			set();			
			draw();

			//toggle for transform lens					
			if(Gdx.input.justTouched() && touch == false) {
				// Move, resize and rotate handles respond only in mode 3, and at most one of them
				// claims a press.
				if(SBT.pos==3) {
					if(!move)  {
						if(distance(mx, my, getX(midX), getY(midY))<TD) {
							move = true;
							touch = true;
						}
					}
					if(!change && touch == false) {
						if(distance(mx, my, getX(xChange), getY(yChange))<TD && touch == false) {
							change = true;
							touch = true;
						}
					}
					if(!turn && touch == false) {
						if(distance(mx, my, getX(tx), getY(ty))<TD) {
							turn = true;
							touch = true;
						}
					}
				}
			}

			if(move) {
				midX = unX(mx);
				// While the object is shown, the lens slides only along x and the object's rays
				// are re-aimed at it.
				if(ob.enabled==false) {
					midY = unY(my);
					if(Math.abs(my-cam.yMid)<TD) {
						midY = unY(cam.yMid);
					}
				}
				tx = midX - N * cos(ang);
				ty = midY - N * sin(ang);
				selected = num;
				set();
				if(ob.enabled) {
					ob.set();
				}
			}

			if(change) {
				// Half-length follows the pointer's world distance from the centre, at least 80.
				N = (int) distance(unX(mx), unY(my), midX, midY);
				if(N<80) {
					N = 80;
				}
				set();
				selected = num;
			}

			if(turn) {				
				// −(π − θ) equals θ − π, which puts the rotate handle (at −N along ang) under the
				// pointer.
				float a = -(PI - atan(unY(my)-midY, unX(mx)-midX));
				a = fixAng(a); 

				tx = midX - N * cos(a);
				ty = midY - N * sin(a);
				ang = a;
				selected = num;
			}	

			// Releasing the pointer ends all three drags.
			if(Gdx.input.isTouched()==false) {
				move = false;
				change = false;
				turn = false;
			}
		}
	} Lens[] lens = new Lens[3];
	
	/**
	 * Normalises into [0, 2π] and then snaps to the nearest multiple of π/2 when within 6°: 93°
	 * becomes 90°.
	 */
	private float fixAng(float ang) {
		while(ang>2*PI) {
			ang -= 2*PI;
		} 
		while(ang<0) {
			ang += 2*PI;
		}
		float diff = 6;
		
		if(Math.abs(ang-PI/2)<DR(diff)) {
			ang = PI/2;
		}
		if(Math.abs(ang)<DR(diff)) {
			ang = 0;
		}
		if(Math.abs(ang-3*PI/2)<DR(diff)) {
			ang = 3*PI/2;
		}
		if(Math.abs(ang-PI)<DR(diff)) {
			ang = PI;
		}
		return ang;
	}
	

	/**
	 * Dashes and gaps both lDash long, starting at (x1, y1); the last dash may run up to lDash
	 * past the end point.
	 */
	private void dash(float x1, float y1, float x2, float y2, float t, float lDash, float R, float G, float B) {
		shapeRenderer.setColor(R, G, B, 1);
		float ang = PI/2;
		if(x1!=x2) {
			ang = atan(y2-y1, x2-x1);
		}		
		float d = distance(x1, y1, x2, y2);
		for(float i=0; i<=d; i+=lDash*2) {
			float xa = x1 + i*cos(ang);
			float ya = y1 + i*sin(ang);
			float xb = xa + lDash*cos(ang);
			float yb = ya + lDash*sin(ang);		
			shapeRenderer.rectLine(xa, ya, xb, yb, t);
		}
	}

	private float DR(float val) { 
		return MathUtils.degreesToRadians*val; 
	}

	private float RD(float val) { 
		return MathUtils.radiansToDegrees*val; 
	}

	/**
	 * t 0 gives a filled disc; otherwise a ring of 72 thick chords, each 1.2 steps long so
	 * neighbours overlap without gaps.
	 */
	private void circ(float x, float y, float r, float t, float R, float G, float B) {
		shapeRenderer.setColor(R, G, B, 1);
		if(t==0) {
			shapeRenderer.circle(x,y,r);
		} else {
			int N = 72; //sections
			float addAng = DR((float)360/N);
			shapeRenderer.setColor(R, G, B, 1);
			for(float i=0; i<=2*PI; i+=addAng) {
				float x1 = (float) (x + r * Math.cos(i));
				float y1 = (float) (y + r * Math.sin(i));
				float x2 = (float) (x + r * Math.cos(i+addAng*1.2f)); //fudge factor to fill gaps
				float y2 = (float) (y + r * Math.sin(i+addAng*1.2f));
				
				shapeRenderer.rectLine(x1, y1, x2, y2, t);
			}
		}
	}

	/**
	 * Counter-clockwise rotation of (x, y) about (x0, y0) by ang radians, returned as {x, y}.
	 */
	private float[] rotate(float x, float y, float x0, float y0, float ang) {
		//translate
		float px = x-x0;
		float py = y-y0;
		//rotate
		float c = (float) Math.cos(ang);
		float s = (float) Math.sin(ang);
		float xNew = px*c - py*s;
		float yNew = px*s + py*c;
		//undo translate
		return new float[]{xNew+x0, yNew+y0};
	}

	/**
	 * Opens and closes its own shape pass, so callers must end theirs first. Alignment "center"
	 * centres the box on (x, y), "right" starts it at x; any other value draws nothing.
	 */
	private void textBox(String text, float x, float y, float RL, float GL, float BL, float RF, float GF, float BF, String align) {
		float border = 10;
		float thick = 3;
		layout.setText(font, text);
		float w = layout.width + 2*border, h = layout.height + 2*border;
		SB();
		if(align=="center") {
			rect(x-w/2, y-h/2, w, h, 0, RF, GF, BF);
			rect(x-w/2, y-h/2, w, h, thick, RL, GL, BL);
		} else if(align=="right") {
			rect(x, y-h/2, w, h, 0, RF, GF, BF);
			rect(x, y-h/2, w, h, thick, RL, GL, BL);
		}
		SE();

		batch.begin();
		if(align=="center") {
			font.draw(batch, text, x-layout.width/2, y + layout.height/2);
		} else if(align=="right") {
			font.draw(batch, text, x + border, y + layout.height/2);
		}
		batch.end();
	}

	/**
	 * t 0 fills the triangle; otherwise three round-ended lines outline it.
	 */
	private void tri(float x1, float y1, float x2, float y2, float x3, float y3, float t, float R, float G, float B) {
		shapeRenderer.setColor(R, G, B, 1);
		if(t==0) {
			shapeRenderer.triangle(x1, y1, x2, y2, x3, y3);
		} else {
			line(x1,y1,x2,y2,t,R,G,B);
			line(x3,y3,x2,y2,t,R,G,B);
			line(x1,y1,x3,y3,t,R,G,B);			
		}		
	}

	/**
	 * Two-argument arctangent returning angles in [−π/2, 3π/2): π is added for negative x, so (y
	 * 1, x −1) gives 3π/4. x 0 gives ±π/2 by the sign of y.
	 */
	private float atan(float y, float x) {
		float ang;
		if(x==0) {
			ang = PI/2;
			if(y<0) {
				ang = -PI/2;
			}
		} else {
			ang = (float) Math.atan(y/x);
			if(x<0) {
				ang = (float) (ang+Math.PI);
			}			
		}
		return ang;
	}

	private float sq(float val) {
		return val*val;
	}

	private float sqrt(float val) {
		return (float) Math.sqrt(val);
	}

	private float f(double val) { 
		return (float)val; 
	}

	/**
	 * Shape drawing happens between SB and SE; the code closes the shape pass before each
	 * batch.begin() and reopens it after batch.end().
	 */
	private void SB() { 
		// Start Shape 
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled); 
	} 

	private void SE() { 
		//End shape
		shapeRenderer.end(); 
	}

	private void line(float x1, float y1, float x2, float y2, float t, float R, float G, float B) {
		//rectLine with rounded ends
		shapeRenderer.setColor(R, G, B, 1);
		shapeRenderer.rectLine(x1, y1, x2, y2, t);	
		shapeRenderer.circle(x1, y1, t/2);
		shapeRenderer.circle(x2, y2, t/2);		
	}

	/**
	 * Like line but without rounded end caps.
	 */
	private void line2(float x1, float y1, float x2, float y2, float t, float R, float G, float B) {
		shapeRenderer.setColor(R, G, B, 1);
		shapeRenderer.rectLine(x1, y1, x2, y2, t);
	}

	/**
	 * Outline mode extends each side by t/2 so thick corners fill in.
	 */
	private void rect(float x, float y, float w, float h, float t, float R, float G, float B) {
		//use shape 
		shapeRenderer.setColor(R, G, B, 1);
		if(t==0) {
			shapeRenderer.rect(x, y, w, h);
		} else {
			shapeRenderer.rectLine(x-t/2, y, x+w+t/2, y, t);
			shapeRenderer.rectLine(x, y-t/2, x, y+h+t/2, t);
			shapeRenderer.rectLine(x-t/2, y+h, x+w+t/2, y+h, t);
			shapeRenderer.rectLine(x+w, y+h+t/2, x+w, y-t/2, t);
		}
	}


	/**
	 * Multi-position switch: each tap advances pos (wrapping to 0), the knob slides to the new
	 * slot at v pixels a frame, and setMode applies the choice.
	 */
	class SwitchButton {
		float xMid, yMid, w, r, xPos, v, xGoal, timer, timerMax;
		float RL, GL, BL, RF, GF, BF, RB, GB, BB;
		int n, pos;
		String[] names;
		String tag;

		private void setInit(String tag, float x, float y, String[] names) {
			this.xMid = x;
			this.yMid = y;
			this.timer = 0;
			this.timerMax = 10;
			this.v = 5;
			this.r = RBUT*0.65f;
			this.n = names.length;
			// n slots of diameter 2r with gaps give width r·(2n − 1); four positions span 7r.
			this.w = r*(n*2-1);
			this.names = names;
			this.pos = 0;
			this.tag = tag;
			
			this.xPos = xMid-w/2;			
			RL  = 0;
			GL  = 0;
			BL  = 0;
			RF  = 1;
			GF  = 1;
			BF  = 1;	
			this.RB  = 0;
			this.GB  = 0;
			this.BB  = 0;
		}

		private void setColour(float RL, float GL, float BL, float RF, float GF, float BF, float RB, float GB, float BB) {
			this.RL = RL;
			this.GL = GL;
			this.BL = BL;
			this.RF = RF;
			this.GF = GF;
			this.BF = BF;
			this.RB = RB;
			this.GB = GB;
			this.BB = BB;
		}

		private void draw() {
			SB();

			rect(xMid-w/2-r, yMid-r, w+r*2, r*2, 0, RB, GB, BB);

			for(int i=0; i<n; i++) {
				float x = xMid-w/2+i*w/(n-1);			
				if(this.pos==i) {
					this.xGoal = x;
				}
			}
			
			rect(xPos-r, yMid-r, 2*r, 2*r, 0, RF, GF, BF);
			rect(xPos-r, yMid-r, 2*r, 2*r, 3, RL, GL, BL);
			SE();

			batch.begin();
			String s = this.names[this.pos];
			layout.setText(font, s);
			font.draw(batch, s, xMid-layout.width/2, yMid - layout.height*1);
			layout.setText(font, tag);
			font.draw(batch, tag, xMid-layout.width/2, yMid + layout.height*2);
			batch.end();
		}
		
		/**
		 * The mode switch passes its label to checkButtons; the ray-count switch maps positions
		 * 0–3 to 1, 3, 5 and 7 rays.
		 */
		private void setMode() {
			if(tag=="mode") {
				checkButtons(names[this.pos]);
			}
			if(tag=="# rays") {
				raybox.NRay = (this.pos+1)*2-1;
				raybox.set();
			}
		}

		/**
		 * Moves the knob towards xGoal and clamps it there so it never overshoots.
		 */
		private void go() {
			draw();
			if(this.xPos>this.xGoal) {
				this.xPos -= this.v;
				if(this.xPos<this.xGoal) {
					this.xPos = this.xGoal;
				}
			}
			if(this.xPos<this.xGoal) {
				this.xPos += this.v;
				if(this.xPos>this.xGoal) {
					this.xPos = this.xGoal;
				}
			}
			if(this.timer>0) {
				this.timer-=1;
			}

			if (touch == false) {
				if(Gdx.input.justTouched()) {
					// The hit area is 1.2 times the switch width and 2r above and below its
					// centre.
					if(mx>xMid-w/2*1.2f && mx<xMid+w/2*1.2f && my>yMid-r*2 && my<yMid+r*2) {
						touch = true;
						this.pos++;
						this.timer = this.timerMax;
						if(this.pos==this.n) {
							this.pos = 0;
						}
						setMode();
					}
				}				
			}			
		}		
	} SwitchButton SBT = new SwitchButton();
	SwitchButton SBTRAY = new SwitchButton();

	/**
	 * Formats with sd decimals, so 3.14159 with 1 gives "3.1"; String.format uses the default
	 * locale, which may change the decimal sign.
	 */
	private String SF(float val, int sd) {
		String p = "%." + String.valueOf(sd) + "f";
		return String.format(p,val);
	}

	/**
	 * Checkbox with a label. Toggling some tags also applies presets: the eye lens, and the near-
	 * and far-sighted setups for lens 2.
	 */
	class Button {
		//x & y are centres
		float x,y,y0, RL, GL, BL, RF, GF, BF, REF, GEF, BEF, t;
		int r = (int) RBUT;
		boolean checked, canSwype;
		String tag;
		int num;

		/**
		 * r is overwritten with 9 pixels, whatever RBUT is.
		 */
		public Button(float x, float y, boolean checked, String tag, int num, boolean canSwype) {
			this.x = x;
			this.y = y;
			this.t = 3;
			y0 = this.y;
			this.tag = tag;
			this.checked = checked;
			this.num = num;
			this.canSwype = canSwype;
			this.r = 9; //radius in pixels
			setColour(0, 0, 0, 1, 1, 1, 1, 1, 1);
		}
		
		private void setColour(float RL, float GL, float BL, float RF, float GF, float BF, float REF, float GEF, float BEF) {
			this.RL  = RL;
			this.GL  = GL;
			this.BL  = BL;
			this.RF  = RF;
			this.GF  = GF;
			this.BF  = BF;
			this.REF = REF;
			this.GEF = GEF;
			this.BEF = BEF;
		}
		
		/**
		 * Swipeable buttons slide between their home y and −2·RBUT below the screen while the
		 * swipe control is in the down state.
		 */
		public void go() {
			if(canSwype) {
				if(bswype.down) {
					y0 -= bswype.v;
					if(y0<-2*RBUT) {
						y0 = -2*RBUT;
					}
				}
				if(bswype.up) {
					y0 += bswype.v;
					if(y0>y) {
						y0 = y;
					}
				}
			}
			float y = y0;
			//use shape 
			SB();
			if(checked) {
				rect(x-r-t,y0-r-t,r*2+2*t,r*2+2*t,0, RF, GF, BF);
				SE();
				batch.begin();
				check.setCenter(x, y0);
				check.draw(batch);
				batch.end();
				SB();
			} else {
				rect(x-r-t,y0-r-t,r*2+2*t,r*2+2*t,0, REF, GEF, BEF);
			}
			rect(x-r-2,y0-r-2,r*2+4,r*2+4,t, RL, GL, BL);
			SE();
			
			batch.begin();
			layout.setText(font, tag);						
			float yT = y + layout.height/2;
			font.draw(batch, tag, x+2*r+5, yT);						
			batch.end();

			// The hit area covers the box and its label; no touch check is made before toggling.
			if(Gdx.input.justTouched())  {
				if(mx > x-r*2 && mx < x + layout.width + r*2 && my > y0-1.5f*r && my < y0+1.5f*r) {	
						checked = !checked;
						touch = true;
						if(!checked && tag=="eye") {
							checkButtons("convex");
						}
						// Switching the eye lens clears both sight presets and zooms to 0.35.
						if(tag=="eye lens") {
							BNear.checked = false;
							BFar.checked = false;
							if(checked) {
								lens[2].eye = true;
								lens[2].n = (float)1.6;
								cam.val = 0.35f;
							} else {
								lens[2].eye = false;
							}
						}						
						// The near- and far-sighted presets reconfigure lens 2, switch the source
						// to the triangle with minimum spread, and clear the other preset, so at
						// most one stays checked.
						if((tag=="near sighted" || tag=="far sighted") && checked) {
							if(tag=="near sighted") {
								selected = 2;
								fSlider.setVal(fSlider.min+0.25f*(fSlider.max-fSlider.min));
								nSlider.setVal((float)1.6);
								cam.val = 0.35f;
								lens[2].setInit(lens[2].type, 2);
								lens[2].midX = 500;
								lens[2].midY = 0;
								// On desktop the near-sighted preset also switches on lens 1 with
								// index 1.15 and uses index 1.45 for lens 2.
								if(!app) {
									nSlider.setVal((float)1.456);
									lens[2].n = (float)1.45;
									lens[2].set();
									bSpec[1].active = true;
									lens[1].n = (float)1.15;
								}
								
								bSpec[0].active = false;	
								changeOb.tag = "triangle";
								shape.enabled = true;
								ob.enabled = false;
								raybox.enabled = false;
								bulb.enabled = false;
								angSlider.setVal(angSlider.min);
								shape.spread = DR(angSlider.val);
								shape.setInit();
								shape.xMid = unX(0.15f*SCREENX);
								shape.newAng();
								BFar.checked = false;
							} else {
								cam.val = 0.35f;
								selected = 2;
								fSlider.setVal(fSlider.min+0.25f*(fSlider.max-fSlider.min));
								nSlider.setVal((float)1.4);
								lens[2].setInit(lens[2].type, 2);
								lens[2].midX = 500;
								lens[2].midY = 0;						
								shape.spread = DR(angSlider.val);
								shape.setInit();
								shape.xMid = lens[2].midX-1500;
								if(!app) {
									shape.xMid = unX(0.4f*SCREENX);
									bSpec[0].active = true;	
									lens[0].midX = unX(MIDX);
									lens[0].n = 1.5f;
								}
								bSpec[1].active = false;
								changeOb.tag = "triangle";
								shape.enabled = true;
								ob.enabled = false;
								raybox.enabled = false;
								bulb.enabled = false;
								angSlider.setVal(angSlider.min);
								shape.newAng();
								BNear.checked = false;
							}
						}
				}
			} 
		}
	}
	
	/**
	 * Image-based toggle with the same swipe and preset behaviour as Button; when checked with num
	 * other than −1 it also runs checkButtons with its tag.
	 */
	class Button2 {
		//x & y are centres
		float x,y,y0;
		int r = (int) RBUT;
		boolean checked, canSwype;
		String tag;
		int num;

		public Button2(float x, float y, boolean checked, String tag, int num, boolean canSwype) {
			this.x = x;
			this.y = y;
			y0 = this.y;
			this.tag = tag;
			this.checked = checked;
			this.num = num;
			this.canSwype = canSwype;
			
		}
		
		public void go() {
			if(canSwype) {
				if(bswype.down) {
					y0 -= bswype.v;
					if(y0<-2*RBUT) {
						y0 = -2*RBUT;
					}
				}
				if(bswype.up) {
					y0 += bswype.v;
					if(y0>y) {
						y0 = y;
					}
				}
			}
			float y = y0;			
			//use batch for image
			batch.begin();
			
			if(!checked) {
				off.setScale((r*2)/off.getHeight());
				off.setCenter(x, y);
				off.draw(batch);
			} else {
				on.setScale((r*2)*5/4/on.getHeight());
				on.setCenter(x, y);
				on.draw(batch);
			}
			batch.end();
			SB();
			if(!checked) {
				circ(x, y, r/2*2, r/4, 0.5f, 0.5f, 0.5f);
			} else {
				circ(x, y, r/2*2, r/4, 0.25f, 0.25f, 0.25f);
			}
			SE();
			
			batch.begin();
			layout.setText(font, tag);						
			float yT = y + layout.height/2;
			font.draw(batch, tag, x+r+20, yT);						
			batch.end();

			if(Gdx.input.justTouched())  {
				if(mx > x-r && mx < x + layout.width + r && my > y0-r && my < y0+r) {
					checked = !checked;
					touch = true;
					// num −1 marks a button that sets no mode.
					if(checked && num!=-1) {
						checkButtons(tag);
					}
					if(!checked && tag=="eye") {
						checkButtons("convex");
					}
					if(tag=="eye lens") {
						BNear.checked = false;
						BFar.checked = false;
						if(checked) {
							lens[2].eye = true;
							lens[2].n = (float)1.6;
							cam.val = 0.35f;
						} else {
							lens[2].eye = false;
						}
					}						
					if((tag=="near sighted" || tag=="far sighted") && checked) {
						if(tag=="near sighted") {
							selected = 2;
							fSlider.setVal(fSlider.min+0.25f*(fSlider.max-fSlider.min));
							nSlider.setVal((float)1.6);
							cam.val = 0.35f;
							lens[2].setInit(lens[2].type, 2);
							lens[2].midX = 500;
							lens[2].midY = 0;
							if(!app) {
								nSlider.setVal((float)1.456);
								lens[2].n = (float)1.45;
								lens[2].set();
								bSpec[1].active = true;
								lens[1].n = (float)1.15;
							}

							bSpec[0].active = false;	
							changeOb.tag = "triangle";
							shape.enabled = true;
							ob.enabled = false;
							raybox.enabled = false;
							angSlider.setVal(angSlider.min);
							shape.spread = DR(angSlider.val);
							shape.setInit();
							shape.xMid = unX(0.15f*SCREENX);
							shape.newAng();
							BFar.checked = false;
						} else {
							cam.val = 0.35f;
							selected = 2;
							fSlider.setVal(fSlider.min+0.25f*(fSlider.max-fSlider.min));
							nSlider.setVal((float)1.4);
							lens[2].setInit(lens[2].type, 2);
							lens[2].midX = 500;
							lens[2].midY = 0;						
							shape.spread = DR(angSlider.val);
							shape.setInit();
							shape.xMid = lens[2].midX-1500;
							if(!app) {
								shape.xMid = unX(0.4f*SCREENX);
								bSpec[0].active = true;	
								lens[0].midX = unX(MIDX);
								lens[0].n = 1.5f;
							}
							bSpec[1].active = false;
							changeOb.tag = "triangle";
							shape.enabled = true;
							ob.enabled = false;
							raybox.enabled = false;
							angSlider.setVal(angSlider.min);
							shape.newAng();
							BNear.checked = false;
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Applies the preset for a mode name: camera reset, slider values, lens curvature and index,
	 * and the object's placement. Each call restores the curvature range to 15–200 first.
	 */
	private void checkButtons(String tag) {
		//sets buttons and resets mode
		fSlider.min = 15;
		fSlider.max = 200;
		// Each preset sets f from the slider value before setBasic, because setBasic's set()
		// derives stretch and F from f.
		if(tag=="convex") {			
			cam.reset();
			nSlider.setVal(2);
			fSlider.setVal(60);
			lens[0].n = 2;
			lens[0].f = 0.000000002f*fSlider.val*ratio;
			lens[0].setBasic();
			ob.setBasic(0);
		} 
		if(tag=="concave"){
			cam.reset();
			nSlider.setVal(2);
			fSlider.setVal(60);
			lens[1].f = 0.000000002f*fSlider.val*ratio;
			lens[1].n = 2;
			lens[1].setBasic();
			ob.setBasic(1);
		} 
		// The eye preset zooms out to 0.4, raises the curvature floor to 80 and starts at 60% of
		// the range maximum.
		if(tag=="eye") {			
			cam.reset(); 
			cam.val = 0.4f;
			nSlider.setVal((float)1.4);
			lens[0].n = (float)1.4;	
			lens[0].eye = true;
			fSlider.setVal(fSlider.max*0.6f);
			fSlider.min = 80;
			lens[0].f = 0.000000002f*fSlider.val*ratio;
			lens[0].setBasic();
			ob.setBasic(0);
			if(!app) {			
			}
		} else {			
			// Every tag other than "eye" switches the eye drawing off on lens 0.
			lens[0].eye = false;			
		}
		// Real mode switches off all selectors and the other sources and starts with the ray box.
		if (tag=="real") {
			for(int j=0; j<bSpec.length; j++) {
				bSpec[j].active = false;			
			}
			shape.enabled = false;
			cam.reset();
			cam.val = (float)0.5;
			ob.enabled = false;
			bulb.enabled = false;
			raybox.enabled = true;
			changeOb.tag = "raybox";
			raybox.setInit();
		}
	}
	
	/**
	 * Only BRay[0] is drawn and read; create() rebuilds it as the "rays" toggle that hides or
	 * shows every ray drawing.
	 */
	Button BRay[] = new Button[4];
	Button BEye, BNear, BFar, BCoin, BVals, BSnap;
	
	/**
	 * Toggle that slides the swipeable controls off or back on screen; up and down are always
	 * opposite.
	 */
	class BSwype {
		boolean up = true, down = false;
		float timer = 0, v=50;
		float x, y;

		private void setInit() {
			x = SCREENX-2*RBUT;
			y = 2*RBUT;
		}
		
		private void go() {
			if(Gdx.input.justTouched() && touch==false) {
				if(distance(mx,my,x,y)<2*RBUT) {
					up = !up;
					down = !down;
					touch = true;
				}					
			}
			//animate ^v
			SB();
			
			// Advances a 5°-per-frame phase that bobs the double chevron and shifts its colour
			// between blue and red.
			timer += DR(5);
			float t = SCREENY/70;
			float colP = 0.5f+0.5f*sin(timer);
			float x = this.x, y = this.y-10*Math.abs(sin(timer)), w = RBUT, sign;
			if(down) {
				sign = -1;
			} else {
				sign = 1;
			}
			for(int i=0; i<2; i++) {
				line(x-w, y+sign*w/2+i*w, x, y+i*w, t, colP, 0, 1-colP);
				line(x+w, y+sign*w/2+i*w, x, y+i*w, t, colP, 0, 1-colP);
			}
			
			SE();
		}
	} BSwype bswype = new BSwype(); 
	
	/**
	 * Enlarged readout of the slider being dragged, shown only when app is true; SliderBar.go
	 * refreshes it every frame during a drag.
	 */
	class BigSlider {
		float w, x, y, h=72;
		String tag;
		float min, max, val, pos, snap;
		boolean active=false, show, display;
		int SD;
		
		private void set(String tag, float min, float max, float val, float snap, boolean show, boolean display, int SD) {
			w = WSLIDER*2;
			x = WSLIDER*0.5f;
			y = SCREENY*0.9f;
			this.tag = tag;
			this.min = min;
			this.max = max;
			this.val = val;
			this.snap = snap;
			this.show = show;
			this.display = display;
			this.SD = SD;
			
			active = true;
			
			//update
			setVal(val);
		}
		
		/**
		 * Maps the value onto the track and clamps the knob position; val itself is not clamped.
		 */
		public void setVal(float val) {
			this.val = val;
			pos=(this.val-min)/(max-min)*w+x;
			if(pos>x+w) {
				pos=x+w;
			}
			if(pos<x) {
				pos=x;
			}
		}

		/**
		 * Hides itself once no pointer is down.
		 */
		public void go() {		
			if(Gdx.input.isTouched()==false) {
				active = false;
			}
			
			SB();
			line(x, y, x+w, y, h, 0.7f, 0.7f, 0.7f);
			circ(x, y, h/2, 0, 0.7f, 0.7f, 0.7f);
			circ(x+w, y, h/2, 0, 0.7f, 0.7f, 0.7f);
			
			//colour
			float colP = 0;
			
			circ(x, y, h/4, 0, (1-colP)/2, colP, 1-colP);
			for(int i=(int)x; i<pos; i++) {
				colP = (i-x)/(pos-x+1);
				line(i, y, i+1, y, h/2, (1-colP)/2, colP, 1-colP);				
			}			
			SE();
			
			batch.begin();
			//move the scroll button
			if(this.val==min) {
				// The knob shows a distinct image at either end of the range.
				minS.setScale(h/minS.getHeight());
				minS.setCenterX(pos);
				minS.setCenterY(y);
				minS.draw(batch);
			} else if(this.val==max) {
				maxS.setScale(h/maxS.getHeight());				
				maxS.setCenterX(pos);
				maxS.setCenterY(y);
				maxS.draw(batch);
			} else {
				on.setScale(h/on.getHeight());				
				on.setCenterX(pos);
				on.setCenterY(y);
				on.draw(batch);
			}
			batch.end();
			SB();
			circ(pos, y, h/2.1f, h/5, 0.5f, 0.5f, 0.5f);
			SE();

			batch.begin();			
			layout.setText(fontBig, tag);
			float x = this.x + w/2 - layout.width/2;
			float y = this.y + layout.height + h*0.75f;
			fontBig.draw(batch, tag, x, y);
			
			if(show) {
				if(display) {
					String val = SF(this.val,SD);
					layout.setText(fontBig, val);
					fontBig.draw(batch, val, this.x + w/2 - layout.width/2, this.y - h/1.5f);
				}
			} else {
				layout.setText(fontBig, "?");
				fontBig.draw(batch, "?", this.x+w + 15, this.y+ layout.height/2);
			}
			batch.end();
		}
	} BigSlider BS = new BigSlider();
	
	/**
	 * Linear blend from col1 to col2; 0.5 between red and blue gives (0.5, 0, 0.5).
	 */
	private float[] colourBlend(float[] col1, float[] col2, float percent) {
		float diffR = col2[0]-col1[0];
		float diffG = col2[1]-col1[1];
		float diffB = col2[2]-col1[2];
		float R = percent*diffR;
		float G = percent*diffG;
		float B = percent*diffB;
		return new float[]{col1[0]+R,col1[1]+G,col1[2]+B};
	}
	
	/**
	 * Horizontal slider drawn at x0, which slides between x and −2·WSLIDER with the swipe control.
	 * Dragging writes its value into lens, shape or BigSlider state according to its tag.
	 */
	class SliderBar {
		float x, y, pos, min, max, x0;
		float R, G, B, R2, G2, B2, RB, GB, BB;
		boolean move = false, display;
		int SD;

		float w = WSLIDER, h = WSLIDER/6;		
		float val, snap;
		String tag, unit;
		boolean show=true, canSwype = true;
		String nameDir, valDir;

		/**
		 * w is read from WSLIDER when constructed, so sliders built after create() shrinks WSLIDER
		 * use the smaller width.
		 */
		public SliderBar(float x, float y, float min, float max, float val, String tag, float snap, String unit, int SD, boolean display) {
			this.SD = SD;
			this.display = display;
			this.x = x;
			x0 = x;
			this.y = y;
			this.min = min;
			this.max = max;
			this.val = val;
			this.tag = tag;
			this.snap = snap;
			this.unit = unit;

			nameDir = "top";
			valDir = "right";
			setColour(1,1,0,1,0,0,0.75f, 0.75f, 0.75f);
		}
		
		private void setColour(float R, float G, float B, float R2, float G2, float B2, float RB, float GB, float BB) {
			this.R = R;
			this.G = G;
			this.B = B;
			this.R2 = R2;
			this.G2 = G2;
			this.B2 = B2;
			this.RB = RB;
			this.GB = GB;
			this.BB = BB;
		}
		
		public void setVal(float val) {
			this.val = val;			
		}
		
		public void go() {	
			if(canSwype) {
				if(bswype.down) {
					x0 -= bswype.v;
					if(x0<-2*WSLIDER) {
						x0 = -2*WSLIDER;
					}
				}
				if(bswype.up) {
					x0 += bswype.v;
					if(x0>x) {
						x0 = x;
					}
				}
			}			
			float x = x0;

			// Knob position; values outside [min, max] pin it to an end.
			float xP=(this.val-min)/(max-min)*w+x;
			if(this.val>max) {
				xP=x+w;
			}
			if(this.val<min) {
				xP=x;
			}
			SB();
			line2(x, y, x+w, y, 10, this.RB, this.GB, this.BB);
			// With equal start and end colours one stroke fills the track; otherwise it is drawn
			// pixel by pixel with a blended colour.
			if(R2 == R && G2 == G && B2 == B) {
				line2(x, y, xP, y, 10, R, G, B);
			} else {
				for(float xl = 0; xl<xP-this.x; xl+=1) {
					float[] col = colourBlend(new float[]{R, G, B}, new float[]{R2, G2, B2}, (xl)/w);
					line2(xl+x, y, xl+x+1, y, 10, col[0], col[1], col[2]);
				}
			}
			if(this.val!=min) {
				float[] col = colourBlend(new float[]{R, G, B}, new float[]{R2, G2, B2}, (xP-this.x)/w);
				line2(xP, y-7, xP, y+7, 6, col[0], col[1], col[2]);
			}
			SE();						
			batch.begin();
			layout.setText(font, tag);			
			float xL = 0, y = 0;
			if(nameDir=="left") {
				xL = x - layout.width - 10;			
				y = this.y + layout.height/2;
			} else if(nameDir=="top") {
				xL = x + w/2 - layout.width/2;				
				y = this.y + h/2 + layout.height*1 + 5;
			} else if(nameDir=="bottom") {
				xL = x + w/2 - layout.width/2;				
				y = this.y - h/2 + layout.height*0;
			} else if(nameDir=="right") {
				xL = x + w + 10;
				y = this.y + layout.height/2;
			}
			font.draw(batch, tag, xL, y);					
			if(show) {
				if(display) {
					String val = SF(this.val,SD);
					layout.setText(font, val);
					if(valDir=="left") {
						xL = x - layout.width - 10;			
						y = this.y + layout.height/2;
					} else if(valDir=="top") {
						xL = x + w/2 - layout.width/2;				
						y = this.y + h/2 + layout.height*1 + 5;
					} else if(valDir=="bottom") {
						xL = x + w/2 - layout.width/2;				
						y = this.y - h/2 + layout.height*0;
					} else if(valDir=="right") {
						xL = x + w + 10;
						y = this.y + layout.height/2;
					}
					font.draw(batch, val, xL, y);
				}
			} else {
				layout.setText(font, "?");
				font.draw(batch, "?", x+w + 15, this.y+ layout.height/2);
			}
			batch.end();

			// The hit area extends h beyond the track's ends and above and below it.
			if(Gdx.input.justTouched() && touch == false)  {
				if(mx> x-h && mx < x+w+h) {
					if(my > this.y-h && my < this.y+h) {
						move = true;
						touch = true;
					}						
				}
			} else if(Gdx.input.isTouched()==false) {
				move = false;
			}	
			if(move) {				
				pos = mx;
				if(pos<this.x) {
					pos=this.x;
				} else if (pos>this.x+w) {
					pos=this.x+w;
				}
				// Pointer position is clamped to the home track and mapped to [min, max]. With x
				// 588.8, w 102.4 and range 15–200, a pointer at 640 gives 107.5.
				this.val = (pos-this.x)/w*(max-min)+min;
				if(snap!=0) {
					// Rounding to the snap step: 107.5 with snap 1 becomes 108.
					this.val = Math.round(this.val/snap)*snap;
					setVal(this.val);
				}
				
				// Tag strings are literals compared by identity; "curvature" and "n" edit the lens
				// chosen by selected.
				if(tag=="curvature") {
					lens[selected].f = 0.000000002f*this.val*ratio;
				}
				if(tag=="n") {
					lens[selected].n = this.val;
				}
				if(tag=="spread") {
					shape.spread = DR(this.val);
					shape.set();
				}
				BS.set(tag, min, max, this.val, snap, show, display, SD);
			}
		}
	}
	
	/**
	 * Clamps val into [min, max]; min is checked first.
	 */
	private float limit(float val, float min, float max) {
		if(val<min) {
			val = min;
		}
		if(val>max) {
			val = max;
		}
		return val;
	}

	/**
	 * Shaft from (x1, y1) to 60% of the way, then a filled head as wide as 3.5 × one-eighth of the
	 * length. From y 0 to 100, the head base sits at 60 and is 43.75 wide. t −1 sets the thickness
	 * to a tenth of the height.
	 */
	private void arrow(float x1, float y1, float x2, float y2, float t, float R, float G, float B) {
		
		float a = atan(y2-y1, x2-x1)+PI;
		if(x2 == x1) {
			if(y2<y1) {
				a = PI/2;
			} else {
				a = -PI/2;
			}
		}
		float vLen = distance(x1, y1, x2, y2)/8;
		float thick = t;
		if(t==-1) {
			thick = Math.abs(y2-y1)/10;
		}
		line2(x1, y1, x2, y1+0.6f*(y2-y1), thick, R, G, B);
		tri(x2, y2, x2-1.75f*vLen, y1+0.6f*(y2-y1), x2+1.75f*vLen, y1+0.6f*(y2-y1), 0, R, G, B);
	}
	
	/**
	 * Cycles the light source, one step a press: ray box, then object (or bulb when the fibre or
	 * lens 2 is active), then bulb, then triangle, then ray box.
	 */
	class Switch {
		/**
		 * timer counts down from timerMax after a tap and drives a brief shrink of the button.
		 */
		float x, y, r;
		String tag = "raybox";
		float timer = 0, timerMax = 10;

		private void setInit() {
			x = 0.95f*SCREENX;
			y = SCREENY - 0.05f*SCREENX;	
			r = 0.03f*SCREENX;	
		}

		/**
		 * Skips the object and goes straight to the bulb when the block or lens 2 is active; every
		 * branch re-initialises the newly chosen source.
		 */
		private void hit() {
			if(raybox.enabled) {
				raybox.enabled = false;
				if(bSpec[3].active || bSpec[2].active) {
					ob.enabled = false;
					bulb.enabled = true;
					tag = "bulb";
					bulb.setInit();
				} else {
					ob.enabled = true;
					tag = "object";
					ob.setInit();
				}  			
			} else if(ob.enabled) {
				ob.enabled = false;
				bulb.enabled = true;
				tag = "bulb";
				bulb.setInit();
			} else if(bulb.enabled) {
				bulb.enabled = false;
				shape.enabled = true;
				tag = "triangle";
				shape.setInit();
			} else if(shape.enabled) {
				shape.enabled = false;
				raybox.enabled = true;
				tag = "raybox";
				raybox.setInit();
			}			
			timer = timerMax;  
		}

		private void go() {
			SB();
			// timer ≥ 0 makes the sine term ≤ 0, so the radius dips by up to 10% and recovers over
			// timerMax frames.
			float r = this.r + this.r/10*sin(-timer/timerMax*PI);
			circ(x, y, r, 0, 0, 1, 1);
			circ(x, y, r, 10, 0, 0, 0);
			SE();

			batch.begin();
			reload.setCenter(x, y);
			reload.setScale(r*1.5f/reload.getHeight());
			reload.draw(batch);
			batch.end();

			if(Gdx.input.justTouched()) {			
				if (distance(x,y,mx,my)<this.r) {
					hit();
				}
			}

			if(timer>0) {
				timer-=1;
			}

			batch.begin();
			layout.setText(font, tag);
			font.draw(batch, tag, x - layout.width/2, y - this.r*1.5f);
			batch.end();
		}		
	} //big reload button
	
	Switch changeOb = new Switch();
	
	/**
	 * Straight emitter of NRay parallel rays: a bar of half-length w centred at (xMid, yMid) at
	 * angle ang, with rays leaving perpendicular to it.
	 */
	class RayBox {
		
		float xMid, yMid, ang, w, t, xStart, yStart;
		float[] x, y;
		boolean enabled = true;
		int NRay = 9;
		RayR[] ray = new RayR[NRay];
		
		boolean move = false, turn=false, change = false;
		
		/**
		 * Starts MIDY screen pixels left of the world origin, with ang −π/2 giving a vertical bar
		 * whose rays point along +x.
		 */
		private void setInit() {
			xMid = unX(cam.xMid-MIDY);
			yMid = unY(cam.yMid);
			xStart = xMid;
			yStart = yMid;
			ang = -PI/2;
			w = SCREENX/15f;
			t = w/8;
			x = new float[]{xMid-w*cos(ang), xMid+w*cos(ang)};
			y = new float[]{yMid-w*sin(ang), yMid+w*sin(ang)};
			for(int i=0 ;i<NRay; i++) {
				ray[i] = new RayR();
			}
			set();			
		}
		
		private void set() {			
			// Ray spacing along the bar; with one ray the division gives infinity, but it is used
			// only after the single ray is placed at the centre.
			float diff = w*2/(NRay-1);
			float x = this.x[0], y = this.y[0];
			if(NRay == 1) {
				x = xMid; y = yMid;
			}
			float ang = this.ang + PI/2;
			for(int r=0; r<NRay; r++) {				
				ray[r].set(x, y, ang);
				// Steps along the bar, perpendicular to the ray direction: for direction 0 each
				// ray is diff lower than the previous one.
				x += diff*sin(ang);
				y -= diff*cos(ang);
			}
		}
		
		private void draw() {
			SB();
			for(int i=0; i<NRay; i++) {
				ray[i].go();
			}
			line(getX(x[0]), getY(y[0]), getX(x[1]), getY(y[1]), getS(t), 0, 0, 1);
			circ(getX(x[0]), getY(y[0]), getS(t/2), 0, 1, 0, 0);
			circ(getX(x[1]), getY(y[1]), getS(t/2), 0, 1, 0, 0);
			circ(getX(xMid), getY(yMid), getS(t), 0, 0, 1, 0);
			circ(getX(xMid), getY(yMid), getS(t), 5, 0, 0, 0);
			//image
			SE();
			batch.begin();				
			rotImg.setCenter(getX(x[0]), getY(y[0]));
			rotImg.setScale(80/rotImg.getWidth()*cam.val);
			rotImg.draw(batch);
			expImg.setCenter(getX(x[1]), getY(y[1]));
			expImg.setScale(80/expImg.getWidth()*cam.val);
			expImg.draw(batch);
			batch.end();
		}
		
		private void go() {				
			// Handle ends are rebuilt every frame from centre, half-length and angle, so the hit
			// tests below use current values.
			x = new float[]{xMid-w*cos(ang), xMid+w*cos(ang)};
			y = new float[]{yMid-w*sin(ang), yMid+w*sin(ang)};
			if (Gdx.input.justTouched() && touch==false) {
				if(distance(mx, my, getX(x[0]), getY(y[0]))<TD) {
					turn = true;
					touch = true;
				} else if(distance(mx, my, getX(x[1]), getY(y[1]))<TD) {
					change = true;
					touch = true;
				} else if(distance(mx, my, getX(xMid), getY(yMid))<TD) {
					move = true;
					touch = true;
				}					
			}			
			
			if(Gdx.input.isTouched()==false) {
				move = false;
				turn = false;
				change = false;
			}
			
			if(move) {
				xMid = unX(mx);
				yMid = unY(my);
				if(Math.abs(my-cam.yMid)<TD) {
					yMid = unY(cam.yMid);
				}
				set();
			}
			
			if(change) {
				// Half-length follows the pointer's world distance from the centre, at least 60.
				w = distance(mx, my, getX(xMid), getY(yMid))/cam.val;
				if(w<60) {
					w = 60;
				}				
				set();
			}
			
			if(turn) {
				// Adding π makes the bar's far end (handle 0) follow the pointer; vertical
				// orientations snap within 10°.
				ang = atan(unY(my)-yMid, unX(mx)-xMid)+PI;
				if(Math.abs(ang-PI/2)<DR(10)) {
					ang = PI/2;
				}
				if(Math.abs(ang-3*PI/2)<DR(10)) {
					ang = 3*PI/2;
				}
				set();
			}			
			draw();
		}		
	} RayBox raybox = new RayBox();
	
	/**
	 * Axis line at the screen height of world y 0, plus a dot at the world origin.
	 */
	class PA {
		private void go() {
			SB();
			line(0, cam.yMid, SCREENX, cam.yMid, getS(8), 0.8f,0.8f,0.8f);
			circ(getX(0), getY(0), 10, 0, 0, 0, 0);
			SE();
		}
	} PA pa = new PA();
			
	/**
	 * fSlider sets lens curvature, nSlider the refractive index, angSlider the triangle's ray
	 * spread.
	 */
	SliderBar fSlider;
	SliderBar nSlider;
	SliderBar angSlider;
	private BitmapFont font, creditFont, fontBig; 
	Texture bb1; Texture bb2;Texture bb3;Texture bb4;Texture bb5;Texture img;
	Sprite on, off, orange, minS, maxS, coin, rotImg, reload, expImg, eyeImg, eyeLens, check;	

	/**
	 * Curvature factor used in f = 2e-9 · slider · ratio.
	 */
	float ratio;

	/**
	 * Clears to white each frame before anything is drawn.
	 */
	private void clearScreen() {
		Gdx.gl.glClearColor(1, 1, 1, 1); 
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	private void resetAll() {
	}

	/**
	 * Order matters: sizes first, then camera and controls, sliders before lenses (Lens.setInit
	 * reads them), lenses and selectors before ob.setInit, and checkButtons("convex") last to
	 * enter mode 0.
	 */
	@Override
	public void create () { 

		if(!app) {
			Gdx.graphics.setWindowedMode(1280, 640);
			Gdx.graphics.setTitle("Lenses");
		}
		SCREENX = Gdx.graphics.getWidth();
		SCREENY = Gdx.graphics.getHeight();		
		// The later assignment replaces this one before anything in between reads ratio.
		ratio = SCREENX/2094f;
		MIDX = SCREENX/2; 
		MIDY = SCREENY/2; 
		RBUT = SCREENX/60;
		PI = (float) Math.PI;
		WSLIDER = SCREENX/10;
		TD = SCREENX/30;
		// Desktop uses a fixed 15-pixel pick radius instead of a screen fraction.
		if(!app) {
			TD = 15;
		}
		
		EQ = MIDY;
		BUTX = RBUT*2; 
		BUTY = SCREENY-3*RBUT; 
			
		bswype.setInit();
		cam.setInit(0.25f, 2, 1);
		rev.setInit();
		mp.setInit(TD, 4, 0.9f, 0.9f, 1f);
		// Shrinking RBUT and WSLIDER before the switches and sliders are built makes them smaller
		// on desktop.
		if(!app) {
			RBUT*=0.65f; //for switches and boxes
			WSLIDER*=0.8f;
		}
		SBT.setInit("mode", RBUT*4+20, BUTY, new String[]{"convex","concave","eye", "real"});
		SBTRAY.setInit("# rays", RBUT*4+120, BUTY, new String[]{"1","3","5","7"});
		// Starts the ray box with 5 rays.
		SBTRAY.pos = 2;			
		
		camera = new OrthographicCamera(SCREENX, SCREENY);
		camera.position.set(SCREENX/2, SCREENY/2, 0);
		camera.update();
		viewport = new FitViewport(SCREENX, SCREENY, camera);
		
		font = new BitmapFont(Gdx.files.internal("font2.fnt")); 
		if(!app) {
			font.dispose();
			font = new BitmapFont(Gdx.files.internal("font.fnt"));
		}
		fontBig = new BitmapFont(Gdx.files.internal("font.fnt"));
		creditFont = new BitmapFont(Gdx.files.internal("creditFont.fnt")); 

		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		creditFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		
		for(int i=0; i<4; i++) {			
			BRay[i] = new Button(BUTX, EQ-120-100-i*40, true, "Ray " + SF(i,0), -1, false);
		}
		// The rays toggle replaces the loop's first entry and is the only one that can swipe.
		BRay[0] = new Button(BUTX, 4*RBUT, true, "rays", -1, true);
		BCoin = new Button(BUTX, BRay[0].y+2.5f*RBUT, false, "coin", -1, false);
		BVals = new Button(BUTX, BCoin.y+2.5f*RBUT, false, "values", -1, false);
		BSnap = new Button(BUTX, BCoin.y+2.5f*RBUT*2, false, "snap to 1 cm", -1, false);
		
		// At 1280 pixels wide this is (2220/1280)² ≈ 3.008.
		ratio = sq(2220f/SCREENX);
		
		float fMin = 15;
		float fMax = 200;
		float fVal = 40;
		
		fSlider = new SliderBar(MIDX-WSLIDER/2, BUTY, fMin, fMax, fVal, "curvature", 1, "", 0, false);
		nSlider = new SliderBar(MIDX-WSLIDER/2, WSLIDER/4, 1, 4, 1.5f, "n", 0, "", 1, true);
		angSlider = new SliderBar(fSlider.x-1.5f*WSLIDER, BUTY, 1.5f, 8, 5, "spread", 0, "", 0, false);
		angSlider.setColour(0.5f,0.5f,0,1,0,0,0.75f, 0.75f, 0.75f);
		fSlider.setColour(0,0.5f,0.5f,0.25f,0.25f,1,0.75f, 0.75f, 0.75f);
		
		BEye = new Button(BUTX, angSlider.y-4*RBUT, false, "eye lens", -1, true);
		BNear = new Button(BUTX, angSlider.y-7*RBUT, false, "near sighted", -1, true);
		BFar = new Button(BUTX, angSlider.y-10*RBUT, false, "far sighted", -1, true);

		check = new Sprite(new Texture("check.png"));
		check.setScale(RBUT*2/check.getHeight());
		
		shape = new Shape();
		shape.setInit();
		
		bulb.setInit();
		
		raybox.setInit();		

		bswype.setInit();

		changeOb.setInit();		
		
		OF.setInit();
		
		// Second camera setup: zoom 0.05–2 starting at 0.8, replacing the first.
		cam.setInit(0.05f, 2, 0.8f);
		for(int i=0; i<3; i++) {
			lens[i] = new Lens();
		}
		// Lens 2 is the eye lens used by the sight presets.
		lens[0].setInit("convex", 0);
		lens[1].setInit("concave", 1);
		lens[2].setInit("convex", 2);

		for(int i=0; i<4; i++) {
			bSpec[i] = new BSpec();
		}
		
		bSpec[0].setInit(0,"convex");
		bSpec[1].setInit(1,"concave");
		bSpec[2].setInit(2,"convex");
		bSpec[3].setInit(3,"square");	
		
		ob.setInit();

		img = new Texture("reload.png");
		reload = new Sprite(img);							
		reload.setScale((80)/reload.getWidth());
		img = new Texture("rotate.png");
		rotImg = new Sprite(img);							
		rotImg.setScale((80)/rotImg.getWidth());
		rotImg.setColor(1, 1, 1, 0.25f);
		img = new Texture("expand.png");
		expImg = new Sprite(img);							
		expImg.setScale((80)/rotImg.getWidth());
		expImg.setColor(1, 1, 1, 0.25f);
		img = new Texture("eye.png");
		eyeImg = new Sprite(img);
		img = new Texture("eyelens.png");
		eyeLens = new Sprite(img);
		img = new Texture("queen.png");
		coin = new Sprite(img);
		wCoin = coin.getWidth();
		
		shapeRenderer = new ShapeRenderer();
		batch = new SpriteBatch(); 

		// Matches the ray count to the switch's starting position before the first frame.
		raybox.NRay = (SBTRAY.pos+1)*2-1;
		checkButtons("convex");
	}// creates elements
	
	/**
	 * Draws a ring at the pointer; with show false it also swaps the system cursor for an image.
	 */
	class MP {
		float t, R, G, B, r;
		boolean show = true;

		private void setInit(float r, float t, float R, float G, float B) {
			this.r = r;
			this.t = t;
			this.R = R;
			this.G = G;
			this.B = B;
			//get rid of mouse pointer
			if(show==false) {
				Cursor customCursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("empty.png")), 0, 0);  
				Gdx.graphics.setCursor(customCursor); 
			}

		}

		private void go() {
			SB();
			circ(mx, my, r, t, R, G, B);
			SE();
		}
	} MP mp = new MP();
	
	/**
	 * Small credit line in the bottom-left corner on desktop.
	 */
	private void credit() {
		batch.begin();
		String tagLine = "2018 lensmaker.example";
		layout.setText(creditFont, tagLine);								
		float x = 20;
		float y = layout.height + 15;	
		creditFont.draw(batch, tagLine, x, y);
		batch.end();
	}
	
	/**
	 * Desktop only: trims the new size to the logical aspect and re-applies it, then updates the
	 * viewport and batch matrices.
	 */
	@Override
	public void resize(int width, int height) {
		if(!app) {
			// SCREENX/SCREENY is integer division, exactly 2 for 1280 × 640. A 1000 × 400 window
			// is wider than 2:1, so width becomes 400 · 1280 / 640 = 800.
			if(f(width)/f(height) > SCREENX/SCREENY) {
				width = (int)(height*SCREENX/f(SCREENY));			
			} else {
				height = (int)(width*SCREENY/f(SCREENX));			
			}
			Gdx.graphics.setWindowedMode(width, height);
			viewport.update(width, height);
			batch.setProjectionMatrix(camera.projection);
			batch.setTransformMatrix(camera.view);
		}
	}
		
	@Override
	public void render () { 
		// Desktop scales window pixels to logical ones. In a 640 × 320 window a pointer at (320,
		// 160) maps to ((640 − 160) − 320) · 2 = 320 for my and 320 · 2 = 640 for mx, the centre.
		if(!app) {
			float gx = Gdx.graphics.getWidth();
			float gy = Gdx.graphics.getHeight();
			float yDiff = SCREENY - gy;
			float yScale = SCREENY/gy;
			float xScale = SCREENX/gx;
			mx = Gdx.input.getX()*xScale;
			my = ((viewport.getWorldHeight() - Gdx.input.getY())-yDiff)*yScale;
		} else {
			mx = Gdx.input.getX(); 
			my = viewport.getWorldHeight() - Gdx.input.getY();
		}
		clearScreen();

		//------always show------//		
		if(!app) {			
			credit();
		}
		// Draw and input order: global controls first, then the mode's parts, then the swipe
		// toggle and cam.go last so the camera only gets presses nothing else claimed.
		mp.go();
		SBT.go();
		rev.go();		
		
		// Basic modes show one lens, the one the object is attached to.
		if(SBT.pos==0 || SBT.pos==1 || SBT.pos==2) { 
			pa.go();
			lens[ob.lensNum].go();
			ob.go();
			
			fSlider.go();
			nSlider.go();
			
			BCoin.go();
			BVals.go();
			if(BVals.checked) {
				BSnap.go();
			}
		}
		// Mode 3 goes through all four selectors and runs each active lens or the block, then any
		// enabled sources and their controls.
		if(SBT.pos==3) {
			pa.go();
			for(int i=0; i<4; i++) {
				bSpec[i].go();
				if(bSpec[i].active) {
					if(i<3) {
						lens[i].go();
					}
					if(i==3) {
						OF.go();
					}
				}
			}
			if(ob.enabled) {
				ob.go();
			}
			if(shape.enabled) {	
				shape.go();
				angSlider.go();
			}
			if(bulb.enabled) {
				bulb.go();
			}
			if(raybox.enabled) {
				raybox.go();
				SBTRAY.go();
			}
			if(bSpec[2].active) {
				BEye.go();
				if(BEye.checked) {
					BNear.go();
					BFar.go();
				}
			}
			changeOb.go();
			fSlider.go();
			nSlider.go();
		}
		
		BRay[0].go();
		
		// The large readout appears only when app is true.
		if(BS.active && app) {
			BS.go();
		}
		
		bswype.go();
		cam.go();
		
		// Releasing all pointers frees the press for the next frame's controls.
		if(Gdx.input.isTouched() == false) {
			touch = false;
		}			
	}
	
	/**
	 * img is the last texture loaded (the coin's); the other textures are released through their
	 * sprites.
	 */
	@Override
	public void dispose () {
		batch.dispose();
		img.dispose();
		Sprite[] sprites = new Sprite[]{check, reload, rotImg, expImg, eyeImg, eyeLens};
		for(int i=0; i<sprites.length; i++) {
			sprites[i].getTexture().dispose();
		}
		font.dispose();
		fontBig.dispose();
		creditFont.dispose();
		shapeRenderer.dispose();
	}
}
