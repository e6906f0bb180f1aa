package ca.telsarix.princessmaker;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game on the headless backend: a mocked GL, a 1400x800 screen, an input that keeps its
 * processor, and a clock that the test moves 1/30 s a frame. The player reaches the game only
 * through Gdx.input's processor and what the game holds publicly.
 */
class HeadlessGame {

	static final String SAVE_FILE = "ca.telsarix.princessmaker.savedata";
	/** Tab order in the side menu, named by the image folder of each tab's items. */
	static final List<String> TAB_FOLDERS = List.of("heads", "bodies", "tiaras", "pets", "castles");

	PrincessMakerGame game;

	/** A new process: a fresh backend that reads the saved preferences anew. */
	HeadlessGame() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// No render loop of its own: the test renders.
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		Gdx.graphics = new MockGraphics() {
			public float getDeltaTime() { return 1 / 30f; }
			public int getWidth() { return 1400; }
			public int getHeight() { return 800; }
			public int getBackBufferWidth() { return 1400; }
			public int getBackBufferHeight() { return 800; }
		};
		Gdx.input = new MockInput() {
			private InputProcessor processor;
			public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
			public InputProcessor getInputProcessor() { return processor; }
		};
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// A texture keeps a handle until it is disposed, which sets it back to 0.
		when(gl.glGenTexture()).thenReturn(1);
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
	}

	static Preferences saveData() {
		return Gdx.app.getPreferences(SAVE_FILE);
	}

	/** What the launcher does with the game once the window is up. */
	PrincessMakerGame launch() {
		game = new PrincessMakerGame();
		game.create();
		return game;
	}

	void advance(float seconds) {
		for (int frame = 0; frame < Math.round(seconds * 30); frame++) {
			game.render();
		}
	}

	Stage stage() {
		InputProcessor processor = Gdx.input.getInputProcessor();
		if (processor instanceof InputMultiplexer) {
			processor = ((InputMultiplexer) processor).getProcessors().first();
		}
		return (Stage) processor;
	}

	/** Touches the middle of the actor as a player would, scrolling the item list to it first. */
	void click(Actor actor) {
		for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ScrollPane) {
				ScrollPane pane = (ScrollPane) parent;
				pane.layout();
				pane.scrollTo(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
				pane.updateVisualScroll();
				game.render();
			}
		}
		Vector2 point = stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) point.x, (int) point.y, 0, 0);
		input.touchUp((int) point.x, (int) point.y, 0, 0);
	}

	/** The file an image was loaded from, such as images/pets/pet3_thumbnail.png. */
	static String path(Actor image) {
		return file(texture(image));
	}

	static Texture texture(Actor image) {
		return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion().getTexture();
	}

	/** The textures of the image, or of every image inside the group. */
	static List<Texture> textures(Actor actor) {
		List<Texture> textures = new ArrayList<>();
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				textures.addAll(textures(child));
			}
		} else if (actor instanceof Image && ((Image) actor).getDrawable() != null) {
			textures.add(texture(actor));
		}
		return textures;
	}

	static boolean allDisposed(List<Texture> textures) {
		return !textures.isEmpty() && textures.stream().allMatch(texture -> texture.getTextureObjectHandle() == 0);
	}

	private static String file(Texture texture) {
		return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
	}

	/** The file of the texture that an actor draws itself with. */
	static String drawnPath(Actor actor) {
		Batch batch = mock(Batch.class);
		actor.draw(batch, 1);
		return file(mockingDetails(batch).getInvocations().stream().filter(call -> call.getMethod().getName().equals("draw")).findFirst().get().getArgument(0));
	}

	Table sideMenu() {
		for (Actor actor : stage().getActors()) {
			if (actor instanceof Table) {
				return (Table) actor;
			}
		}
		return null;
	}

	Group tab(int index) {
		return (Group) ((Table) sideMenu().getChildren().get(0)).getChildren().get(index);
	}

	/** Rows of the item list, top first. */
	SnapshotArray<Actor> rows() {
		return ((Table) ((ScrollPane) sideMenu().getChildren().get(1)).getActor()).getChildren();
	}

	static String thumbnail(Actor row) {
		return path(((Group) row).getChildren().get(1));
	}

	List<String> rowThumbnails() {
		List<String> thumbnails = new ArrayList<>();
		for (Actor row : rows()) {
			thumbnails.add(thumbnail(row));
		}
		return thumbnails;
	}

	/** The speech bubble: its image and the three wish slots. */
	Group wishBubble() {
		for (Actor actor : stage().getActors()) {
			if (actor instanceof Group && ((Group) actor).getChildren().size == 4 && ((Group) actor).getChildren().get(1) instanceof Group) {
				return (Group) actor;
			}
		}
		return null;
	}

	Group wishSlot(int index) {
		return (Group) wishBubble().getChildren().get(index + 1);
	}

	/** The thumbnail each wish shows. */
	List<String> wishes() {
		List<String> wishes = new ArrayList<>();
		for (int slot = 0; slot < 3; slot++) {
			wishes.add(thumbnail(wishSlot(slot)));
		}
		return wishes;
	}

	boolean checked(int slot) {
		return wishSlot(slot).getChildren().size == 3;
	}

	/** Opens the tab of the item's kind and clicks its row, without waiting for the pick. */
	void pick(String thumbnail) {
		click(tab(TAB_FOLDERS.indexOf(folder(thumbnail))));
		game.render();
		for (Actor row : rows()) {
			if (thumbnail(row).equals(thumbnail)) {
				click(row);
				return;
			}
		}
		throw new AssertionError(thumbnail + " is not listed");
	}

	/** Picks the item and lets its animation and the wish check play out. */
	void choose(String thumbnail) {
		pick(thumbnail);
		advance(2.5f);
	}

	boolean shows(String path) {
		for (Actor actor : stage().getActors()) {
			if (actor instanceof Image && path(actor).equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays a quest to the end: waits for the menu, then meets the wishes until the key falls. A
	 * wish for the first dress is met from the start.
	 */
	void meetWishes() {
		advance(4);
		for (String wish : wishes()) {
			if (shows("images/ui/key.png")) {
				return;
			}
			choose(wish);
		}
	}

	/** The image folder of a thumbnail path, which names its kind. */
	static String folder(String thumbnail) {
		return thumbnail.split("/")[1];
	}

	static String thumbnailOf(String folder, String name, int number) {
		return "images/" + folder + "/" + name + number + "_thumbnail.png";
	}

}
