package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.ctsms.zwierzaki.M;

public class StartTest {
    @Test
    public void startShowsTheMainMenuOnTheGameScreen() {
        Emulator.start();
        assertTrue(GameScreen.display.getCurrent() == M.screen);
        assertTrue(M.screen.currentLayer() instanceof MenuScreen);
        MenuScreen menu = (MenuScreen) M.screen.currentLayer();
        assertEquals("Graj", menu.entries[0]);
        assertEquals(0, M.mode);
        // Two downs from the first entry give index 2, and one up gives 1.
        Emulator.press(-2);
        Emulator.press(-2);
        assertEquals(2, menu.selected);
        Emulator.press(-1);
        assertEquals(1, menu.selected);
    }
}
