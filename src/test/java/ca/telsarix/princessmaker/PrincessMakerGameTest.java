/*
 * Plays the game end to end through HeadlessGame. Each test starts a fresh backend with an emptied
 * save, optionally writes unlock counts, launches, advances frames and clicks actors. It then
 * checks which images are on the stage, which textures were disposed, which screen is showing and
 * what the preferences hold. Counts are written before launch because the game reads the save only
 * when it is created, which is why one test builds a new HeadlessGame after writing.
 */
package ca.telsarix.princessmaker;

import static ca.telsarix.princessmaker.HeadlessGame.allDisposed;
import static ca.telsarix.princessmaker.HeadlessGame.drawnPath;
import static ca.telsarix.princessmaker.HeadlessGame.folder;
import static ca.telsarix.princessmaker.HeadlessGame.saveData;
import static ca.telsarix.princessmaker.HeadlessGame.texture;
import static ca.telsarix.princessmaker.HeadlessGame.textures;
import static ca.telsarix.princessmaker.HeadlessGame.thumbnailOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import ca.telsarix.princessmaker.Actors.ChestActor;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrincessMakerGameTest {

	/**
	 * Group 1 is the folder and group 2 the item number; for images/pets/pet3_thumbnail.png,
	 * number returns 3, and the [a-z_]+ part also accepts the head_ prefix.
	 */
	private static final Pattern THUMBNAIL = Pattern.compile("images/(\\w+)/[a-z_]+(\\d+)_thumbnail\\.png");

	private HeadlessGame player;
	private PrincessMakerGame game;

	@BeforeEach
	void newProcessWithNoSave() {
		// Emptying and flushing the save keeps one test's unlocks out of the next test's launch.
		player = new HeadlessGame();
		saveData().clear();
		saveData().flush();
	}

	/**
	 * The four counts are flushed so that a game launched afterwards reads them.
	 */
	private static void save(int castles, int dresses, int pets, int tiaras) {
		Preferences saveData = saveData();
		saveData.putInteger("unlocked_castles", castles);
		saveData.putInteger("unlocked_dresses", dresses);
		saveData.putInteger("unlocked_pets", pets);
		saveData.putInteger("unlocked_tiaras", tiaras);
		saveData.flush();
	}

	private static int number(String thumbnail) {
		Matcher matcher = THUMBNAIL.matcher(thumbnail);
		// A path that is not a numbered thumbnail fails the test and names the path in the
		// message.
		assertTrue(matcher.matches(), thumbnail);
		return Integer.parseInt(matcher.group(2));
	}

	/** An item among the first six of the folder that no wish asks for, other than skip. */
	private static String unwished(String folder, String name, List<String> wishes, String skip) {
		// Numbers start at 2. Because the three wishes are of different kinds, at most one wish
		// and the skip fall in one folder, so the loop ends by number 4. For example, with a wish
		// for body2 and skip body3, it returns body4.
		for (int number = 2; ; number++) {
			String thumbnail = thumbnailOf(folder, name, number);
			if (!wishes.contains(thumbnail) && !thumbnail.equals(skip)) {
				return thumbnail;
			}
		}
	}

	private List<ChestActor> chests() {
		List<ChestActor> chests = new ArrayList<>();
		// Only the stage's top-level actors are searched.
		for (Actor actor : player.stage().getActors()) {
			if (actor instanceof ChestActor) {
				chests.add((ChestActor) actor);
			}
		}
		return chests;
	}

	/** Plays a quest from the main screen's show to the unlock screen. */
	private void reachUnlockScreen() {
		player.meetWishes();
		// meetWishes returns once the key shows; the further 4 s are the same wait the key test
		// measures before the unlock screen appears.
		player.advance(4);
		assertSame(game.unlockScreen, game.getScreen());
	}

	@Test
	void startLoadsTheSoundsAndShowsThePrincessTabsAndThreeWishesOfDifferentKinds() {
		game = player.launch();
		assertTrue(game.assetManager.isLoaded("audio/music/glitter_blast.ogg", Music.class));
		assertTrue(game.assetManager.isLoaded("audio/general/welcome_to_my_kingdom.ogg", Sound.class));
		assertTrue(game.assetManager.isLoaded("audio/sfx/chest_open.ogg", Sound.class));
		assertSame(game.mainScreen, game.getScreen());
		// launch blocks until the assets are loaded, so they are checked before any frame; the 4 s
		// advance lets the menu and the wish bubble come up.
		player.advance(4);

		Stage stage = player.stage();
		assertSame(stage, game.mainScreen.dressImages.get(0).getStage());
		// Each head has its own back image, and exactly one of them is on the stage at the start.
		assertEquals(1, game.mainScreen.headBackImages.stream().filter(head -> head.getStage() == stage).count());
		assertEquals(5, ((Table) player.sideMenu().getChildren().get(0)).getChildren().size);
		List<String> wishes = player.wishes();
		// Three distinct folders among three wishes means no two wishes share a kind.
		assertEquals(3, new HashSet<>(wishes.stream().map(HeadlessGame::folder).toList()).size());
		for (String wish : wishes) {
			assertTrue(number(wish) >= 1 && number(wish) <= 6, wish);
			assertNotEquals("heads", folder(wish));
		}
	}

	@Test
	void tabsListAllHeadsAndTheUnlockedItemsNewestFirstAndAWishOpensItsTab() {
		game = player.launch();
		player.advance(4);
		// Each entry holds the folder, the file prefix and the number of rows listed, in side-menu
		// order. Heads list all nine; every other kind lists the six that a missing save leaves
		// unlocked.
		String[][] tabs = {{"heads", "head_", "9"}, {"bodies", "body", "6"}, {"tiaras", "tiara", "6"}, {"pets", "pet", "6"}, {"castles", "castle", "6"}};
		for (int tab = 0; tab < tabs.length; tab++) {
			// The current rows' textures are taken before the click, since switching tabs replaces
			// the rows and must dispose those textures.
			List<Texture> oldRows = textures(player.rows().first().getParent());
			player.click(player.tab(tab));
			player.advance(0.1f);
			assertTrue(allDisposed(oldRows));
			int count = Integer.parseInt(tabs[tab][2]);
			List<String> expected = new ArrayList<>();
			// Rows run newest first, so the expected list counts down, for example from body6 to
			// body1.
			for (int number = count; number >= 1; number--) {
				expected.add(thumbnailOf(tabs[tab][0], tabs[tab][1], number));
			}
			assertEquals(expected, player.rowThumbnails());
			assertTrue(HeadlessGame.path(player.tab(tab).getChildren().first()).endsWith("Tab_active.png"));
		}

		String wish = player.wishes().get(1);
		// Clicking a wish slot's first child opens the tab of that wish's kind.
		player.click(player.wishSlot(1).getChildren().first());
		player.advance(0.1f);
		int tab = HeadlessGame.TAB_FOLDERS.indexOf(folder(wish));
		assertTrue(HeadlessGame.path(player.tab(tab).getChildren().first()).endsWith("Tab_active.png"));
		assertTrue(player.rowThumbnails().contains(wish));
		assertTrue(player.rowThumbnails().stream().allMatch(row -> folder(row).equals(folder(wish))));
	}

	@Test
	void choosingItemsDressesThePrincessAndChecksTheWishes() {
		game = player.launch();
		player.advance(4);
		Stage stage = player.stage();
		List<String> wishes = player.wishes();

		player.choose(thumbnailOf("heads", "head_", 5));
		assertSame(stage, game.mainScreen.headBackImages.get(4).getStage());
		assertSame(stage, game.mainScreen.headFrontImages.get(4).getStage());

		// The second dress is clicked while the first is still being put on, so it is ignored.
		String dress = unwished("bodies", "body", wishes, null);
		// Passing the first dress as skip guarantees the ignored dress is a different item.
		String ignored = unwished("bodies", "body", wishes, dress);
		player.pick(dress);
		player.pick(ignored);
		player.advance(2);
		// Item numbers start at 1 and the image lists at 0, hence the minus 1; an image on no
		// stage has a null stage.
		assertSame(stage, game.mainScreen.dressImages.get(number(dress) - 1).getStage());
		assertNull(game.mainScreen.dressImages.get(number(ignored) - 1).getStage());

		String tiara = unwished("tiaras", "tiara", wishes, null);
		player.choose(tiara);
		assertSame(stage, game.mainScreen.tiaraImages.get(number(tiara) - 1).getStage());
		String pet = unwished("pets", "pet", wishes, null);
		player.choose(pet);
		assertSame(stage, game.mainScreen.petImages.get(number(pet) - 1).getStage());
		String castle = unwished("castles", "castle", wishes, null);
		player.choose(castle);
		assertSame(stage, game.mainScreen.castleImages.get(number(castle) - 1).getStage());
		// None of the chosen items was wished, so no slot is checked; a checked slot has a third
		// child.
		for (int slot = 0; slot < 3; slot++) {
			assertFalse(player.checked(slot));
		}

		// Slot textures are taken before the wish is met, since the check rebuilds the slots and
		// must dispose the old images.
		List<Texture> oldWishes = new ArrayList<>();
		for (int slot = 0; slot < 3; slot++) {
			oldWishes.addAll(textures(player.wishSlot(slot)));
		}
		player.choose(wishes.get(0));
		assertTrue(allDisposed(oldWishes));
		assertTrue(player.checked(0));
		assertFalse(player.checked(1));
		assertSame(game.mainScreen, game.getScreen());
	}

	@Test
	void meetingAllWishesDropsOneKeyAndOpensTheUnlockScreen() {
		game = player.launch();
		player.advance(4);
		// The spy replaces the public field, so later calls made through game.audioService are
		// recorded.
		game.audioService = spy(game.audioService);
		List<String> wishes = player.wishes();
		player.choose(wishes.get(0));
		// The last two are picked together, so both of their wish checks find all three met.
		player.pick(wishes.get(1));
		player.pick(wishes.get(2));
		player.advance(2);
		// The default verify expects exactly one call, so success plays once even though two wish
		// checks find all three wishes met.
		verify(game.audioService).playSuccess();
		assertTrue(player.shows("images/ui/key.png"));
		assertSame(game.mainScreen, game.getScreen());
		// Four more seconds carry the game from the key to the unlock screen.
		player.advance(4);
		assertSame(game.unlockScreen, game.getScreen());
	}

	@Test
	void aChestUnlocksTheLastItemOfTheOnlyIncompleteKindOnce() {
		// Castles are one short of their 16 images, every other kind is complete.
		save(15, 11, 32, 15);
		game = player.launch();
		// The first menu's textures are taken now, to show later that returning to the main screen
		// disposes them.
		List<Texture> firstMenu = textures(player.sideMenu());
		reachUnlockScreen();
		player.advance(1);
		List<ChestActor> chests = chests();
		// Two chests are clicked in a row, but only the first opens, as the draws below show.
		assertEquals(4, chests.size());
		player.click(chests.get(0));
		player.click(chests.get(1));
		player.advance(2.5f);

		assertEquals("images/chests/chest_open.png", drawnPath(chests.get(0)));
		assertEquals("images/chests/chest_closed.png", drawnPath(chests.get(1)));
		// The saved 15 castles plus the one unlocked item give 16, both in the service and in the
		// flushed save, while dresses stay at their saved 11.
		assertEquals(16, game.storageService.unlocked_castles);
		assertEquals(16, saveData().getInteger("unlocked_castles"));
		assertEquals(11, saveData().getInteger("unlocked_dresses"));
		// The first unlock room's textures are taken for the check after the second visit.
		List<Texture> firstRoom = textures(player.stage().getRoot());

		player.advance(4);
		assertSame(game.mainScreen, game.getScreen());
		// Back on the main screen, the first side menu has been rebuilt and its textures disposed.
		assertTrue(allDisposed(firstMenu));
		// The princess's own images are made once and stay.
		assertNotEquals(0, texture(game.mainScreen.dressImages.get(0)).getTextureObjectHandle());
		player.advance(4);
		assertEquals(3, player.wishes().size());
		player.click(player.tab(4));
		player.advance(0.1f);
		// The castle tab now lists all 16 rows, with the new castle16 first.
		assertEquals(16, player.rows().size);
		assertEquals(thumbnailOf("castles", "castle", 16), player.rowThumbnails().get(0));

		reachUnlockScreen();
		// Reaching the unlock screen again disposes the first visit's images, so each visit builds
		// its own room.
		assertTrue(allDisposed(firstRoom));
	}

	@Test
	void withEverythingUnlockedAllChestsOpenAndTheGameGoesBack() {
		// Every kind is at its full count, so nothing is left to unlock.
		save(16, 11, 32, 15);
		game = player.launch();
		reachUnlockScreen();
		player.advance(0.1f);
		for (ChestActor chest : chests()) {
			assertEquals("images/chests/chest_open.png", drawnPath(chest));
			// Chests that start open carry no listeners and take no clicks.
			assertEquals(0, chest.getListeners().size);
		}
		// With the 0.1 s already advanced, 3.5 s later the game has returned to the main screen by
		// itself, and the castle count is unchanged.
		player.advance(3.5f);
		assertSame(game.mainScreen, game.getScreen());
		assertEquals(16, game.storageService.unlocked_castles);
	}

	@Test
	void savedCountsAreReadOnStartAndMissingOrZeroKeepSix() {
		Preferences saveData = saveData();
		// Pets at 9 are read as saved, castles at 0 fall back to six, dresses are never written
		// and also stay at six, and prize_index is read into the service.
		saveData.putInteger("unlocked_pets", 9);
		saveData.putInteger("unlocked_castles", 0);
		saveData.putInteger("prize_index", 3);
		saveData.flush();
		// The next process reads the file, not the cache of this one.
		player = new HeadlessGame();
		game = player.launch();
		assertEquals(3, game.storageService.prize_index);
		player.advance(4);
		// Tabs 3, 4 and 1 are pets, castles and bodies in TAB_FOLDERS order.
		int[] tabs = {3, 4, 1};
		int[] counts = {9, 6, 6};
		String[] newest = {thumbnailOf("pets", "pet", 9), thumbnailOf("castles", "castle", 6), thumbnailOf("bodies", "body", 6)};
		for (int i = 0; i < tabs.length; i++) {
			player.click(player.tab(tabs[i]));
			player.advance(0.1f);
			assertEquals(counts[i], player.rows().size);
			assertEquals(newest[i], player.rowThumbnails().get(0));
		}
	}

}
