package ca.telsarix.princessmaker.Services;

import ca.telsarix.princessmaker.PrincessMakerGame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Holds a reference to the main game, and frees the textures of the images that the screens make
 * anew on each build.
 */
public class UIService {

	private PrincessMakerGame game;
	
	public UIService(PrincessMakerGame pmGame) {
		game = pmGame;
	}
	
	/**
	 * Disposes the texture of each image given and of every image inside each group given. Null
	 * actors and images without a texture are skipped.
	 */
	public void disposeImages(Actor... actors) {
		for (Actor actor : actors) {
			if (actor instanceof Group) {
				disposeImages(((Group) actor).getChildren().toArray());
			} else if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
				((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
			}
		}
	}
	
}
