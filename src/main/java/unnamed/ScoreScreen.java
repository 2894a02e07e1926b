/*
 * Builds and animates an end-of-game score table. The constructor totals medals, two point
 * counters and capped scores for five islands of ten levels each, all read from SaveData. paint
 * then runs a frame-by-frame state machine over those totals: background columns drop in from
 * above and strips rise from below, the numbers appear a step per frame, and an arrow marks the
 * current island until a key calls proceedToNext. That call either shows a yes/no dialog or sets
 * state 3 or 5, and those states slide the background away, free it and queue a Transition. state
 * is static, so every instance shares it, and each constructor resets it to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.zwierzaki.M;

public final class ScoreScreen extends Screen
{

    /**
     * Shared by all instances; drawn behind the table when set, and cleared by releaseResources.
     */
    protected static Image overlay;
    private int[] summaryTotals;
    private int totalScore;
    /**
     * Vertical offset per upper column: negative values sit above the screen, and 0 is in place.
     */
    private int[] scrollY;
    /**
     * Offset per lower strip, subtracted from y 125, so negative values push a strip down below
     * the screen.
     */
    private int[] rowOffsets;
    /**
     * Height of the lower board, which is whatever the screen leaves below the 125-pixel upper
     * part.
     */
    private final int boardOffset;
    /**
     * Number of leading scrollY entries still sliding in state 0; later entries in that half have
     * already landed at 0.
     */
    private int revealColumns;
    private int revealRows;
    private Image background;
    /**
     * Three counts per island, indexed island*3 + medal - 1.
     */
    private int[] islandMedals;
    private int[] islandScores;
    /**
     * Two counters per island, at island*2 and island*2+1.
     */
    private int[] islandPoints;
    private BitmapFont font;
    private boolean campaignMode;
    private int scrollX;
    /**
     * How many leading columns have started leaving in state 3; grows by one every second frame.
     */
    private int movingColumns;
    private int movingRows;
    private final int[] rowHeights;
    private final int[] columnWidths;
    private final int columnCount;
    private final int rowCount;
    private static int state;
    private int counter;
    /**
     * The reveal counters grow by one per frame in state 1 and limit how many values or digits
     * paint draws.
     */
    private int revealDigits;
    private int revealMedalRows;
    private int revealPointRows;
    private int revealSummaries;
    private int revealTotalDigits;

    public ScoreScreen()
    {
        movingColumns = 1;
        movingRows = 1;
        totalScore = 0;
        revealDigits = 0;
        revealMedalRows = 0;
        revealPointRows = 0;
        revealSummaries = 0;
        revealTotalDigits = 0;
        background = ByteUtil.loadImage("scoresBG");
        scrollX = 0;
        // The layout is 220 wide, centred; negative on a narrower screen, where left and right
        // move the view. It fills the height (boardOffset), so layoutY stays 0.
        GameScreen.layoutX = (GameScreen.screenWidth - 220) / 2;
        campaignMode = SaveData.campaignMode;
        font = BitmapFont.defaultFont;
        columnWidths = (new int[] {
            45, 43, 43, 43, 46
        });
        rowHeights = (new int[] {
            28, 26, 26, 26, 26, 26, 26, 36
        });
        boardOffset = GameScreen.screenHeight - 125;
        columnCount = columnWidths.length;
        rowCount = rowHeights.length;
        scrollY = new int[columnCount];
        rowOffsets = new int[rowCount];
        // Strips start off-screen, the outer ones farther away, mirrored around the centre
        revealColumns = columnCount / 2 + 1;
        for(int i = 0; i < columnCount / 2 + 1; i++)
        {
            // With five columns the shift is 1<<(3-i): columns 0 and 4 start at -125-8H, 1 and 3
            // at -125-4H, and the middle column 2, its own mirror, at -125-2H.
            scrollY[i] = -125 - (1 << columnCount / 2 + 1 - i) * GameScreen.screenHeight;
            scrollY[columnCount - 1 - i] = scrollY[i];
        }

        revealRows = rowCount / 2;
        for(int i = 0; i < rowCount / 2; i++)
        {
            // With eight strips the factor is 1<<(4-i) times H/2, so strips 0 to 3 start 8H, 4H,
            // 2H and H below, mirrored onto strips 7 to 4.
            rowOffsets[i] = -boardOffset - (1 << rowCount / 2 - i) * GameScreen.screenHeight / 2;
            rowOffsets[rowCount - 1 - i] = rowOffsets[i];
        }

        int medal1Total = 0;
        int medal2Total = 0;
        int medal3Total = 0;
        int points1Total = 0;
        int points2Total = 0;
        islandScores = new int[5];
        islandMedals = new int[15];
        islandPoints = new int[10];
        for(int island = 0; island < 5; island++)
        {
            for(int level = 0; level < 10; level++)
            {
                int index = island * 10 + level;
                islandScores[island] += SaveData.levelResults[index];
                int medal;
                // Only states 1 to 3 count as medals; 0, negatives and the 4 written by
                // proceedToNext are skipped.
                if((medal = SaveData.levelStates[index]) > 0 && medal < 4)
                    islandMedals[island * 3 + medal - 1]++;
                // Level points are stored two per level, at index*2 and index*2+1, and summed into
                // the island's matching pair.
                islandPoints[island << 1] += SaveData.levelPoints[index << 1];
                islandPoints[(island << 1) + 1] += SaveData.levelPoints[(index << 1) + 1];
            }

        }

        for(int i = 0; i < islandScores.length; i++)
            islandScores[i] = Math.min(9999, islandScores[i]);

        for(int island = 0; island < 5; island++)
        {
            medal1Total += islandMedals[island * 3];
            medal2Total += islandMedals[island * 3 + 1];
            medal3Total += islandMedals[island * 3 + 2];
            points1Total += islandPoints[island << 1];
            points2Total += islandPoints[(island << 1) + 1];
            totalScore += islandScores[island];
        }

        // paint draws these in this order, left to right, in five summary cells.
        summaryTotals = (new int[] {
            medal1Total, medal2Total, medal3Total, points1Total, points2Total
        });
        state = 0;
    }

    public final void paint(Graphics graphics)
    {
        // 0: strips slide in, 1: values appear, 2: idle, 3: strips slide out, 4-5: leave the screen
        if(state == 0)
        {
            for(int i = 0; i < revealColumns; i++)
            {
                // Each frame moves a strip a fifth closer, e.g. -100, -80, -64. Java division
                // truncates toward zero, so -1 becomes 0 and every strip arrives.
                scrollY[i] = scrollY[i] << 2;
                scrollY[i] /= 5;
                scrollY[columnCount - 1 - i] = scrollY[i];
                if(scrollY[i] >= 0)
                {
                    scrollY[i] = 0;
                    // Strips nearer the centre start closer and land first, so lowering the count
                    // leaves the outer strips, which are still moving, inside the loop range.
                    revealColumns--;
                }
            }

            for(int i = 0; i < revealRows; i++)
            {
                rowOffsets[i] = rowOffsets[i] << 2;
                rowOffsets[i] /= 5;
                rowOffsets[rowCount - 1 - i] = rowOffsets[i];
                if(rowOffsets[i] >= 0)
                {
                    rowOffsets[i] = 0;
                    revealRows--;
                }
            }

            if(revealColumns == 0 && revealRows == 0)
                state = 1;
        } else
        if(state == 1)
        {
            // The counters start at 0 after the constructor or setState, so this state lasts seven
            // frames, set by the seven total digits.
            revealPointRows = Math.min(2, revealPointRows + 1);
            revealMedalRows = Math.min(3, revealMedalRows + 1);
            revealDigits = Math.min(4, revealDigits + 1);
            revealSummaries = Math.min(summaryTotals.length, revealSummaries + 1);
            revealTotalDigits = Math.min(7, revealTotalDigits + 1);
            if(revealTotalDigits == 7 && revealSummaries == summaryTotals.length && revealPointRows == 2 && revealMedalRows == 3 && revealDigits == 4)
            {
                state = 2;
                GameScreen.inputBlocked = false;
            }
        } else
        if(state == 2);else
        if(state == 3)
        {
            for(int i = 0; i < movingColumns; i++)
            {
                // Leaving speeds up by 5/4 per frame. The -2 starts a strip moving from 0, where
                // 0*5/4 stays 0: 0, -2, -4, -7, -10.
                scrollY[i] = scrollY[i] * 5 / 4 - 2;
            }

            for(int i = 0; i < movingRows; i++)
            {
                rowOffsets[i] = rowOffsets[i] * 5 / 4 - 2;
            }

            counter++;
            // A further column and strip start every second frame, so the last ones leave last and
            // the exit test checks only them.
            if(movingColumns < columnCount && counter % 2 == 0)
            {
                movingColumns++;
            }
            if(movingRows < rowCount && counter % 2 == 0)
            {
                movingRows++;
            }
            // A column bottom above y 0 and a strip top below 125 + boardOffset (the screen
            // height) mean both are fully off-screen.
            if(scrollY[columnCount - 1] < -125 && rowOffsets[rowCount - 1] < -boardOffset)
            {
                state = 4;
            }
        } else
        if(state == 4)
            state = 5;
        else
        if(state == 5)
        {
            // Runs after the one-frame state 4. Resources are released and paint returns before
            // drawing, because the arrays below are now null.
            GameScreen.inputBlocked = true;
            releaseResources();
            if(campaignMode)
            {
                M.instance.nextScreen = new Transition(null, 2061);
                return;
            } else
            {
                M.instance.nextScreen = new Transition(null, 0);
                return;
            }
        }
        if(overlay != null)
            graphics.drawImage(overlay, GameScreen.layoutX, GameScreen.layoutY, 0);
        // Everything below is drawn relative to the layout origin plus the horizontal scroll; the
        // last translate undoes this.
        graphics.translate(GameScreen.layoutX + scrollX, GameScreen.layoutY);
        int x = 0;
        for(int column = 0; column < columnCount; column++)
        {
            // The upper 125 pixels of the background are cut into five columns, each drawn at its
            // own scrollY.
            graphics.drawRegion(background, x, 0, columnWidths[column], 125, 0, x, scrollY[column], 0);
            x += columnWidths[column];
        }

        x = 0;
        for(int strip = 0; strip < rowCount; strip++)
        {
            // Lower strips use rowHeights as their widths and take the background below y 125,
            // drawn at 125 minus their offset.
            graphics.drawRegion(background, x, 125, rowHeights[strip], boardOffset, 0, x, 125 - rowOffsets[strip], 0);
            x += rowHeights[strip];
        }

        graphics.translate(0, 0);
        graphics.setColor(0xffffff);
        for(int i = 0; i < revealSummaries; i++)
        {
            String s = Integer.toString(summaryTotals[i]);
            int width = font.stringWidth(s);
            int shift = 0;
            if(i == 4)
                shift = -3;
            // Each value is centred in a 22-pixel cell on a 27-pixel pitch, e.g. i = 1 and width
            // 10 give 4 + 27 + 6 = 37; the fifth is nudged 3 pixels left.
            int textX = 4 + i * 27 + (22 - width >> 1) + shift;
            font.drawString(graphics, s, textX, 154);
        }

        for(int island = 0; island < 5; island++)
        {
            int shift = 0;
            if(island == 4)
                shift = 1;
            // Island columns are 43 pixels apart; the medal counts sit 12 apart, and the last
            // island is nudged 1 pixel right.
            int medalX = island * 43 + 12;
            for(int medal = 0; medal < revealMedalRows; medal++)
            {
                int count = islandMedals[island * 3 + medal];
                font.drawString(graphics, String.valueOf(count), medalX + medal * 12 + shift, 74, 2);
            }

            int pointsX = island * 43 + 7;
            for(int i = 0; i < revealPointRows; i++)
            {
                String text = Integer.toString(islandPoints[(island << 1) + i]);
                int width = font.stringWidth(text);
                // Each point value is centred in a 16-pixel cell, the second cell 19 pixels right
                // of the first.
                int textX = pointsX + (16 - width >> 1) + i * 19;
                font.drawString(graphics, text, textX, 96);
            }

        }

        // Scores are right-aligned in four digit cells
        char digits[] = Integer.toString(islandScores[0]).toCharArray();
        // Centres the digits vertically in an 8-pixel band starting at y 109.
        int digitY = 109 + (8 - font.digitWidth >> 1);
        int start;
        // For a score of 37, start is 2. With revealDigits at 1, only '3' is drawn, in cell 2 at x
        // 10 + 16, centred within 5 pixels.
        for(int pos = start = 4 - digits.length; pos < Math.min(start + revealDigits, 4); pos++)
        {
            int width = font.charWidth(digits[pos - start]);
            font.drawString(graphics, String.valueOf(digits[pos - start]), 10 + (pos << 3) + (5 - width >> 1), digitY);
        }

        for(int island = 1; island < 5; island++)
        {
            // Islands 1 to 4 start at 11 + island*43, e.g. 54 for island 1.
            int baseX = 11 + island * 43;
            char islandDigits[] = Integer.toString(islandScores[island]).toCharArray();
            int islandStart;
            for(int pos = islandStart = 4 - islandDigits.length; pos < Math.min(islandStart + revealDigits, 4); pos++)
            {
                int width = font.charWidth(islandDigits[pos - islandStart]);
                font.drawString(graphics, String.valueOf(islandDigits[pos - islandStart]), baseX + (pos << 3) + (5 - width >> 1), digitY);
            }

        }

        char totalDigits[] = Integer.toString(totalScore).toCharArray();
        int totalStart;
        // The total uses seven right-aligned cells, 10 pixels apart, from x 139.
        for(int pos = totalStart = 7 - totalDigits.length; pos < Math.min(totalStart + revealTotalDigits, 7); pos++)
            font.drawString(graphics, String.valueOf(totalDigits[pos - totalStart]), 139 + pos * 10, 150);

        graphics.translate(0, 0);
        if(state == 2)
        {
            // levelIndex starts at 1, so levels 1 to 10 map to island 0. The arrow is centred over
            // that island's column: island 2 gives 45 + 43 + 21 = 109, and island 0 gives 23.
            int island = (M.levelIndex - 1) / 10;
            int arrowX;
            if(island > 0)
                arrowX = columnWidths[0] + (island - 1) * 43 + 21;
            else
                arrowX = columnWidths[0] - 43 + 21;
            M.prepareLayout();
            M.advance();
            graphics.drawRegion(M.spriteSheet, 0, 0, M.arrowWidth, M.arrowHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90, arrowX, M.arrowYs[M.arrowIndex], Graphics.TOP | Graphics.HCENTER);
        }
        graphics.translate(-GameScreen.layoutX - scrollX, -GameScreen.layoutY);
    }

    /**
     * Clears every reveal counter and blocks input until state 1 reveals everything again; paint
     * acts on the new state at its next frame.
     */
    protected final void setState(int j)
    {
        state = j;
        revealDigits = 0;
        revealMedalRows = 0;
        revealPointRows = 0;
        revealSummaries = 0;
        revealTotalDigits = 0;
        GameScreen.inputBlocked = true;
    }

    /**
     * In campaign mode, while the current island is incomplete, shows a yes/no dialog and stays
     * here. Otherwise it marks the level, moves on and sets state 5, so the next paint leaves the
     * screen.
     */
    public final void proceedToNext()
    {
        if(SaveData.campaignMode)
        {
            int island = (M.levelIndex - 1) / 10;
            int gold = M.countGold(island);
            int required = M.requiredMedals[island];
            int unlocked;
            // The dialog appears only if the island is not fully unlocked or lacks gold medals,
            // and M.levelIndex (the next level index, since levels start at 1) has no medal
            // yet.
            if(((unlocked = M.countUnlocked(island)) != 10 || gold < required) && SaveData.levelStates[M.levelIndex] <= 0)
            {
                Transition.mode = 2;
                M.instance.setMode(2063);
                String message;
                // The message picks the Polish plural form by count: 1, 2 to 4, or any other
                // number including 0.
                if(unlocked < 10)
                {
                    String prefix = "Aby dosta\u0107 si\u0119 na kolejn\u0105 wysp\u0119 musisz odblokowa\u0107 wszystkie plansze na obecnej i zdoby\u0107 " + required;
                    if(required == 1)
                        message = prefix + " z\u0142oty medal. ";
                    else
                    if(required > 1 && required < 5)
                        message = prefix + " z\u0142ote medale. ";
                    else
                        message = prefix + " z\u0142otych medali. ";
                } else
                {
                    String prefix;
                    if(gold == 0)
                        prefix = "Nie uda\u0142o Ci si\u0119 zdoby\u0107 \u017cadnych z\u0142otych medali na obecnej wyspie. ";
                    else
                    if(gold == 1)
                        prefix = "Uda\u0142o Ci si\u0119 zdoby\u0107 1 z\u0142oty medal na obecnej wyspie. ";
                    else
                    if(gold > 1 && gold < 5)
                        prefix = "Uda\u0142o Ci si\u0119 zdoby\u0107 " + gold + " z\u0142ote medale na obecnej wyspie. ";
                    else
                        prefix = "Uda\u0142o Ci si\u0119 zdoby\u0107 " + gold + " z\u0142otych medali na obecnej wyspie. ";
                    message = prefix + "Aby dosta\u0107 si\u0119 na nast\u0119pn\u0105, musisz ich posiada\u0107 " + M.requiredMedals[island] + ". ";
                }
                M.screen.showDialog(message +  "Czy przenie\u015b\u0107 Ci\u0119 tam ju\u017c teraz?", GameScreen.YES_NO_LABELS);
                return;
            }
            // A level in state 0 gets 4, which the constructor's medal count skips; any other
            // value is kept.
            SaveData.levelStates[M.levelIndex] = SaveData.levelStates[M.levelIndex] != 0 ? SaveData.levelStates[M.levelIndex] : 4;
            M.levelIndex++;
            M.nextIsland();
            setState(5);
        }else
        {
            // campaignMode was read in the constructor and may differ from SaveData.campaignMode,
            // which the branch above tests.
            setState(campaignMode ? 5 : 3);
        }
    }

    public final void onEnter()
    {
    }

    /**
     * paint calls this in state 5 and returns before drawing, because the images and arrays are
     * gone afterwards.
     */
    public final void releaseResources()
    {
        islandPoints = null;
        islandMedals = null;
        islandScores = null;
        overlay = null;
        background = null;
        scrollY = null;
        rowOffsets = null;
        summaryTotals = null;
    }

    public final void keyPressed(int i, int j)
    {
        // Only the second argument, the key code, is used: -6 and -5 both advance, -7 does nothing
        // and other codes return.
        switch(j)
        {
        case -7: 
            break;
        case -6: 
            proceedToNext();
            break;
        case -5: 
            proceedToNext();
            break;
        // Left and right keys move the view only when the screen is narrower than the layout,
        // signalled by a negative layoutX.
        case -4: 
            if(GameScreen.layoutX < 0)
            {
                // With screenWidth 176, layoutX is -22: this key puts the origin at -44, so the
                // right edge lands at 176, while the other key puts it at 0 to show the left edge.
                scrollX = GameScreen.layoutX;
                return;
            }
            break;
        case -3: 
            if(GameScreen.layoutX < 0)
            {
                scrollX = -GameScreen.layoutX;
                return;
            }
            break;
        default:
            return;
        }
    }

    public final void keyReleased(int i, int j)
    {
    }

    public final void pointerPressed(int i, int j)
    {
    }

}
