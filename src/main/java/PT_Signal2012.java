/*
 * Simulates and animates a photothermal microscopy setup in a Processing window: a heating (green)
 * laser warms a gold nano-particle, and the change in a detection (red) laser's transmitted power
 * is shown as a signal. ControlP5 sliders and toggles call the methods of the same name, which
 * store powers, frequency, particle position and focus offset in fields. draw() reads those fields
 * every frame, computes the signal, paints the scene and feeds the rolling power histories shown
 * by the inner Plot instances. Clicks in mousePressed flip the Show_* and ZoomPic flags that
 * draw() checks to add or hide overlays. Pgreen and Pred are rewritten near the end of each frame,
 * so the images drawn earlier in a frame use the previous frame's values.
 */
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Toggle;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class PT_Signal2012 extends PApplet {

	ControlP5 controlP5;

	PImage bg, imGreenRed, imRed, imAuLens, imAuLens_small, imAuNP,
			imAuNP_small, imGreenLaser, imRedLaser, imSig, imRedPD, imDipole,
			imZoom, imZoomRed, imZoomGreen, imRedBeamPT, PTFormulaPD,
			PTFormula, PTFormuladzf, imTr, imnr, imT0, imn0, imIdz, imIhz,
			imRedBeamPTexpa, imRedBeamPTcontr, imPTtheta;

	int Predx = 0;

	int Pgreenx = 0;

	/**
	 * Half-width in pixels of the shaded scan window behind the signal plot; it also scales the zp
	 * position line there, so zp = ±0.5 lands 105 px either side of x = 175.
	 */
	int Plotzp = 105;

	int zpx = 0;

	int zfx = 0;

	int x = 0;

	int y = 0;

	int xp = 0;

	/**
	 * 1 while the enlarged sample view is shown; only mousePressed sets or clears it.
	 */
	int ZoomPic = 0;

	int i = 0;

	/**
	 * The Show_* flags are 0/1 switches flipped by clicks in mousePressed; the angular plot starts
	 * visible and the others start hidden.
	 */
	int Show_LaserIntensities = 0;

	int Show_RedBIGPlot = 0;

	int Show_NPPlot = 0;

	int Show_PTAngularPlot = 1;

	int DichroAlpha = 0;

	int NPAlpha = 0;

	int PiezoAlpha = 0;

	int PiezoDetObj = 0;

	int PiezoIlluObj = 0;

	int ZoomAlpha = 0;

	int ZoomAlphaL = 0;

	int AlphaIlluLaser = 0;

	int AlphaDetLaser = 0;

	int SampleAlpha = 0;

	/**
	 * Transmitted red power used for tinting and recorded in the history; draw() recomputes it
	 * every frame from Pred0 and the signal fx1, so a slider value only lasts until the next
	 * frame.
	 */
	public int Pred = 0;

	/**
	 * Red power as set on the slider (0 to 255); it is used directly as image alpha, and the noise
	 * terms divide by it, so noise shrinks as red power grows.
	 */
	public int Pred0 = 0;

	/**
	 * Green power applied this frame: equal to Pgreen0 unless modulation is on, in which case
	 * draw() replaces it each frame with a sine sample between 0 and Pgreen0.
	 */
	public int Pgreen = 0;

	public int Pgreen0 = 0;

	/**
	 * Modulation frequency from the slider (0 to 1000); it sets both the sine period and the
	 * amplitude damping near 1000.
	 */
	public int freq = 200;

	/**
	 * Particle radius in pixels: the flat core of the heat profiles and the half-width of the
	 * click box around the particle.
	 */
	public int Radius = 40;

	/**
	 * zp is the particle position actually drawn and used in the signal, and zf the focus offset,
	 * both in slider units from -0.5 to 0.5.
	 */
	public float zp = 0;
	public float zf = 0;

	/**
	 * Pixels per unit of red power in the small red plot; power 255 maps to about 20 px.
	 */
	public float PredFactor = 0.08f;
	public float zp0 = 0;

	/**
	 * Width scale of every Lorentzian beam profile and of the signal curve.
	 */
	float zR = 30;

	float fx = 0;

	float Amp = 0;

	/**
	 * Frame counter used as the phase of the modulation sine; incremented once per draw().
	 */
	float m = 0;

	float fx1 = 0;

	/**
	 * Signal fx1 with Gaussian noise, used only for the orange marker dots.
	 */
	float fx1n = 0;
	float xp1 = 0;
	/**
	 * Baseline y of the angular signal plot; mousePressed uses the same value for its click band.
	 */
	float yPTangular = 30;
	int bh = 20;
	int bw = 200;
	int bx = 40;
	/**
	 * Half-width in pixels of the click box around the sample that opens the zoom view.
	 */
	int Tol = 50;
	/**
	 * Pixels per unit of zp or zf; values in -0.5..0.5 move the particle and focus up to 50 px
	 * either side, matching the 100 px tall vertical sliders.
	 */
	int zpScale = 100;
	int dzfScale = 2;

	public PFont font, CP5font;

	public boolean toggleModulation = false;

	public boolean togglezpScan = false;

	public Plot Plotgreen;

	public Plot Plotred;

	public Plot PlotredBIG;

	/**
	 * Rolling histories of the last 80 frames of Pgreen and Pred; the Plot objects keep these very
	 * arrays, so shifting them in place updates the plots.
	 */
	public float[] green_numbers = new float[80];

	public float[] red_numbers = new float[80];

	public void setup() {

		// All drawing and hit-test coordinates below are fixed pixel positions in this 800 x 800
		// window.
		size(800, 800);
		smooth();

		// The zp sawtooth and the modulation phase both advance once per frame, so this rate sets
		// their speed in real time.
		frameRate(28);

		// set arrays to 0
		for (i = 0; i < 80; i++) {
			green_numbers[i] = 0.0f;
			red_numbers[i] = 0.0f;
		}

		// load assets
		bg = loadImage("BG.jpg");
		imGreenRed = loadImage("Scan_RedGreen.png");
		imRed = loadImage("Scan_Red.png");
		imRedPD = loadImage("Scan_Red_PD.png");
		imAuLens = loadImage("AuLens.png");
		imAuLens_small = loadImage("AuLens_small.png");
		imAuNP = loadImage("AuNP.png");
		imAuNP_small = loadImage("AuNP_small.png");
		imZoomRed = loadImage("Zoom_Red.png");
		imZoomGreen = loadImage("Zoom_Green.png");
		imZoom = loadImage("Zoom.png");
		PTFormula = loadImage("PTSignalFormulaw.png");
		PTFormulaPD = loadImage("PTSignalFormulaPDw.png");
		PTFormuladzf = loadImage("PTSignalFormuladzfw.png");
		imTr = loadImage("Tr.png");
		imnr = loadImage("nr.png");
		imn0 = loadImage("n0.png");
		imT0 = loadImage("T0.png");
		imPTtheta = loadImage("PTtheta.png");
		imIhz = loadImage("Ihz.png");
		imIdz = loadImage("Idz.png");
		imGreenLaser = loadImage("GreenLasers.png");
		imRedLaser = loadImage("RedLasers.png");
		imRedBeamPT = loadImage("Red_Beam_PT.png");
		imRedBeamPTexpa = loadImage("Red_Beam_PTExpanded.png");
		imRedBeamPTcontr = loadImage("Red_Beam_PTContracted.png");
		imSig = loadImage("Signal0.png");

		// init font
		font = createFont("Arial", 12);
		textFont(font);

		// controlP5 controllers
		controlP5 = new ControlP5(this);
		ControlFont controlFont = new ControlFont(font);
		controlP5.setControlFont(controlFont);

		// Small green history plot: 80 px wide for 80 samples gives one pixel per sample, and the
		// factor 0.1 maps power 255 to 25.5 px.
		Plotgreen = new Plot(80, 35, 460, 700, 1);
		Plotgreen.setYData(green_numbers);
		Plotgreen.setY_Factor(0.1f);
		Plotgreen.setplot_weight(1);
		Plotgreen.setRGB(0, 255, 0);
		Plotgreen.setaxis_weight(1);

		Plotred = new Plot(80, 35, 215, 55, 1);
		Plotred.setYData(red_numbers);
		Plotred.setY_Factor(PredFactor);
		Plotred.setplot_weight(1);
		Plotred.setRGB(255, 0, 0);
		Plotred.setaxis_weight(1);

		// Enlarged copy of the red history; the factor scales the small plot's 35 px height up to
		// 200 px, so both show the same shape.
		PlotredBIG = new Plot(400, 200, 200, 500, 1);
		PlotredBIG.setYData(red_numbers);
		PlotredBIG.setY_Factor(PredFactor * 200 / 35);
		PlotredBIG.setplot_weight(3);
		PlotredBIG.setRGB(255, 0, 0);
		PlotredBIG.setaxis_weight(2);

		Slider redSlider = controlP5.addSlider("red_laser_power", 0, 255, 0, 20, 630,
				bw, bh);
		Slider greenSlider = controlP5.addSlider("green_laser_power", 0, 255, 0, 20, 670,
				bw, bh);
		Slider frequencySlider = controlP5.addSlider("Frequency", 0, 1000, 0, 50, 700,
				bw - 30, bh);
		frequencySlider.setValue(freq);

		Toggle modulation = controlP5.addToggle("Modulation",
				toggleModulation, 20, 700, 20, 20);

		// Vertical slider centred on y = 145, the particle's height on the optical axis, so its
		// knob lines up with the particle marker drawn in draw().
		Slider positionSlider = controlP5.addSlider("particle_position", -0.5f, 0.5f, 0,
				700, 145 - zpScale / 2, bh, zpScale);

		Toggle zpScan = controlP5.addToggle("zpScan", togglezpScan, 700, 230,
				20, 20);

		// Centred on y = 632, where draw() places the green focus line, so the knob follows the
		// focus offset.
		Slider offsetSlider = controlP5.addSlider("focus_offset", -0.5f, 0.5f, 0, 730, 632
				- zpScale / 2, bh, zpScale);

		positionSlider.setNumberOfTickMarks(3);
		positionSlider.showTickMarks(true);
		positionSlider.snapToTickMarks(false);
		positionSlider.setLabelVisible(false);

		offsetSlider.setNumberOfTickMarks(3);
		offsetSlider.showTickMarks(true);
		offsetSlider.snapToTickMarks(false);
		offsetSlider.setLabelVisible(false);

		positionSlider.captionLabel().toUpperCase(false);
		offsetSlider.captionLabel().toUpperCase(false);
		zpScan.captionLabel().toUpperCase(false);
		modulation.captionLabel().toUpperCase(false);
		redSlider.captionLabel().toUpperCase(false);
		greenSlider.captionLabel().toUpperCase(false);
		frequencySlider.captionLabel().toUpperCase(false);
		positionSlider.setCaptionLabel("Particle Position");

		offsetSlider.setCaptionLabel("Foci Offset");

		zpScan.setCaptionLabel("zp-Scan");

		redSlider.setColorBackground(color(255, 0, 0));
		redSlider.setCaptionLabel("Laser Power");
		redSlider.setColorCaptionLabel(0xffff0000);

		greenSlider.setCaptionLabel("Laser Power");
		greenSlider.setColorCaptionLabel(0xff00ff00);
		greenSlider.setColorBackground(color(0, 255, 0));

		frequencySlider.setColorBackground(color(0, 200, 0));

	}

	/**
	 * Sets both the base and the displayed red power; draw() overwrites Pred again at the end of
	 * the frame.
	 */
	public void red_laser_power(int Pred) {

		this.Pred = Pred;
		this.Pred0 = Pred;

	}

	/**
	 * Sets base and applied green power; while modulation is on, draw() replaces Pgreen with a
	 * sine sample every frame.
	 */
	public void green_laser_power(int Pgreen) {

		this.Pgreen = Pgreen;
		this.Pgreen0 = Pgreen;

	}

	public void Frequency(int freq) {

		this.freq = freq;

	}

	/**
	 * Kept apart from zp so a running zp-scan keeps its own position; the slider value takes over
	 * once the scan is switched off.
	 */
	public void particle_position(float zp0) {

		this.zp0 = zp0;

	}

	public void focus_offset(float zf) {

		this.zf = zf;

	}

	/**
	 * Restoring Pgreen here is needed because draw() only writes Pgreen while modulating; without
	 * it the last sine sample would remain as the green power.
	 */
	public void Modulation(boolean toggleModulation) {

		this.toggleModulation = toggleModulation;
		if (!this.toggleModulation)
			Pgreen = Pgreen0;

	}

	public void zpScan(boolean togglezpScan) {

		this.togglezpScan = togglezpScan;

	}

	/**
	 * Order matters here: the tinted images and the history plots read Pgreen and Pred before they
	 * are recomputed near the end, and Amp is reused for three different quantities along the way.
	 */
	public void draw() {

		background(bg);

		fill(255);
		text("click on sample to zoom in!", 15, 12);
		text("click NP to show profiles!", 15, 24);
		text("click Gaussian Beams!", 15, 36);

		// Label
		frame.setTitle("PHOTOTHERMAL  SIGNAL  SIMULATOR");

		/*
		 * ****************** ####################### Laser Power
		 * Intensities ########################## ******************
		 */

		strokeWeight(2);
		// Images fade in with power because each tint's alpha is the power value itself, 0 to 255.
		tint(255, Pred0);
		image(imRed, 0, 0);
		tint(255, Pred);
		image(imRedLaser, 370, 380);
		stroke(255.0f, 0, 0.0f, Pred0);
		line(630, 632, 680, 632);

		// variable zp-Scan with sawtooth wave
		if (togglezpScan) {

			// Sawtooth scan: zp climbs 0.01 per frame and jumps back to -0.5 once past 0.5, about
			// 100 frames per sweep; on the wrap frame xp1 keeps its previous value.
			if (zp > 0.5f) {
				zp = -0.5f;
			} else {
				zp = zp + 0.01f;
				// Maps zp onto the signal plot's columns relative to its centre x = 176: zp = 0
				// gives 69 + 106 - 176 = -1, zp = -0.5 gives -107 and zp = 0.5 gives 105.
				xp1 = 69 + round((zp + 0.5f) * 212) - 176;
			}

		} else {
			zp = zp0;
			xp1 = 69 + round((zp0 + 0.5f) * 212) - 176;
		}

		// Amplitude of PT layer scaled with at fixed frequency modulation
		// Amplitude: [Amp]=1
		Amp = Pgreen0 * 1;
		// Modulation damps the amplitude near 1000: 1 - exp(-(f-1000)²/10000) is 0 at 1000, about
		// 0.63 at 900 and about 0.98 at 800.
		if (toggleModulation)
			Amp *= (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f));

		// PT simulator signal (arbitrary units)
		// xp1: [xp1]= pixel
		// zR: Rayleigh length in [pixels]
		// [fx1]=1
		fx1 = (Amp / 255.0f)
				* 4.95f
				* (1.0f / (xp1 * xp1 / (zR * zR) + 1))
				* xp1
				/ ((((xp1 - 4 * zf * zR) / zR) * ((xp1 - 4 * zf * zR) / zR) + 1));

		// PT simulator signal (noisy, arbitrary units)
		// Amp: [Amp]=1
		// [fx1n]=1
		fx1n = fx1
				* (Pgreen0 * 1 + (255.0f / Pred0) * randomNormal())
				/ (Pgreen0 * 1);

		// Draw the detection beam contracted (fx1 <= 0) or expanded (fx1 > 0)
		if (fx1 <= 0) {
			// contracted beam

			tint(255, 0.8f * Pred0);
			// With zf = 0 fx1 is odd in xp1: Amp 255 and xp1 = 30 give 4.95·30/2/2 ≈ 37.1, while
			// xp1 = -30 gives -37.1; so the particle's side of the focus picks contraction or
			// expansion. Here the contraction overlay is drawn over the plain beam.
			image(imRedBeamPT, 480, -5);

			// Overlay alpha grows with both powers and the signal size: both powers at 255 and
			// |fx1| = 37.1 give about 74.
			tint(255, ((Pgreen / 255.0f) * (Pred0 / 255.0f) * abs(fx1) * 2));
			image(imRedBeamPTcontr, 480, -5);

		} else {
			// expanded beam

			tint(255, ((Pgreen / 255.0f) * (Pred0 / 255.0f) * abs(fx1) * 2));

			// The expanded overlay is drawn first so the plain beam is laid over it.
			image(imRedBeamPTexpa, 480, -5);
			tint(255, 0.8f * Pred0);
			image(imRedBeamPT, 480, -5);

		}

		// optical axis
		strokeWeight(2);
		stroke(255, 50);
		line(630, 0, 630, 290);

		if (Show_LaserIntensities == 1) {

			stroke(0.0f, 255.0f, 0.0f, 150);
			// The green focus sits 2·zf·zR px from the red focus at y = 145; zf = 0.5 puts it at y
			// = 115.
			line(580, 145 - 2 * zf * zR, 680, 145 - 2 * zf * zR);

		}

		if (Pred0 > 0) {
			stroke(255.0f, 0.0f, 0.0f, 150);
			line(580, 145, 680, 145);
		}

		// particle position marker
		stroke(255, 50);
		line(630, 145 - round(zp * zpScale), 700, 145 - round(zp * zpScale));

		textAlign(CENTER, CENTER);
		fill(255);

		// Label Optical axis
		rotate(HALF_PI);
		// After rotate(HALF_PI) text positions are in the turned frame: (255, -625) lands on
		// screen at (625, 255), beside the vertical axis.
		text("optical axis", 255, -625);
		// Hover fade: alpha is 2550 over half the Manhattan distance to the anchor plus about 10,
		// so about 252 with the cursor on it and about 42 at 100 px away.
		AlphaDetLaser = round(2550 / (0.5f * (abs(mouseX - 337)
				+ abs(mouseY - 700)) + 10.1f));
		fill(255.0f, 0.0f, 0.0f, AlphaDetLaser);
		text("detection laser", 700, -355);
		AlphaIlluLaser = round(2550 / (0.5f * (abs(mouseX - 430)
				+ abs(mouseY - 700)) + 10.5f));
		fill(0.0f, 255.0f, 0.0f, AlphaIlluLaser);
		text("heating laser", 690, -445);
		// Undoes the rotation before the unrotated drawing below.
		rotate(-HALF_PI);
		textAlign(LEFT, BASELINE);

		// Heat distribution around nano-particle
		if (Show_NPPlot == 1) {

			// base lines of the temperature and refractive index profiles
			stroke(200.0f, 0, 0, 100);
			line(463, 144 - zp * zpScale, 630, 143 - zp * zpScale);
			stroke(0.0f, 200.0f, 200, 150);
			line(463, 146 - zp * zpScale, 630, 147 - zp * zpScale);

		}

		// Gold nano particle
		tint(255, 255);
		// The particle image moves up by zp·zpScale px, the same offset as the axis marker.
		image(imAuNP, 208, -250 - round(zp * zpScale));
		// The tint below is the body of this if, despite the comment in between. The glow follows
		// 1/((2zp - zf)² + 1): zp = 0.25 and zf = 0 give 0.8 of Pgreen; with modulation, part of
		// Pgreen0 is blended back in as the modulated part fades near 1000.
		if (toggleModulation)

		// Resonance dependence of NP excitation
		tint(255, (Pgreen / ((2 * zp - zf) * (2 * zp - zf) + 1))
				* (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f)) + 0.7f
				* Pgreen0 * (exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f)));

		else
			tint(255, (Pgreen / ((2 * zp - zf) * (2 * zp - zf) + 1)));
		image(imAuLens, 208, -250 - round(zp * zpScale));

		// Gaussian hover fade: 255 with the cursor on the particle and about 94 at 32 px away.
		NPAlpha = round(255
				* exp(-((mouseX - 630)
						* (mouseX - 630)
						+ (mouseY - (145 - round(zp * zpScale))) * (mouseY - (145 - round(zp
								* zpScale)))) / 1000.0f));
		fill(0, NPAlpha);
		text("gold (Au)", 602, 145 - round(zp * zpScale));
		text("nano-particle", 591, 157 - round(zp * zpScale));

		if (Show_NPPlot == 1) {

			if (toggleModulation) {

				// Amp now holds the particle's heating strength, the same resonance-weighted value
				// as its glow tint, not the signal amplitude from earlier in the frame.
				Amp = (Pgreen / ((2 * zp - zf) * (2 * zp - zf) + 1))
						* (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f))
						+ 0.7f
						* Pgreen0
						* (exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f))
						/ ((2 * zp - zf) * (2 * zp - zf) + 1);
			} else
				Amp = (Pgreen / ((2 * zp - zf) * (2 * zp - zf) + 1));

			// draw temperature and refractive index profiles
			tint(255, 255);
			noFill();
			strokeWeight(2);
			strokeJoin(ROUND);
			stroke(200.0f, 0, 0);
			beginShape();
			// Profiles are flat inside Radius and fall as Radius/x outside it, sampled every 3 px
			// out to 170; at x = 80 the temperature rise is .42·Amp·0.5.
			for (x = 0; x <= 170; x += 3) {
				if (x > Radius) {
					vertex(630 - x, 145 - zp * zpScale - .42f * Amp * Radius / x);
				} else {
					vertex(630 - x, 145 - zp * zpScale - .42f * Amp);
				}
			}
			endShape();
			// Labels sit at the profile height for x = 80, where Radius/80 = 0.5.
			image(imTr, 530, 145 - zp * zpScale - 30 - .42f * Amp * Radius / 80);

			// The refractive index curve mirrors the temperature curve below its base line, with
			// opposite sign and scale 0.3.
			stroke(0.0f, 200.0f, 200);
			beginShape();
			for (x = 0; x <= 170; x += 3) {
				if (x > Radius) {
					vertex(630 - x, 145 - zp * zpScale + .3f * Amp * Radius / x);
				} else {
					vertex(630 - x, 145 - zp * zpScale + .3f * Amp);
				}
			}
			endShape();
			image(imnr, 530, 145 - zp * zpScale + 15 + .3f * Amp * Radius / 80);
			image(imn0, 440, 146 - zp * zpScale);
			image(imT0, 440, 130 - zp * zpScale);

		}

		// Laser power plots on top of axes
		if (Show_LaserIntensities == 1) {

			tint(255, 255);
			noFill();
			strokeWeight(2);
			strokeJoin(ROUND);
			stroke(255.0f, 0.0f, 0.0f);

			// red laser profile
			beginShape();
			// Axial intensity is Lorentzian, 1/(y²/zR² + 1), sampled every 2 px from 110 above to
			// 135 below the red focus.
			for (y = -110; y <= 135; y += 2) {

				vertex(630 + .2f * Pred0 / (y * y / (zR * zR) + 1), 145 + y);

			}
			endShape();

			// green laser profile
			stroke(0.0f, 255.0f, 0.0f);
			beginShape();
			for (y = -110; y <= 135; y += 2) {

				// The green profile is shifted by the same 2·zf·zR as its focus line.
				vertex(
						630 + .26f * Pgreen
								/ ((y + 2 * zf * zR) * (y + 2 * zf * zR)
										/ (zR * zR) + 1), 145 + y);
			}
			endShape();
			// The label sits at the green curve's value for y = -105, which is screen y 40.
			image(imIhz, 637 + .26f * Pgreen0
					/ ((-105 + 2 * zf * zR) * (-105 + 2 * zf * zR) / (zR * zR)
							+ 1), 40);
			image(imIdz, 633 + .2f * Pred0 / (3721 / (zR * zR) + 1), 61);

		}

		// arrow to screen
		if (Pgreen0 > 0 && Pred0 > 0) {
			strokeWeight(1);
			stroke(255);
			line(204, 10, 204, 85);
			line(204, 10, 350, 10);
			triangle(200, 85, 204, 101, 208, 85);
			noStroke();
			fill(255, 50);
			// The shade spans x 68 to 283 (173 - 105, width round(215.25)), covering the signal
			// plot's columns 69 to 283.
			rect(173 - round(Plotzp), 122, round(2.05f * Plotzp), 156);

			// Draw PT signal formula
			tint(255, 255);
			image(imSig, 0, 0);

			if (Show_PTAngularPlot == 1) {

				tint(255, 255);
				image(imPTtheta, 740, 10);
				strokeWeight(1);
				strokeJoin(ROUND);
				noFill();

				beginShape();
				// Angular pattern over 240 px as a difference of Gaussians: 0.4 at the centre and
				// about -0.09 at xp = 60, a central lobe with an opposite-sign ring; signum(fx1)
				// flips the whole pattern with the signal.
				for (x = (630 - 120); x <= (630 + 120); x += 1) {
					xp = x - 630;
					// Fresh noise per column, half as strong as in the axial plot and inverse to
					// red power.
					Amp = Pgreen0 * 1 + .5f * (255.0f / Pred0)
							* randomNormal();
					if (toggleModulation)
						Amp *= (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f));
					fx = 50
							* (Amp / 255.0f)
							* signum(fx1)
							* (exp(-xp * xp / 1500.0f) - .6f * exp(-xp * xp / 3000.0f));
					// Positive values are drawn as red bars and negative as blue, with a black
					// outline through the bar tips.
					if (fx > 0) {
						stroke(255.0f, 0, 0.0f);
						line(x, yPTangular, x, yPTangular + fx);
						stroke(0);
						vertex(x, yPTangular + fx);
					}

					else {
						stroke(0.0f, 0, 255.0f);
						line(x, yPTangular, x, yPTangular + fx);
						stroke(0);
						vertex(x, yPTangular + fx);
					}

				}
				endShape();

			}

			// plot PT Signal
			strokeWeight(1);
			strokeJoin(ROUND);
			noFill();

			beginShape();
			// Evaluates the fx1 formula for every column, xp from -107 to 107, with new noise each
			// time.
			for (x = 69; x <= (288 - 5); x += 1) {

				xp = x - 176;
				Amp = Pgreen0 * 1 + 1 * (255.0f / Pred0) * randomNormal();
				if (toggleModulation) {
					Amp *= (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f));
				}
				fx = (Amp / 255.0f)
						* 4.95f
						* (1.0f / (xp * xp / (zR * zR) + 1)) * xp
						/ (((xp - 4 * zf * zR) / zR) * ((xp - 4 * zf * zR) / zR) + 1);
				// Positive bars start at y 202 and negative ones at y 200, leaving a 2 px gap at
				// the baseline.
				if (fx > 0)
				{
					stroke(255.0f, 0, 0.0f);
					line(x, 202, x, 202 + fx);
					stroke(0);
					vertex(x, 202 + fx);
				} else
				{
					stroke(0.0f, 0, 255.0f);
					line(x, 200, x, 200 + fx);
					stroke(0);
					vertex(x, 200 + fx);
				}

			}
			endShape();

			stroke(255.0f, 140, 0, 200);
			ellipseMode(CENTER);
			fill(255.0f, 140, 0);
			ellipse(67, 200 + fx1n, 5, 5);
			// xp1 + 176 equals 69 + round((zp + 0.5)·212), the column whose xp matches the
			// particle, so this dot rides the curve at the current position; the dot at x 67
			// repeats the value beside the axis.
			ellipse(xp1 + 176, 200 + fx1n, 5, 5);

			stroke(255.0f, 160, 0, 150);
			strokeWeight(2);
			// Position line at 175 + 2·zp·105, from 70 to 280 over the zp range.
			line(175 + round(2 * zp * Plotzp), 122, 175 + round(2 * zp
					* Plotzp), 122 + 156);

			image(PTFormula, 90, 25, 100, 100);
		}
		// The photo-diode glow follows Pred, so it dims or brightens with the computed signal.
		tint(255, Pred);
		image(imRedPD, 0, 0);

		strokeWeight(2);

		tint(255, Pgreen);
		image(imGreenRed, 0, 0);

		// The green laser image moves with the focus offset, zf·zpScale px.
		image(imGreenLaser, 350, 380 - round(zf * zpScale));

		stroke(0.0f, 255.0f, 0.0f, Pgreen0);
		line(610, 632 - round(zf * zpScale), 680, 632 - round(zf * zpScale));
		stroke(0.0f, 255.0f, 0.0f, (Pgreen0 * 0.5f));
		line(680, 632 - round(zf * zpScale), 730, 632 - round(zf * zpScale));

		// Zoom image
		ZoomAlpha = round(255 * exp(-((mouseX - 385)
				* (mouseX - 385) + (mouseY - 395)
				* (mouseY - 395)) / 150.0f));
		// ZoomAlpha is a Gaussian of the cursor's distance to the sample at (385, 395): 255 on it
		// and about 1 at 30 px, lighting the frame that links the sample to the upper inset.
		stroke(255, 140, 0, ZoomAlpha);
		strokeWeight(2);
		noFill();
		rect(350, 360, 70, 70);
		rect(500, 20, 250, 250);
		line(350, 360, 500, 20);
		line(420, 430, 750, 270);

		// Zoom image, detection explanation
		ZoomAlphaL = round(255 * exp(-((mouseX - 620)
				* (mouseX - 620) + (mouseY - 630)
				* (mouseY - 630)) / 400.0f));
		// Same rule for the lower inset around (620, 630), with a wider fall-off of 400.
		stroke(255, 160, 0, ZoomAlphaL);
		strokeWeight(2);
		noFill();
		rect(350, 360, 70, 70);
		rect(490, 450, 250, 300);
		line(350, 430, 490, 750);
		line(420, 360, 740, 450);

		// focus offset arrow
		fill(255, Pgreen0);
		stroke(255, Pgreen0);
		tint(255, Pgreen0);
		strokeWeight(2);
		line(660, 632, 660, 632 - round(zf * zpScale));
		// The arrowhead points away from y = 632: for zf < 0 the line ends below it, so the
		// triangle's base is 8 px above the tip and the label is moved 20 px up.
		if (zf < 0) {
			noStroke();
			triangle(655, 632 - round(zf * zpScale) - 8, 665, 632 - round(zf
					* zpScale)
					- 8, 660, 632 - round(zf * zpScale));
			image(PTFormuladzf, 660, 595 - round(zf * zpScale), 50, 50);
		} else {
			noStroke();
			triangle(655, 632 - round(zf * zpScale) + 8, 665, 632 - round(zf
					* zpScale)
					+ 8, 660, 632 - round(zf * zpScale));
			image(PTFormuladzf, 660, 615 - round(zf * zpScale), 50, 50);
		}

		fill(0);
		noStroke();
		rect(353, 0, 50, 15);
		fill(255);
		text("Photo-Diode", 409, 14);
		tint(255, 255);
		image(PTFormulaPD, 420, 16, 30, 30);

		// These hover labels use the same Manhattan fade as the laser labels.
		DichroAlpha = round(2550 / (0.5f * (abs(mouseX - 375)
				+ abs(mouseY - 78)) + 10.5f));
		fill(255, DichroAlpha);
		text("dichroic filter", 345, 78);
		PiezoAlpha = round(2550 / (0.5f * (abs(mouseX - 150)
				+ abs(mouseY - 400)) + 10.5f));
		fill(255, PiezoAlpha);
		text("piezo scanner", 120, 400);

		PiezoDetObj = round(2550 / (0.5f * (abs(mouseX - 378)
				+ abs(mouseY - 200)) + 10.5f));
		fill(0, PiezoDetObj);
		text("detection objective", 328, 200);

		PiezoIlluObj = round(2550 / (0.5f * (abs(mouseX - 374)
				+ abs(mouseY - 601)) + 10.2f));
		fill(0, PiezoIlluObj);
		text("illumination objective", 324, 601);

		SampleAlpha = round(2550 / (0.5f * (abs(mouseX - 384)
				+ abs(mouseY - 400)) + 10.2f));
		fill(0, SampleAlpha);
		text("sample", 373, 420);

		// The zoom overlay is drawn after the scene parts so it covers them; the particle shifts
		// by 2·zp·10 = 20·zp px in it.
		if (ZoomPic == 1) {

			tint(255, 255);
			image(imZoom, 50, 10);

			tint(255, (0.7f * Pgreen));
			image(imZoomGreen, 50, 10);

			tint(255, 0.7f * Pred0);
			image(imZoomRed, 50, 10);

			stroke(0, 50);
			strokeWeight(2);
			noFill();
			rect(50, 10, 600, 600);
			tint(255, 255);
			image(imAuNP_small, 315, 297 - round(2 * zp * 10));

			if (toggleModulation)
				tint(255, Pgreen * (1 - exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f))
						+ 0.7f * Pgreen0
						* (exp(-(freq - 1000.0f) * (freq - 1000.0f) / 10000.0f)));
			else
				tint(255, Pgreen);
			image(imAuLens_small, 315, 297 - round(2 * zp * 10));
		}

		if (toggleModulation) {

			// Sine sample between 0 and Pgreen0; the phase advances 2π·freq/4000 per frame, so
			// freq = 200 repeats every 20 frames and freq = 1000 every 4.
			Pgreen = round(Pgreen0
					* 0.5f
					* (1.0f + sin(m * 2.0f * PI * freq
							/ 4000)));
			// Red power drops in proportion to the signal and its own power, following the same
			// sine when modulating; without modulation Pred0 = 255 and fx1 = 37.1 give 255 - 92.8
			// ≈ 162.
			Pred = round(Pred0
					- (Pred0 / 255.0f)
					* 2.5f
					* fx1
					* 0.5f
					* (1.0f + sin(m * 2.0f * PI * freq / 4000)));
		} else
			Pred = round(Pred0 - (Pred0 / 255.0f) * 2.5f * fx1);

		stroke(255.0f, 0, 0.0f, 200);
		strokeWeight(1);

		// Reference line where an unchanged Pred0 plots in the small red history (origin 55,
		// factor PredFactor): 255 gives y ≈ 34.6.
		line(215, 55 - PredFactor * Pred0, 295, 55 - PredFactor * Pred0);

		m++;

		// These plots run before the shift below, so they show the histories up to the previous
		// frame; PlotredBIG runs after it and includes this frame.
		Plotgreen.run();
		Plotred.run();

		// Shift left by one and append the newest value, keeping a fixed window of 80 frames.
		for (int i = 1; i < green_numbers.length; i++) {

			green_numbers[i - 1] = green_numbers[i];
			red_numbers[i - 1] = red_numbers[i];

		}

		green_numbers[green_numbers.length - 1] = Pgreen;
		red_numbers[red_numbers.length - 1] = Pred;

		if (Show_RedBIGPlot == 1) {
			noStroke();
			fill(255, 150);
			rect(200, 300, 400, 200);

			fill(255.0f, 0.0f, 0);
			text("Detected Photo-Diode Signal: Transmitted red laser Power",
					220, 315);

			stroke(255.0f, 0.0f, 0.0f, 200);
			strokeWeight(2);
			// Same reference line as the small plot, scaled by 200/35 to the enlarged panel's
			// origin at y = 500.
			line(200, 500 - PredFactor * Pred0 * 200 / 35, 600, 500 - PredFactor
					* Pred0 * 200 / 35);

			PlotredBIG.run();
		}

		fill(255);
		text("Particle Position", 700, 210.0f);

		fill(255);
		text("Foci Offset", 730, 700.0f);

	}

	/*
	 * -------------------------------------------------------------------------
	 * ----------------------mousePressed------------------------
	 * ------------------------------------------------------------
	 * -------------------------
	 */

	public void mousePressed() {

		// With the zoom open a click inside it closes it; otherwise a click within Tol px of the
		// sample opens it. The blocks below are tested independently, so one click can flip
		// several flags.
		if
		(ZoomPic ==1)
		{
			if (mouseX > 50 && mouseX < 650 && mouseY > 10 && mouseY < 610)
			{
				ZoomPic = 0;
			}
		}
		else
		if (mouseX > 385 - Tol && mouseX < 385 + Tol
				&& mouseY > 395 - Tol && mouseY < 395 + Tol)

		{

			ZoomPic = 1;

		}
		if (Show_RedBIGPlot == 1) {
			// Clicking the small red plot toggles the enlarged one; a click inside the enlarged
			// panel also closes it.
			if (mouseX > 215 && mouseX < 295 && mouseY > 20 && mouseY < 55) {
				Show_RedBIGPlot = 0;
			} else if (mouseX > 200 && mouseX < 600 && mouseY > 300
					&& mouseY < 500)
				Show_RedBIGPlot = 0;
		} else if (mouseX > 215 && mouseX < 295 && mouseY > 20
				&& mouseY < 55)
			Show_RedBIGPlot = 1;

		if (Show_NPPlot == 1) {
			// The hit box is a square of half-width Radius around the particle's current screen
			// position.
			if (mouseX > 630 - Radius && mouseX < 630 + Radius
					&& mouseY > 145 - Radius - round(zp * zpScale)
					&& mouseY < 145 + Radius - round(zp * zpScale)) {
				Show_NPPlot = 0;
			}
		}

		else if ((mouseX > (630 - Radius) && mouseX < (630 + Radius))
				&& (mouseY > (145 - Radius - round(zp * zpScale)) && mouseY < (145
						+ Radius - round(zp * zpScale))))
			Show_NPPlot = 1;

		if (Show_PTAngularPlot == 1) {
			// Clicks in the band 20 px above and below the angular plot's baseline toggle it.
			if ((mouseX > (510)
					&& mouseX < (750))
					&& (mouseY > (yPTangular - 20) && mouseY < (yPTangular + 20)))
				Show_PTAngularPlot = 0;

		} else if ((mouseX > (510)
				&& mouseX < (750))
				&& (mouseY > (yPTangular - 20) && mouseY < (yPTangular + 20)))
			Show_PTAngularPlot = 1;

		if (Show_LaserIntensities == 1) {
			// Clicks in the region x 570..680, y 450..750 toggle the laser intensity profiles.
			if ((mouseX > (570)
					&& mouseX < (680))
					&& (mouseY > (450))
					&& mouseY < (750))
				Show_LaserIntensities = 0;
		} else if ((mouseX > (570)
				&& mouseX < (680))
				&& (mouseY > (450) && mouseY < (750)))
			Show_LaserIntensities = 1;

	}

	/*
	 * -------------------------------------------------------------------------
	 * ----------------------Methods------------------------
	 * ------------------------------------------------------------
	 * ---------------------------
	 */

	public float randomNormal() {
		// Marsaglia polar method: draws points in the square until one falls inside the unit
		// circle, then turns it into a standard normal value; the second value of the pair is not
		// used.
		float v1 = 1;
		float v2 = 1;
		float s = 2;
		// s starts at 2 so the loop runs at least once.
		while (s >= 1) {
			v1 = random(-1.0f, 1.0f);
			v2 = random(-1.0f, 1.0f);
			s = v1 * v1 + v2 * v2;
		}
		return v1 * sqrt(-2 * log(s) / s);
	}

	public float signum(float v) {
		// Gives -1, 0 or 1; used to flip the angular pattern with the sign of the signal.
		if (v > 0) {
			return 1;
		} else if (v < 0) {
			return -1;
		}
		return 0;
	}

	/*
	 * -------------------------------------------------------------------------
	 * ----------------------Plot Class------------------------
	 * ------------------------------------------------------------
	 * ----------------------
	 */

	public class Plot {
		/**
		 * Plot draws a stored array as a line in a box whose origin is its lower-left corner, with
		 * values scaled by y_factor and drawn upward from y_origin.
		 */
		int xsize;
		int ysize;
		int x_origin;
		int y_origin;
		/**
		 * 1 plots y against index and 2 plots y against xdata.
		 */
		int type;
		int plot_weight;
		int R, G, B;
		float y_factor;
		float y_offset;
		int axis_weight = 1;

		float[] xdata;
		float[] ydata;

		Plot(int xs, int ys, int x_or, int y_or, int t) {
			xsize = xs;
			ysize = ys;
			x_origin = x_or;
			y_origin = y_or;
			type = t;
			y_factor = 1.0f;
			y_offset = 0.0f;

		}

		public void run() {
			// Data first, then axes, so the axes are drawn over the curve.
			this.drawData();
			this.drawAxis();
			this.render();
		}

		public void setYData(float[] array) {

			// Keeps the caller's array, so later changes to it appear at the next run().
			ydata = array;

		}

		public void setY_Factor(float Yf) {

			y_factor = Yf;

		}

		public void setplot_weight(int plotw) {

			plot_weight = plotw;

		}

		public void setaxis_weight(int axisw) {

			axis_weight = axisw;

		}

		public void setRGB(int rr, int gg, int bb) {

			R = rr;
			G = gg;
			B = bb;
		}

		public void setY_Offset(float Yo) {

			y_offset = Yo;

		}

		public void setXData(float[] array) {

			xdata = array;

		}

		public void render() {
		}

		public void drawAxis() {
			stroke(255);
			strokeWeight(axis_weight);

			// X-Axis
			line(x_origin, y_origin, x_origin + xsize, y_origin);
			line(x_origin + xsize - 3, y_origin + 2, x_origin + xsize, y_origin);
			line(x_origin + xsize - 3, y_origin - 2, x_origin + xsize, y_origin);

			// Y-Axis
			line(x_origin, y_origin, x_origin, (y_origin - ysize));
			line(x_origin + 2, y_origin - ysize + 3, x_origin, (y_origin - ysize));
			line(x_origin - 2, y_origin - ysize + 3, x_origin, (y_origin - ysize));
		}

		public void drawData() {
			stroke(0);
			noFill();
			if (type == 1) // draw y vs. index
			{
				beginShape();
				stroke(R, G, B);
				strokeWeight(plot_weight);
				noFill();

				for (int i = 0; i < ydata.length; i++) {

					// i * xsize is multiplied before the integer division, so 80 samples over 80
					// px give one pixel each and over 400 px five each.
					vertex(x_origin + i * xsize / ydata.length, y_origin
							- ydata[i] * y_factor);

				}
				endShape();
			} // drawing y vs. index complete

			if (type == 2) // plot y vs x
			{
				beginShape();
				for (int i = 0; i < ydata.length; i++) {

					// Here the x position comes from xdata offsets, and the stroke stays black
					// from the start of drawData.
					vertex(x_origin + xdata[i], y_origin - ydata[i] * y_factor);

				}
				endShape();
			}
		}
	} // end class Plot
	/*
	 * -------------------------------------------------------------------------
	 * ----------------------main------------------------ ------------------
	 * ------------------------------------------------ ---------------------
	 */

	public static void main(String args[]) {
		// Starts the sketch by class name, with the window background colour passed as a launch
		// option.
		PApplet.main(new String[] { "--bgcolor=#FFFFFF", "PT_Signal2012" });
	}

}
