/*
 * Launches the real sketch once and shares that single running instance across every test, so each
 * test inherits the sliders, toggles and views that earlier tests left behind. Input goes through
 * posted Processing mouse events at fixed screen coordinates, which the sketch's ControlP5
 * controls and its own handlers pick up. The test then waits for frames to be drawn before reading
 * the sketch's fields and pixels. Helpers build up from single events to clicks, slider drags,
 * named controls and one full setup that most tests start from.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

/**
 * Starts the real sketch once in a window (under Xvfb) and drives it as a user does, with mouse
 * events at the controls' and views' coordinates, then reads what the sketch computed.
 */
public class PT_Signal2012Test {

	static PT_Signal2012 sketch;

	@BeforeAll
	static void start() throws Exception {
		sketch = new PT_Signal2012();
		PApplet.runSketch(new String[] { "PT_Signal2012" }, sketch);
		// A few drawn frames show that setup() has finished and draw() is running before any test
		// posts events.
		waitFrames(5);
	}

	/**
	 * Polls frameCount every 5 ms until the given number of further frames is drawn, and fails
	 * after 30 s so a frozen sketch cannot hang the build.
	 */
	static void waitFrames(int frames) throws InterruptedException {
		int target = sketch.frameCount + frames;
		long deadline = System.currentTimeMillis() + 30000;
		while (sketch.frameCount < target) {
			assertTrue(System.currentTimeMillis() < deadline, "the sketch stopped drawing");
			Thread.sleep(5);
		}
	}

	/**
	 * Posts rather than calls the handlers, so the event is handled by the running sketch and its
	 * effect shows only on a later frame.
	 */
	static void mouse(int action, int x, int y) {
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y,
				PApplet.LEFT, 1));
	}

	static void click(int x, int y) throws InterruptedException {
		mouse(MouseEvent.PRESS, x, y);
		mouse(MouseEvent.RELEASE, x, y);
		// Two frames let the press and release be handled and then drawn once with the new state.
		waitFrames(2);
	}

	/** Presses on a slider, drags to (toX, toY) and lets go there. */
	static void slide(int pressX, int pressY, int toX, int toY) throws InterruptedException {
		mouse(MouseEvent.PRESS, pressX, pressY);
		// The midpoint drag makes the slider follow a path as a dragged mouse would, not jump
		// straight to the end.
		mouse(MouseEvent.DRAG, (pressX + toX) / 2, (pressY + toY) / 2);
		mouse(MouseEvent.DRAG, toX, toY);
		mouse(MouseEvent.RELEASE, toX, toY);
		waitFrames(2);
	}

	/**
	 * Within these tests, x 20 gives red power 0 and x 220 gives 255.
	 */
	static void red(int x) throws InterruptedException {
		slide(120, 640, x, 640);
	}

	static void green(int x) throws InterruptedException {
		slide(120, 680, x, 680);
	}

	static void frequency(int x) throws InterruptedException {
		slide(135, 710, x, 710);
	}

	/**
	 * Vertical slider: y 145 gives zp0 0 and y 40 gives 0.5, as particlePositionSliderSetsZp
	 * checks.
	 */
	static void particle(int y) throws InterruptedException {
		slide(710, 145, 710, y);
	}

	/**
	 * y 632 gives a foci offset of 0 and y 560 gives 0.5, as fociOffsetChangesSignal checks.
	 */
	static void offset(int y) throws InterruptedException {
		slide(740, 632, 740, y);
	}

	static void modulation(boolean on) throws InterruptedException {
		// Clicks only when the state differs, because a click flips the toggle and clicking it
		// unconditionally would turn modulation off when it was already on.
		if (sketch.toggleModulation != on)
			click(30, 710);
		assertEquals(on, sketch.toggleModulation);
	}

	/** Both lasers at full power, particle 0.5 above the focus, foci offset 0, no modulation. */
	static void heatedParticleAboveFocus() throws InterruptedException {
		// Modulation goes first; otherwise the green power would keep swinging and the green
		// slider value alone would not fix it.
		modulation(false);
		red(220);
		green(220);
		particle(95);
		offset(632);
		waitFrames(2);
	}

	@Test
	void startsWithTitleSizeAndImages() throws Exception {
		assertEquals("PHOTOTHERMAL  SIGNAL  SIMULATOR", sketch.frame.getTitle());
		assertEquals(800, sketch.width);
		assertEquals(800, sketch.height);
		assertEquals(800, sketch.bg.width);
		// Counts only PImage fields that are set, so fields that are declared but never loaded do
		// not count.
		int loaded = 0;
		for (Field field : PT_Signal2012.class.getDeclaredFields())
			if (field.getType() == PImage.class && field.get(sketch) != null)
				loaded++;
		assertEquals(27, loaded, "images that setup() loads");
	}

	@Test
	void redLaserPowerSetsTransmittedPowerAndScrollsHistory() throws Exception {
		modulation(false);
		green(20);
		red(20);
		// 81 frames fill the 80-entry history with zero power before the step, so the later checks
		// see a clean edge.
		waitFrames(81);
		red(220);
		waitFrames(5);
		assertEquals(255, sketch.Pred0);
		float[] history = sketch.red_numbers.clone();
		assertEquals(0, history[0]);
		assertEquals(255, history[79]);
		for (int i = 1; i < history.length; i++)
			assertTrue(history[i] >= history[i - 1], "history scrolls oldest first");
		// Both plots must hold the same array, not copies, or they would stop following new
		// values.
		assertSame(sketch.red_numbers, sketch.Plotred.ydata);
		assertSame(sketch.red_numbers, sketch.PlotredBIG.ydata);

		heatedParticleAboveFocus();
		assertNotEquals(0, sketch.fx1);
		// With Pred0 255 the factor is 1, so for example fx1 4 gives round(255 - 10) = 245.
		assertEquals(PApplet.round(sketch.Pred0 - (sketch.Pred0 / 255.0f) * 2.5f * sketch.fx1),
				sketch.Pred);
		assertNotEquals(sketch.Pred0, sketch.Pred);
		assertEquals(sketch.Pred, sketch.red_numbers[79]);
	}

	@Test
	void greenLaserPowerHeatsTheParticle() throws Exception {
		heatedParticleAboveFocus();
		assertEquals(255, sketch.Pgreen0);
		assertEquals(255, sketch.Pgreen);
		assertEquals(255, sketch.green_numbers[79]);
		assertNotEquals(0, sketch.fx1);
		// the arrow to the screen, drawn only while both lasers are on
		assertTrue(sketch.red(sketch.get(204, 50)) > 160);

		green(20);
		waitFrames(2);
		assertEquals(0, sketch.Pgreen0);
		// Without green heating fx1 must be exactly 0, hence a tolerance of 0.
		assertEquals(0, sketch.fx1, 0);
		assertTrue(sketch.red(sketch.get(204, 50)) < 140);
	}

	@Test
	void signalSignFollowsParticleSideOfFocus() throws Exception {
		heatedParticleAboveFocus();
		assertEquals(105, sketch.xp1);
		assertTrue(sketch.fx1 > 0, "expanded above the focus");

		// y 195 puts the particle below the focus.
		particle(195);
		waitFrames(2);
		assertEquals(-107, sketch.xp1);
		assertTrue(sketch.fx1 < 0, "contracted below the focus");
	}

	@Test
	void particlePositionSliderSetsZp() throws Exception {
		particle(145);
		assertEquals(0, sketch.zp0, 1e-6);
		particle(40);
		waitFrames(1);
		assertEquals(0.5f, sketch.zp0);
		assertEquals(0.5f, sketch.zp);
	}

	@Test
	void zpScanSweepsAndWraps() throws Exception {
		particle(145);
		// The toggle's coordinates; the same click ends the scan again at the end of this test.
		click(710, 240);
		assertTrue(sketch.togglezpScan);
		int frame = sketch.frameCount;
		float zp = sketch.zp;
		waitFrames(20);
		// Average over the frames really drawn, since the wait may overshoot by a frame or two.
		assertEquals(0.01f, (sketch.zp - zp) / (sketch.frameCount - frame), 0.001f);

		boolean wrapped = false;
		// Going from -0.5 to 0.5 in steps of 0.01 takes about 100 frames, so 150 frames are enough
		// to see a wrap.
		for (int i = 0; i < 150 && !wrapped; i++) {
			zp = sketch.zp;
			waitFrames(1);
			wrapped = sketch.zp < zp;
		}
		assertTrue(wrapped);
		assertTrue(zp > 0.45f, "wraps only past 0.5");
		assertTrue(sketch.zp < -0.45f, "wraps to -0.5");

		click(710, 240);
		assertEquals(false, sketch.togglezpScan);
		// Stopping the scan puts zp back on the slider's value.
		assertEquals(sketch.zp0, sketch.zp);
	}

	@Test
	void fociOffsetChangesSignal() throws Exception {
		heatedParticleAboveFocus();
		assertEquals(0, sketch.zf, 1e-6);
		float centred = sketch.fx1;
		offset(560);
		waitFrames(2);
		assertEquals(0.5f, sketch.zf);
		assertNotEquals(centred, sketch.fx1);
		offset(632);
	}

	@Test
	void modulationSwingsGreenPowerAndRestoresIt() throws Exception {
		heatedParticleAboveFocus();
		frequency(84);
		assertEquals(200, sketch.freq);
		modulation(true);
		// 45 frames fill at least the last 40 history entries while modulation is on.
		waitFrames(45);
		float[] history = sketch.green_numbers.clone();
		float min = 255, max = 0;
		for (int i = 40; i < 80; i++) {
			min = Math.min(min, history[i]);
			max = Math.max(max, history[i]);
			if (i < 60)
				assertEquals(history[i], history[i + 20], 1, "period of 4000/freq = 20 frames");
		}
		assertEquals(0, min, 1);
		assertEquals(255, max, 1);

		modulation(false);
		assertEquals(sketch.Pgreen0, sketch.Pgreen);
	}

	@Test
	void modulationFrequencyScalesSignal() throws Exception {
		heatedParticleAboveFocus();
		modulation(true);
		frequency(300);
		waitFrames(2);
		// At 1000 the test expects no signal at all: fx1 0 and Pred equal to Pred0.
		assertEquals(1000, sketch.freq);
		assertEquals(0, sketch.fx1, 0);
		assertEquals(sketch.Pred0, sketch.Pred);

		frequency(84);
		waitFrames(2);
		assertEquals(200, sketch.freq);
		assertNotEquals(0, sketch.fx1);
		modulation(false);
	}

	@Test
	void clicksOpenAndCloseViews() throws Exception {
		click(385, 395);
		assertEquals(1, sketch.ZoomPic);
		click(100, 100);
		assertEquals(0, sketch.ZoomPic);

		click(250, 40);
		assertEquals(1, sketch.Show_RedBIGPlot);
		click(250, 40);
		assertEquals(0, sketch.Show_RedBIGPlot);
		click(250, 40);
		click(550, 480);
		assertEquals(0, sketch.Show_RedBIGPlot);

		// The particle view follows zp; with zp 0.5 it sits at y 145 - 50 = 95.
		int npY = 145 - PApplet.round(sketch.zp * 100);
		click(630, npY + 30);
		assertEquals(1, sketch.Show_NPPlot);
		click(600, npY);
		assertEquals(0, sketch.Show_NPPlot);

		int angular = sketch.Show_PTAngularPlot;
		click(600, 30);
		assertEquals(1 - angular, sketch.Show_PTAngularPlot);
		click(600, 30);
		assertEquals(angular, sketch.Show_PTAngularPlot);

		click(620, 600);
		assertEquals(1, sketch.Show_LaserIntensities);
		click(620, 600);
		assertEquals(0, sketch.Show_LaserIntensities);

		// A click on empty space closes the zoom, big plot, particle plot and intensities, but
		// leaves the angular plot as it was.
		click(100, 300);
		assertEquals(0, sketch.ZoomPic + sketch.Show_RedBIGPlot + sketch.Show_NPPlot
				+ sketch.Show_LaserIntensities);
		assertEquals(angular, sketch.Show_PTAngularPlot);
	}
}
