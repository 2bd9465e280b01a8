/*
 * Runs the game's single full-screen MIDP canvas: the frame loop, per-frame input snapshots,
 * screen switching with animated transitions, a threaded loading bar, settings stored in records,
 * and a menu built from sprite widgets. runGameLoop drives each frame. It snapshots or clears
 * input, builds the screen named by nextScreenId, applies queuedScreenId, ticks the screen, then
 * repaints. paint draws either the loading view or the screen, its sprites and the transition
 * overlay. Platform callbacks only collect key and pointer bits into static masks, which the loop
 * copies once per frame. The menu is built by enterMenu, advanced by updateMenu and positioned by
 * renderMenu, and leaveMenu tears it down on every screen change; most of this state is static and
 * shared with the loading thread that startLoading spawns.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Scene methods update, tick and render are empty here because the canvas hands that work to
 * currentScreen. run() is the body of the loading-bar thread that startLoading starts on this same
 * instance.
 */
public final class GameCanvas extends Canvas implements Scene, Runnable {

    /* Actual game screen width */
    public static int screenWidth;

    /* Actual game screen height */
    public static int screenHeight;

    /* The delay between game frames */
    public static int frameDelay = 66;

    /* Set to end the game loop */
    public static boolean quitRequested = false;

    /* Game paused state flag */
    public static boolean paused = false;

    /* Resume sound when the canvas gets shown */
    public static boolean soundOnShow = true;

    /* Constant integer values number for each pack */
    public static final byte[] intCounts = {0x00, 0x0e};

    /* Constant short values number for each pack */
    public static final byte[] shortCounts = {0x00, 0x09};

    /* Constant byte values number for each pack */
    public static final byte[] byteCounts = {0x01, 0x0b};

    /* Constant string values number for each pack */
    public static final byte[] stringCounts = {0x00, 0x00};
    /**
     * Per-pack storage, indexed first by pack (0 holds the configuration byte, 1 the global
     * values) and sized by the matching count arrays. loadPackData and savePackData walk the
     * arrays in the order ints, shorts, bytes, strings, so a pack-1 record is 14 * 4 + 9 * 2 + 11
     * = 85 bytes and a pack-0 record is 1 byte.
     */
    private static int[][] intData = {new int[0x00], new int[0x0e]};
    public static short[][] shortData = {new short[0x00], new short[0x09]};
    private static byte[][] byteData = {new byte[0x01], new byte[0x0b]};
    public static String[][] stringData = {new String[0x00], new String[0x00]};
    /**
     * keyState holds the game bits that are down right now and is updated live by the callbacks.
     * keyPressedMask gathers bits pressed since the last snapshot, so a key pressed and released
     * inside one frame still shows up as a press.
     */
    private static int keyState = 0x00;
    private static int keyPressedMask = 0x00;
    private static int keyReleasedMask = 0x00;
    private static boolean dragging = false;
    /**
     * Latest pointer position from any pointer callback. It is copied into pointerSnapX and
     * pointerSnapY once per frame, so every hit test in a frame uses the same point.
     */
    private static int pointerX;
    private static int pointerY;
    /**
     * Copy of keyState taken by saveInputState. isKeyHeld and isKeyActive read this copy, so the
     * whole frame sees one consistent set of held keys.
     */
    private static int heldKeys = 0x00;

    /* Mask of keys pressed during the current frame */
    public static int pressedKeys = 0x00;

    /* Stored pointer location for current frame */
    public static int pointerSnapX;
    public static int pointerSnapY;

    /* Game canvas instance */
    public static GameCanvas instance;

    /* Currently active game screen */
    private static Scene currentScreen = null;

    /* Last requested screen id, -1 when no screen change pending */
    private static int nextScreenId = 0x01;

    /* Queued next screen id, -1 when no queued screen */
    private static int queuedScreenId;

    /* Current game screen id */
    public static int screenId;

    /* Previous screen id */
    public static int prevScreenId;

    /* Flag indicating loading resources needed */
    private static boolean loadingPending = true;

    /* Loading screen images bank */
    private static ImageBank loadingImages;

    /* Loading text strings array */
    private static String[] loadingTexts;

    /* Loading screen info text */
    private static ScrollingText loadingTip;

    /* Levels of alpha supported by device */
    public static int alphaLevels;

    /* List of transition time for each mode in ticks */
    private static final byte[] transitionDurations =
            {0x08, 0x0a, 0x0a, 0x08, 0x08, 0x10, 0x10};

    /* Current transition mode */
    public static int transitionState = 0x00;

    /* Type of transition animation */
    private static int transitionType = 0x03;

    /* Pick a random transition type on each start */
    private static boolean randomTransition = transitionType == -2;

    /* Duration of current transition animation */
    private static byte transitionLength;

    /* Elapsed time of current transition animation */
    private static byte transitionTime;

    /* Currently used transition color */
    public static int transitionColor = 0xFF000000;

    /* Flag indicates loading active */
    public static boolean loadingActive = false;

    /* Loading progress percentage */
    private static int loadProgress = 0;

    /* Alternates the loading bar sprite */
    private boolean blinkFlag;

    /* Flag indicates screen sprites displayed */
    public static boolean showSprites = true;

    /* Array of sprite widgets in current screen */
    public static SpriteWidget[] sprites = new SpriteWidget[0x00];

    /* Menu item id that opens each menu group, -1 when none */
    private static byte[] ringKeys = {-1, 7, -1};

    /* Menu item ids for each menu group */
    public static byte[][] menuItems;

    /* Root menu group */
    private static byte menuHome;

    /* Menu images bank */
    private static ImageBank menuImages;

    /* Current pending dialog text */
    public static String dialogText;

    /* Active scrolling text region */
    public static ScrollingText dialog = null;

    /* Current visible menu group */
    private static byte menuGroup;

    /* Current highlighted item within menu group */
    private static byte menuIndex;

    /* Deferred menu group target */
    private static byte pendingGroup;

    /* Deferred menu item target */
    private static byte pendingIndex;

    /* Current state-machine phase */
    public static byte stateId;

    /* Requested state-machine phase, -1 when none */
    public static byte requestedState;

    /* Flag indicates changed settings need saving */
    private static boolean menuDirty = false;

    /* Current menu layout mode */
    public static int menuLayout = 0x02;

    /* Base menu sprite screen position */
    private static int menuX;
    private static int menuY;

    /* Scroll position */
    private static int menuSlide;
    /**
     * menuSlideCur eases toward menuSlideTarget in adjustMenuScroll. menuSlideStep is the row
     * spacing in layout 1: item 3's image height plus half of it, for example 20 + 10 = 30 px.
     */
    private static int menuSlideCur;
    private static int menuSlideTarget;
    private static int menuSlideStep;

    /* Wheel rotation angle */
    private static int wheelAngle = 0x00;

    /* Wheel tilt amount */
    private static int wheelTiltX = -0x1e00;
    /**
     * The tilt rests at -0x1e00 and 0x2580 while the menu is closed and eases to -0xf00 and 0xf00
     * while it is open. wheelAngle counts in 1/64 degree, so a full turn is 360 << 6 = 0x5a00 =
     * 23040.
     */
    private static int wheelTiltY = 0x2580;

    /* Ease counter */
    private static byte settleTicks;

    /**
     * Initializes default bank values.
     *
     * @param target the data bank id
     */
    public static void initPackData(int target) {
        // The pack 0 default is config byte 0 = 2, which loadResources turns into volume 2 * 100 /
        // 3 = 66. Pack 1 sets only the listed slots. Int slots 0 and 7 to 11, short slots 2 to 8
        // and byte slot 10 keep whatever the arrays already hold, which after a partial failed
        // load can be values read from the record.
        switch (target) {
            case 0x00:
                setConfigByte(0x00, 0x02);
                break;
            case 0x01:
                // Default values of the global data pack
                setByteValue(0x02, 0x00);
                setIntValue(0x05, 0x00);
                setIntValue(0x01, 0x00);
                setIntValue(0x0d, 0x00);
                setIntValue(0x04, 0x00);
                setIntValue(0x0c, 0x00);
                setIntValue(0x06, 0x00);
                setShortValue(0x00, 0x00);
                setShortValue(0x01, 0x00);
                setIntValue(0x03, 0x00);
                setIntValue(0x02, 0x14);
                setByteValue(0x03, 0x00);
                setByteValue(0x05, 0x00);
                setByteValue(0x06, 0x00);
                setByteValue(0x07, 0x00);
                setByteValue(0x08, 0x00);
                setByteValue(0x09, 0x00);
                setByteValue(0x04, 0x00);
                setByteValue(0x01, 0x00);
                setByteValue(0x00, 0x00);
                break;
        }
    }

    /**
     * Fills pack index from its record in the fixed order ints, shorts, bytes, strings, which must
     * mirror savePackData. Returns false when there is no record or the data runs short, since an
     * EOFException is an IOException. Values read before the failure stay in the arrays, and
     * loadResources then calls initPackData for that pack.
     */
    private static boolean loadPackData(int index) {
        byte[] data;

        if ((data = GameHost.loadRecord(index)) == null) {
            return false;
        }

        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            for (int j = 0; j < intCounts[index]; j++) {
                intData[index][j] = dis.readInt();
            }
            for (int j = 0; j < shortCounts[index]; j++) {
                shortData[index][j] = dis.readShort();
            }
            for (int j = 0; j < byteCounts[index]; j++) {
                byteData[index][j] = dis.readByte();
            }
            for (int j = 0; j < stringCounts[index]; j++) {
                stringData[index][j] = dis.readUTF();
                stringData[index][j] = "";
            }
            dis.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Writes pack index in the same order loadPackData reads it and passes the bytes to
     * GameHost.saveRecord. An IOException is swallowed, so a failure before saveRecord writes
     * nothing and the caller is not told.
     */
    public static void savePackData(int index) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] data;

        try {
            for (int j = 0; j < intCounts[index]; j++) {
                dos.writeInt(intData[index][j]);
            }
            for (int j = 0; j < shortCounts[index]; j++) {
                dos.writeShort(shortData[index][j]);
            }
            for (int j = 0; j < byteCounts[index]; j++) {
                dos.writeByte(byteData[index][j]);
            }
            for (int j = 0; j < stringCounts[index]; j++) {
                dos.writeUTF(stringData[index][j]);
            }

            dos.close();
            data = baos.toByteArray();
            baos.close();

            GameHost.saveRecord(index, data);

        } catch (IOException e) {
        }
    }

    /* Configuration option access */
    private static byte getConfigByte(int id) {
        return byteData[0x00][id];
    }

    /**
     * The cast keeps only the low 8 bits, so a value of 300 is stored as 44 and 200 as -56.
     */
    public static void setConfigByte(int id, int val) {
        byteData[0x00][id] = (byte) val;
    }

    /* Global integer value access */
    public static int getIntValue(int id) {
        return intData[0x01][id];
    }

    /**
     * Pack-1 int slots run from 0 to 13; an id outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setIntValue(int id, int val) {
        intData[0x01][id] = val;
    }

    /* Global short value access */
    public static short getShortValue(int id) {
        return shortData[0x01][id];
    }

    /**
     * The short cast wraps, so 70000 is stored as 70000 - 65536 = 4464.
     */
    public static void setShortValue(int id, int val) {
        shortData[0x01][id] = (short) val;
    }

    /* Global byte value access */
    public static byte getByteValue(int id) {
        return byteData[0x01][id];
    }

    /**
     * Pack-1 byte slots run from 0 to 10, and values wrap to a signed byte as in setConfigByte.
     */
    public static void setByteValue(int id, int val) {
        byteData[0x01][id] = (byte) val;
    }

    /**
     * Converts platform key code into game key mask.
     *
     * @param keyCode the platform key code
     * @return the game key mask, Integer.MIN_VALUE if unmapped.
     */
    private static final int keyToFlag(int keyCode) {
        // Digits, star and pound each map to one bit from 0x01 to 0x800. Other codes are grouped
        // so that several share a bit; for example -5, -20 and 20 all give 0x40000. -8 gives two
        // bits, 0x4000000 and 0x200000, so it also matches tests for -31's bit. Unmapped codes
        // return Integer.MIN_VALUE, the sign bit, which none of the masks tested in this class
        // contain, so those keys are recorded but never match.
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                return 0x01;
            case Canvas.KEY_NUM1:
                return 0x02;
            case Canvas.KEY_NUM2:
                return 0x04;
            case Canvas.KEY_NUM3:
                return 0x08;
            case Canvas.KEY_NUM4:
                return 0x10;
            case Canvas.KEY_NUM5:
                return 0x20;
            case Canvas.KEY_NUM6:
                return 0x40;
            case Canvas.KEY_NUM7:
                return 0x80;
            case Canvas.KEY_NUM8:
                return 0x100;
            case Canvas.KEY_NUM9:
                return 0x200;
            case Canvas.KEY_STAR:
                return 0x800;
            case Canvas.KEY_POUND:
                return 0x400;
            case -1:
            case 1:
                return 0x1000;
            case -2:
            case 6:
                return 0x2000;
            case -3:
            case 2:
                return 0x4000;
            case -4:
            case 5:
                return 0x8000;
            case -5:
            case -20:
            case 20:
                return 0x40000;
            case -6:
            case -21:
            case 21:
                return 0x10000;
            case -7:
            case -22:
            case 22:
                return 0x20000;
            case -8:
                return 0x4200000;
            case -9:
            case -30:
                return 0x2000000;
            case -10:
            case 10:
                return 0x80000;
            case -11:
                return 0x100000;
            case -12:
                return 0x1000000;
            case -23:
            case 23:
                return 0x800000;
            case -31:
                return 0x4000000;
            case -50:
                return 0x400000;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Handles key press event caching the mask.
     *
     * @param keyCode the key code
     */
    public final void keyPressed(int keyCode) {
        // The bit is added to both masks, so the press still appears in the next snapshot even if
        // the release arrives before it.
        int mask = keyToFlag(keyCode);

        keyPressedMask |= mask;
        keyState |= mask;
    }

    /**
     * Handles key release event caching the mask.
     *
     * @param keyCode the key code
     */
    public final void keyReleased(int keyCode) {
        // Clearing the bit in keyState ends the hold at the next snapshot. A press earlier in the
        // same frame stays in keyPressedMask and is still seen.
        int mask = keyToFlag(keyCode);

        keyReleasedMask |= mask;
        keyState &= ~mask;
    }

    // Pointer event handlers

    public final void pointerPressed(int x, int y) {
        // The pointer uses the same masks through bit 0x8000000, which keyToFlag never returns, so
        // checkPointerHit can test a tap with isKeyPressed. dragging is cleared on press and
        // release and set only by pointerDragged.
        keyPressedMask |= 0x8000000;
        keyState |= 0x8000000;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }

    public final void pointerReleased(int x, int y) {
        keyReleasedMask |= 0x8000000;
        keyState &= ~0x8000000;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }

    /**
     * A drag moves the tracked point without touching the masks, so dragging alone never counts as
     * a tap.
     */
    public final void pointerDragged(int x, int y) {
        dragging = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Prepares input state for current frame processing.
     */
    private static final void saveInputState() {
        // pressedKeys holds the presses since the previous snapshot, and heldKeys holds the
        // keys down at this moment. The pending press and release masks then start empty for the
        // next frame.
        pressedKeys = keyPressedMask;
        heldKeys = keyState;

        // Taps are tested against this point for the whole frame, even if more pointer events
        // arrive while the frame runs.
        pointerSnapX = pointerX;
        pointerSnapY = pointerY;

        keyPressedMask = 0x00;
        keyReleasedMask = 0x00;
    }

    /**
     * Resets cached keys, events and pointers state.
     */
    private static final void resetInputState() {
        // Called while a transition or loading runs, when resuming from pause and when the canvas
        // is shown again, so input gathered then never reaches a later snapshot. The pointer
        // coordinates are left as they are; only the masks and flags are cleared.
        keyPressedMask = 0x00;
        keyState = 0x00;
        keyReleasedMask = 0x00;
        dragging = false;

        pressedKeys = 0x00;
        heldKeys = 0x00;
    }

    /**
     * Checks if a game key was triggered during current frame.
     *
     * @param mask the key mask
     * @return true if mapped key was pressed now
     */
    public static final boolean isKeyPressed(int mask) {
        // A mask may combine bits, and any one matching bit is enough. For example, 0x4010 is true
        // for codes -3 or 2 (bit 0x4000) and for KEY_NUM4 (bit 0x10).
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a game key is held down in the current frame.
     *
     * @param mask the key mask
     * @return true if mapped key is held
     */
    public static final boolean isKeyHeld(int mask) {
        // True for each frame whose snapshot found the key down, including the frame it went down
        // if it was still held at the snapshot.
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a game key was pressed or is held in the current frame.
     *
     * @param mask the key mask
     * @return true if mapped key was pressed or is held
     */
    public static final boolean isKeyActive(int mask) {
        // Combines both snapshots, so a key pressed and released within one frame counts as well
        // as a key held across frames.
        if (((pressedKeys | heldKeys) & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the pointer was pressed in this frame inside the given area.
     *
     * @return true if the pointer press lies inside the area
     */
    private static boolean checkPointerHit(int x, int y, int width, int height) {
        // Needs a press in this frame's snapshot and the snapshotted point inside the rectangle.
        // Releases and drags never count as hits.
        if (isKeyPressed(0x8000000)
                && GameHost.pointInRect(pointerSnapX, pointerSnapY, x, y, width, height)) {
            return true;
        }
        return false;
    }

    /**
     * Constructs a new game canvas.
     */
    public GameCanvas() {
        // Publishes the canvas for static code. startLoading uses instance to start the loading
        // thread and to force repaints.
        instance = this;
    }

    /* Scene interface */

    public final void update() {
    }

    public final void tick() {
    }

    public final void render(Graphics graphics) {
    }

    /* Loading interface */

    /**
     * Preloads resources and creates non-changing image banks.
     */
    private static void loadResources() {
        // Runs only once. It opens the loading pack and builds loadingTip and loadingTexts before
        // startLoading, which needs both. The increments below add up to 2 + 2 + 2 + 6 * 3 = 24
        // percent.
        if (loadingPending) {
            /* Flush loading pending flag */
            loadingPending = false;

            // The loading pack supplies images 0 to 3 and text entry 4. paintLoading draws image 3
            // as the bar and alternates images 2 and 0 as the blinking marker. Entry 4 is split at
            // newlines, and its first line is the header.
            GameHost.openPack("/loading.pak");

            loadingImages = new ImageBank();

            for (int k = 0; k < 4; k++) {
                System.out.println(k);
                loadingImages.add(GameHost.loadImage(k));
            }

            // The tip box is the screen width minus 8 px wide and two and a half text lines tall;
            // a 12 px font gives (12 * 5) / 2 = 30 px.
            loadingTip = new ScrollingText(ScrollingText.PAGED,
                    screenWidth - 8, (GameHost.fontHeight * 5) / 2,
                    0xFF000000, 0xFFCFCFCF, 0, 1);

            /* Load set of loading strings */
            loadingTexts
                = GameHost.splitText(GameHost.readEntry("/loading.pak", 4), '\n');

            loadingTip.textColor = 0xFFFFFFFF;

            /* Close the loading pack */
            GameHost.closePack();

            /* Show loading screen when loading data */
            startLoading();

            GameHost.loadPercent += 2;
            // Pack 0 falls back to its defaults only if its record is missing or too short.
            if (!loadPackData(0)) {
                initPackData(0);
            }

            // Shifts the stored byte by 8 into GameHost.clamp with bounds 8 and 11, then shifts it
            // back. Those bounds correspond to byte values 0 to 3, the values that menu commands
            // 0x08 to 0x0b write. The result is saved at once.
            setConfigByte(0, GameHost.clamp(8 + getConfigByte(0), 8, 11) - 8);
            savePackData(0);

            GameHost.loadPercent += 2;
            // Pack 1 is saved only when it had to be filled with defaults, while pack 0 is saved
            // on every start.
            if (!loadPackData(1)) {
                initPackData(1);
                savePackData(1);
            }

            GameHost.loadPercent += 2;

            /* Load sounds */
            GameHost.openPack("/sound.pak");

            // Each of the six sounds adds 3 percent while it loads.
            for (int i = 0; i < 6; i++) {
                GameHost.loadPercent += 3;
                SoundPlayer.loadSound(i, -1);
            }

            // Turns the byte into a percentage: 0, 1, 2 and 3 give 0, 33, 66 and 100, the same
            // volumes that handleMenuCommand sets.
            SoundPlayer.setVolume(
                    (getConfigByte(0) * 100) / 3);

            GameHost.closePack();
        }
    }

    /**
     * Keeps the largest size reported so far, so screenWidth and screenHeight never shrink when a
     * smaller size is reported.
     */
    public final synchronized void sizeChanged(int w, int h) {
        screenWidth = Math.max(screenWidth, w);
        screenHeight = Math.max(screenHeight, h);
    }

    /**
     * Pauses or resumes current timeflow.
     */
    public static final void setPaused(boolean enabled) {
        // Repeated calls with the same value do nothing, so input is cleared only on a real
        // resume. Pausing leaves the masks as they are.
        if (paused == enabled) {
            return;
        }

        if (!enabled) {
            resetInputState();
        }

        paused = enabled;
    }

    /**
     * Fills entire screen area with specified color.
     *
     * @param graphics the graphical context
     * @param color the ARGB color value
     */
    public static final void fillScreen(Graphics graphics, int color) {
        // The color is passed with its alpha byte, but MIDP Graphics.setColor uses only the low 24
        // bits, so 0xFF000000 paints black.
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Sets clip to the full screen size.
     *
     * @param graphics the graphical context
     */
    private static void setClipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /* Main loop */

    /**
     * Performs main game loop.
     */
    public final void runGameLoop() {
        /* Init current canvas */
        Display.getDisplay(GameHost.midlet).setCurrent(this);

        /* Set full screen mode */
        this.setFullScreenMode(true);

        /* Get number of alpha levels */
        alphaLevels = Display.getDisplay(GameHost.midlet).numAlphaLevels();

        // Runs after setFullScreenMode, so the full-screen size is recorded before screens and the
        // menu compute positions from screenWidth and screenHeight.
        sizeChanged(this.getWidth(), this.getHeight());

        try {
            while (!quitRequested) {
                long startAt = System.currentTimeMillis();

                // Input is frozen while a transition or the loading view runs. The masks are
                // cleared instead of copied, so presses made during a fade are dropped rather than
                // replayed afterwards.
                if (transitionState == 0 && !loadingActive) {
                    /* Copy keys cache for current processing */
                    saveInputState();
                } else {
                    /* Clear cached keys and pointers */
                    resetInputState();
                }

                // Screen logic stops during fade-out (state 2) and loading. During fade-in (state
                // 1) the new screen runs while it is being revealed. A screen change requested
                // with changeScreen therefore waits until paint finishes the fade-out and starts
                // state 1.
                if (transitionState != 2 && !loadingActive) {
                    /* Screen change */
                    if (nextScreenId >= 0) {
                        // Steps in order: sound stops, the old screen and menu sprites are
                        // dropped, the font and frame delay return to their defaults, and
                        // resources load before the new screen is built. The loading step is
                        // skipped for id 1, which is also the first value of nextScreenId.
                        SoundPlayer.stop();

                        currentScreen = null;
                        leaveMenu();

                        GameHost.setFont(Font.SIZE_SMALL);

                        /* Reset frame rate */
                        frameDelay = 66;

                        /* Load resources except for intro */
                        if (nextScreenId != 0x01) {
                            loadResources();
                        }

                        /* Flush screen id to switch to */
                        screenId = -1;

                        // screenId stays -1 until the queued id below is applied. changeScreen
                        // always queues 0, so the new screen sees screenId 0 and prevScreenId -1
                        // on its first update().
                        switch (nextScreenId) {
                            case 0x01:
                                currentScreen = new IntroScreen();
                                break;
                            case 0x02:
                                currentScreen = new CoverScreen();
                                break;
                            case 0x06:
                                currentScreen = new GameScreen();
                                break;
                            case 0x04:
                            case 0x0a:
                            case 0x0b:
                                break;
                            // Any id not listed ends the game, including 0, which menu command
                            // 0x02 sends. It sets quitRequested, starts a fade-out and returns,
                            // and the finally block releases the sounds.
                            default:
                                /* Quit requested */
                                quitRequested = true;
                                startTransition(0x02);
                                return;
                        }

                        /* Flush next screen id */
                        nextScreenId = -1;
                    }

                    /* Switch to queued screen id */
                    if (queuedScreenId >= 0) {
                        /* Store screen id for switch back */
                        prevScreenId = screenId;
                        // The queued id becomes the current one and the old one is kept for
                        // switching back. update() lets the screen react to the new id before this
                        // frame's tick().
                        screenId = queuedScreenId;
                        queuedScreenId = -1;
                        currentScreen.update();
                    }

                    /* Update current screen */
                    currentScreen.tick();
                }

                /* Paint current screen */
                repaint();

                // Waits for the pending paint to finish before the frame is timed, so drawing time
                // counts toward frameDelay.
                serviceRepaints();

                /* Advance frame counter */
                GameHost.frameCount++;

                long elapsed;
                // Sleeps for the rest of frameDelay. A 20 ms frame with the default 66 ms delay
                // sleeps 46 ms, about 15 frames per second. A frame that runs longer only yields.
                if ((elapsed = System.currentTimeMillis() - startAt)
                        < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                } else {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
        } finally {
            // Whether the loop ends through quitRequested, the quit's return or an exception,
            // including an interrupted sleep, the sounds are released.
            SoundPlayer.release();
        }
    }

    /* Effects */

    /**
     * Starts screen fade out animation.
     */
    public static final void fadeOut() {
        startTransition(0x02);
    }

    /**
     * Inits value for new transition type.
     *
     * @param state the transition mode
     */
    private static final void startTransition(int state) {
        // Type -1 turns transitions off. The state goes straight to 0, so fadeOut finishes at once
        // and a screen change applies on the next loop pass.
        if (transitionType == -1) {
            transitionState = 0x00;
            return;
        }

        // transitionTime restarts at 0 for each phase. With the initial type 3 the fade runs 8
        // ticks out and 8 ticks back in; types 5 and 6 take 16 ticks each.
        transitionState = state;
        transitionTime = 0;
        if (randomTransition) {
            // The result indexes transitionDurations, so it must stay within 0..6. randomTransition
            // is true only when the type is -2 at class load.
            transitionType = GameHost.random(0x00, 0x06);
        }
        transitionLength
                = transitionDurations[transitionType];
    }

    /* Flow control */

    /**
     * Switches to a new screen using transition animation.
     *
     * @param id the screen id to switch to
     */
    public static final void changeScreen(int id) {
        // Queues id together with queued id 0 and fades out. The switch happens in runGameLoop
        // once the fade-in starts.
        switchScreen(id, 0x00);
    }

    /**
     * Sets the screen to switch to and the queued screen id.
     *
     * @param screenId the screen id to switch to
     * @param queuedId the queued screen id
     */
    private static void queueScreen(int screenId, int queuedId) {
        // Both ids are consumed by runGameLoop: nextScreenId first builds a new screen, then
        // queuedScreenId is applied and update() is called.
        nextScreenId = screenId;
        queuedScreenId = queuedId;
    }

    /**
     * Switches to another screen using transition animation.
     *
     * @param screenId the screen id to switch to
     * @param queuedId the queued screen id
     */
    private static void switchScreen(int screenId, int queuedId) {
        queueScreen(screenId, queuedId);
        fadeOut();
    }

    /**
     * Sets the queued screen id without transition.
     *
     * @param queuedId the queued screen id
     */
    public static final void queueNextScreen(int queuedId) {
        // Changes only the sub-screen id of the current screen, with no fade and no new screen
        // object. It takes effect on the next loop pass that is not in fade-out or loading.
        queuedScreenId = queuedId;
    }

    /**
     * Sets the queued screen id and starts the transition animation.
     *
     * @param queuedId the queued screen id
     */
    public static final void switchToScreen(int queuedId) {
        // The id is applied when the fade-in starts, so the change happens behind a fully covered
        // screen.
        queuedScreenId = queuedId;
        fadeOut();
    }

    /* Loading screen */

    /**
     * Starts display of loading screen with a random string.
     */
    public static void startLoading() {
        /* Randomly select text id for the display */
        loadingTip.setText(loadingTexts[
                GameHost.random(0x01, loadingTexts.length - 1)]);

        /* Reset progress counter value */
        GameHost.loadPercent = 0;

        /* Flush loading onscreen progress */
        loadProgress = 0;

        // Index 0 is left out of the random pick because it is the header that paintLoading draws.
        // loadingActive is set before the thread starts, so the main loop already freezes input
        // and screen logic and paint shows the loading view.
        loadingActive = true;

        /* Create separate thread for loading screen animation */
        (new Thread(instance)).start();

        /* Issue immediate repaint */
        instance.repaint();
        // Forces an immediate paint, so the loading view appears while the caller keeps the main
        // thread busy loading.
        instance.serviceRepaints();
    }

    /**
     * Draws loading progress to the screen.
     *
     * @param graphics the graphical context
     */
    private void paintLoading(Graphics graphics) {
        // The bar is centered vertically by image 3's height. Its x position is the progress share
        // of screenWidth - 2; for example, width 240 at 50 percent gives 238 * 50 / 100 = 119.
        final int progressY = (screenHeight - loadingImages.getHeight(3)) >> 1;
        final int progressWidth = screenWidth - 2;

        /* Fill entire screen background */
        fillScreen(graphics, 0xFF000000);

        /* Draw loading header */
        GameHost.drawText(graphics, loadingTexts[0],
                0xFFFF0000, 0xFFFFFFFF,
                0, 2, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.HCENTER);

        /* Draw loading text */
        loadingTip.paint(graphics, 4, GameHost.fontHeight + 2);

        /* Draw progress bar with blinking sprite */
        loadingImages.draw(graphics, 3, progressWidth * loadProgress / 100,
                progressY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);

        // blinkFlag flips on every paint, so the marker swaps between images 2 and 0 on each
        // repaint. It is placed left of the bar's leading edge by its own width plus 30 px.
        blinkFlag = !blinkFlag;

        if (blinkFlag) {
            loadingImages.draw(graphics, 2,
                    progressWidth * loadProgress / 100
                    - loadingImages.getWidth(2) - 30,
                    progressY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            loadingImages.draw(graphics, 0,
                    progressWidth * loadProgress / 100
                    - loadingImages.getWidth(0) - 30,
                    progressY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Processes loading progress displaying separate thread.
     */
    public final void run() {
        // Each pass moves loadProgress toward GameHost.loadPercent by a quarter of the gap, at
        // least 1, and never past it. From 0 toward 24 it goes 6, 10, 13, 15, 17. The loop ends
        // only when progress reaches 100, which happens at once when loadPercent reaches 100.
        long startAt = System.currentTimeMillis();

        /* Loop actual screen onscreen redraw while loading active */
        while (loadProgress < 100) {
            /* Progress incrementing */
            if (GameHost.loadPercent >= 100) {
                loadProgress = 100;
            } else {
                loadProgress += Math.max(1, (GameHost.loadPercent - loadProgress) >> 2);
                if (loadProgress > GameHost.loadPercent) {
                    loadProgress = GameHost.loadPercent;
                }
            }

            /* Serve repaints to loading onscreen progress */
            this.repaint();
            this.serviceRepaints();

            // Sleeps whatever part of frameDelay the repaint left, at least 1 ms. An interrupt
            // only shortens one pause.
            try {
                /* Make pause between progress updates */
                Thread.sleep(Math.max(1L,
                        frameDelay - (System.currentTimeMillis() - startAt)));

            } catch (InterruptedException e) {
            }

            startAt = System.currentTimeMillis();
        }

        /* Reset loading state flag */
        loadingActive = false;
    }

    /* Main content render phase */

    /**
     * Performs main screen paint and items animation.
     *
     * @param graphics the graphical context
     */
    public final void paint(Graphics graphics) {
        /* Set black pencil */
        graphics.setColor(0xFF000000);

        /* Clip to entire screen */
        setClipToScreen(graphics);

        // While loading, only the loading view is drawn. The screen, sprites and transition are
        // skipped, so transitionTime does not advance during loading. paint and run both clear
        // loadingActive, whichever sees 100 first.
        if (loadingActive) {
            /* Draw loading progress and return */
            paintLoading(graphics);

            /* Flush loading flag to end loop */
            if (loadProgress >= 100) {
                loadingActive = false;
            }
            return;
        }

        if (currentScreen != null) {
            currentScreen.paint(graphics);
        }

        if (showSprites) {
            paintSprites(graphics);
        }

        // The overlay is drawn last, on top of the screen and sprites. Each type computes its
        // coverage from transitionTime during fade-out (state 2) and from transitionLength -
        // transitionTime during fade-in, so the fade-in plays the fade-out backwards.
        if (transitionState != 0x00) {
            switch (transitionType) {
                case 0x00:
                    /* Grid of squares */
                    final int square = 0x10;

                    /* Size of each square */
                    int squareSize = 16 * (transitionState == 2
                            ? transitionTime : (transitionLength - transitionTime))
                            / transitionLength;

                    // The square side grows from 0 to 16 px. Type 0 lasts 8 ticks, so at tick 5 of
                    // the fade-out the side is 16 * 5 / 8 = 10 and it is inset (16 - 10) / 2 = 3
                    // px within its cell. The loops include row screenHeight / 16 and column
                    // screenWidth / 16 so a partial last cell is also covered; a 200 px height
                    // gives 13 rows.
                    for (int j = (screenHeight / square); j >= 0; j--) {
                        for (int k = screenWidth / square; k >= 0; k--) {
                            /* Square centered in its grid cell */
                            GameHost.fillRect(graphics,
                                    k * square + ((square - squareSize) / 2),
                                    j * square
                                    + ((square - squareSize) / 2),
                                    squareSize, squareSize, transitionColor);
                        }
                    }
                    break;

                case 0x01:
                    /* Bars closing from top and bottom */
                    int barHeight
                            = (((screenHeight + 1) * (transitionState == 2
                            ? transitionTime : transitionLength - transitionTime)) / (transitionLength << 1));

                    // Each bar reaches (screenHeight + 1) / 2 at the end, so the two bars meet.
                    // With height 320 and length 10, tick 5 gives 321 * 5 / 20 = 80 px for each
                    // bar.
                    GameHost.fillRect(graphics, 0, 0,
                            screenWidth, barHeight,
                            transitionColor);

                    GameHost.fillRect(graphics, 0, 0 + screenHeight - barHeight,
                            screenWidth, barHeight,
                            transitionColor);
                    break;

                case 0x02:
                    /* Bars closing from left and right */
                    int barWidth = (((screenWidth + 1)
                            * (transitionState == 2
                            ? transitionTime : transitionLength - transitionTime))
                            / (transitionLength << 1));

                    // Same arithmetic as the vertical bars but across the width. The right bar
                    // starts at screenWidth - barWidth.
                    GameHost.fillRect(graphics,
                            0, 0,
                            barWidth, screenHeight,
                            transitionColor);

                    GameHost.fillRect(graphics,
                            -barWidth + screenWidth, 0,
                            barWidth, screenHeight,
                            transitionColor);
                    break;

                // Alpha is 255 * progress / length shifted into the top byte and ORed with the
                // color's RGB. For type 3, with length 8, tick 4 gives alpha 127. The shift
                // applies after the division, and & binds before |.
                case 0x03:
                    /* Fade */
                    GameHost.fillRect(graphics, 0, 0,
                            screenWidth, screenHeight,
                            (255 * (transitionState == 2
                            ? transitionTime : (transitionLength - transitionTime)) / transitionLength << 24)
                            | transitionColor & 0xffffff);
                    break;

                case 0x04:
                    /* Ellipse */
                    int roundWidth, roundHeight;

                    // The ellipse grows to 1.5 times the screen on each axis and stays centered,
                    // which covers the corners. A corner's normalized squared distance is (0.5 /
                    // 0.75)^2 * 2 ≈ 0.89, inside the ellipse. The fade-in shrinks it from that
                    // size.
                    if (transitionState == 1) {
                        roundWidth = 3 * screenWidth * (transitionLength - transitionTime)
                                / (transitionLength << 1);
                        roundHeight = 3 * screenHeight * (transitionLength - transitionTime)
                                / (transitionLength << 1);
                    } else {
                        roundWidth = 3 * screenWidth * transitionTime / (transitionLength << 1);
                        roundHeight = 3 * screenHeight * transitionTime / (transitionLength << 1);
                    }

                    graphics.setColor(transitionColor);
                    graphics.fillArc(0 + ((screenWidth - roundWidth) >> 1),
                            0 + ((screenHeight - roundHeight) >> 1),
                            roundWidth, roundHeight,
                            0, 360);
                    break;

                case 0x05:
                    /* Horizontal strips */
                    int totalStrips = 10;
                    int screenStripHeight;

                    /* Strip height is a tenth of the screen height */
                    if ((screenStripHeight = (screenHeight / totalStrips))
                            * totalStrips < screenHeight) {
                        totalStrips++;
                    }

                    // Strip i starts i ticks late. The divisor is the length minus the strip
                    // count, 16 - 10 = 6, so with 32 px strips, strip 0 is 32 * 3 / 6 = 16 px at
                    // tick 3. The fade-out fills each strip from its top, and the fade-in draws
                    // only the part below the offset.
                    for (int i = 0; i <= totalStrips; i++) {
                        /* Each strip starts one tick after the previous one */
                        int stripOffset = (screenStripHeight
                                * (transitionTime - i))
                                / (transitionLength - totalStrips);

                        if (transitionState == 1) {
                            GameHost.fillRect(graphics, 0,
                                    stripOffset + i * screenStripHeight, screenWidth,
                                    screenStripHeight - stripOffset, transitionColor);
                        } else {
                            GameHost.fillRect(graphics, 0,
                                    i * screenStripHeight, screenWidth,
                                    stripOffset, transitionColor);
                        }
                    }
                    break;

                case 0x06:
                    /* Vertical strips */
                    totalStrips = 0xa;
                    int screenStripWidth;

                    // The same strip arithmetic as the horizontal case, applied to the width.
                    if ((screenStripWidth = screenWidth / totalStrips)
                            * totalStrips < screenWidth) {
                        totalStrips++;
                    }

                    for (int i = 0; i <= totalStrips; i++) {
                        /* Each strip starts one tick after the previous one */
                        int stripOffset = (screenStripWidth * (transitionTime - i))
                                / (transitionLength - totalStrips);

                        if (transitionState == 1) {
                            GameHost.fillRect(graphics,
                                    stripOffset + i * screenStripWidth,
                                    0, screenStripWidth - stripOffset, screenHeight,
                                    transitionColor);
                        } else {
                            GameHost.fillRect(graphics,
                                    i * screenStripWidth,
                                    0, stripOffset, screenHeight,
                                    transitionColor);
                        }
                    }
                    break;

                // An out-of-range type ends the transition instead of drawing anything.
                default:
                    transitionState = 0x00;
                    break;
            }

            /* Advance transition time, start fade in after fade out */
            if (transitionTime >= transitionLength) {
                if (transitionState == 2) {
                    startTransition(0x01);
                    return;
                } else {
                    transitionState = 0x00;
                }
                return;
            }

            // The cap keeps transitionTime at or below transitionLength, so no coverage formula
            // goes past full.
            transitionTime++;

            if (transitionTime > transitionLength) {
                transitionTime = transitionLength;
            }
        }
    }

    /**
     * Called when the canvas gets hidden.
     * Pauses sound and the game.
     */
    public final void hideNotify() {
        // Pauses the game. showNotify resumes sound only when soundOnShow is set and does not
        // clear paused.
        SoundPlayer.pause();
        setPaused(true);
    }

    /**
     * Called when the canvas gets visible to user.
     * Resumes sound and clears input.
     */
    public final void showNotify() {
        // Input is cleared even though paused is left unchanged, so keys pressed while the canvas
        // was hidden are thrown away.
        if (soundOnShow) {
            SoundPlayer.resume();
        }
        resetInputState();
    }

    /* Sprite widgets collection */

    /**
     * Adds a sprite widget into sprite widgets collection.
     *
     * @param sprite the widget which should be added
     */
    private static void addSprite(SpriteWidget sprite) {
        /* Grow the storage by one element */
        final int length = sprites.length;
        // Each add appends at the end of a larger array produced by insertElements. enterMenu
        // relies on this order, because it later finds the item sprites, arrows and action sprites
        // by fixed index.
        sprites = SpriteWidget.insertElements(sprites, length, 1);
        /* Put the widget into the new slot */
        sprites[length] = sprite;
    }

    /**
     * Adds a sprite widget with specified size, anchoring area and anchor.
     *
     * @param sprite the widget to set anchor and layout
     * @param width the width of the widget
     * @param height the height of the widget
     * @param anchorX the anchoring area x coordinate
     * @param anchorY the anchoring area y coordinate
     * @param anchorWidth the anchoring area width
     * @param anchorHeight the anchoring area height
     * @param anchor the anchoring point
     */
    public static final void addSpriteAt(SpriteWidget sprite, int width, int height,
            int anchorX, int anchorY, int anchorWidth, int anchorHeight, int anchor) {
        // The size is set before anchoring. An anchor area of width and height 0, as enterMenu
        // uses for item sprites, anchors the sprite at a single point.
        sprite.setSize(width, height);
        sprite.anchorWithin(anchorX, anchorY, anchorWidth, anchorHeight, anchor);
        addSprite(sprite);
    }

    /**
     * Remove all sprite widgets from set of widgets in current screen.
     */
    public static final void clearSprites() {
        // Drops all widgets at once. Index lookups such as sprites[0x03] or sprites.length - 4 are
        // not valid again until enterMenu rebuilds the array.
        sprites = new SpriteWidget[0x00];
    }

    /**
     * Returns the last widget of that kind, or null. setMenuVisibility uses the result without a
     * check, so the text and image sprites must already exist.
     */
    private static SpriteWidget findSprite(int type) {
        int index;
        if ((index = findSpriteIndex(type)) < 0) {
            return null;
        }
        return sprites[index];
    }

    /**
     * Searches from the end, so when several sprites share a kind, the most recently added one is
     * returned.
     */
    private static int findSpriteIndex(int type) {
        for (int i = sprites.length - 1; i >= 0; i--) {
            if (sprites[i].kind == type) {
                return i;
            }
        }
        return -1;
    }

    private static void clearSpriteVisibility() {
        for (int i = sprites.length - 1; i >= 0; i--) {
            sprites[i].visible = false;
        }
    }

    /**
     * Returns the highest index whose visible sprite holds this frame's tap, so where sprites
     * overlap the later-added one wins. Returns -1 when there is no tap or no hit.
     */
    private static int findTappedSpriteIndex() {
        for (int i = sprites.length - 1; i >= 0; i--) {
            if (isSpriteIndexTapped(i)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSpriteIndexTapped(int index) {
        return isSpriteTapped(sprites[index]);
    }

    /**
     * Hidden sprites never take taps, which is how setMenuVisibility controls what can be touched.
     */
    private static boolean isSpriteTapped(SpriteWidget sprite) {
        if (sprite.visible && checkPointerHit(sprite.x,
                sprite.y, sprite.width, sprite.height)) {
            return true;
        }
        return false;
    }

    public static final boolean isSpriteKindTapped(int type) {
        for (int i = sprites.length - 1; i >= 0; i--) {
            if (sprites[i].kind == type && isSpriteIndexTapped(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renders sprite widgets.
     *
     * @param graphics the graphical context
     */
    private static final void paintSprites(Graphics graphics) {
        /* Repeat for each sprite widget in current data */
        for (int i = sprites.length - 1; i >= 0; i--) {
            // Drawn from the last index to the first, so earlier-added sprites end up on top. The
            // item sprites, indices 0 to 16, are drawn over the arrows and action sprites.
            sprites[i].paint(graphics);
        }
    }

    /* Game menu */

    public static void enterMenu(int rootGroup, int fromProgress, int toProgress) {
        // Adds 5, 30 and 30 percent of the requested span to loadPercent during setup, then sets
        // it to toProgress. From 0 to 100 that gives 5, 35, 65, then 100. When fromProgress is 0
        // it first starts the loading view, which resets loadPercent to 0. No progress is reported
        // when toProgress is not above fromProgress.
        int spriteWidth;
        int spriteHeight;
        final boolean showProgress;

        /* Get loading progress change value */
        int change = toProgress - fromProgress;

        if (showProgress = change > 0) {
            /* Show loading screen when starting from zero */
            if (fromProgress == 0x00) {
                startLoading();
            }
            GameHost.loadPercent += (5 * change) / 100;
        }

        /* Set default state for displaying at the beginning */
        requestedState = (menuLayout == 0x02 ? (byte) 0 : (byte) 3);

        /* Set default main menu group */
        menuHome = (byte) rootGroup;
        // Layout 2 starts directly in state 0, and the other layouts start in state 3, the opening
        // animation. The current and pending positions both start at item 0 of the root group.
        menuGroup = menuHome;
        menuIndex = 0;

        /* Set default pending menu group */
        pendingGroup = menuHome;
        pendingIndex = 0;

        if (showProgress) {
            GameHost.loadPercent += (30 * change) / 100;
        }

        /* Open menu images pack */
        GameHost.openPack("/menu.pak");

        /* Create menu images bank */
        menuImages = new ImageBank();

        /* Cycle for loading menu images */
        for (int i = 0; i <= 0x17; i++) {
            // Loads images 0 to 0x17. This method and the drawing code use 0 to 16 as item labels,
            // 0x11 and 0x12 as the two action buttons, 0x13 as the arrow, and 22 and 23 as the
            // frame pieces for drawMenuBackground.
            menuImages.add(GameHost.loadImage(i));
        }

        /* Close the menu pack */
        GameHost.closePack();

        if (showProgress) {
            GameHost.loadPercent += (30 * change) / 100;
        }

        GameHost.setFont(Font.SIZE_SMALL);

        /* Initialize menu draw locations */
        spriteWidth = menuImages.getWidth(0x03);
        spriteHeight = menuImages.getHeight(0x03);
        // Layout 0 centers the menu. Layout 1 puts it near the bottom at screenHeight - h / 2 -
        // 22, so 320 - 10 - 22 = 288 for a 20 px item. Layout 2 uses screenHeight - 41.
        menuX = screenWidth >> 1;
        switch (menuLayout) {
            case 0x00:
                menuY = screenHeight >> 1;
                break;
            case 0x01:
                menuSlideStep = spriteHeight + (menuImages.getHeight(0x03) >> 1);
                menuY = screenHeight - (menuImages.getHeight(0x03) >> 1) - 0x16;
                break;
            case 0x02:
                menuY = screenHeight - 0x29;
                break;
        }

        /* Main menu sprites */

        /* Add 17 text item sprite widgets to current screen */
        for (int i = 0; i < 0x11; i++) {
            // Each sprite's kind is minus its item id, and each is added at index id, so
            // sprites[id] is the widget for menu item id. All of them start stacked at the same
            // point; renderMenu spreads them out in layout 1.
            addSpriteAt(new SpriteWidget(-i, menuImages.images[i]),
                    spriteWidth, spriteHeight, menuX, menuY, 0, 0,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        int arrowWidth;
        int arrowHeight;
        switch (menuLayout) {
            case 0x01:
                arrowWidth = menuImages.getWidth(0x13) + 0x14;
                arrowHeight = GameHost.fontHeight + 0x02;
                // In layouts 1 and 2 the two arrows flank item 3's sprite, which sits where every
                // item sprite was anchored. They become sprites 17 and 18, found later as
                // sprites.length - 4 and sprites.length - 3. Layout 0 adds no arrows.
                SpriteWidget home = sprites[0x03];
                addSpriteAt(new SpriteWidget(SpriteWidget.KIND_LABEL,
                        menuImages.images[0x13]), arrowWidth, arrowHeight, home.x,
                        home.y, 0, home.height, Graphics.RIGHT | Graphics.VCENTER);
                SpriteWidget menuCursor = new SpriteWidget(
                        SpriteWidget.KIND_CURSOR, menuImages.images[0x13], 0x02);
                addSpriteAt(menuCursor, arrowWidth, arrowHeight, home.x + home.width,
                        home.y, 0, home.height, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 0x02:
                arrowWidth = menuImages.getWidth(0x13) + 0x14;
                arrowHeight = GameHost.fontHeight + 0x02;
                home = sprites[0x03];
                addSpriteAt(new SpriteWidget(SpriteWidget.KIND_LABEL,
                        menuImages.images[0x13], 0x02), arrowWidth, arrowHeight, home.x, home.y,
                        0, home.height, Graphics.RIGHT | Graphics.VCENTER);
                menuCursor = new SpriteWidget(SpriteWidget.KIND_CURSOR,
                        menuImages.images[0x13]);
                addSpriteAt(menuCursor, arrowWidth, arrowHeight, home.x + home.width,
                        home.y, 0, home.height, Graphics.LEFT | Graphics.VCENTER);
                break;
        }

        /* Generic action sprites */

        spriteWidth = menuImages.getWidth(0x11);
        spriteHeight = menuImages.getHeight(0x11);

        // The text and image action sprites go to the bottom-left and bottom-right corners and are
        // always the last two sprites.
        addSpriteAt(new SpriteWidget(SpriteWidget.KIND_TEXT,
                menuImages.images[0x11]), spriteWidth, spriteHeight, 0, 0, screenWidth,
                screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        addSpriteAt(new SpriteWidget(SpriteWidget.KIND_IMAGE,
                menuImages.images[0x12]), spriteWidth, spriteHeight, 0, 0, screenWidth,
                screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

        // One slot for each ringKeys entry. Groups that buildMenuItems does not fill stay null,
        // which the group searches in updateMenu check for.
        menuItems = new byte[ringKeys.length][];
        buildMenuItems();

        if (showProgress) {
            GameHost.loadPercent = toProgress;
        }
    }

    /**
     * Runs on every screen change, so menu sprites never carry over into the next screen.
     */
    private static void leaveMenu() {
        /* Clear local menu data bundles */
        menuItems = null;

        /* Clear current screen sprites */
        clearSprites();
    }

    /**
     * Root 2 offers items 0x10, 7, 5, 1 and 2. Root 0 offers 3, 7, 5 and 2, with item 4 in front
     * when pack-1 byte 2 is above 0. Group 1, opened by item 7 (ringKeys[1]), is always rebuilt as
     * the volume item 8 + config byte followed by item 0, which acts as back. Rebuilding after a
     * volume change keeps that id in step; byte 1 shows item 9.
     */
    private static void buildMenuItems() {
        switch (menuHome) {
            case 2:
                menuItems[0x02] = new byte[]{0x10, 0x07, 0x05, 0x01, 0x02};
                break;
            case 0:
                if (getByteValue(0x02) > 0) {
                    menuItems[0] = new byte[]{0x04, 0x03, 0x07, 0x05, 0x02};
                    menuItems[0x01] = new byte[]{(byte) (8 + getConfigByte(0x00)), 0};
                } else {
                    menuItems[0] = new byte[]{0x03, 0x07, 0x05, 0x02};
                    menuItems[0x01] = new byte[]{(byte) (8 + getConfigByte(0x00)), 0};
                }
                break;
        }
        menuItems[0x01] = new byte[]{(byte) (8 + getConfigByte(0x00)), 0};
        System.out.println(getConfigByte(0));
    }

    /**
     * The volume items form a cycle. Item 8 sets byte 1 (33 percent), 9 sets 2, 0x0a sets 3 and
     * 0x0b sets 0. Because buildMenuItems then shows item 8 + the new byte, selecting it
     * repeatedly steps 0, 1, 2, 3, 0. Items 5 and 6 fade and open the static or the auto-scrolling
     * text state, and 0x10 queues sub-screen 8 with no fade.
     */
    private static void handleMenuCommand(int command) {
        switch (command) {
            case 0x02:
                changeScreen(0x00);
                break;
            case 0x05:
                fadeOut();
                requestedState = 0x01;
                break;
            case 0x06:
                fadeOut();
                requestedState = 0x02;
                break;
            case 0x07:
                break;
            case 0x08:
                /* 33% */
                setConfigByte(0x00, 1);
                SoundPlayer.setVolume(33);
                menuDirty = true;
                buildMenuItems();
                break;
            case 0x09:
                /* 66% */
                setConfigByte(0x00, 2);
                SoundPlayer.setVolume(66);
                menuDirty = true;
                buildMenuItems();
                break;
            case 0x0a:
                /* 100% */
                setConfigByte(0x00, 3);
                SoundPlayer.setVolume(100);
                menuDirty = true;
                buildMenuItems();
                break;
            case 0x0b:
                /* off */
                setConfigByte(0x00, 0);
                SoundPlayer.setVolume(0);
                menuDirty = true;
                buildMenuItems();
                break;
            case 0x0d:
                break;
            case 0x0e:
                break;
            case 0x0f:
                break;
            case 0x10:
                queueNextScreen(0x08);
                break;
        }
    }

    /**
     * Hides every sprite, then shows the action sprites as asked. In layouts 0 and 1 it shows the
     * whole current group, and in layout 2 only the current item, plus the label and cursor
     * sprites. Any other layout returns before the label and cursor are shown.
     */
    private static final void setMenuVisibility(
            boolean select, boolean back, boolean list) {
        clearSpriteVisibility();
        findSprite(SpriteWidget.KIND_TEXT).visible = select;
        findSprite(SpriteWidget.KIND_IMAGE).visible = back;
        if (list) {
            byte type;
            switch (menuLayout) {
                case 0x00:
                case 0x01:
                    final byte[] items = menuItems[menuGroup];
                    for (int i = 0; i < items.length; i++) {
                        sprites[items[i]].visible = true;
                    }
                    type = SpriteWidget.KIND_LABEL;
                    break;
                case 0x02:
                    sprites[menuItems[menuGroup][menuIndex]].visible = true;
                    type = SpriteWidget.KIND_LABEL;
                    break;
                default:
                    return;
            }
            findSprite(type).visible = true;
            findSprite(SpriteWidget.KIND_CURSOR).visible = true;
        }
    }

    /**
     * Moves menuSlideCur toward menuSlideTarget by about a third of the gap (21 / 64), limited to
     * 6 to 50 px per tick, and snaps if it overshoots. A 100 px gap moves 2100 / 64 = 32 px. Only
     * layout 1 scrolls.
     */
    private static void adjustMenuScroll() {
        switch (menuLayout) {
            case 0x01:
                if (menuSlideCur > menuSlideTarget) {
                    menuSlideCur -= Math.min(Math.max((menuSlideCur
                            - menuSlideTarget) * 21, 384), 3200) / 64;
                    if (menuSlideCur < menuSlideTarget) {
                        menuSlideCur = menuSlideTarget;
                    }
                } else if (menuSlideCur < menuSlideTarget) {
                    menuSlideCur += Math.min(Math.max((menuSlideTarget
                            - menuSlideCur) * 21, 384), 3200) / 64;
                    if (menuSlideCur > menuSlideTarget) {
                        menuSlideCur = menuSlideTarget;
                    }
                }
                break;
        }
    }

    /**
     * Applies requestedState at the start of the next call and runs that state's entry setup, then
     * advances the current state once. The states are 0 navigation, 1 static text dialog, 2
     * auto-scrolling dialog with dialogText, 3 opening animation and 4 closing animation. Returns
     * the item id whose command ran in this call, -2 when backing out of the root group, and
     * otherwise -1.
     */
    public static int updateMenu() {
        if (requestedState >= 0) {
            stateId = requestedState;
            requestedState = -1;
            dialog = null;
            switch (stateId) {
                case 0x00:
                    setMenuVisibility(true, true, true);
                    break;
                case 0x01:
                    setMenuVisibility(false, true, false);
                    // The box is screenWidth - 34 wide, and its height leaves room for sprite 0
                    // plus 16 px. Its text is entry 0x19 of the menu pack, passed through
                    // GameHost.decodeText.
                    dialog = new ScrollingText(ScrollingText.STATIC, screenWidth - 34,
                            screenHeight - 0x10 - sprites[0x00].height,
                            0xFFFFFFFF, 0xFF000000, 0x00, 0x00);
                    dialog.setText(GameHost.decodeText(
                            GameHost.readEntry("/menu.pak", 0x19)));
                    break;
                case 0x02:
                    setMenuVisibility(false, true, false);
                    dialog = new ScrollingText(ScrollingText.AUTO, screenWidth - 34,
                            screenHeight - 0x10 - sprites[0x00].height,
                            0xFFFFFFFF, 0xFF000000, 0x00, 0x00);
                    dialog.setText(dialogText);
                    dialog.anchor = Graphics.HCENTER | Graphics.VCENTER;
                    break;
                case 0x03:
                    switch (menuLayout) {
                        case 0x00:
                            wheelTiltX = -0x1e00;
                            wheelTiltY = 0x2580;
                            break;
                        case 0x01:
                            setMenuVisibility(true, true, true);
                            // The list opens scrolled to the current item: target = menuY -
                            // (length - index) * step, so 4 items at index 0 with a 30 px step
                            // give menuY - 120. menuSlideCur starts at menuY and menuSlide at 0,
                            // so the rows unfold during state 3.
                            menuSlideTarget = menuY - (menuItems[menuGroup].length
                                    - menuIndex) * menuSlideStep;
                            menuSlideCur = menuY;
                            menuSlide = 0x00;
                            break;
                    }
                    break;
                case 0x04:
                    switch (menuLayout) {
                        case 0x01:
                            // While closing, the scroll returns to menuY as state 4 shrinks
                            // menuSlide.
                            menuSlideTarget = menuY;
                            break;
                    }
                    break;
            }
        }
        byte selected = -1;
        switch (stateId) {
            case 0x00:
                switch (menuLayout) {
                    case 0x00: {
                        // Back is key bit 0x20000 (codes -7, -22, 22), a tap on the image sprite,
                        // or select on item 0. Select is 0x50020, made of bits 0x40000, 0x10000
                        // and 0x20, which come from codes -5, -20, 20, -6, -21, 21 and KEY_NUM5.
                        if (isKeyPressed(0x20000)
                                || isSpriteKindTapped(SpriteWidget.KIND_IMAGE)
                                || (menuItems[menuGroup][menuIndex] == 0x00
                                && (isKeyPressed(0x50020)
                                || isSpriteKindTapped(SpriteWidget.KIND_TEXT)))) {
                            /* Save changed settings */
                            if (menuDirty) {
                                menuDirty = false;
                                savePackData(0x00);
                            }
                            // Inside a subgroup, back searches every built group for the item that
                            // opens the current group (ringKeys[menuGroup]) and stores its place
                            // as the return point. From group 1 under root 0 this finds item 7 at
                            // group 0, index 1, or index 2 when item 4 is listed. At the root,
                            // pendingGroup -1 makes state 4 finish by returning -2.
                            if (menuGroup != menuHome) {
                                boolean found = false;
                                for (byte group = 0; group < menuItems.length; group++) {
                                    if (menuItems[group] != null) {
                                        for (byte i = 0; i < menuItems[group].length; i++) {
                                            if (menuItems[group][i] == ringKeys[menuGroup]) {
                                                pendingGroup = group;
                                                pendingIndex = i;
                                                found = true;
                                            }
                                            if (found) {
                                                break;
                                            }
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                settleTicks = 0x00;
                            } else {
                                pendingGroup = -1;
                            }
                            requestedState = 0x04;
                        } else if (isKeyPressed(0x50020)
                                || isSpriteKindTapped(SpriteWidget.KIND_TEXT)) {
                            // Select on an item that is some group's ring key opens that group at
                            // index 0 through the closing animation. Here stateId is set directly,
                            // which skips the state-4 entry setup; that setup does nothing for
                            // layout 0. Otherwise the item's command runs and its id is returned.
                            boolean found = false;
                            for (byte group = 0; group < ringKeys.length; group++) {
                                if (menuItems[menuGroup][menuIndex] == ringKeys[group]
                                        && menuItems[group] != null) {
                                    pendingGroup = group;
                                    pendingIndex = 0;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                settleTicks = 0x00;
                                stateId = 0x04;
                            } else {
                                handleMenuCommand(
                                        selected = menuItems[menuGroup][menuIndex]);
                            }
                        } else if (isKeyPressed(0x4010)) {
                            // Bits 0x4010 (codes -3, 2, KEY_NUM4) step back and 0x8040 (codes -4,
                            // 5, KEY_NUM6) step forward, wrapping at both ends.
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = (byte) (menuItems[menuGroup].length - 1);
                            }
                        } else if (isKeyPressed(0x8040)) {
                            menuIndex++;
                            if (menuIndex >= menuItems[menuGroup].length) {
                                menuIndex = 0;
                            }
                        }
                        int index;
                        // The kind bit test leaves out the text, image, label and cursor sprites.
                        // For item sprites, the loop matches -kind against the group's ids to
                        // select the tapped item.
                        if ((index = findTappedSpriteIndex()) >= 0) {
                            final SpriteWidget sprite;
                            final byte kind;
                            if ((0x01 << (kind = (sprite = sprites[index]).kind)
                                    & ((0x01 << SpriteWidget.KIND_TEXT
                                    | 0x01 << SpriteWidget.KIND_IMAGE
                                    | 0x01 << SpriteWidget.KIND_LABEL
                                    | 0x01 << SpriteWidget.KIND_CURSOR))) == 0x00) {
                                // Item sprite kinds are minus the item id; the index is the
                                // item's place in the group.
                                for (byte i = 0; i < menuItems[menuGroup].length; i++) {
                                    if (menuItems[menuGroup][i] == -sprite.kind) {
                                        menuIndex = i;
                                    }
                                }
                            }
                        }
                        /* Rotate the wheel towards the selected item */
                        int gap = (menuIndex * 360 << 6) / menuItems[menuGroup].length;
                        // The target angle for index i of n items is i * 360 * 64 / n. The
                        // difference is wrapped into ±180° (0x2d00 = 180 << 6) so the wheel turns
                        // the short way. Within 1° (0x40) it snaps; otherwise it moves a quarter
                        // of the gap, from 1° to 18° (64 to 1152). With 5 items at index 2 the
                        // target is 9216 (144°), and from 0 the step is min(2304, 1152) = 1152.
                        if ((gap -= wheelAngle) > 0x2d00) {
                            gap -= 0x5a00;
                        } else if (-gap > 0x2d00) {
                            gap += 0x5a00;
                        }
                        if (Math.abs(gap) <= 0x40) {
                            wheelAngle = (menuIndex * 360 << 6) / menuItems[menuGroup].length;
                        } else if (gap >= 0) {
                            wheelAngle += Math.min(Math.max((gap * 16) / 64, 64), 1152);
                            if (wheelAngle >= 0x5a00) {
                                wheelAngle -= 0x5a00;
                            }
                        } else {
                            wheelAngle += Math.max(Math.min((gap * 16) / 64, -64), -1152);
                            if (wheelAngle < 0) {
                                wheelAngle += 0x5a00;
                            }
                        }
                        break;
                    }

                    case 0x01: {
                        // currentIndex shows whether this call moved the selection, so the modulo
                        // and the scroll target are recomputed only on a change.
                        final byte currentIndex = menuIndex;
                        byte highlightType = SpriteWidget.KIND_MAX;
                        int index;
                        if ((index = findTappedSpriteIndex()) >= 0) {
                            highlightType = sprites[index].kind;
                            // Tapping the highlighted item's own sprite counts as select. The
                            // index check limits this to the 17 item sprites.
                            if (index < 0x11 && highlightType == -menuItems[menuGroup][menuIndex]) {
                                highlightType = SpriteWidget.KIND_TEXT;
                            }
                        }
                        if (isKeyPressed(0x20000)
                                || highlightType == SpriteWidget.KIND_IMAGE
                                || (menuItems[menuGroup][menuIndex] == 0x00
                                && (isKeyPressed(0x50020)
                                || highlightType == SpriteWidget.KIND_TEXT))) {
                            /* Save changed settings */
                            if (menuDirty) {
                                menuDirty = false;
                                savePackData(0x00);
                            }
                            if (menuGroup != menuHome) {
                                boolean found = false;
                                for (byte group = 0; group < menuItems.length; group++) {
                                    if (menuItems[group] != null) {
                                        for (byte i = 0; i < menuItems[group].length; i++) {
                                            if (menuItems[group][i] == ringKeys[menuGroup]) {
                                                pendingGroup = group;
                                                pendingIndex = i;
                                                found = true;
                                            }
                                            if (found) {
                                                break;
                                            }
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                            } else {
                                pendingGroup = -1;
                            }
                            requestedState = 0x04;
                        } else if (isKeyPressed(0x50020)
                                || highlightType == SpriteWidget.KIND_TEXT) {
                            boolean found = false;
                            for (byte group = 0; group < ringKeys.length; group++) {
                                if (menuItems[menuGroup][menuIndex] == ringKeys[group]
                                        && menuItems[group] != null) {
                                    pendingGroup = group;
                                    pendingIndex = 0;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                requestedState = 0x04;
                            } else {
                                requestedState = 0x00;
                                handleMenuCommand(
                                        selected = menuItems[menuGroup][menuIndex]);
                            }
                        } else if (isKeyPressed(0x2100)) {
                            // Bits 0x2100 (codes -2, 6, KEY_NUM8) move forward. Bits 0x1004 (codes
                            // -1, 1, KEY_NUM2) add length - 1, which after the modulo below is one
                            // step back: with 4 items, index 0 becomes 3. The same modulo wraps a
                            // forward step, so 3 + 1 = 4 becomes 0.
                            menuIndex++;
                        } else if (isKeyPressed(0x1004)) {
                            menuIndex += menuItems[menuGroup].length - 1;
                        }
                        final byte[] items = menuItems[menuGroup];
                        // A tap on any listed item's sprite jumps to that item. items[i] is the
                        // item id, which is also its sprite index.
                        for (int i = items.length - 1; i >= 0; i--) {
                            if (isSpriteIndexTapped(items[i])) {
                                menuIndex = (byte) i;
                                break;
                            }
                        }
                        if (currentIndex != menuIndex) {
                            // The target keeps the selected row in a fixed place: 4 items at index
                            // 1 with a 30 px step give menuY - 90.
                            menuIndex %= menuItems[menuGroup].length;
                            menuSlideTarget = menuY - (menuItems[menuGroup].length
                                    - menuIndex) * menuSlideStep;
                        }
                        adjustMenuScroll();
                        break;
                    }

                    case 0x02: {
                        /* Pulse arrows around the current item */
                        int offset = 2 + (TrigTable.sin(GameHost.frameCount << 10) * 2 >> 6);
                        final SpriteWidget header = sprites[0x03];
                        final SpriteWidget back = sprites[sprites.length - 4];
                        final SpriteWidget next = sprites[sprites.length - 3];
                        back.x = (short) (header.x - back.width - offset);
                        next.x = (short) (header.x + header.width + offset);
                        byte type;
                        int index;
                        if ((index = findTappedSpriteIndex()) >= 0) {
                            type = sprites[index].kind;
                        } else {
                            type = SpriteWidget.KIND_MAX;
                        }
                        /* Menu item sprites count as the text sprite */
                        if (type <= 0) {
                            type = SpriteWidget.KIND_TEXT;
                        }
                        // Back inside a subgroup jumps straight to the opening item with no
                        // animation. At the root it returns -2 at once.
                        if (isKeyPressed(0x20000)
                                || type == SpriteWidget.KIND_IMAGE
                                || (menuItems[menuGroup][menuIndex] == 0x00
                                && (isKeyPressed(0x50020)
                                || type == SpriteWidget.KIND_TEXT))) {
                            /* Save changed settings */
                            if (menuDirty) {
                                menuDirty = false;
                                savePackData(0);
                            }
                            if (menuGroup != menuHome) {
                                boolean found = false;
                                for (byte group = 0; group < menuItems.length; group++) {
                                    if (menuItems[group] != null) {
                                        for (byte i = 0; i < menuItems[group].length; i++) {
                                            if (menuItems[group][i] == ringKeys[menuGroup]) {
                                                menuGroup = group;
                                                menuIndex = i;
                                                found = true;
                                            }
                                            if (found) {
                                                break;
                                            }
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                if (found) {
                                    requestedState = 0x00;
                                }
                            } else {
                                selected = -2;
                            }
                        } else if (isKeyPressed(0x8040) || type == SpriteWidget.KIND_CURSOR) {
                            menuIndex++;
                            if (menuIndex >= menuItems[menuGroup].length) {
                                menuIndex = 0;
                            }
                            requestedState = 0x00;
                        } else if (isKeyPressed(0x4010) || type == SpriteWidget.KIND_LABEL) {
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = (byte) (menuItems[menuGroup].length - 1);
                            }
                            requestedState = 0x00;
                        } else if (isKeyPressed(0x50020) || type == SpriteWidget.KIND_TEXT) {
                            // Select either opens a ring group at once or runs the item's command.
                            // Either way state 0 is entered again so visibility is refreshed.
                            boolean found = false;
                            for (byte group = 0; group < ringKeys.length; group++) {
                                if (menuItems[menuGroup][menuIndex] == ringKeys[group]
                                        && menuItems[group] != null) {
                                    menuGroup = group;
                                    menuIndex = 0;
                                    found = true;
                                    break;
                                }
                            }
                            requestedState = 0x00;
                            if (!found) {
                                handleMenuCommand(
                                        selected = menuItems[menuGroup][menuIndex]);
                            }
                        }
                        break;
                    }
                }
                break;
            case 0x01:
            case 0x02:
                // The dialog advances itself each call. Back fades the screen and returns to the
                // default start state: 0 for layout 2, otherwise the opening animation 3.
                dialog.update();
                if (isKeyPressed(0x20000)
                        || isSpriteKindTapped(SpriteWidget.KIND_IMAGE)) {
                    fadeOut();
                    /* Set default state for displaying at the beginning */
                    requestedState = (menuLayout == 0x02 ? (byte) 0 : (byte) 3);
                }
                break;
            case 0x03:
                switch (menuLayout) {
                    case 0x00: {
                        // While opening, the wheel spins 18° per tick and the tilt eases to
                        // (-0xf00, 0xf00). Each tilt step is a quarter of the gap, limited to 64
                        // to 256 on x and 64 to 320 on y. From rest, x goes from -7680 to -7424,
                        // because 3840 / 4 = 960 is limited to 256. Navigation begins once the
                        // tilt has arrived and the selected item lies less than 180° ahead.
                        wheelAngle += 1152;
                        if (wheelAngle >= 0x5a00) {
                            wheelAngle -= 0x5a00;
                        }
                        int offset;
                        if ((offset = (menuIndex * 360 << 6) / menuItems[menuGroup].length - wheelAngle) < 0) {
                            offset += 0x5a00;
                        }
                        if (wheelTiltX == -0xf00 && wheelTiltY == 0xf00 && offset < 0x2d00) {
                            stateId = 0x00;
                        } else {
                            wheelTiltX += Math.min(Math.max((-0xf00 - wheelTiltX)
                                    * 16 / 64, 64), 256);
                            if (wheelTiltX > -0xf00) {
                                wheelTiltX = -0xf00;
                            }
                            wheelTiltY -= Math.min(Math.max((wheelTiltY - 0xf00) * 16 / 64, 64), 320);
                            if (wheelTiltY < 0xf00) {
                                wheelTiltY = 0xf00;
                            }
                        }
                        break;
                    }
                    case 0x01:
                        // menuSlide grows by about a third of the remaining gap, 3 to 20 px per
                        // tick (192 to 1280, divided by 64), until it equals menuSlideStep. The
                        // scroll then settles and state 0 begins.
                        menuSlide += Math.min(Math.max((menuSlideStep - menuSlide) * 21, 192), 1280) / 64;
                        if (menuSlide >= menuSlideStep) {
                            menuSlide = menuSlideStep;
                            if (menuSlideCur != menuSlideTarget) {
                                adjustMenuScroll();
                            }
                            if (menuSlideCur == menuSlideTarget) {
                                requestedState = 0x00;
                            }
                        }
                        break;
                }
                break;
            case 0x04:
                switch (menuLayout) {
                    case 0x00:
                        // Closing spins the wheel and eases the tilt back to rest. Once at rest,
                        // it acts on the fourth call counted from settleTicks 0: it applies the
                        // pending group or returns -2, then reopens with state 3.
                        wheelAngle += 1152;
                        if (wheelAngle >= 0x5a00) {
                            wheelAngle -= 0x5a00;
                        }
                        if (wheelTiltX == -0x1e00 && wheelTiltY == 0x2580) {
                            if (settleTicks >= 3) {
                                if (pendingGroup == -1) {
                                    selected = -2;
                                } else {
                                    menuIndex = pendingIndex;
                                    menuGroup = pendingGroup;
                                }
                                requestedState = 0x03;
                            }
                            settleTicks++;
                        } else {
                            wheelTiltX -= Math.min(Math.max((wheelTiltX
                                    - -0x1e00) * 16 / 64, 64), 256);
                            if (wheelTiltX < -0x1e00) {
                                wheelTiltX = -0x1e00;
                            }
                            wheelTiltY += Math.min(Math.max((0x2580 - wheelTiltY) * 16 / 64, 64), 320);
                            if (wheelTiltY > 0x2580) {
                                wheelTiltY = 0x2580;
                            }
                        }
                        break;
                    case 0x01:
                        // Rows fold in by 20 px per tick. When they are fully folded and the
                        // scroll has reached menuY, the pending group is applied and the opening
                        // animation runs again.
                        menuSlide -= 20;
                        adjustMenuScroll();
                        if (menuSlide <= 0) {
                            menuSlide = 0;
                            if (menuSlideCur == menuSlideTarget) {
                                if (pendingGroup == -1) {
                                    selected = -2;
                                } else {
                                    menuIndex = pendingIndex;
                                    menuGroup = pendingGroup;
                                }
                                requestedState = 0x03;
                            }
                        }
                        break;
                }
                break;
        }
        return selected;
    }

    /**
     * Does not draw the menu sprites, which paint draws. In states 1 and 2 it paints the dialog
     * background and text; in the other states it positions sprites for layout 1.
     */
    public static void renderMenu(Graphics graphics) {
        switch (stateId) {
            case 0x02:
            case 0x01:
                fillScreen(graphics, 0xFF000000);
                drawMenuBackground(graphics);
                break;

            case 0x03:
            case 0x04:
            case 0x00:
                switch (menuLayout) {
                    case 0x00: {
                        /* Sort wheel items by depth */
                        byte[] order = new byte[menuItems[menuGroup].length];
                        // Each item's angle is its wheel slot minus wheelAngle plus 90° (0x1680 =
                        // 90 << 6). Its depth is the cosine of that angle without the offset. The
                        // bubble sort orders the indices by ascending depth and swaps the depths
                        // along with them.
                        int[] angles = new int[order.length];
                        int[] depths = new int[order.length];
                        for (byte i = 0; i < order.length; i++) {
                            order[i] = i;
                            angles[i] = (i * 360 << 6) / order.length - wheelAngle + 0x1680;
                            depths[i] = TrigTable.cos(angles[i] - 0x1680);
                        }
                        for (int pass = 1; pass < order.length; pass++) {
                            for (int j = 0; j < order.length - pass; j++) {
                                if (depths[j] > depths[j + 1]) {
                                    byte temp = order[j];
                                    order[j] = order[j + 1];
                                    order[j + 1] = temp;
                                    int depth = depths[j];
                                    depths[j] = depths[j + 1];
                                    depths[j + 1] = depth;
                                }
                            }
                        }
                        break;
                    }
                    case 0x01: {
                        /* Pulse arrows around the current item */
                        int offset = 0x02 + (TrigTable.sin(GameHost.frameCount << 10) * 2 >> 6);
                        final SpriteWidget header = sprites[0x03];
                        final SpriteWidget back = sprites[sprites.length - 4];
                        final SpriteWidget next = sprites[sprites.length - 3];
                        back.x = (short) (header.x - back.width - offset);
                        next.x = (short) (header.x + header.width + offset);
                        // The arrows follow the scroll position menuSlideCur, not the row layout.
                        back.alignCenterY(menuSlideCur);
                        next.alignCenterY(menuSlideCur);
                        final byte[] items = menuItems[menuGroup];
                        // Row i sits at menuY - menuSlide * (length - i), so the last item is just
                        // above menuY. With 3 items and menuSlide 30, items 0, 1 and 2 sit at
                        // menuY - 90, - 60 and - 30. menuSlide grows from 0 in state 3, fanning
                        // the rows out from one point.
                        for (int i = items.length - 1; i >= 0; i--) {
                            sprites[items[i]].alignCenterY(
                                    menuY - menuSlide * (items.length - i));
                        }
                        break;
                    }
                }
                break;
        }
    }

    /* Patterned wallpaper */

    private static final void drawMenuBackground(Graphics graphics) {
        // Counts the tiles across and down. The framed interior is two tiles smaller so the frame
        // fits: width 240 with 16 px tiles gives 15 tiles and an interior of 13 * 16 = 208 px,
        // plus two 16 px edges, for 240.
        final int horizontal = screenWidth / menuImages.images[23].getWidth();
        final int vertical = screenHeight / menuImages.images[23].getHeight();

        /* Fill background */
        GameHost.fillRect(graphics, 0, 0, screenWidth,
                screenHeight, 0xFF026DFF);
        drawFramedBox(graphics, menuImages.images[23],
                menuImages.images[22], horizontal - 2, vertical - 2,
                0, 0, 0xFF3BB3FF);

        // The text is inset one tile plus 2 px from the left and one tile plus 1 px from the top,
        // inside the frame. dialog must already be set, which updateMenu does on entering states 1
        // and 2.
        dialog.paint(graphics, menuImages.images[23].getWidth() + 2,
                menuImages.images[23].getHeight() + 1);
    }

    private static final void drawFramedBox(Graphics graphics,
            Image frame, Image accent, int width, int height, int x, int y,
            int color) {
        // width and height are counted in frame tiles. Each edge is the frame image drawn along
        // the full side length with one Sprite transform per side: none on the right, mirror on
        // the left, 270° on top and 90° on the bottom. The accent image marks the corners.
        final int fillWidth = width * frame.getWidth();
        final int fillHeight = height * frame.getHeight();
        final int frameWidth = frame.getWidth();
        final int frameHeight = frame.getHeight();
        final int accentWidth = accent.getWidth();
        final int accentHeight = accent.getHeight();

        /* Fill dialog box interior */
        GameHost.fillRect(graphics, x + frameWidth, y + frameHeight,
                fillWidth, fillHeight, color);

        /* Draw dialog box frame edges */
        GameHost.drawImage(graphics, frame, x + fillWidth + frameWidth,
                y + frameHeight, frameWidth, fillHeight, Sprite.TRANS_NONE);
        GameHost.drawImage(graphics, frame, x, y + frameHeight,
                frameWidth, fillHeight, Sprite.TRANS_MIRROR);
        GameHost.drawImage(graphics, frame, x + frameWidth,
                y, fillWidth, frameHeight, Sprite.TRANS_ROT270);
        GameHost.drawImage(graphics, frame, x + frameWidth, y
                + fillHeight + frameHeight, fillWidth, frameHeight, Sprite.TRANS_ROT90);

        /* Draw dialog box corners */
        GameHost.drawImage(graphics, accent, x + fillWidth + frameWidth,
                y, accentWidth, accentHeight, Sprite.TRANS_NONE);
        GameHost.drawImage(graphics, accent, x, y, accentWidth, accentHeight,
                Sprite.TRANS_MIRROR);
        // The bottom corners are placed accentHeight below the interior's height, which lines up
        // with the bottom edge only when the accent and frame images are the same height.
        GameHost.drawImage(graphics, accent, x + frameWidth + fillWidth, y + fillHeight
                + accentHeight, accentWidth, accentHeight, Sprite.TRANS_ROT90);
        GameHost.drawImage(graphics, accent, x, y + fillHeight
                + accentHeight, accentWidth, accentHeight, Sprite.TRANS_MIRROR_ROT270);
    }

}
