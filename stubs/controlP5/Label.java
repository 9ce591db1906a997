// Stand-in for ControlP5's Label: a controller's caption, upper-case unless told otherwise.
package controlP5;

import processing.core.PApplet;

public class Label {

	String text;

	int color = 0xffffffff;

	private boolean upperCase = true;

	Label(String text) {
		this.text = text;
	}

	public void toUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	void draw(PApplet papplet, float x, float y) {
		papplet.fill(color);
		papplet.text(upperCase ? text.toUpperCase() : text, x, y);
	}
}
