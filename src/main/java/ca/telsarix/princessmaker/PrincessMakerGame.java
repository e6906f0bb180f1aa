/*
 * Boots the game and owns what the rest of it shares. create builds the asset manager and
 * services, queues every sound, the music track and both chest images, and blocks until they load.
 * Only then does it build both screens, start the music and intro, and show the main screen.
 * render clears to opaque black before the Game base class renders the current screen. Other
 * classes reach the loaded assets and services through the public fields, so those fields are
 * usable only once create has run.
 */
package ca.telsarix.princessmaker;

import ca.telsarix.princessmaker.Screens.MainScreen;
import ca.telsarix.princessmaker.Screens.UnlockScreen;
import ca.telsarix.princessmaker.Services.AudioService;
import ca.telsarix.princessmaker.Services.StorageService;
import ca.telsarix.princessmaker.Services.UIService;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Holds the services and both screens, and starts on the dress-up screen.
 */
public class PrincessMakerGame extends Game {

	/**
	 * Every sound that AudioService and ChestActor fetch from the asset manager.
	 */
	private static final String[] SOUNDS = {
		"audio/general/welcome_to_my_kingdom.ogg", "audio/general/princess_maker_3.ogg",
		"audio/general/you_found_everything.ogg", "audio/general/pick_a_surprise.ogg",
		"audio/general/a_treasure_chest.ogg", "audio/general/open_sesamee_2.ogg",
		"audio/general/i_wonder_whats_inside.ogg", "audio/general/i_love_surprises.ogg",
		"audio/positive/awesome.ogg", "audio/positive/fantastic.ogg", "audio/positive/great.ogg",
		"audio/positive/super.ogg", "audio/positive/sweet.ogg", "audio/positive/wonderful.ogg",
		"audio/positive/wow.ogg", "audio/positive/yay.ogg", "audio/positive/beautiful.ogg",
		"audio/positive/fabulous.ogg", "audio/positive/i_love_it.ogg", "audio/positive/ooh_2.ogg",
		"audio/positive/ooh_3.ogg", "audio/positive/adorable.ogg", "audio/positive/excellent.ogg",
		"audio/positive/i_knew_you_could_do_it.ogg", "audio/positive/way_to_go.ogg",
		"audio/positive/perfect.ogg", "audio/positive/you_did_it.ogg", "audio/positive/great_job.ogg",
		"audio/positive/you_got_it.ogg", "audio/positive/hurray.ogg",
		"audio/sfx/click.ogg", "audio/sfx/twinkle.ogg", "audio/sfx/descend.ogg", "audio/sfx/ascend.ogg",
		"audio/sfx/walking.ogg", "audio/sfx/longwalk.ogg", "audio/sfx/rumble.ogg", "audio/sfx/chest_open.ogg"
	};

	/**
	 * Public so that services, actors and screens can fetch loaded assets by path; it stays null
	 * until create runs.
	 */
	public AssetManager assetManager;
	public AudioService audioService;
	public StorageService storageService;
	public UIService uiService;
	/**
	 * Both screens are built once in create and kept, and the tests compare getScreen against
	 * these fields to tell which one is showing.
	 */
	public MainScreen mainScreen;
	public UnlockScreen unlockScreen;

	@Override
	public void create() {
		assetManager = new AssetManager();
		audioService = new AudioService(this);
		// StorageService opens its preferences through Gdx.app, which exists only from here on.
		storageService = new StorageService();
		uiService = new UIService(this);

		for (String sound : SOUNDS) {
			assetManager.load(sound, Sound.class);
		}
		assetManager.load("audio/music/glitter_blast.ogg", Music.class);
		assetManager.load("images/chests/chest_closed.png", Texture.class);
		assetManager.load("images/chests/chest_open.png", Texture.class);
		// The services and chests fetch what they use as they need it, so everything is loaded
		// before any screen.
		assetManager.finishLoading();

		// The screens are built after finishLoading, so any asset they fetch in their constructors
		// is already loaded.
		mainScreen = new MainScreen(this);
		unlockScreen = new UnlockScreen(this);

		audioService.playMusic();
		audioService.playIntro();
		setScreen(mainScreen);
	}

	@Override
	public void render() {
		// Clearing first gives every screen a black background; the Game base class then renders
		// the current screen, if one is set.
		ScreenUtils.clear(0, 0, 0, 1);
		super.render();
	}

	@Override
	public void dispose() {
		// super.dispose hides the current screen, then both screens are disposed, and the asset
		// manager goes last because disposing it disposes every asset it loaded.
		super.dispose();
		mainScreen.dispose();
		unlockScreen.dispose();
		assetManager.dispose();
	}

}
