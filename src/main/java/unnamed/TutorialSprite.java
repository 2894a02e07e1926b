/*
 * Animates a tutor figure that slides in, shows a series of text pages with a moving mouth and
 * blinking eyes, and slides out before moving the game on. The static tutorState drives it: 18
 * slides in, 19 opens a page and can pass to 20, 20 waits up to 5 s, 23 shows the page fully and
 * waits for keys, and 21 slides out. Pages come from M.tutorTextList indexed by
 * Game.tutorInfoIndex, or from tutorTexts indexed by textIndex when tutorText is set. After the
 * figure, paint also draws game screen parts chosen by GameState.mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

public final class TutorialSprite
extends Sprite {
    /**
     * Static, so the current step is shared by every instance.
     */
    private static int tutorState = 0;
    private Image tutorBody;
    public Image overlayImage;
    private Image mouthOpen;
    private Image mouthClosed;
    private Image tutorEye;
    private Image backdrop;
    /**
     * Offset of the figure from its resting place at the right edge: 0 is in place, larger values
     * push it right and off screen.
     */
    private int slideX;
    /**
     * Time of the next eye toggle.
     */
    private long blinkTime;
    private boolean eyesClosed;
    private Message textBox;
    /**
     * When non-null, pages come from tutorTexts instead of M.tutorTextList.
     */
    public static String tutorText = null;
    protected static String[] tutorTexts = null;
    /**
     * Next page of tutorTexts, capped at its length.
     */
    protected static int textIndex = 0;
    /**
     * Both come to screenWidth - 76; a 240 px screen gives 164.
     */
    private final int mouthX;
    private final int eyeX;
    private long stateStart;
    private long elapsed;
    private final int imageWidth;
    private final int imageHeight;
    private Game game;
    /**
     * Set by skip, so the slide-out ends in step 24 instead of handing over to the next game
     * state.
     */
    private boolean pendingExit = false;

    /**
     * Starts with the figure a full screen width off to the right; setBackdrop loads the images
     * later.
     */
    public TutorialSprite(Game game, Image image) {
        this.game = game;
        this.backdrop = image;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.mouthX = 76 + GameScreen.screenWidth - 152;
        this.eyeX = 76 + GameScreen.screenWidth - 152;
        this.slideX = GameScreen.screenWidth;
    }

    /**
     * Loads the figure images and takes the new backdrop only while tutorBody is null, so once it
     * is loaded, later calls change nothing.
     */
    protected final void setBackdrop(Image image) {
        if (this.tutorBody == null) {
            this.loadImages();
            this.backdrop = image;
        }
    }

    /**
     * Running out of memory for the body leaves it null, and paint then draws the face and text
     * without it.
     */
    private void loadImages() {
        try {
            this.tutorBody = ByteUtil.loadImage("tutor");
        }
        catch (OutOfMemoryError outOfMemoryError) {
            this.tutorBody = null;
        }
        this.mouthOpen = ByteUtil.loadImage("tutorMouth0");
        this.mouthClosed = ByteUtil.loadImage("tutorMouth1");
        this.tutorEye = ByteUtil.loadImage("tutorEye");
    }

    /**
     * Drops the figure images but keeps the text box and backdrop, so loadImages can restore the
     * figure alone.
     */
    private void releaseImages() {
        this.tutorBody = null;
        this.mouthOpen = null;
        this.mouthClosed = null;
        this.tutorEye = null;
    }

    /**
     * Frees all images and the text box; update calls it once the slide-out ends.
     */
    public final void release() {
        this.releaseImages();
        if (this.textBox != null) {
            this.textBox.release();
        }
        this.textBox = null;
        this.backdrop = null;
        this.overlayImage = null;
    }

    /**
     * Draws the overlay image, then the figure for the current step, then game screen parts chosen
     * by GameState.mode. In modes 2 and 12 it also advances M and counts a frame, and in mode 2
     * only while no dialog is open.
     */
    public final void paint(Graphics g) {
        if (this.overlayImage != null) {
            g.drawImage(this.overlayImage, 0, 0, 0);
        }
        switch (tutorState) {
            case 18: 
            case 21: {
                if (this.tutorBody == null) break;
                // The figure's right edge is slideX past the screen edge, and slides in as slideX
                // nears 0.
                g.drawImage(this.tutorBody, GameScreen.screenWidth + this.slideX, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 19: 
            case 20: 
            case 23: {
                if (this.tutorBody != null) {
                    g.drawImage(this.tutorBody, GameScreen.screenWidth - 152 + this.slideX, 0, 0);
                }
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // The mouth moves while the text box is finished or in state 1, switching every
                // 200 ms. For example, 650 ms after the step began, 650 % 400 = 250 > 200 draws
                // mouthOpen.
                if (this.textBox.isFinished() || this.textBox.state == 1) {
                    this.elapsed = System.currentTimeMillis() - this.stateStart;
                    if (this.elapsed % 400 > 200) {
                        g.drawImage(this.mouthOpen, this.mouthX, 48, 0);
                    } else {
                        g.drawImage(this.mouthClosed, this.mouthX, 48, 0);
                    }
                }
                if (this.eyesClosed) {
                    g.drawImage(this.tutorEye, this.eyeX, 30, 0);
                }
                // The text box is drawn in a 104 by 87 window, 47 px into the figure and 68 px
                // down; the origin is moved there and back afterwards.
                g.translate(GameScreen.screenWidth - 152 + 47, 68);
                g.setClip(0, 0, 104, 87);
                this.textBox.paint(g);
                // When the text is taller than the 87 px window, ByteUtil.drawPanel is drawn at x
                // 100 with both heights.
                if (this.textBox.height > 87) {
                    ByteUtil.drawPanel(g, 100, 0, 87, this.textBox.height, this.textBox.color);
                }
                g.translate(-(GameScreen.screenWidth - 152 + 47), -68);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                if (tutorState != 23) break;
                // For example, 240 - 152 + 47 + 50 = 185 on a 240 px screen.
                int centerX = GameScreen.screenWidth - 152 + 47 + 50;
                // The backdrop is drawn twice about a point 50 px right of the text window, the
                // second copy mirrored.
                g.drawImage(this.backdrop, centerX - this.imageWidth, GameScreen.screenHeight - (this.imageHeight >> 2), Graphics.BOTTOM | Graphics.LEFT);
                g.drawRegion(this.backdrop, 0, 0, this.imageWidth, this.imageHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, centerX + this.imageWidth, GameScreen.screenHeight - (this.imageHeight >> 2), Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
        }
        if (GameState.mode == 2) {
            if (GameScreen.noDialog) {
                // M.advance and the frame count run inside paint, so they happen once per painted
                // frame.
                M.advance();
                this.game.screen.frames++;
                this.game.screen.drawPanel(g);
                this.game.screen.drawOverlay(g);
            }
        } else if (GameState.mode == 4) {
            this.game.screen.drawOverlay(g);
        } else if (GameState.mode == 12) {
            M.advance();
            this.game.screen.frames++;
            this.game.screen.drawStatus(g, false);
        }
    }

    /**
     * Sets the step and runs its entry actions. 18 and 21 block input while the figure moves, 19
     * loads the next page and unblocks input, and 23 makes the text box skip.
     */
    protected final void setState(int state) {
        tutorState = state;
        switch (state) {
            case 18: {
                this.slideX = GameScreen.screenWidth;
                GameScreen.inputBlocked = true;
                break;
            }
            case 19: {
                // Marks no dialog as open, so paint's mode 2 branch draws the game panel.
                GameScreen.noDialog = true;
                if (tutorText == null) {
                    // Pages 7 and 4 capture a scaled backdrop, from the game background for 7 and
                    // from M.mainImage for 4.
                    if (Game.tutorInfoIndex == 7) {
                        M.tutorBackdrop = ByteUtil.scaleImage(this.game.getBackground(), 85, 100, 100);
                    } else if (Game.tutorInfoIndex == 4) {
                        M.tutorBackdrop = ByteUtil.scaleImage(M.mainImage, 85, 100, 100);
                    }
                    // A pending restart jumps to page 6 before the page is chosen.
                    if (Game.tutorRestart) {
                        Game.tutorInfoIndex = 6;
                    }
                    // The index shown is clamped to the last page, while the counter may reach the
                    // list length. With 14 pages, counter 13 shows page 13 and becomes 14, and a
                    // later call shows page 13 again.
                    this.textBox = new Message(M.tutorTextList[Math.min(Game.tutorInfoIndex, M.tutorTextList.length - 1)], 100);
                    Game.tutorInfoIndex = Math.min(M.tutorTextList.length, ++Game.tutorInfoIndex);
                } else {
                    this.textBox = new Message(tutorTexts[textIndex], 100);
                    textIndex = Math.min(tutorTexts.length, ++textIndex);
                }
                // Height limit 87 matches the text window in paint; the width of 100 was given
                // above.
                this.textBox.setLimit(87);
                this.textBox.start();
                this.stateStart = System.currentTimeMillis();
                GameScreen.inputBlocked = false;
                break;
            }
            case 20: {
                this.stateStart = System.currentTimeMillis();
                break;
            }
            case 21: {
                GameScreen.inputBlocked = true;
                if (this.overlayImage == null) {
                    // With no overlay the offset starts at 152, so update ends the slide-out on
                    // the next tick. With an overlay it starts at 1 and grows.
                    this.slideX = 152;
                    break;
                }
                this.slideX = 1;
                break;
            }
            case 23: {
                this.textBox.skip();
            }
        }
    }

    /**
     * Runs once per tick for the current step. It slides the figure and times blinks and page
     * waits; after the slide-out it frees resources and picks the next game state.
     */
    public final void update() {
        long currentTimeMillis;
        switch (tutorState) {
            case 18: {
                if (this.slideX > 0) {
                    // Slide-in cuts the offset to four fifths each tick, e.g. 240, 192, 153, 122,
                    // and so on until integer division reaches 0; then the page starts.
                    this.slideX = (this.slideX << 2) / 5;
                    break;
                }
                this.setState(19);
                break;
            }
            case 19: 
            case 23: {
                currentTimeMillis = System.currentTimeMillis();
                // The eyes close for 100 ms and stay open 500 to 1499 ms.
                if (currentTimeMillis > this.blinkTime) {
                    this.eyesClosed = !this.eyesClosed;
                    if (this.eyesClosed) {
                        this.blinkTime = currentTimeMillis + 100;
                    } else {
                        this.blinkTime = currentTimeMillis + 500 + Index.random.nextInt(1000);
                    }
                }
                // Only step 19 moves to 20, and only while the text box is not finished and is in
                // state 0. blinkTime is set to now, so the eyes toggle on the next tick.
                if (tutorState != 19 || this.textBox.isFinished() || this.textBox.state != 0) break;
                this.blinkTime = currentTimeMillis;
                this.setState(20);
                break;
            }
            case 20: {
                currentTimeMillis = System.currentTimeMillis();
                this.elapsed = currentTimeMillis - this.stateStart;
                if (currentTimeMillis > this.blinkTime) {
                    int closedTime;
                    int openTime;
                    // During the first second and after four seconds the eyes flicker every 30 ms;
                    // in between they blink normally.
                    if (this.elapsed < 1000 || this.elapsed > 4000) {
                        closedTime = 30;
                        openTime = 30;
                    } else {
                        closedTime = 100;
                        openTime = 500 + Index.random.nextInt(1000);
                    }
                    this.eyesClosed = !this.eyesClosed;
                    if (this.eyesClosed) {
                        this.blinkTime = currentTimeMillis + closedTime;
                    } else {
                        this.blinkTime = currentTimeMillis + openTime;
                    }
                }
                // After 5 s, the next page or the slide-out follows.
                if (this.elapsed > 5000) {
                    this.advanceState();
                }
                break;
            }
            case 21: {
                if (this.slideX < 152) {
                    // The slide-out adds a quarter plus 2 each tick. From 1 it runs 3, 5, 8, 12,
                    // 17, 23, 30, 39, 50, 64, 82, 104, 132, 167, ending after 14 steps.
                    this.slideX = 2 + this.slideX * 5 / 4;
                } else if (this.pendingExit) {
                    // A skip stops the game screen and leaves the sprite in step 24, for which
                    // update and paint draw no figure.
                    this.pendingExit = false;
                    this.game.screen.setRunning(false);
                    this.setState(24);
                } else {
                    // Normal end: resources are freed and the next game state is chosen from the
                    // page counter, which by now points past the last page shown.
                    this.release();
                    if (tutorText == null) {
                        // Only the listed counters change state; any other leaves the game as it
                        // is, apart from the transition and unblocked input.
                        switch (Game.tutorInfoIndex) {
                            case 5: 
                            case 8: 
                            case 10: 
                            case 12: {
                                this.game.changeState(2);
                                break;
                            }
                            case 6: {
                                this.game.changeState(4);
                                break;
                            }
                            case 7: {
                                this.game.screen.setPaused(false);
                                this.game.clearBoard();
                                break;
                            }
                            case 11: {
                                this.game.changeState(12);
                                break;
                            }
                            // Counters 13 and 14 end the tutorial and restart M; 13 also sets both
                            // settings to 2 and clears the backdrop.
                            case 13: {
                                this.game.changeState(2);
                                GameState.firstSetting = 2;
                                GameState.secondSetting = 2;
                                Game.tutorActive = false;
                                Game.tutorDone = false;
                                M.tutorBackdrop = null;
                                M.restart();
                                break;
                            }
                            case 14: {
                                this.game.changeState(10);
                                Game.tutorActive = false;
                                Game.tutorDone = false;
                                M.tutorStarted = true;
                                M.restart();
                            }
                        }
                    } else {
                        // For a custom page series, the pages are cleared and dropped. Then either
                        // the menu is shown or the game goes to state 4.
                        Game.tutorActive = false;
                        tutorText = null;
                        textIndex = 0;
                        for (int i = 0; i < tutorTexts.length; ++i) {
                            tutorTexts[i] = null;
                        }
                        tutorTexts = null;
                        if (Game.tutorEnabled) {
                            if (this.game.screen.menu == null) {
                                this.game.screen.setPaused(false);
                            }
                            this.game.screen.showMenu();
                        } else {
                            this.game.changeState(4);
                        }
                    }
                    // Counter 9 skips the transition.
                    if (Game.tutorInfoIndex != 9) {
                        M.transition.start(this.game);
                    }
                    GameScreen.inputBlocked = false;
                }
            }
        }
    }

    /**
     * Shows another page while built-in pages up to counter 4 or custom pages remain; otherwise it
     * starts the slide-out. Counter 3 shows the next page, while counter 5 slides out.
     */
    private void advanceState() {
        if (tutorText == null) {
            if (Game.tutorInfoIndex <= 4) {
                this.setState(19);
                return;
            }
        } else if (textIndex < tutorTexts.length) {
            this.setState(19);
            return;
        }
        this.setState(21);
    }

    /**
     * Repeats act as presses.
     */
    public final void keyRepeated(int rawKey, int gameKey) {
        this.keyPressed(rawKey, gameKey);
    }

    /**
     * Ignored while sliding out, and in step 23 the text box sees each key first. Key -5 first
     * completes the page and then advances, -4 advances only from 23, -6 skips the tutorial, and
     * -3 goes back a page from 23.
     */
    public final void keyPressed(int rawKey, int gameKey) {
        if (tutorState == 21) {
            return;
        }
        if (tutorState == 23) {
            this.textBox.keyPressed(rawKey, gameKey);
        }
        switch (gameKey) {
            case -5: {
                if (tutorState == 19 || tutorState == 20) {
                    this.setState(23);
                    break;
                }
                if (tutorState != 23) break;
                this.advanceState();
                break;
            }
            case -4: {
                if (tutorState != 23) break;
                this.advanceState();
                break;
            }
            case -6: {
                this.skip();
                break;
            }
            case -3: {
                if (tutorState != 23) break;
                // Going back subtracts 2 because the counter already points past the page on show
                // and setState(19) adds one again. Counter 5 after page 4 becomes 3, so page 3 is
                // shown.
                if (tutorText == null) {
                    switch (Game.tutorInfoIndex) {
                        // Some pages first rebuild the game screen behind the figure. They free
                        // the figure images during the rebuild, reload them afterwards, and redraw
                        // the overlay from the screen.
                        case 6: {
                            this.releaseImages();
                            this.game.clearBoard();
                            this.game.screen.setPaused(false);
                            if (this.overlayImage != null) {
                                this.game.screen.drawTo(this.overlayImage.getGraphics(), true, false);
                            }
                            this.game.screen.refreshMenu();
                            this.loadImages();
                            Game.tutorInfoIndex = Math.max(0, Game.tutorInfoIndex - 2);
                            break;
                        }
                        // Counters 7 and 8 go to page 5 rather than one page back, after clearing
                        // the restart flag and reselecting.
                        case 7: 
                        case 8: {
                            Game.tutorRestart = false;
                            this.releaseImages();
                            this.game.screen.setLocked(true);
                            this.game.screen.select(4, -1);
                            this.game.screen.setPaused(false);
                            if (this.overlayImage != null) {
                                this.game.screen.drawTo(this.overlayImage.getGraphics(), true, false);
                            }
                            this.game.screen.refreshMenu();
                            this.loadImages();
                            Game.tutorInfoIndex = Math.max(0, 5);
                            break;
                        }
                        // Counter 14 cannot go back.
                        case 14: {
                            return;
                        }
                        case 12: {
                            this.releaseImages();
                            this.game.screen.setScreenMode(12);
                            this.game.screen.select(12, -1);
                            this.game.screen.setPaused(false);
                            if (this.overlayImage != null) {
                                this.game.screen.drawTo(this.overlayImage.getGraphics(), true, false);
                            }
                            this.game.screen.refreshMenu();
                            this.loadImages();
                            Game.tutorInfoIndex = Math.max(0, Game.tutorInfoIndex - 2);
                            break;
                        }
                        // Counter 10 goes to page 7.
                        case 10: {
                            Game.tutorInfoIndex = Math.max(0, Game.tutorInfoIndex - 3);
                            break;
                        }
                        case 11: {
                            this.releaseImages();
                            this.game.screen.select(2, -1);
                            this.game.screen.setPaused(false);
                            if (this.overlayImage != null) {
                                this.game.screen.drawTo(this.overlayImage.getGraphics(), true, false);
                            }
                            this.game.screen.refreshMenu();
                            this.loadImages();
                            Game.tutorInfoIndex = Math.max(0, Game.tutorInfoIndex - 2);
                            break;
                        }
                        default: {
                            Game.tutorInfoIndex = Math.max(0, Game.tutorInfoIndex - 2);
                        }
                    }
                    System.out.println("Tutorial.prev(): Game.tutorInfoIndex=" + Game.tutorInfoIndex);
                } else {
                    // Custom pages step back the same way.
                    textIndex = Math.max(0, textIndex - 2);
                }
                this.setState(19);
            }
        }
    }

    /**
     * Ignored on counter 11; otherwise it starts the slide-out, flagged to stop the game screen
     * when it ends.
     */
    public final void skip() {
        if (Game.tutorInfoIndex == 11) {
            return;
        }
        this.pendingExit = true;
        this.setState(21);
    }

    /**
     * Does nothing for this sprite.
     */
    public final void reset() {
    }
}
