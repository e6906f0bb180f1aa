/*
 * Hands a new PrincessMakerGame to the LWJGL3 backend, which then drives its create, render and
 * dispose calls.
 */
package ca.telsarix.princessmaker;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a 1400x800 desktop window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		// The headless tests mock this same screen size.
		config.setWindowedMode(1400, 800);
		new Lwjgl3Application(new PrincessMakerGame(), config);
	}

}
