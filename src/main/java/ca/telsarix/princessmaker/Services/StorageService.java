package ca.telsarix.princessmaker.Services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Unlock counters shared with the unlock screen, kept in the same preferences file it opens.
 */
public class StorageService {
	
	/**
	 * Starting counts used when nothing higher than 0 is saved.
	 */
	public int unlocked_tiaras = 6;
	public int unlocked_castles = 6;
	public int unlocked_dresses = 6;
	public int unlocked_pets = 6;
	public int prize_index;

	private Preferences SaveData;
		
	public StorageService() {
		// Load preferences file for saving game.
		SaveData = Gdx.app.getPreferences("ca.telsarix.princessmaker.savedata");
	}
	
	public void saveGame() {
		// Save the number of unlocked dresses.
		SaveData.putInteger("unlocked_dresses",unlocked_dresses);
		// Save the number of unlocked pets.
		SaveData.putInteger("unlocked_pets",unlocked_pets);
		// Save the number of unlocked tiaras.
		SaveData.putInteger("unlocked_tiaras",unlocked_tiaras);
		// Save the number of unlocked castles.
		SaveData.putInteger("unlocked_castles",unlocked_castles);
		// Save the prize index.
		SaveData.putInteger("prize_index",prize_index);
		// Preferences changes are written to storage only on flush.
		SaveData.flush();
	}
	
	/**
	 * getInteger returns 0 for a missing key. Values of 0 or less therefore keep the defaults of
	 * 6.
	 */
	public void loadGame() {
		// Check the save file to see if the player has unlocked any other items.
		if (SaveData.getInteger("unlocked_castles") > 0) {
			unlocked_castles = SaveData.getInteger("unlocked_castles");		
		}
		if (SaveData.getInteger("unlocked_tiaras") > 0) {
			unlocked_tiaras = SaveData.getInteger("unlocked_tiaras");		
		}
		if (SaveData.getInteger("unlocked_dresses") > 0) {
			unlocked_dresses = SaveData.getInteger("unlocked_dresses");		
		}
		if (SaveData.getInteger("unlocked_pets") > 0) {
			unlocked_pets = SaveData.getInteger("unlocked_pets");		
		}
		// Restore the prize index. A missing key reads as 0, its starting value.
		prize_index = SaveData.getInteger("prize_index");
	}
	
}
