/*
 * Pairs an interface number with a flag saying whether that interface is displayed, with plain
 * getters and setters.
 */
package com.yc.pedometer.info;

public class BraceletInterfaceInfo {
	private boolean display;
	private int whichInterface;

	public BraceletInterfaceInfo() {
		super();
		// Same values Java would give by default, written out so a no-arg instance reads as
		// interface 0, not displayed.
		this.whichInterface = 0;
		this.display = false;
	}

	public BraceletInterfaceInfo(int whichInterface, boolean display) {
		super();
		this.setWhichInterface(whichInterface);
		this.setDisplay(display);
	}

	public boolean getDisplay() {
		return display;
	}

	public int getWhichInterface() {
		return whichInterface;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public void setWhichInterface(int whichInterface) {
		this.whichInterface = whichInterface;
	}

}
