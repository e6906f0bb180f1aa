package ca.telsarix.princessmaker.Actors;

import ca.telsarix.princessmaker.PrincessMakerGame;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A treasure chest on the unlock screen. It starts closed and takes clicks over its image.
 */
public class ChestActor extends Actor {

	private PrincessMakerGame game;
	private Texture closedTexture;
	private Texture openTexture;
	private Texture currentTexture;

	public ChestActor(PrincessMakerGame pmGame) {
		game = pmGame;
		// The game loads both images once. Every chest of every visit shares them.
		closedTexture = game.assetManager.get("images/chests/chest_closed.png");
		openTexture = game.assetManager.get("images/chests/chest_open.png");
		currentTexture = closedTexture;
		// Clicks land inside this size, so it matches the image.
		setSize(closedTexture.getWidth(), closedTexture.getHeight());
	}

	public void open() {
		silentOpen();
		Sound openSound = game.assetManager.get("audio/sfx/chest_open.ogg");
		openSound.play();
	}

	public void silentOpen() {
		currentTexture = openTexture;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(currentTexture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, currentTexture.getWidth(), currentTexture.getHeight(), false, false);
	}

}
