// Stand-in for the ControlP5 GUI library, which no reachable registry serves. It holds only what
// PT_Signal2012 calls: sliders and toggles that are drawn on top after each frame, follow the
// mouse, and hand every change of value to the sketch's method of the controller's name.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

	final PApplet papplet;

	private final List<Controller> controllers = new ArrayList<Controller>();

	private ControlFont font;

	private Controller active;

	public ControlP5(PApplet papplet) {
		this.papplet = papplet;
		papplet.registerMethod("draw", this);
		papplet.registerMethod("mouseEvent", this);
	}

	public void setControlFont(ControlFont font) {
		this.font = font;
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y,
			int w, int h) {
		Slider slider = new Slider(this, name, min, max, value, x, y, w, h);
		controllers.add(slider);
		return slider;
	}

	public Toggle addToggle(String name, boolean state, int x, int y, int w, int h) {
		Toggle toggle = new Toggle(this, name, state, x, y, w, h);
		controllers.add(toggle);
		return toggle;
	}

	/** Processing calls this after the sketch's draw(); the sketch's style is restored afterwards. */
	public void draw() {
		papplet.pushStyle();
		if (font != null)
			papplet.textFont(font.pfont);
		for (Controller controller : controllers)
			controller.draw(papplet);
		papplet.popStyle();
	}

	/** A press picks the controller under the mouse, which then follows drags until release. */
	public void mouseEvent(MouseEvent event) {
		int mx = event.getX();
		int my = event.getY();
		switch (event.getAction()) {
		case MouseEvent.PRESS:
			active = null;
			for (Controller controller : controllers) {
				if (controller.inside(mx, my)) {
					active = controller;
					controller.press(mx, my);
					break;
				}
			}
			break;
		case MouseEvent.DRAG:
			if (active != null)
				active.drag(mx, my);
			break;
		case MouseEvent.RELEASE:
			active = null;
			break;
		}
	}

	/** Calls the sketch's public one-argument method named after the controller. */
	void broadcast(String name, float value) {
		for (Method method : papplet.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != 1)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			Object argument;
			if (type == int.class)
				argument = Math.round(value);
			else if (type == boolean.class)
				argument = value > 0;
			else
				argument = value;
			try {
				method.invoke(papplet, argument);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new RuntimeException("ControlP5: calling " + name + " failed", e);
			}
			return;
		}
	}
}
