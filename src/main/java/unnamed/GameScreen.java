/*
 * Runs the game's single full-screen canvas. A background thread, started by the constructor,
 * loops through four steps: it ticks the first layer, paces frames about 30 ms apart, paints into
 * an off-screen landscape buffer and flushes that buffer to the display. The static state field
 * chooses what is painted and who gets keys. State 0 paints every layer plus a queued message
 * banner and sends keys to the current layer; 1 paints and sends keys to the open dialog; 2 marks
 * the phone-number form as showing. Painting, dialogs, layer changes and key handling synchronize
 * on the screen object, so they do not interleave with one another.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import pl.ctsms.zwierzaki.M;

public final class GameScreen
extends GameCanvas
implements Runnable, CommandListener {
    /**
     * One-entry label set used by the showDialog overloads that take no options.
     */
    public static final String[] DEFAULT_OK_LABELS;
    public static final String[] YES_NO_LABELS;
    public static final String[] CHOICE_LABELS;
    public static final String[] ANIMAL_NAMES;
    public static final String[] EXTRA_NAMES;
    /**
     * Read by hideNotify, setLayer, setLayers and the phone form, so it has to be assigned before
     * those run.
     */
    public static Display display;
    /**
     * Starts true in the static block, so presses and repeats are ignored until something clears
     * it; keyReleased does not check it.
     */
    public static boolean inputBlocked;
    /**
     * 0 is the normal layer view, 1 means a dialog is open, 2 means the phone form is up; being
     * static, one value serves every instance.
     */
    private static int state;
    /**
     * Set by showNotify and cleared by hideNotify; the run loop waits on this object's monitor
     * while it is false.
     */
    private boolean shown;
    /**
     * Target time of the previous frame, stepped forward 30 ms at a time by run to keep a steady
     * pace.
     */
    private long lastFrameTime = ByteUtil.currentTime();
    /**
     * Width of the landscape drawing buffer, which is the longer display side because the
     * constructor swaps the sides in portrait.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Layer[] layers;
    /**
     * Index of the layer that gets key presses and repeats; setLayers leaves it at -1.
     */
    private int layerIndex;
    public Dialog dialog;
    /**
     * Off-screen landscape image that all painting goes into before it is copied, possibly
     * rotated, to the display.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private final int dialogWidth;
    private final int dialogHeight;
    private Image formImage;
    public static int layoutX;
    public static int layoutY;
    /**
     * Sprite transform handed to drawRegion: TRANS_ROT90 in portrait, TRANS_NONE otherwise.
     */
    private int orientationOffset;
    /**
     * Public copy of orientationOffset, updated together with it.
     */
    public int viewOffset;
    /**
     * True while no dialog is open; openDialog clears it and closeDialog sets it.
     */
    public static boolean noDialog;
    private Command okCommand;
    private Form phoneForm;
    private TextField phoneField;
    /**
     * The state in force when the phone form opened; commandAction restores it.
     */
    private int savedState;
    /**
     * Guards the messages queue while paintLayers takes entries from it.
     */
    private Object lock;
    /**
     * Queue of banner strings; paintLayers shows the head for 2500 ms, then moves on to the next.
     */
    private Vector messages;
    private long messageDeadline;
    private Message messageBox;
    private int messageWidth;
    private int messageHeight;
    /**
     * 0 when no banner is up, 1 while one is shown until messageDeadline.
     */
    private int messageState;
    private BitmapFont font;
    /**
     * Font height, used as the banner's inset on each side.
     */
    private int margin;
    public static Throwable initError;
    /**
     * Time of the first key press since the last release or visibility change; 0 means none is
     * pending.
     */
    public long inputStartTime;
    private int tickCount;
    private Graphics screenGraphics;

    /**
     * Only the transform changes here; the buffer and screenWidth/screenHeight keep the size the
     * constructor chose.
     */
    public final void sizeChanged(int width, int height) {
        synchronized (this) {
            // Portrait (width less than height) draws the landscape buffer turned by drawRegion.
            this.orientationOffset = width < height ? javax.microedition.lcdui.game.Sprite.TRANS_ROT90 : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
            this.viewOffset = this.orientationOffset;
            return;
        }
    }

    /**
     * Wakes the run loop, which waits on this monitor while shown is false; calls made while
     * already shown do nothing.
     */
    public final void showNotify() {
        if (!this.shown) {
            this.shown = true;
            synchronized (this) {
                this.inputStartTime = 0;
                this.notifyAll();
            }
        }
    }

    public final void hideNotify() {
        // MicroEmulator hides the canvas after showing it again when it is set current while
        // already current (startApp, the phone form's Anuluj); it stays shown then.
        if (display.getCurrent() == this) {
            return;
        }
        // The run loop blocks at its next pass until showNotify sets the flag again.
        this.shown = false;
        synchronized (this) {
            this.inputStartTime = 0;
        }
        // Backlight off; run switches it back on every frame.
        DeviceControl.setLights(0, 0);
    }

    /**
     * Takes an image, text and custom labels; the other overloads default the image to null or the
     * labels to DEFAULT_OK_LABELS.
     */
    public final synchronized Dialog showDialog(Image image, String string, String[] stringArray) {
        return this.openDialog(this.dialogWidth, this.dialogHeight, string, stringArray, image, BitmapFont.SMALL, BitmapFont.LARGE);
    }

    public final synchronized Dialog showDialog(Image image, String string) {
        return this.openDialog(this.dialogWidth, this.dialogHeight, string, DEFAULT_OK_LABELS, image, BitmapFont.SMALL, BitmapFont.LARGE);
    }

    public final synchronized Dialog showDialog(String string) {
        return this.openDialog(this.dialogWidth, this.dialogHeight, string, DEFAULT_OK_LABELS, null, BitmapFont.SMALL, BitmapFont.LARGE);
    }

    public final synchronized Dialog showDialog(String string, String[] stringArray) {
        return this.openDialog(this.dialogWidth, this.dialogHeight, string, stringArray, null, BitmapFont.SMALL, BitmapFont.LARGE);
    }

    /**
     * Builds the dialog and paints one frame at once. Only after that does it set state to 1, so
     * that frame still uses the previous state. From the next frame on, the dialog is painted and
     * receives keys.
     */
    private synchronized Dialog openDialog(int width, int height, String body, String[] options, Image image, BitmapFont titleFont, BitmapFont bodyFont) {
        noDialog = false;
        this.dialog = new Dialog(width, height, body, options, image, bodyFont);
        // The translation is undone around the paint, so the buffer lands at the display origin
        // whatever offset the graphics carries.
        int translateX = this.screenGraphics.getTranslateX();
        int translateY = this.screenGraphics.getTranslateY();
        this.screenGraphics.translate(-translateX, -translateY);
        this.paintLayers(this.screenGraphics);
        this.screenGraphics.translate(translateX, translateY);
        this.flushGraphics();
        state = 1;
        return this.dialog;
    }

    public final synchronized boolean isDialogOpen() {
        return state == 1;
    }

    /**
     * noDialog is set even when no dialog exists; state returns to 0 only when one existed.
     */
    public final synchronized void closeDialog() {
        noDialog = true;
        if (this.dialog != null) {
            this.dialog.close();
            this.dialog = null;
            state = 0;
        }
    }

    /**
     * Swaps the canvas for a form asking for a phone number. It saves state and sets it to 2,
     * under which paintLayers draws no layers; commandAction undoes all of this.
     */
    public final synchronized void showPhoneForm() {
        this.phoneForm = new Form("");
        this.formImage = ByteUtil.loadImage("i");
        this.phoneForm.append(this.formImage);
        // At most 12 chars, room for a "+48" prefix plus 9 digits.
        this.phoneField = new TextField("Wpisz numer:", "", 12, TextField.PHONENUMBER);
        this.phoneForm.append(this.phoneField);
        // okCommand is kept so commandAction can tell OK from Anuluj.
        this.phoneForm.addCommand(this.okCommand = new Command("OK", Command.OK, 0));
        this.phoneForm.addCommand(new Command("Anuluj", Command.CANCEL, 1));
        this.phoneForm.setCommandListener(this);
        display.setCurrent(this.phoneForm);
        this.savedState = state;
        state = 2;
    }

    /**
     * Handles both form buttons. It reads and trims the entered text, drops the form, and returns
     * to the canvas in full-screen mode with the saved state and input unblocked. It acts on the
     * button only when M.platform is 2 and M.mode is 2057.
     */
    public final synchronized void commandAction(Command command, Displayable displayable) {
        // phoneField is null if the form was never built or was already handled; string is then
        // null too.
        String string = this.phoneField == null ? null : this.phoneField.getString().trim();
        this.phoneForm = null;
        this.formImage = null;
        this.phoneField = null;
        boolean ok = command == this.okCommand;
        this.okCommand = null;
        display.setCurrent(this);
        state = this.savedState;
        this.setFullScreenMode(true);
        GameScreen.inputBlocked = false;
        if (M.platform == 2 && M.mode == 2057) {
            if (ok) {
                // The stored number is read back and checked. A valid one without a leading plus
                // gets +48 in front, so a nine-digit entry becomes +48 followed by those nine
                // digits, and is stored again before sending.
                M.phoneNumber = string;
                string = M.phoneNumber;
                if (ByteUtil.isValidNumber(string)) {
                    if (string.charAt(0) != '+') {
                        string = "+48" + string;
                    }
                    M.phoneNumber = string;
                    // startSms gets three arguments: a status text, a value computed from
                    // M.timeBase and M.timeDivisor, and the message as number:body. The body joins
                    // J2MEORDER, two model names and the game code with #.
                    M.sms.startSms("Wysy\u0142am darmowego SMSa by zam\u00f3wi\u0107 gr\u0119 znajomemu...", "" + (29476318 - M.timeBase) / M.timeDivisor, "" + string + ":J2MEORDER#" + M.modelNames[M.modelIndex] + "#" + M.modelNames[0] + M.gameCode);
                } else {
                    // An invalid number only brings up a dialog; the form is not reopened here.
                    this.showDialog("Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)", DEFAULT_OK_LABELS);
                }
            } else {
                // Cancel goes back to mode 0; showNotify wakes the run loop if hideNotify had
                // stopped it.
                M.instance.setMode(0);
                this.showNotify();
            }
        }
    }

    /**
     * Redraws the landscape buffer and copies it to g. State 0 draws every layer then the banner,
     * and state 1 draws only the dialog. Any other state leaves the buffer as it was but still
     * copies it. With no layers nothing is drawn, not even the copy.
     */
    private synchronized void paintLayers(Graphics g) {
        if (this.layers == null || this.layers.length == 0) {
            return;
        }
        Graphics graphics = this.bufferGraphics;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 0: {
                int i = 0;
                while (i < this.layers.length) {
                    this.layers[i].draw(graphics);
                    ++i;
                }
                synchronized (this.lock) {
                    if (this.messages.size() > 0) {
                        // A new message is taken when no banner is up, or once the current one is
                        // past its 2500 ms deadline. For example, a banner shown at t=1000 gives
                        // way to the next queued text on the first frame after t=3500.
                        if (this.messageState == 0 || this.messageState == 1 && ByteUtil.currentTime() > this.messageDeadline) {
                            this.messageState = 1;
                            this.messageDeadline = ByteUtil.currentTime() + 2500;
                            // The text is laid out two pixels narrower than the banner, and the
                            // banner height is the text height plus one pixel.
                            this.messageBox = new Message((String)this.messages.elementAt(0), this.messageWidth - 2);
                            this.messageBox.y = 0;
                            this.messageBox.x = 0;
                            this.messageBox.align = 1;
                            this.messageHeight = this.messageBox.height + 1;
                            this.messages.removeElementAt(0);
                        }
                    } else if (this.messageState == 1 && ByteUtil.currentTime() > this.messageDeadline) {
                        this.messageState = 0;
                        this.messageBox = null;
                    }
                }
                // The banner is a black strip across the top, messageWidth wide, with a coloured
                // line under it and the text painted over it.
                if (this.messageState == 1) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.messageWidth, this.messageHeight);
                    graphics.setColor(16252928);
                    graphics.drawLine(0, this.messageHeight, this.messageWidth, this.messageHeight);
                    this.messageBox.paint(graphics);
                    break;
                }
                break;
            }
            case 1: {
                this.dialog.paint(graphics);
                break;
            }
        }
        // The orientation transform rotates the buffer for portrait screens.
        g.drawRegion(this.buffer, 0, 0, screenWidth, screenHeight, this.orientationOffset, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Steps only the first layer. It then applies a screen change requested through
     * M.instance.nextScreen, clearing the request so it is applied once.
     */
    private synchronized void tickLayer() {
        ++this.tickCount;
        this.layers[0].update();
        if (M.instance.nextScreen != null) {
            this.setLayer(M.instance.nextScreen);
            M.instance.nextScreen = null;
        }
    }

    /**
     * Paints and flushes one frame outside the run loop, with any translation on the screen
     * graphics undone for the copy.
     */
    public final void renderFrame() {
        int translateX = this.screenGraphics.getTranslateX();
        int translateY = this.screenGraphics.getTranslateY();
        this.screenGraphics.translate(-translateX, -translateY);
        this.paintLayers(this.screenGraphics);
        this.screenGraphics.translate(translateX, translateY);
        this.flushGraphics();
    }

    /**
     * Paints the layers under state 0 even while a dialog is up, then leaves state at 1 and input
     * unblocked. It does not flush, so the result shows with the next flush.
     */
    public final void redrawLayer() {
        state = 0;
        this.paintLayers(this.screenGraphics);
        state = 1;
        GameScreen.inputBlocked = false;
    }

    public final synchronized Layer currentLayer() {
        return this.layers[this.layerIndex];
    }

    /**
     * Replaces all layers with the single given one, reusing the array when it already has one
     * slot. It brings the canvas to the front if it is not shown.
     */
    public final synchronized void setLayer(Layer layer) {
        if (this.layers.length != 1) {
            this.layers = new Layer[1];
        }
        this.layers[0] = layer;
        this.layerIndex = 0;
        if (!this.isShown()) {
            display.setCurrent(this);
        }
    }

    /**
     * Installs the given array as is; with layerIndex at -1, no layer is chosen for key input
     * until setLayer runs.
     */
    public final synchronized void setLayers(Layer[] layerArray) {
        this.layers = layerArray;
        this.layerIndex = -1;
        if (!this.isShown()) {
            display.setCurrent(this);
        }
    }

    /**
     * Always goes to the first layer, whatever the state or inputBlocked. It also resets
     * inputStartTime, so the next press starts a new timing.
     */
    public final synchronized void keyReleased(int rawKey) {
        this.layers[0].keyReleased(rawKey, M.mapKey(rawKey));
        this.inputStartTime = 0;
    }

    /**
     * Dialogs get the mapped key first and the raw key second, the reverse of the layer calls.
     */
    public final synchronized void keyRepeated(int rawKey) {
        if (inputBlocked) {
            return;
        }
        switch (state) {
            case 0: {
                this.layers[this.layerIndex].keyRepeated(rawKey, M.mapKey(rawKey));
                break;
            }
            case 1: {
                this.dialog.keyRepeated(M.mapKey(rawKey), rawKey);
            }
        }
    }

    /**
     * Ignored while input is blocked or the canvas is hidden. In state 0 the current layer and
     * then M.instance.handleKey both see the key; in state 1 only the dialog does.
     */
    public final synchronized void keyPressed(int rawKey) {
        if (inputBlocked || !this.isShown()) {
            return;
        }
        // Only the first press after a reset stamps the time, so held or repeated presses keep the
        // earliest value.
        if (this.inputStartTime == 0) {
            this.inputStartTime = ByteUtil.currentTime();
        }
        int gameKey = M.mapKey(rawKey);
        switch (state) {
            case 0: {
                this.layers[this.layerIndex].keyPressed(rawKey, gameKey);
                M.instance.handleKey(gameKey);
                break;
            }
            case 1: {
                this.dialog.keyPressed(gameKey, rawKey);
                break;
            }
        }
    }

    /**
     * Frame loop that ends only when an Exception escapes it; an Error is not caught here.
     */
    public final void run() {
        try {
            this.screenGraphics = this.getGraphics();
            do {
                while (!this.shown) {
                    synchronized (this) {
                        try {
                            // Checked again under the lock: a showNotify since the check above
                            // has already notified.
                            if (!this.shown) {
                                this.wait();
                            }
                        }
                        catch (InterruptedException interruptedException) {
                            // empty catch block
                        }
                    }
                }
                this.tickLayer();
                long now = ByteUtil.currentTime();
                // Frames are paced 30 ms after the previous target. With lastFrameTime 1000 and
                // now 1012, it sleeps 18 ms and sets lastFrameTime to 1030. If now were 1045, the
                // frame runs at once and lastFrameTime becomes 1045, so a late frame triggers no
                // catch-up frames.
                if (now - this.lastFrameTime < 30) {
                    try {
                        Thread.sleep(30 - now + this.lastFrameTime);
                    }
                    catch (InterruptedException interruptedException) {
                        // empty catch block
                    }
                    this.lastFrameTime += 30;
                } else {
                    this.lastFrameTime = now;
                }
                this.paintLayers(this.screenGraphics);
                try {
                    // Keeps the backlight on each frame; any Throwable from the call, a missing
                    // class included, is ignored.
                    DeviceControl.setLights(0, 100);
                }
                catch (Throwable throwable) {
                    // empty catch block
                }
                this.flushGraphics();
            } while (true);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    static {
        // Fixed Polish label and name sets; inputBlocked and noDialog both start true.
        String[] stringArray = new String[1];
        stringArray[0] = "OK";
        DEFAULT_OK_LABELS = stringArray;
        stringArray = new String[2];
        stringArray[0] = "Tak";
        stringArray[1] = "Nie";
        YES_NO_LABELS = stringArray;
        stringArray = new String[3];
        stringArray[0] = "Sobie";
        stringArray[1] = "Komu\u015b";
        stringArray[2] = "Rezygnuj";
        CHOICE_LABELS = stringArray;
        stringArray = new String[6];
        stringArray[0] = "Wiewi\u00f3ra";
        stringArray[1] = "Skunks";
        stringArray[2] = "\u017b\u00f3\u0142w";
        stringArray[3] = "Je\u017c";
        stringArray[4] = "Kr\u00f3lik";
        stringArray[5] = "POWR\u00d3T";
        ANIMAL_NAMES = stringArray;
        stringArray = new String[6];
        stringArray[0] = "Bez dodatku";
        stringArray[1] = "Bullet-time";
        stringArray[2] = "Sterowanie";
        stringArray[3] = "Trajektoria";
        stringArray[4] = "Podpalenie";
        stringArray[5] = "Niesko\u0144czono\u015b\u0107";
        EXTRA_NAMES = stringArray;
        inputBlocked = true;
        noDialog = true;
    }
    /**
     * Sets full-screen mode, measures the display, and builds the landscape buffer and layout
     * sizes. It starts the frame thread last, so every field the thread uses already exists.
     */
    public GameScreen() {
        super(false);
        this.orientationOffset = 0;
        this.viewOffset = 0;
        this.lock = new Object();
        this.messages = new Vector(5);
        this.font = BitmapFont.SMALL;
        this.margin = this.font.height;
        this.inputStartTime = 0L;
        this.tickCount = 0;
        this.setFullScreenMode(true);
        GameScreen.screenWidth = this.getWidth();
        GameScreen.screenHeight = this.getHeight();
        // Portrait screens get a landscape buffer that is drawn rotated.
        if (this.getWidth() < this.getHeight()) {
            int width = GameScreen.screenWidth;
            GameScreen.screenWidth = GameScreen.screenHeight;
            GameScreen.screenHeight = width;
            this.orientationOffset = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
        } else {
            this.orientationOffset = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        }
        this.viewOffset = this.orientationOffset;
        // The buffer uses the landscape sizes; a 240x320 display gives screenWidth 320 and
        // screenHeight 240.
        this.buffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        // The banner leaves one font height on each side, e.g. 320 - 2*12 = 296 for a 12 px font.
        this.messageWidth = screenWidth - (this.margin << 1);
        // Dialogs take 90% of the buffer width, e.g. 320 - 32 = 288, and its full height.
        this.dialogWidth = screenWidth - screenWidth / 10;
        this.dialogHeight = screenHeight;
        this.shown = false;
        // run waits in its loop until showNotify sets shown.
        new Thread(this).start();
    }

}
