/*
 * Runs a dress-up scene on a libGDX Stage. The constructor loads every part image once, and show()
 * resets the picks, rebuilds the side menu and wish bubble, plays the entrance animations and
 * starts a quest of three random wishes. Tab clicks call buildUI, which lists the unlocked
 * thumbnails. Item clicks call selectDress, selectTiara, selectPet or selectCastle; each animates
 * the part in and then calls buildWishList. buildWishList counts met wishes into filledWishes and,
 * once all three match, calls awardKey, which leads through transitionToUnlockScreen to
 * game.unlockScreen. The index fields, wishList and wishItems form the shared state these steps
 * read and write.
 */
package ca.telsarix.princessmaker.Screens;

import ca.telsarix.princessmaker.Actors.ParticleEffectActor;
import ca.telsarix.princessmaker.Models.HeadConfig;
import ca.telsarix.princessmaker.Models.WishList;
import ca.telsarix.princessmaker.PrincessMakerGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;
import java.util.Random;

/**
 * As a Screen, it has show called on each entry, render on every frame and resize when the window
 * changes.
 */
public class MainScreen implements Screen {

    private PrincessMakerGame game;
    private Random random;

    /**
     * Camera and stage share one 1400 by 800 world, so every position in this class is in those
     * units whatever the window size.
     */
    private OrthographicCamera camera;
    private Stage stage;
    /**
     * Both effects are created once and reused; showHearts and showSparkles either start them or
     * restart them while still running.
     */
    private ParticleEffectActor heartEffect;
    private ParticleEffectActor sparkleEffect;

    /**
     * Parallel to headBackImages and headFrontImages by index. Each entry supplies tiara_x,
     * tiara_y, mouth_x, mouth_y and mouth_flip, which buildPrincess and selectTiara read for the
     * current headIndex.
     */
    private ArrayList<HeadConfig> headConfigs;

    /**
     * Index i in each list is item i of that category. Thumbnail files are found by number i + 1,
     * and the saved unlocked_* counts limit which indexes the menu offers.
     */
    public ArrayList<Image> headBackImages;
    public ArrayList<Image> headFrontImages;
    /**
     * Kept in the same file order as mouthFlippedImages, so one mouthIndex picks the matching
     * mouth in either list.
     */
    public ArrayList<Image> mouthImages;
    public ArrayList<Image> mouthFlippedImages;
    public ArrayList<Image> tiaraImages;
    public ArrayList<Image> dressImages;
    public ArrayList<Image> petImages;
    public ArrayList<Image> castleImages;

    /**
     * Holds the princess layers in draw order: head back, dress, head front and then mouthGroup.
     * Its position is the base for the tiara placement in buildPrincess.
     */
    private Group princessGroup;
    private Group mouthGroup;
    private Group tiaraGroup;
    /**
     * Pet and castle each have their own group, so their enter and exit animations move the group
     * while the image inside is swapped.
     */
    private Group petGroup;
    private Group castleGroup;
    private Group effectsGroup;

    /**
     * Fills the stage and lays out tabsTable and itemsScrollPane side by side. Sliding this table
     * sideways shows or hides the whole menu.
     */
    private Table sideMenuTable;
    private Table tabsTable;
    private Table itemsTable;
    private ScrollPane itemsScrollPane;

    /**
     * Each tab group holds either its active or its inactive image, and buildUI swaps them
     * whenever the tab changes.
     */
    private Group headTabGroup;
    private Image hairTabActiveImage;
    private Image hairTabInactiveImage;

    private Image speechBubbleImage;

    private Group dressTabGroup;
    private Image dressTabActiveImage;
    private Image dressTabInactiveImage;

    private Group tiaraTabGroup;
    private Image tiaraTabActiveImage;
    private Image tiaraTabInactiveImage;

    private Group petTabGroup;
    private Image petTabActiveImage;
    private Image petTabInactiveImage;

    private Group castleTabGroup;
    private Image castleTabActiveImage;
    private Image castleTabInactiveImage;

    /**
     * Holds the speech bubble and the three wish slots. It is scaled from 0 to 1 to pop in and
     * back to 0 to hide.
     */
    private Group wishlistGroup;
    private Group wishItemGroup1;
    private Group wishItemGroup2;
    private Group wishItemGroup3;

    /**
     * Indexes into the matching image lists. Tiara, pet and castle use -1 for nothing chosen.
     * wishList targets come from Random.nextInt and are never negative, so -1 never satisfies a
     * wish.
     */
    private int headIndex;
    private int mouthIndex;
    private int dressIndex;
    private int tiaraIndex;
    private int petIndex;
    private int castleIndex;

    private Image skyImage;
    private Image cloudImage1;
    private Image cloudImage2;
    private Image cloudImage3;
    private Image cloudImage4;
    private Image hillImage1;
    private Image hillImage2;
    private Image hillImage3;
    private Image groundImage;

    /**
     * Recounted from zero on each buildWishList, from 0 to 3. The select runnables read it before
     * their own rebuild, so it still holds the count from before the current pick.
     */
    private int filledWishes;

    private Image keyImage;
    private Image blackOverlay;
    /**
     * wishList holds the target index for each category, and wishItems holds the three category
     * names, one per wish slot in order. Both are replaced by newQuest.
     */
    private WishList wishList;
    private ArrayList<String> wishItems;

    /**
     * Set while a dress change is pending. Further dress clicks are ignored until the rebuild one
     * second later clears it.
     */
    private boolean dressSelectionDisabled = false;
    /**
     * Last name passed to buildUI. It may be a tab name such as "dresses" or a singular wish name
     * such as "dress".
     */
    private String activeTab;

    /**
     * Length of the exit move for the item already shown. show() sets these to 0 so the first pick
     * in a category has nothing to remove; each pick then sets a nonzero value for the next one.
     */
    private float tiaraUnloadDuration;
    private float petUnloadDuration;
    private float castleUnloadDuration;

    /**
     * Limits the welcome voice to the first show of this screen instance.
     */
    private boolean firstPlay = true;
    private InputMultiplexer inputMultiplexer;

    /**
     * Loads every image used in the scene once. Later shows reuse these Image actors and only
     * reposition them.
     */
    public MainScreen(final PrincessMakerGame game) {
        this.game = game;

        random = new Random();

        camera = new OrthographicCamera();
        // false keeps y pointing up, so (0, 0) is the bottom-left corner of the 1400 by 800 world.
        camera.setToOrtho(false, 1400, 800);
        // FitViewport scales that world to the window while keeping its aspect ratio.
        stage = new Stage(new FitViewport(1400, 800, camera));

        heartEffect = new ParticleEffectActor("heart_emitter");
        sparkleEffect = new ParticleEffectActor("sparkle_emitter");

        // Sparkles sit near the feet and hearts near the head of the princess once she is at rest.
        sparkleEffect.setPosition(670, 100);
        heartEffect.setPosition(670, 480);

        headConfigs = new ArrayList<>();

        headBackImages = new ArrayList<>();
        headFrontImages = new ArrayList<>();
        mouthImages = new ArrayList<>();
        mouthFlippedImages = new ArrayList<>();
        tiaraImages = new ArrayList<>();
        dressImages = new ArrayList<>();
        petImages = new ArrayList<>();
        castleImages = new ArrayList<>();

        // One bubble image is re-added on each buildWishList, not reloaded.
        speechBubbleImage = new Image(new Texture(Gdx.files.internal("images/ui/speechBubble.png")));

        //backgrounds
        skyImage = new Image(new Texture(Gdx.files.internal("images/backgrounds/sky.png")));
        cloudImage1 = new Image(new Texture(Gdx.files.internal("images/backgrounds/cloud1.png")));
        cloudImage2 = new Image(new Texture(Gdx.files.internal("images/backgrounds/cloud2.png")));
        // Clouds 3 and 4 reuse the pictures of clouds 1 and 2 as separate actors, so four clouds
        // can drift at different speeds.
        cloudImage3 = new Image(new Texture(Gdx.files.internal("images/backgrounds/cloud1.png")));
        cloudImage4 = new Image(new Texture(Gdx.files.internal("images/backgrounds/cloud2.png")));
        hillImage1 = new Image(new Texture(Gdx.files.internal("images/backgrounds/hill1.png")));
        hillImage2 = new Image(new Texture(Gdx.files.internal("images/backgrounds/hill2.png")));
        hillImage3 = new Image(new Texture(Gdx.files.internal("images/backgrounds/hill3.png")));
        groundImage = new Image(new Texture(Gdx.files.internal("images/backgrounds/ground.png")));

        // The instant alpha(0) is added first, so on the first act the clouds go transparent. The
        // timed fades added next then start from 0 and end at different times (5, 4, 3 and 6
        // seconds). These actions run once, after the images join the stage.
        cloudImage1.addAction(Actions.alpha(0));
        cloudImage2.addAction(Actions.alpha(0));
        cloudImage3.addAction(Actions.alpha(0));
        cloudImage4.addAction(Actions.alpha(0));
        cloudImage1.addAction(Actions.alpha(1, 5));
        cloudImage2.addAction(Actions.alpha(1, 4));
        cloudImage3.addAction(Actions.alpha(1, 3));
        cloudImage4.addAction(Actions.alpha(1, 6));

        //body dresses
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body1.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body2.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body3.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body4.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body5.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body6.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body7.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body8.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body9.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body10.png"))));
        dressImages.add(new Image(new Texture(Gdx.files.internal("images/bodies/body11.png"))));

        //heads
        //0
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_1_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_1_front.png"))));
        headConfigs.add(new HeadConfig(15, 265, 100, 205, true));
        //1
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_2_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_2_front.png"))));
        headConfigs.add(new HeadConfig(5, 270, 79, 204, false));
        //2
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_3_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_3_front.png"))));
        headConfigs.add(new HeadConfig(15, 270, 105, 204, true));
        //3
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_4_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_4_front.png"))));
        headConfigs.add(new HeadConfig(7, 270, 80, 202, false));
        //4
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_5_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_5_front.png"))));
        headConfigs.add(new HeadConfig(20, 270, 98, 207, true));
        //5
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_6_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_6_front.png"))));
        headConfigs.add(new HeadConfig(15, 270, 98, 207, true));
        //6
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_7_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_7_front.png"))));
        headConfigs.add(new HeadConfig(13, 273, 98, 207, true));
        //7
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_8_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_8_front.png"))));
        headConfigs.add(new HeadConfig(12, 270, 105, 208, true));
        //8
        headBackImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_9_back.png"))));
        headFrontImages.add(new Image(new Texture(Gdx.files.internal("images/heads/head_9_front.png"))));
        headConfigs.add(new HeadConfig(15, 270, 77, 202, false));

        //mouths
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth1.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth2.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth3.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth4.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth6.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth5.png"))));
        mouthImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth7.png"))));

        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth1_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth2_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth3_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth4_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth6_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth5_flipped.png"))));
        mouthFlippedImages.add(new Image(new Texture(Gdx.files.internal("images/mouths/mouth7_flipped.png"))));

        //tiaras
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara1.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara2.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara3.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara4.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara5.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara6.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara7.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara8.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara9.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara10.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara11.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara12.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara13.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara14.png"))));
        tiaraImages.add(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara15.png"))));

        //pets
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet1.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet2.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet3.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet4.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet5.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet6.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet7.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet8.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet9.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet10.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet11.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet12.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet13.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet14.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet15.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet16.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet17.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet18.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet19.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet20.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet21.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet22.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet23.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet24.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet25.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet26.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet27.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet28.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet29.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet30.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet31.png"))));
        petImages.add(new Image(new Texture(Gdx.files.internal("images/pets/pet32.png"))));

        //castles
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle1.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle2.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle3.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle4.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle5.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle6.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle7.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle8.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle9.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle10.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle11.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle12.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle13.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle14.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle15.png"))));
        castleImages.add(new Image(new Texture(Gdx.files.internal("images/castles/castle16.png"))));

        //key
        keyImage = new Image(new Texture(Gdx.files.internal("images/ui/key.png")));

    }

    @Override
    public void show() {
        // Removes every actor along with its actions and listeners. Delayed runnables left from
        // the last visit, such as a pending key drop or screen change, cannot fire on this one.
        stage.clear();
        // Frees the textures that the previous visit made for the tabs, lists and overlay. They are
        // all made anew below. On the first show the fields are still null.
        game.uiService.disposeImages(hairTabActiveImage, hairTabInactiveImage, dressTabActiveImage, dressTabInactiveImage, tiaraTabActiveImage, tiaraTabInactiveImage, petTabActiveImage, petTabInactiveImage, castleTabActiveImage, castleTabInactiveImage, itemsTable, wishItemGroup1, wishItemGroup2, wishItemGroup3, blackOverlay);
        // The background texture sits in a drawable rather than in a child Image, so it is
        // released on its own.
        if (itemsTable != null) {
            ((SpriteDrawable) itemsTable.getBackground()).getSprite().getTexture().dispose();
        }

        // The welcome voice is queued half a second into the first visit only.
        if(firstPlay == true) {
            firstPlay = false;
            Runnable run = new Runnable() {
                @Override
                public void run () {
                    game.audioService.playWelcome();
                }
            };
            stage.addAction(Actions.delay(0.5f, Actions.run(run)));
        }

        // headIndex 0 is a placeholder; newQuest replaces it with a random head before the first
        // buildPrincess.
        dressIndex = 0;
        headIndex = 0;
        mouthIndex = 2;
        tiaraIndex = -1;
        petIndex = -1;
        castleIndex = -1;

        // The saved unlocked_* counts must be loaded before newQuest and buildUI read them.
        game.storageService.loadGame();

        // Backgrounds are placed again on every show. render keeps moving the clouds, so without
        // this they would start wherever the last visit left them.
        hillImage1.setPosition(400, 50);
        hillImage2.setPosition(-50, 120);
        hillImage3.setPosition(0, 190);
        groundImage.setPosition(0, 0);

        cloudImage3.setPosition(640, 470);
        cloudImage1.setPosition(0, 450);
        cloudImage4.setPosition(300, 400);
        cloudImage2.setPosition(900, 350);

        // head 1
        headBackImages.get(0).setPosition(150, 345);
        headFrontImages.get(0).setPosition(150, 345);
        // head 2
        headBackImages.get(1).setPosition(160, 342);
        headFrontImages.get(1).setPosition(160, 342);
        // head 3
        headBackImages.get(2).setPosition(160, 330);
        headFrontImages.get(2).setPosition(160, 330);
        // head 4
        headBackImages.get(3).setPosition(164, 340);
        headFrontImages.get(3).setPosition(164, 340);
        // head 5
        headBackImages.get(4).setPosition(160, 345);
        headFrontImages.get(4).setPosition(160, 345);
        // head 6
        headBackImages.get(5).setPosition(160, 350);
        headFrontImages.get(5).setPosition(160, 350);
        // head 7
        headBackImages.get(6).setPosition(166, 355);
        headFrontImages.get(6).setPosition(166, 355);
        // head 8
        headBackImages.get(7).setPosition(160, 345);
        headFrontImages.get(7).setPosition(160, 345);
        // head 9
        headBackImages.get(8).setPosition(170, 353);
        headFrontImages.get(8).setPosition(170, 353);

        // Tab images are created on each show and freed by the disposeImages call at the top of
        // the next show.
        hairTabActiveImage = new Image(new Texture(Gdx.files.internal("images/ui/hairTab_active.png")));
        hairTabInactiveImage = new Image(new Texture(Gdx.files.internal("images/ui/hairTab_inactive.png")));
        dressTabActiveImage = new Image(new Texture(Gdx.files.internal("images/ui/dressTab_active.png")));
        dressTabInactiveImage = new Image(new Texture(Gdx.files.internal("images/ui/dressTab_inactive.png")));
        tiaraTabActiveImage = new Image(new Texture(Gdx.files.internal("images/ui/tiaraTab_active.png")));
        tiaraTabInactiveImage = new Image(new Texture(Gdx.files.internal("images/ui/tiaraTab_inactive.png")));
        petTabActiveImage = new Image(new Texture(Gdx.files.internal("images/ui/petTab_active.png")));
        petTabInactiveImage = new Image(new Texture(Gdx.files.internal("images/ui/petTab_inactive.png")));
        castleTabActiveImage = new Image(new Texture(Gdx.files.internal("images/ui/castleTab_active.png")));
        castleTabInactiveImage = new Image(new Texture(Gdx.files.internal("images/ui/castleTab_inactive.png")));

        princessGroup = new Group();
        // Puts the princess's resting spot at (370, 40). buildPrincess reads this to place the
        // tiara.
        princessGroup.setPosition(370, 40);

        mouthGroup = new Group();
        // Relative to princessGroup; the mouth image inside it takes the per-head offset from
        // HeadConfig.
        mouthGroup.setPosition(180, 300);

        tiaraGroup = new Group();

        petGroup = new Group();
        // The pet starts off-screen at x = -300 until the first pick walks it in. The origin is
        // the pivot for its wobble.
        petGroup.setPosition(-300, 50);
        petGroup.setOrigin(145, 50);

        castleGroup = new Group();
        // (30, 440) is the castle's resting position, which selectCastle also returns it to at the
        // end.
        castleGroup.setPosition(30, 440);

        sideMenuTable = new Table();
        // The table fills the stage with its content pushed to the right edge, so moving the
        // table's x slides the menu on and off screen.
        sideMenuTable.right();
        sideMenuTable.setFillParent(true);

        tabsTable = new Table();

        itemsTable = new Table();
        itemsTable.setBackground(new SpriteDrawable(new Sprite(new Texture(Gdx.files.internal("images/ui/rightMenu_background.png")))));
        itemsTable.pad(10);

        itemsScrollPane = new ScrollPane(itemsTable);
        // Overscroll is turned off so the list stops at its ends without bouncing.
        itemsScrollPane.setOverscroll(false, false);

        sideMenuTable.row();

        // Tabs and item list go in one row, tabs on the left.
        sideMenuTable.add(tabsTable);
        sideMenuTable.add(itemsScrollPane);

        // Add order is draw order. The castle sits behind the hills so it can sink out of sight
        // behind them, and the side menu is drawn over the princess and pet.
        stage.addActor(skyImage);
        stage.addActor(cloudImage1);
        stage.addActor(cloudImage2);
        stage.addActor(cloudImage3);
        stage.addActor(cloudImage4);
        stage.addActor(castleGroup);
        stage.addActor(hillImage3);
        stage.addActor(hillImage2);
        stage.addActor(hillImage1);
        stage.addActor(groundImage);
        stage.addActor(princessGroup);
        stage.addActor(petGroup);
        stage.addActor(sideMenuTable);

        // Pivot for the entrance wobble, at the bottom of the princess group.
        princessGroup.setOrigin(298, 0);

        // Wobbles between +1.2 and -1.2 degrees, 0.075 seconds each way, until removed.
        RepeatAction expressHappy = Actions.forever(Actions.sequence(Actions.rotateTo(1.2f, 0.075f) , Actions.rotateTo(-1.2f, 0.075f)) );
        princessGroup.setRotation(0);
        // The instant 1000 px shift runs on the first act, before the timed slide that follows.
        // The princess therefore starts off the right edge, slides back to x = 370 over 2 seconds,
        // stops wobbling and straightens in 0.1 seconds.
        princessGroup.addAction(Actions.moveBy(1000, 0));
        princessGroup.addAction(expressHappy);
        princessGroup.addAction(Actions.sequence(Actions.moveBy(-1000, 0, 2), Actions.removeAction(expressHappy), Actions.rotateTo(0, 0.1f)));
        // Puts the menu 1180 px to the right at once, mostly off screen, until showSideMenu runs.
        sideMenuTable.addAction(Actions.moveTo(1180, 0, 0));

        //show side menu
        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                showSideMenu();
            }
        };
        // 2.5 seconds lets the 2 second entrance finish before the menu slides in.
        stage.addAction(Actions.delay(2.5f, Actions.run(runner1)));

        // Added after the princess group so the tiara draws over the head; buildPrincess sets its
        // position.
        stage.addActor(tiaraGroup);

        // Zero here makes the first pick of each category in this visit appear without an exit
        // move first.
        castleUnloadDuration = 0;
        tiaraUnloadDuration = 0;
        petUnloadDuration = 0;

        headTabGroup = new Group();
        // Tabs pass plural names, while wish slots pass the singular ones. buildUI accepts both
        // forms for every category except hair.
        headTabGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI("hair");
            }
        });

        dressTabGroup = new Group();
        dressTabGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI("dresses");
            }
        });

        tiaraTabGroup = new Group();
        tiaraTabGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI("tiaras");
            }
        });

        petTabGroup = new Group();
        petTabGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI("pets");
            }
        });

        castleTabGroup = new Group();
        castleTabGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI("castles");
            }
        });

        tabsTable.clearChildren();
        // Each tab cell is 145 by 136 with 10 px above and below.
        tabsTable.add(headTabGroup).height(136).width(145).padTop(10).padBottom(10).row();
        tabsTable.add(dressTabGroup).height(136).width(145).padTop(10).padBottom(10).row();
        tabsTable.add(tiaraTabGroup).height(136).width(145).padTop(10).padBottom(10).row();
        tabsTable.add(petTabGroup).height(136).width(145).padTop(10).padBottom(10).row();
        tabsTable.add(castleTabGroup).height(136).width(145).padTop(10).padBottom(10).row();

        wishlistGroup = new Group();
        wishItemGroup1 = new Group();
        wishItemGroup2 = new Group();
        wishItemGroup3 = new Group();

        // The bubble starts at scale 0, hidden, and newQuest grows it in after a delay.
        wishlistGroup.setPosition(820, 260);
        wishlistGroup.setScale(0);
        stage.addActor(wishlistGroup);

        // Order matters. newQuest needs the wish groups made above and sets the random headIndex
        // that buildPrincess then draws. buildUI opens the hair tab last.
        newQuest();
        buildPrincess();
        buildUI("hair");

        // Added after the other actors so hearts and sparkles draw over the scene.
        effectsGroup = new Group();
        effectsGroup.addActor(sparkleEffect);
        effectsGroup.addActor(heartEffect);
        stage.addActor(effectsGroup);

        // Sized to cover the whole world. It is put on stage only by transitionToUnlockScreen.
        blackOverlay = new Image(new Texture(Gdx.files.internal("images/ui/black_swatch.png")));
        blackOverlay.setSize(stage.getWidth(), stage.getHeight());

        // Scaling grows from (0, 380) in the group, so the bubble pops out from that point.
        wishlistGroup.setOrigin(0, 380);

        // The input processor is set again on every show, so this stage receives input whenever
        // the screen is active.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Redraws the tabs and fills the scrolling list for one category. Each shown row carries a
     * click listener that applies that item.
     */
    private void buildUI(final String activeTab) {

        // layout first so the pane knows the new size; updateVisualScroll then jumps to the top
        // instead of easing there.
        itemsScrollPane.layout();
        itemsScrollPane.setScrollY(0);
        itemsScrollPane.updateVisualScroll();

        this.activeTab = activeTab;
        // Stays 0 for a name that matches no category, giving all tabs inactive and an empty list.
        int itemCount = 0;

        headTabGroup.clearChildren();
        if (this.activeTab.equals("hair")) {
            headTabGroup.addActor(hairTabActiveImage);
            itemCount = headBackImages.size();
        } else {
            headTabGroup.addActor(hairTabInactiveImage);
        }

        dressTabGroup.clearChildren();
        if (this.activeTab.equals("dresses") || this.activeTab.equals("dress")) {
            dressTabGroup.addActor(dressTabActiveImage);
            itemCount = dressImages.size();
        } else {
            dressTabGroup.addActor(dressTabInactiveImage);
        }

        tiaraTabGroup.clearChildren();
        if (this.activeTab.equals("tiaras") || this.activeTab.equals("tiara")) {
            tiaraTabGroup.addActor(tiaraTabActiveImage);
            itemCount = tiaraImages.size();
        } else {
            tiaraTabGroup.addActor(tiaraTabInactiveImage);
        }

        petTabGroup.clearChildren();
        if (this.activeTab.equals("pets") || this.activeTab.equals("pet")) {
            petTabGroup.addActor(petTabActiveImage);
            itemCount = petImages.size();
        } else {
            petTabGroup.addActor(petTabInactiveImage);
        }

        castleTabGroup.clearChildren();
        if (this.activeTab.equals("castles") || this.activeTab.equals("castle")) {
            castleTabGroup.addActor(castleTabActiveImage);
            itemCount = castleImages.size();
        } else {
            castleTabGroup.addActor(castleTabInactiveImage);
        }

        // Each row's textures are made for this list only, so they are freed with the row.
        game.uiService.disposeImages(itemsTable);
        // Rows are rebuilt from scratch each time, so a list never mixes two categories.
        itemsTable.clearChildren();

        // Counts down so the highest index sits at the top. With unlocked_dresses = 3 the rows are
        // j = 2, 1, 0, showing body3, body2 and body1 thumbnails. A locked j gets a group that is
        // never added to the table.
        for (int j = itemCount - 1; j >= 0; j--) {

            Group itemLayout = new Group();

            if (this.activeTab.equals("hair")) {
                itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
                // Every head is listed; hair has no unlock check. The file number is j + 1, so j =
                // 0 loads head_1_thumbnail.png.
                itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/heads/head_" + (j + 1) + "_thumbnail.png"))));

                // j changes as the loop runs, so each listener captures its own final copy of the
                // row's index.
                final int finalItemIndex = j;
                itemLayout.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // A head change rebuilds the princess and the wish list at once, with no
                        // animation or sound.
                        headIndex = finalItemIndex;
                        buildPrincess();
                        buildWishList();
                    }
                });

                itemsTable.add(itemLayout).size(136).pad(10).row();
            }
            if (this.activeTab.equals("dresses") || this.activeTab.equals("dress")) {
                // Only indexes below the saved count get a row, so locked dresses are never
                // offered.
                if (game.storageService.unlocked_dresses > j) {
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/bodies/body" + (j + 1) + "_thumbnail.png"))));

                    final int finalItemIndex = j;
                    itemLayout.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            selectDress(finalItemIndex);
                        }
                    });

                    itemsTable.add(itemLayout).size(136).pad(10).row();
                }
            }
            if (this.activeTab.equals("tiaras") || this.activeTab.equals("tiara")) {
                if (game.storageService.unlocked_tiaras > j) {
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/tiaras/tiara" + (j + 1) + "_thumbnail.png"))));

                    final int finalItemIndex = j;
                    itemLayout.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            selectTiara(finalItemIndex);
                        }
                    });

                    itemsTable.add(itemLayout).size(136).pad(10).row();
                }
            }
            if (this.activeTab.equals("pets") || this.activeTab.equals("pet")) {
                if (game.storageService.unlocked_pets > j) {
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/pets/pet" + (j + 1) + "_thumbnail.png"))));

                    final int finalItemIndex = j;
                    itemLayout.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            selectPet(finalItemIndex);
                        }
                    });

                    itemsTable.add(itemLayout).size(136).pad(10).row();
                }

            }
            if (this.activeTab.equals("castles") || this.activeTab.equals("castle")) {
                if (game.storageService.unlocked_castles > j) {
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
                    itemLayout.addActor(new Image(new Texture(Gdx.files.internal("images/castles/castle" + (j + 1) + "_thumbnail.png"))));

                    final int finalItemIndex = j;
                    itemLayout.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            selectCastle(finalItemIndex);
                        }
                    });

                    itemsTable.add(itemLayout).size(136).pad(10).row();
                }
            }
        }
    }

    /**
     * A finished effect is started afresh; one still running is reset so a new burst begins at
     * once.
     */
    private void showHearts() {

        if(heartEffect.effect.isComplete()) {
            heartEffect.start();
        } else {
            heartEffect.effect.reset();
        }

    }

    private void showSparkles() {
        if(sparkleEffect.effect.isComplete()) {
            sparkleEffect.start();
        } else {
            sparkleEffect.effect.reset();
        }

    }

    /**
     * Starts a quest: picks a random head and three wishes from different categories, then draws
     * the bubble.
     */
    public void newQuest() {
        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                wishlistGroup.addAction(Actions.scaleTo(1, 1, 0.5f));
            }
        };
        // The bubble pops in at 2.25 seconds, just before the side menu arrives at 2.5.
        stage.addAction(Actions.delay(2.25f, Actions.run(runner1)));

        headIndex = random.nextInt(headFrontImages.size());
        wishItems = new ArrayList<>();
        wishList = new WishList();

        ArrayList<String> tempStuffList = new ArrayList<String>();
        tempStuffList.add("castle");
        tempStuffList.add("dress");
        tempStuffList.add("pet");
        tempStuffList.add("tiara");

        int index = 0;

        // Categories are drawn without replacement, so the three wishes always name different
        // categories and one of the four is left out. Example: stuffIndex 2 on [castle, dress,
        // pet, tiara] picks "pet", sets index = nextInt(unlocked_pets) and leaves [castle, dress,
        // tiara].
        while (wishItems.size() < 3) {

            int stuffIndex = random.nextInt(tempStuffList.size());

            wishItems.add(tempStuffList.get(stuffIndex));

            if (tempStuffList.get(stuffIndex).equals("castle")) {
                // Random.nextInt needs a positive bound, so each unlocked count must be at least
                // 1.
                index = random.nextInt(game.storageService.unlocked_castles);
            }
            if (tempStuffList.get(stuffIndex).equals("dress")) {
                index = random.nextInt(game.storageService.unlocked_dresses);
            }
            if (tempStuffList.get(stuffIndex).equals("pet")) {
                index = random.nextInt(game.storageService.unlocked_pets);
            }
            if (tempStuffList.get(stuffIndex).equals("tiara")) {
                index = random.nextInt(game.storageService.unlocked_tiaras);
            }

            // index is always set by one of the four branches above, since the list holds only
            // these names.
            wishList.setItem(tempStuffList.get(stuffIndex), index);
            tempStuffList.remove(stuffIndex);
        }

        buildWishList();
    }

    /**
     * Hides the bubble and menu, then drops a spinning key. After 2.5 seconds it starts the fade
     * to the unlock screen.
     */
    private void awardKey() {
        wishlistGroup.addAction(Actions.scaleTo(0, 0, 0.5f));
        hideSideMenu();

        keyImage.setOrigin(keyImage.getWidth() / 2, keyImage.getHeight() / 2);
        keyImage.setScale(0.5f);
        keyImage.setPosition(900, 1200);
        // After 0.5 seconds the half-size key falls from above the top edge to y = -40 over 2
        // seconds with a bounce. Its 720 degree spin lasts 2.5 seconds, so both end together.
        keyImage.addAction(Actions.delay(0.5f, Actions.moveTo(900, -40, 2, Interpolation.bounceOut)));
        keyImage.addAction(Actions.rotateBy(720, 2.5f));
        stage.addActor(keyImage);

        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                keyImage.clearListeners();
                transitionToUnlockScreen();
            }
        };
        stage.addAction(Actions.delay(2.5f, Actions.run(runner1)));
    }

    /**
     * Fades the black overlay in from 0 to 1 over one second and switches screens at the one
     * second mark. The switch lands about 3.5 seconds after the last wish is met.
     */
    private void transitionToUnlockScreen() {
        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                game.setScreen(game.unlockScreen);
            }
        };
        stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(runner1)));

        stage.addActor(blackOverlay);
        blackOverlay.addAction(Actions.alpha(0));
        blackOverlay.addAction(Actions.alpha(1, 1));
    }

    /**
     * Rebuilds the wish bubble from wishItems and recounts which wishes the current picks satisfy.
     * Each select method calls it after its animation, and a hair click calls it at once.
     */
    private void buildWishList() {
        filledWishes = 0;

        int index = 0;
        wishlistGroup.clearChildren();

        wishItemGroup1.clearListeners();
        wishItemGroup2.clearListeners();
        wishItemGroup3.clearListeners();

        // Their background, thumbnail and checkmark textures are made anew below, so the old ones
        // are freed first.
        game.uiService.disposeImages(wishItemGroup1, wishItemGroup2, wishItemGroup3);
        wishItemGroup1.clearChildren();
        wishItemGroup2.clearChildren();
        wishItemGroup3.clearChildren();
        wishlistGroup.addActor(speechBubbleImage);
        wishlistGroup.addActor(wishItemGroup1);
        wishlistGroup.addActor(wishItemGroup2);
        wishlistGroup.addActor(wishItemGroup3);
        // Slots go top to bottom in the bubble: slot 1 at y = 370, slot 2 at 220, slot 3 at 70.
        wishItemGroup1.setPosition(58, 370);
        wishItemGroup2.setPosition(58, 220);
        wishItemGroup3.setPosition(58, 70);

        wishItemGroup1.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
        wishItemGroup1.addActor(getWishListImage(wishItems.get(0)));
        // Clicking a wish opens the list for that wish's category, using the singular name.
        wishItemGroup1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI(wishItems.get(0));
            }
        });

        wishItemGroup2.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
        wishItemGroup2.addActor(getWishListImage(wishItems.get(1)));
        wishItemGroup2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI(wishItems.get(1));
            }
        });

        wishItemGroup3.addActor(new Image(new Texture(Gdx.files.internal("images/ui/rightMenuTab_itemBackground.png"))));
        wishItemGroup3.addActor(getWishListImage(wishItems.get(2)));
        wishItemGroup3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.audioService.playClick();
                buildUI(wishItems.get(2));
            }
        });

        // Goes over the wishes in slot order, so index matches the slot that gets the checkmark.
        // Example: wishes [pet, castle, tiara] with only the pet matching give filledWishes = 1
        // and a check on slot 1 only.
        for (String stuff : wishItems) {

            boolean filled = false;

            if (stuff.equals("castle")) {
                if (castleIndex == wishList.castle) {
                    filled = true;
                }
            }
            if (stuff.equals("dress")) {
                if (dressIndex == wishList.dress) {
                    filled = true;
                }
            }
            if (stuff.equals("pet")) {
                if (petIndex == wishList.pet) {
                    filled = true;
                }
            }
            if (stuff.equals("tiara")) {
                if (tiaraIndex == wishList.tiara) {
                    filled = true;
                }
            }

            if (filled) {
                filledWishes++;

                Image checkImage = new Image(new Texture(Gdx.files.internal("images/ui/checkmark.png")));
                // Placed relative to the slot, near its lower edge.
                checkImage.setPosition(80, -20);

                switch (index) {
                    case 0:
                        wishItemGroup1.addActor(checkImage);
                        break;
                    case 1:
                        wishItemGroup2.addActor(checkImage);
                        break;
                    case 2:
                        wishItemGroup3.addActor(checkImage);
                        break;
                }
            }
            index++;
        }

        // Meeting all three wishes plays the success sound and starts the key sequence that ends
        // on the unlock screen. The key stays on the stage until the next show, so a later check
        // of the same quest does not award it again.
        if (filledWishes == 3 && !keyImage.hasParent()) {
            game.audioService.playSuccess();
            awardKey();
        }
    }

    /**
     * Builds the thumbnail of a wish's target item. The stored index is 0-based, so castle 0 loads
     * castle1_thumbnail.png. An unknown name gives an empty Image.
     */
    private Image getWishListImage(String itemType) {

        if (itemType.equals("castle")) {
            return new Image(new Texture(Gdx.files.internal("images/castles/castle" + (wishList.castle + 1) + "_thumbnail.png")));
        }
        if (itemType.equals("dress")) {
            return new Image(new Texture(Gdx.files.internal("images/bodies/body" + (wishList.dress + 1) + "_thumbnail.png")));
        }
        if (itemType.equals("pet")) {
            return new Image(new Texture(Gdx.files.internal("images/pets/pet" + (wishList.pet + 1) + "_thumbnail.png")));
        }
        if (itemType.equals("tiara")) {
            return new Image(new Texture(Gdx.files.internal("images/tiaras/tiara" + (wishList.tiara + 1) + "_thumbnail.png")));
        }
        return new Image();
    }

    /**
     * Replaces the tiara. The old one rises 380 px out of view, the new one is swapped in at the
     * head's offset, and it falls back 380 px over 0.8 seconds. The wish check follows.
     */
    private void selectTiara(final int tiaraIndex) {

        final Runnable playDescend = new Runnable() {
            @Override
            public void run() {
                game.audioService.playEffect("descend", 0.5f);
            }
        };

        // A nonzero exit time means a tiara was already placed, so the ascend sound marks its
        // removal.
        if (tiaraUnloadDuration > 0) {
            game.audioService.playEffect("ascend", 0.5f);
        }

        // The parameter shadows the field, so the runnables below use the value passed in.
        this.tiaraIndex = tiaraIndex;

        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                tiaraGroup.clearChildren();
                // Positions inside tiaraGroup use the current head's offset, the same as
                // buildPrincess uses for a placed tiara.
                tiaraImages.get(tiaraIndex).setPosition(headConfigs.get(headIndex).tiara_x, headConfigs.get(headIndex).tiara_y);
                tiaraGroup.addActor(tiaraImages.get(tiaraIndex));
            }
        };

        Runnable runner2 = new Runnable() {
            @Override
            public void run() {

                if (tiaraIndex == wishList.tiara) {
                    showHearts();
                    // Example: with filledWishes = 1 before this pick, a matching tiara plays its
                    // voice line and the rebuild counts 2. With filledWishes = 2, the voice is
                    // skipped and the success sound from buildWishList plays instead.
                    if (filledWishes < 2) {
                        game.audioService.playPositiveTiara();
                    }
                }
                buildWishList();
            }
        };

        // The up and down moves cancel, so the group ends where buildPrincess put it. A zero first
        // exit time means the rise happens in a single frame.
        tiaraGroup.addAction(Actions.sequence(Actions.moveBy(0, 380, tiaraUnloadDuration, Interpolation.sine), Actions.run(runner1), Actions.run(playDescend), Actions.moveBy(0, -380, 0.8f, Interpolation.sineIn), Actions.run(runner2)));

        // Set after the sequence is queued, so this pick used the earlier value for its own exit.
        this.tiaraUnloadDuration = 0.5f;
    }


    /**
     * Changes the dress behind a burst of sparkles. The body is swapped after one second and the
     * wish is checked at 1.5 seconds.
     */
    private void selectDress(final int dressIndex) {
        if (dressSelectionDisabled == false) {
            dressSelectionDisabled = true;
            // The field changes at once, so any wish rebuild during the delay already counts the
            // new dress.
            this.dressIndex = dressIndex;
            game.audioService.playEffect("twinkle", 0.2f);
            showSparkles();

            Runnable runner1 = new Runnable() {
                @Override
                public void run() {
                    buildPrincess();
                    // Clearing the lock here accepts the next dress click once the body has been
                    // swapped.
                    dressSelectionDisabled = false;
                }
            };

            Runnable runner2 = new Runnable() {
                @Override
                public void run() {

                    if (dressIndex == wishList.dress) {
                        showHearts();

                        if (filledWishes < 2) {
                            game.audioService.playPositiveDress();
                        }
                    }
                    buildWishList();
                }
            };

            stage.addAction(Actions.delay(1, Actions.run(runner1)));
            stage.addAction(Actions.delay(1.5f, Actions.run(runner2)));
        }

    }

    /**
     * Walks a new pet in. Any current pet first drops 320 px out of view, then the group jumps off
     * the left edge, swaps the image and walks 420 px right to x = 120 over one second.
     */
    private void selectPet(final int petIndex) {
        // Zero exit time means no pet was shown yet, so the short walking sound plays instead of
        // the long one.
        if (petUnloadDuration == 0) {
            game.audioService.playEffect("walking", 0.5f);
        } else {
            game.audioService.playEffect("longwalk", 0.5f);
        }

        // Stops any pet animation still running, wobble included, before the new sequence starts.
        petGroup.clearActions();
        this.petIndex = petIndex;

        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                petGroup.clearChildren();
                petGroup.addActor(petImages.get(petIndex));
            }
        };

        Runnable runner2 = new Runnable() {
            @Override
            public void run() {

                if (petIndex == wishList.pet) {
                    showHearts();

                    if (filledWishes < 2) {
                        game.audioService.playPositivePet();
                    }
                }
                buildWishList();
            }
        };
        // Wobbles between +3.3 and -3.3 degrees, 0.07 seconds each way, for the walk. It is
        // removed and the rotation zeroed after the wish check.
        RepeatAction expressHappy = Actions.forever(Actions.sequence(Actions.rotateTo(3.3f, 0.07f), Actions.rotateTo(-3.3f, 0.07f)));
        petGroup.addAction(expressHappy);

        petGroup.addAction(Actions.sequence(Actions.moveBy(0, -320, petUnloadDuration), Actions.moveTo(-300, 50), Actions.run(runner1), Actions.moveBy(420, 0, 1), Actions.run(runner2), Actions.removeAction(expressHappy), Actions.rotateTo(0)));

        this.petUnloadDuration = 0.75f;
    }

    /**
     * Sinks the current castle 320 px behind the hills while it shakes, swaps the image and raises
     * the new castle 320 px from y = 120 back to 440 over one second. The wish check follows.
     */
    private void selectCastle(final int castleIndex) {
        game.audioService.playEffect("rumble", 1f);

        // Drops any unfinished castle animation so it cannot fight the new one over position.
        castleGroup.clearActions();
        this.castleIndex = castleIndex;

        Runnable runner1 = new Runnable() {
            @Override
            public void run() {
                castleGroup.clearChildren();
                castleGroup.addActor(castleImages.get(castleIndex));
            }
        };

        Runnable runner2 = new Runnable() {
            @Override
            public void run() {

                if (castleIndex == wishList.castle) {
                    showHearts();

                    if (filledWishes < 2) {
                        game.audioService.playPositiveCastle();
                    }
                }
                buildWishList();
            }
        };

        // A sideways shake of 7 px each way, 0.02 seconds per step. It stops before the new castle
        // rises.
        RepeatAction expressHappy = Actions.forever(Actions.sequence(Actions.moveBy(7, 0, 0.02f), Actions.moveBy(-7, 0, 0.02f)));
        castleGroup.addAction(expressHappy);
        // The closing moveTo(30, 440) pins the exact rest position after the relative moves and
        // shaking.
        castleGroup.addAction(Actions.sequence(Actions.moveBy(0, -320, castleUnloadDuration, Interpolation.sine), Actions.run(runner1), Actions.removeAction(expressHappy), Actions.moveTo(30, 120), Actions.moveBy(0, 320, 1, Interpolation.sine), Actions.run(runner2), Actions.rotateTo(0), Actions.moveTo(30, 440)));

        this.castleUnloadDuration = 0.95f;
    }

    /**
     * Redraws the princess for the current head and dress and moves the tiara onto the head. It
     * also re-adds the chosen pet and castle images to their groups.
     */
    private void buildPrincess() {

        // Layers go back to front: head back, dress, head front, then the mouth on top.
        princessGroup.clearChildren();
        princessGroup.addActor(headBackImages.get(headIndex));
        princessGroup.addActor(dressImages.get(dressIndex));
        princessGroup.addActor(headFrontImages.get(headIndex));

        // From show() this runs before the stage acts, so the pending 1000 px entrance shift is
        // not yet in getX(). Example: x = 370 + 150 + tiara_x = 520 + tiara_x.
        tiaraGroup.setPosition(princessGroup.getX() + 150 + headConfigs.get(headIndex).tiara_x, princessGroup.getY() + 70 + headConfigs.get(headIndex).tiara_y);
        // A placed tiara also takes the new head's offset inside the group, as it did when picked.
        if (tiaraIndex >= 0) {
            tiaraImages.get(tiaraIndex).setPosition(headConfigs.get(headIndex).tiara_x, headConfigs.get(headIndex).tiara_y);
        }

        princessGroup.addActor(mouthGroup);
        // Only one mouth shape is drawn; mouth_flip chooses the mirrored file and mouth_x and
        // mouth_y place it for this head.
        mouthGroup.clearChildren();
        if (headConfigs.get(headIndex).mouth_flip) {
            mouthFlippedImages.get(mouthIndex).setPosition(headConfigs.get(headIndex).mouth_x, headConfigs.get(headIndex).mouth_y);
            mouthGroup.addActor(mouthFlippedImages.get(mouthIndex));
        } else {
            mouthImages.get(mouthIndex).setPosition(headConfigs.get(headIndex).mouth_x, headConfigs.get(headIndex).mouth_y);
            mouthGroup.addActor(mouthImages.get(mouthIndex));
        }

        // Clearing first keeps a single pet or castle image in each group when this is called
        // repeatedly.
        if (petIndex >= 0) {
            petGroup.clearChildren();
            petGroup.addActor(petImages.get(petIndex));
        }

        if(castleIndex >= 0) {
            castleGroup.clearChildren();
            castleGroup.addActor(castleImages.get(castleIndex));
        }
    }

    private void showSideMenu() {
        // Slides the menu table from its parked offset back to x = 0 over one second.
        sideMenuTable.addAction(Actions.moveTo(0, 0, 1, Interpolation.smoother));
    }

    private void hideSideMenu() {
        // Slides the table 500 px right over half a second, far enough to clear the menu off the
        // screen.
        sideMenuTable.addAction(Actions.moveTo(500, 0, 0.5f, Interpolation.smoother));
    }

    /**
     * Drifts the clouds, advances every actor and action, and draws the stage.
     */
    @Override
    public void render(float delta) {

        //move clouds
        cloudImage1.setX(cloudImage1.getX() + 0.15f);
        if (cloudImage1.getX() > 1480) {
            cloudImage1.setX(-cloudImage1.getWidth());
        }

        cloudImage3.setX(cloudImage3.getX() + 0.2f);
        if (cloudImage3.getX() > 1480) {
            cloudImage3.setX(-cloudImage3.getWidth());
        }

        cloudImage2.setX(cloudImage2.getX() + 0.05f);
        if (cloudImage2.getX() > 1480) {
            cloudImage2.setX(-cloudImage2.getWidth());
        }

        cloudImage4.setX(cloudImage4.getX() + 0.1f);
        if (cloudImage4.getX() > 1480) {
            cloudImage4.setX(-cloudImage4.getWidth());
        }

        // stage.act() with no argument takes the frame time from Gdx.graphics, capped at 1/30 of a
        // second.
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

        // FitViewport letterboxes the 1400 by 800 world into the new window size; false leaves the
        // camera where setToOrtho placed it.
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void dispose() {
        // Releases the stage and the sprite batch it created.
        stage.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Nothing is torn down on leaving; the next show rebuilds the scene.
     */
    @Override
    public void hide() {

    }
}
