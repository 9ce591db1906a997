// Stand-in for ControlP5's Controller: what sliders and toggles share, a named box on screen
// whose value is handed to the sketch on every change.
package controlP5;

import processing.core.PApplet;

public abstract class Controller {

	static final int COLOR_BACKGROUND = 0xff0b3048;

	static final int COLOR_FOREGROUND = 0xff2f7fa8;

	final ControlP5 controlP5;

	final String name;

	final int x, y, w, h;

	float value;

	final Label caption;

	int colorBackground = COLOR_BACKGROUND;

	Controller(ControlP5 controlP5, String name, float value, int x, int y, int w, int h) {
		this.controlP5 = controlP5;
		this.name = name;
		this.value = value;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		caption = new Label(name);
	}

	public void setValue(float value) {
		this.value = value;
		controlP5.broadcast(name, value);
	}

	public Label captionLabel() {
		return caption;
	}

	public void setCaptionLabel(String text) {
		caption.text = text;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx <= x + w && my >= y && my <= y + h;
	}

	abstract void press(int mx, int my);

	abstract void drag(int mx, int my);

	abstract void draw(PApplet papplet);
}
