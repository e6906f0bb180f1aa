/*
 * Plays the game's voice lines, sound effects and looping background music, fetching each Sound or
 * Music by path from the game's asset manager. The constructor builds lists of voice-line paths by
 * category. Each categorized play method picks one path from its list with a shared Random, logs
 * it and plays it. Effects differ from voice lines: starting a new effect first stops the previous
 * one, while voice lines are played without stopping what came before. The fields keep the last
 * sound or music fetched on each channel.
 */
package ca.telsarix.princessmaker.Services;

import ca.telsarix.princessmaker.PrincessMakerGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioService {

	/**
	 * Game reference whose assetManager supplies every Sound and Music played here.
	 */
	private PrincessMakerGame game;
	private Sound uiSound;
	/**
	 * Last voice line fetched. Each voice method overwrites it without stopping the earlier line,
	 * so two voice lines can overlap.
	 */
	private Sound voiceSound;
	/**
	 * Last effect played, kept so that playEffect can stop it before starting the next one.
	 */
	private Sound effectSound;
	private Music bgMusic;	
		
	/**
	 * One Random shared by all the categorized picks below.
	 */
	private Random random;
	private List<String> positiveCastleSounds;
	private List<String> positiveDressSounds;
	private List<String> positivePetSounds;
	private List<String> positiveTiaraSounds;
	private List<String> successSounds;
	private List<String> rewardIntroSounds;
	private List<String> negativeSounds;
	
	public AudioService(PrincessMakerGame pmGame) {
		game = pmGame;
		random = new Random();
		// List sound paths by category.
		// The positive player reactions.
		positiveCastleSounds = new ArrayList<String>();
		positiveCastleSounds.add("audio/positive/awesome.ogg");
		positiveCastleSounds.add("audio/positive/fantastic.ogg");
		positiveCastleSounds.add("audio/positive/great.ogg");
		positiveCastleSounds.add("audio/positive/super.ogg");
		positiveCastleSounds.add("audio/positive/sweet.ogg");
		positiveCastleSounds.add("audio/positive/wonderful.ogg");
		positiveCastleSounds.add("audio/positive/wow.ogg");
		positiveCastleSounds.add("audio/positive/yay.ogg");
		
		positiveDressSounds = new ArrayList<String>();
		positiveDressSounds.add("audio/positive/beautiful.ogg");
		positiveDressSounds.add("audio/positive/fabulous.ogg");
		positiveDressSounds.add("audio/positive/i_love_it.ogg");
		positiveDressSounds.add("audio/positive/ooh_2.ogg");
		positiveDressSounds.add("audio/positive/ooh_3.ogg");
		positiveDressSounds.add("audio/positive/wonderful.ogg");
		positiveDressSounds.add("audio/positive/wow.ogg");
		
		positivePetSounds = new ArrayList<String>();
		positivePetSounds.add("audio/positive/adorable.ogg");
		positivePetSounds.add("audio/positive/wonderful.ogg");
		positivePetSounds.add("audio/positive/ooh_2.ogg");
		positivePetSounds.add("audio/positive/ooh_3.ogg");

		// Tiaras share the dress list object itself rather than a copy, so adding a path to either
		// list adds it to both.
		positiveTiaraSounds = positiveDressSounds;
		
		successSounds = new ArrayList<String>();
		successSounds.add("audio/positive/excellent.ogg");
		successSounds.add("audio/positive/i_knew_you_could_do_it.ogg");
		successSounds.add("audio/positive/way_to_go.ogg");
		successSounds.add("audio/positive/perfect.ogg");
		successSounds.add("audio/positive/you_did_it.ogg");
		successSounds.add("audio/positive/great_job.ogg");
		successSounds.add("audio/positive/you_got_it.ogg");
		successSounds.add("audio/positive/hurray.ogg");
		
		rewardIntroSounds = new ArrayList<String>();
		rewardIntroSounds.add("audio/general/pick_a_surprise.ogg");
		rewardIntroSounds.add("audio/general/a_treasure_chest.ogg");
		rewardIntroSounds.add("audio/general/open_sesamee_2.ogg");
		rewardIntroSounds.add("audio/general/i_wonder_whats_inside.ogg");
		rewardIntroSounds.add("audio/general/i_love_surprises.ogg");
	}
	
	public void playWelcome() {
		voiceSound = game.assetManager.get("audio/general/welcome_to_my_kingdom.ogg");
		voiceSound.play();
	}
	
	public void playClick() {
		uiSound = game.assetManager.get("audio/sfx/click.ogg");
		// Clicks play at a quarter of full volume, so they stay softer than the voice lines.
		uiSound.play(0.25f);
	}
	
	public void playPositiveCastle() {
		// nextInt(size) yields 0 to size-1, so with eight castle lines each index from 0 to 7 is
		// equally likely. An empty list would make nextInt throw.
		String sound = positiveCastleSounds.get(random.nextInt(positiveCastleSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}
	
	public void playPositiveDress() {
		String sound = positiveDressSounds.get(random.nextInt(positiveDressSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}

	public void playPositivePet() {
		String sound = positivePetSounds.get(random.nextInt(positivePetSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}
	
	public void playPositiveTiara() {
		String sound = positiveTiaraSounds.get(random.nextInt(positiveTiaraSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}
	
	public void playSuccess() {
		String sound = successSounds.get(random.nextInt(successSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}
	
	public void playRewardIntro() {
		String sound = rewardIntroSounds.get(random.nextInt(rewardIntroSounds.size()));
		Gdx.app.log("Sound:",sound);
		voiceSound = game.assetManager.get(sound);
		voiceSound.play();
	}
	
	public void playIntro() {
		voiceSound = game.assetManager.get("audio/general/princess_maker_3.ogg");
		voiceSound.play();
	}
	
	public void playMusic() {
		bgMusic = game.assetManager.get("audio/music/glitter_blast.ogg");
		// The music plays quietly at 0.1 volume and loops until it is stopped.
		bgMusic.setVolume(0.1f);
		bgMusic.setLooping(true);
		bgMusic.play();
	}
	
	public void playEffect(String effect, float volume) {
		if (effectSound != null) {
			// Stops the prior effect so that effects never stack. On a Sound, stop() halts every
			// playing instance of it.
			effectSound.stop();	
		}
		// The effect name is a file stem. For example, playEffect("twinkle", 0.5f) loads
		// audio/sfx/twinkle.ogg and plays it at half volume.
		effectSound = game.assetManager.get("audio/sfx/"+effect+".ogg");
		effectSound.play(volume);
	}
	
	public void playGameOver() {
		voiceSound = game.assetManager.get("audio/general/you_found_everything.ogg");
		voiceSound.play();
	}
	
}
