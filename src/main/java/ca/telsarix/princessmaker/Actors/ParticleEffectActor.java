package ca.telsarix.princessmaker.Actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Plays a particle effect from particles/ at the actor's position.
 */
public class ParticleEffectActor extends Actor {

	public ParticleEffect effect;

	public ParticleEffectActor(String name) {
		effect = new ParticleEffect();
		// The effect's images sit beside its file.
		effect.load(Gdx.files.internal("particles/" + name + ".p"), Gdx.files.internal("particles"));
		// A loaded effect would start emitting on its first update. Marking it complete keeps it
		// empty until start is called.
		effect.allowCompletion();
	}

	public void start() {
		effect.start();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		effect.setPosition(getX(), getY());
		effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		effect.draw(batch);
	}

}
