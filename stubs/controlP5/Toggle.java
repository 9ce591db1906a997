// Stand-in for ControlP5's Toggle: an on/off box, flipped by a press, its caption below it.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {

	Toggle(ControlP5 controlP5, String name, boolean state, int x, int y, int w, int h) {
		super(controlP5, name, state ? 1 : 0, x, y, w, h);
	}

	void press(int mx, int my) {
		setValue(value > 0 ? 0 : 1);
	}

	void drag(int mx, int my) {
	}

	void draw(PApplet papplet) {
		papplet.noStroke();
		papplet.fill(value > 0 ? COLOR_FOREGROUND : colorBackground);
		papplet.rect(x, y, w, h);
		papplet.textAlign(PApplet.LEFT, PApplet.TOP);
		caption.draw(papplet, x, y + h + 3);
	}
}
