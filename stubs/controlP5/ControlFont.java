// Stand-in for ControlP5's ControlFont: the PFont that controller labels are drawn in.
package controlP5;

import processing.core.PFont;

public class ControlFont {

	final PFont pfont;

	public ControlFont(PFont pfont) {
		this.pfont = pfont;
	}
}
