package ca.telsarix.princessmaker.Screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import ca.telsarix.princessmaker.Actors.ChestActor;
import ca.telsarix.princessmaker.PrincessMakerGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lets the player pick one of four chests and awards a random item from a type not yet fully
 * unlocked. When every type is complete, it opens all chests and plays the game over line instead.
 */
public class UnlockScreen implements Screen {

	// Reference to main game.
	private PrincessMakerGame game;
	// Current scene stage.
	private Stage stage;
	// Preferences object to save game data.
	private Preferences SaveData;
	// Treasure chests.
	private ChestActor chest1;
	private ChestActor chest2;
	private ChestActor chest3;
	private ChestActor chest4;
	// Black overlay to fade between scenes.
	private Image blackOverlay;
	// Image of the unlocked item.
	private Image unlockedItemImage;
	// Basic shaking action for chest.
	private Action shakeAction;
	// Reference to currently selected chest.
	private ChestActor selectedChest;
	/**
	 * Stage point where the prize pops out. Each click listener sets it to its chest's position
	 * plus 150 on both axes, e.g. chest1 at (380,90) gives (530,240).
	 */
	private int itemOriginX;
	private int itemOriginY;
	// Glowing sphere effect for background.
	private Image glowingSphere;
	// Runnable to load in delayed prize reward.
	private Runnable openChestRunnable;

	public UnlockScreen(final PrincessMakerGame pmGame) {
		game = pmGame;
		// One runnable is shared by all four chests. Only one chest is ever opened per visit.
		openChestRunnable = new Runnable() {
			public void run() {awardPrize();}
		};	
		OrthographicCamera camera = new OrthographicCamera();
		// All positions and sizes on this screen are in this 1400x800 world. FitViewport
		// letterboxes it to the window.
		camera.setToOrtho(false, 1400f, 800f);
		stage = new Stage(new FitViewport(1400f, 800f, camera));
	}
	
	/**
	 * The shake action is one shared instance. That only works because the first click clears
	 * every chest's listeners, so no second chest can take it.
	 */
	private void showUnlockScreen() {
		// Trigger prize intro sound.
		game.audioService.playRewardIntro();
		// Chest shake action.
		shakeAction = forever(sequence(
			moveBy(5f, 0f, 0.08f),
			moveBy(-5f, 0f, 0.08f)
		));	
		// Add click listeners to the chests.
		// When clicked, will apply the shake action to the selected chest.
		chest1.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Disable further chest presses.
				disableChests();
				// Save a reference to the selected chest.
				selectedChest = chest1;
				itemOriginX = 530;
				itemOriginY = 240;
				// Add shake to chest.
				chest1.addAction(shakeAction);
				// After a couple seconds, open the chest and reveal the prize.
				chest1.addAction(Actions.sequence(
					Actions.delay(2f),
					Actions.removeAction(shakeAction),
					Actions.delay(0.2f),
					Actions.run(openChestRunnable)
				));
			}
		});
		chest2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				disableChests();
				selectedChest = chest2;
				itemOriginX = 900;
				itemOriginY = 240;
				chest2.addAction(shakeAction);
				// This sequence runs alongside the shake. The shake is removed after 2s, and the
				// prize follows 0.2s later.
				chest2.addAction(Actions.sequence(
					Actions.delay(2f),
					Actions.removeAction(shakeAction),
					Actions.delay(0.2f),
					Actions.run(openChestRunnable)
				));
			}
		});
		chest3.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				disableChests();
				selectedChest = chest3;
				itemOriginX = 250;
				itemOriginY = 160;
				chest3.addAction(shakeAction);
				chest3.addAction(Actions.sequence(
					Actions.delay(2f),
					Actions.removeAction(shakeAction),
					Actions.delay(0.2f),
					Actions.run(openChestRunnable)
				));
			}
		});
		chest4.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				disableChests();
				selectedChest = chest4;
				itemOriginX = 1150;
				itemOriginY = 160;
				chest4.addAction(shakeAction);
				chest4.addAction(Actions.sequence(
					Actions.delay(2f),
					Actions.removeAction(shakeAction),
					Actions.delay(0.2f),
					Actions.run(openChestRunnable)
				));
			}
		});
	}

	/**
	 * The main screen appears about 3.25s after this: a 2.25s delay here plus the 1s fade in
	 * transitionToMainScreen.
	 */
	private void showGameOverScreen() {
		// If the player has unlocked everything, open all chests silently.
		chest1.silentOpen();
		chest2.silentOpen();
		chest3.silentOpen();
		chest4.silentOpen();
		// Play the game over voice.
		game.audioService.playGameOver();
		// Return to the main screen after a short delay.
		Runnable transitionRunnable = new Runnable(){
		    public void run() {
		    	transitionToMainScreen();
		    }
		};
		stage.addAction(delay(2.25f, Actions.run(transitionRunnable)));
	}

	public void show() {
		// Called when this screen becomes the current screen for a Game.
		// Reset all elements.
		Gdx.app.log("Unlock Screen","Show unlock screen.");
		// show runs on every visit, so actors and actions from the previous visit are cleared
		// before rebuilding. Their images' textures are freed first.
		game.uiService.disposeImages(stage.getRoot());
		stage.clear();
		// Populate stage with assets.
		// First the background image.
		String backgroundImagePath = "images/backgrounds/chest_room_background.png";
		Image backgroundImage = new Image(new Texture(Gdx.files.internal(backgroundImagePath)));
		stage.addActor(backgroundImage);
		// Open the preferences file holding the game data.
		SaveData = Gdx.app.getPreferences("ca.telsarix.princessmaker.savedata");
		// Create and position the chests.
		chest1 = new ChestActor(game);
		chest1.setPosition(380,90);
		// The upper pair at y=90 is drawn at 80% scale. The lower pair at y=10 is full size.
		chest1.setScale(0.8f);
		chest2 = new ChestActor(game);
		chest2.setPosition(750,90);
		chest2.setScale(0.8f);
		chest3 = new ChestActor(game);
		chest3.setPosition(100,10);
		chest4 = new ChestActor(game);
		chest4.setPosition(1000,10);
		// Add chest actors to the scene stage.
		stage.addActor(chest1);
		stage.addActor(chest2);
		stage.addActor(chest3);
		stage.addActor(chest4);
		// Black screen to cover and uncover the screen during transitions.
		blackOverlay = new Image(new Texture(Gdx.files.internal("images/ui/black_swatch.png")));
		blackOverlay.setSize(stage.getWidth(), stage.getHeight());
		// Added after the chests so it draws over them. After its 1s fade it is taken off the
		// stage.
		stage.addActor(blackOverlay);
		// Dissolve black screen out.
		blackOverlay.addAction(sequence(
			alpha(0,1.0f),
			removeActor()
		));
		// Set the input processor to the game scene stage.
		Gdx.input.setInputProcessor(stage);
		// An empty list means every item type is fully unlocked.
		if (availableItemTypes().size() < 1) {
			// If the player has unlocked everything already, move to the end.
			showGameOverScreen();
		} else {
			showUnlockScreen();	
		}
	}
	
	/**
	 * Clearing the listeners makes only the first chest click count.
	 */
	private void disableChests() {
		chest1.clearListeners();
		chest2.clearListeners();
		chest3.clearListeners();
		chest4.clearListeners();
	}
	
	// Build a list of item types that still have items to unlock.
	private ArrayList<String> availableItemTypes() {
		// A type stays available while its counter is below its image count. With 16 castle
		// images, the counter tops out at 16.
		ArrayList<String> itemTypes = new ArrayList<String>();
		// Only include items which haven't been completely unlocked.
		if (game.storageService.unlocked_castles < game.mainScreen.castleImages.size()) {
			itemTypes.add("castle");
		}
		if (game.storageService.unlocked_dresses < game.mainScreen.dressImages.size()) {
			itemTypes.add("dress");
		}
		if (game.storageService.unlocked_pets < game.mainScreen.petImages.size()) {
			itemTypes.add("pet");
		}
		if (game.storageService.unlocked_tiaras < game.mainScreen.tiaraImages.size()) {
			itemTypes.add("tiara");
		}
		return itemTypes;
	}

	/**
	 * Requires at least one available type. With an empty list, nextInt(0) throws
	 * IllegalArgumentException.
	 */
	private void awardPrize() {
		// Open the selected chest.
		selectedChest.open();
		game.audioService.playEffect("twinkle",0.5f);
		// Create container group for the unlocked item.
		Group unlockedItemGroup = new Group();
		// Generate a random prize from the remaining items available.
		String prizeType;
		Random rn = new Random();
		ArrayList<String> itemTypes = availableItemTypes();
		// Each remaining type is equally likely, whatever number of items it has left.
		prizeType = itemTypes.get(rn.nextInt(itemTypes.size()));
		// Award the prize by image path and associated number.
		if (prizeType.equals("castle")) {
			game.storageService.unlocked_castles++;
			// The counter is raised before the path is built, so the new number is shown. For
			// example, 6 becomes 7 and loads castle7.png.
			unlockedItemImage = new Image(new Texture(Gdx.files.internal("images/castles/castle"+game.storageService.unlocked_castles+".png")));
		} else if (prizeType.equals("dress")) {
			game.storageService.unlocked_dresses++;
			unlockedItemImage = new Image(new Texture(Gdx.files.internal("images/bodies/body"+game.storageService.unlocked_dresses+".png")));
		} else if (prizeType.equals("pet")) {
			game.storageService.unlocked_pets++;
			unlockedItemImage = new Image(new Texture(Gdx.files.internal("images/pets/pet"+game.storageService.unlocked_pets+".png")));
		} else if (prizeType.equals("tiara")) {
			game.storageService.unlocked_tiaras++;
			unlockedItemImage = new Image(new Texture(Gdx.files.internal("images/tiaras/tiara"+game.storageService.unlocked_tiaras+".png")));
		}
		// Save the new game data.
		game.storageService.saveGame();
		// Load in the sprite for the glowing sphere effect.
		glowingSphere = new Image(new Texture(Gdx.files.internal("images/ui/glowing_sphere.png")));
		// Position the glowing sphere and item image within the group on the chest coordinates.
		glowingSphere.setPosition(-glowingSphere.getWidth()/2f,-glowingSphere.getHeight()/2f);
		// Both images are centered on the group's origin, so scaling and moving the group keeps
		// them centered on one point.
		unlockedItemImage.setPosition(-unlockedItemImage.getWidth()/2f,-unlockedItemImage.getHeight()/2f);
		unlockedItemGroup.setPosition(itemOriginX,itemOriginY);
		// Add the actors to the group.
		unlockedItemGroup.addActor(glowingSphere);
		unlockedItemGroup.addActor(unlockedItemImage);
		// Set the group to pop off the chest then scale up for display.
		unlockedItemGroup.setScale(0);
		stage.addActor(unlockedItemGroup);
		unlockedItemGroup.addAction(Actions.scaleBy(1f,1f,0.75f));
		// Runs in parallel with the scale. Over 0.75s the group grows from 0 to 1 and travels to
		// the stage center (700,400). The 2.5s delay below counts from now.
		unlockedItemGroup.addAction(Actions.moveTo(stage.getWidth()/2f,stage.getHeight()/2f,0.75f));
		// After a few seconds, fade back to the main screen.
		unlockedItemGroup.addAction(Actions.delay(2.5f,Actions.run(new Runnable(){
		    public void run() {
		    	transitionToMainScreen();
		    }
		})));
	}
	
	/**
	 * The overlay was removed at alpha 0 after the opening fade. Re-adding it puts it on top, and
	 * it fades to black over the same 1s before the screen switches.
	 */
	private void transitionToMainScreen() {
		// Wait a moment, then transition to the main screen.
		Runnable transitionRunnable = new Runnable(){
			public void run() {
				game.setScreen(game.mainScreen);
			}
		};
		// Wait then act.
		stage.addAction(sequence(
			delay(1f),
			Actions.run(transitionRunnable)
		));
		// Add and work on the fade overlay.
		stage.addActor(blackOverlay);
		blackOverlay.addAction(alpha(1,1.0f));
	}
	
	@Override
	public void render(float delta) {
		stage.act();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// The camera is not re-centered. setToOrtho already centered it at (700,400).
		stage.getViewport().update(width, height, false);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		game.uiService.disposeImages(stage.getRoot());
		stage.dispose();
	}
}
