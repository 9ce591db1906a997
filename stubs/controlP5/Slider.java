// Stand-in for ControlP5's Slider. One taller than it is wide is vertical, with its maximum at
// the top. A press or drag sets the value from the mouse, held within [min, max].
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {

	private final float min, max;

	private int tickMarks;

	private boolean showTickMarks, snapToTickMarks;

	private boolean labelVisible = true;

	Slider(ControlP5 controlP5, String name, float min, float max, float value, int x, int y,
			int w, int h) {
		super(controlP5, name, value, x, y, w, h);
		this.min = min;
		this.max = max;
	}

	public void setNumberOfTickMarks(int tickMarks) {
		this.tickMarks = tickMarks;
	}

	public void showTickMarks(boolean showTickMarks) {
		this.showTickMarks = showTickMarks;
	}

	public void snapToTickMarks(boolean snapToTickMarks) {
		this.snapToTickMarks = snapToTickMarks;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	/**
	 * Returns nothing here, whereas ControlP5's setter returns the controller so that calls can be
	 * chained.
	 */
	public void setColorBackground(int color) {
		colorBackground = color;
	}

	public void setColorCaptionLabel(int color) {
		caption.color = color;
	}

	private boolean vertical() {
		return h > w;
	}

	/** Share of the range, 0 to 1, that the value stands at. */
	private float share() {
		return (value - min) / (max - min);
	}

	void press(int mx, int my) {
		drag(mx, my);
	}

	void drag(int mx, int my) {
		float share = vertical() ? (y + h - my) / (float) h : (mx - x) / (float) w;
		share = PApplet.constrain(share, 0, 1);
		if (snapToTickMarks && tickMarks > 1)
			share = Math.round(share * (tickMarks - 1)) / (float) (tickMarks - 1);
		setValue(min + share * (max - min));
	}

	void draw(PApplet papplet) {
		papplet.noStroke();
		papplet.fill(colorBackground);
		papplet.rect(x, y, w, h);
		papplet.fill(COLOR_FOREGROUND);
		if (vertical())
			papplet.rect(x, y + h * (1 - share()), w, h * share());
		else
			papplet.rect(x, y, w * share(), h);

		if (showTickMarks && tickMarks > 1) {
			papplet.stroke(255);
			papplet.strokeWeight(1);
			for (int i = 0; i < tickMarks; i++) {
				float along = i / (float) (tickMarks - 1);
				if (vertical())
					papplet.line(x - 4, y + h * along, x, y + h * along);
				else
					papplet.line(x + w * along, y + h, x + w * along, y + h + 4);
			}
		}

		if (labelVisible) {
			papplet.textAlign(PApplet.LEFT, PApplet.CENTER);
			papplet.fill(0xffffffff);
			String shown = max - min > 10 ? String.valueOf(Math.round(value)) : PApplet.nf(value, 0, 2);
			papplet.text(shown, x + 4, y + h / 2f);
			caption.draw(papplet, x + w + 5, y + h / 2f);
		}
	}
}
