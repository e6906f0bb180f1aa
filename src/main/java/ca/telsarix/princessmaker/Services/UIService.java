package ca.telsarix.princessmaker.Services;

import ca.telsarix.princessmaker.PrincessMakerGame;

/**
 * Holds only a reference to the main game. It has no behaviour of its own.
 */
public class UIService {

	private PrincessMakerGame game;
	
	public UIService(PrincessMakerGame pmGame) {
		game = pmGame;
	}
	
}
