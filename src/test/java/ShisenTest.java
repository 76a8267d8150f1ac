/*
 * Drives the game's applet through whole play scenarios, with each test getting a freshly opened
 * applet in its own shown frame, and all tests sharing one class-wide SiteStandIn server that
 * serves target/codebase. open wires a proxy stub and context to that server, calls init and waits
 * until the clock runs. play then starts a mode and waits for the game panel and a restarted
 * clock. lay overwrites ShisenCanvas.board directly and redraws, so the colour checks read exact
 * tiles from the canvas's offscreen BufferedImage. Tile (x, y) is taken to span 36 by 52 pixels
 * from (36 + 36x, 40 + 52y).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import site.SiteStandIn;

/**
 * Drives the applet as its host and a player do: the test is the host (a shown frame, the code
 * base served by the site stand-in, images from the toolkit), then it calls the applet's own
 * button handlers and clickTiles.
 */
public class ShisenTest {
    /**
     * Opaque ARGB values compared against getRGB results from the offscreen image.
     */
    static final int FACE = 0xfff5f0dc, SELECTED = 0xfff0c040, RED = 0xffff0000;
    static ServerSocket site;
    Frame frame;
    Shisen s;
    ShisenCanvas c;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the server take any free port; open reads the chosen one back from the
        // socket.
        site = SiteStandIn.start(new File("target/codebase"), 0);
    }

    @AfterClass
    public static void stop() throws Exception {
        site.close();
    }

    @Before
    public void open() throws Exception {
        // open also sets frame, which close disposes after destroying the applet.
        s = open(site);
        c = s.canvas1;
    }

    @After
    public void close() {
        s.destroy();
        frame.dispose();
    }

    @Test
    public void menuListsComeFromBoardsTxtAndStayEmptyWhereItBreaksOff() throws Exception {
        assertTrue(s.panel3.isVisible());
        assertFalse(s.panel1.isVisible());
        assertEquals(Arrays.asList("ivory", "jade"), Arrays.asList(s.tileList.getItems()));
        assertEquals(Arrays.asList("classic", "modern"), Arrays.asList(s.symbolList.getItems()));
        assertEquals(Arrays.asList("green", "blue"), Arrays.asList(s.bgList.getItems()));
        // With -1 meaning no selection, the sum is 0 when each list selects its first entry.
        assertEquals(0, s.tileList.getSelectedIndex() + s.symbolList.getSelectedIndex() + s.bgList.getSelectedIndex());
        File broken = Files.createTempDirectory("codebase").toFile();
        // The count line promises two tile names; the names after it run out before any symbol or
        // backdrop list can be read.
        Files.writeString(new File(broken, "boards.txt").toPath(), "2\nivory\njade\nbroken\n");
        ServerSocket other = SiteStandIn.start(broken, 0);
        // The first applet and its frame are disposed before open replaces both fields.
        close();
        s = open(other);
        other.close();
        assertEquals(2, s.tileList.getItemCount());
        assertEquals(0, s.symbolList.getItemCount() + s.bgList.getItemCount());
    }

    @Test
    public void beginnersModeDealsPairsInTheChosenArtWithEveryHelperShown() throws Exception {
        play(false);
        // 144 cells are expected: 30 kinds four times and 12 kinds twice, all within 0 to 41,
        // since any other kind would overflow this array.
        int[] kinds = new int[42];
        for (int[] column : c.board) {
            for (int kind : column) kinds[kind]++;
        }
        for (int k = 0; k < 42; k++) {
            assertEquals(k < 30 ? 4 : 2, kinds[k]);
        }
        for (Component helper : new Component[] {s.button2, s.button3, s.button5, s.label1, s.checkbox1, s.label3}) {
            assertTrue(helper.isVisible());
        }
        assertFalse(s.expertmode);
        assertEquals("Matches: " + c.numMatches, s.label1.getText());
        assertEquals(FACE, face(0, 0));
        int green = pixel(5, 5);
        // Pixel (5, 5) lies left of the first tile column, on the backdrop; the green channel must
        // beat the red by more than 32.
        assertTrue((green >> 8 & 0xff) > (green >> 16 & 0xff) + 32);
    }

    @Test
    public void expertModeHidesTheHelpersAndBeginnersShowsThemAgain() throws Exception {
        // Set before expert play so the check below shows expert mode clears it.
        s.checkbox1.setState(true);
        play(true);
        Component[] helpers = {s.button2, s.button3, s.button5, s.label1, s.checkbox1, s.label3};
        for (Component helper : helpers) {
            assertFalse(helper.isVisible());
        }
        assertFalse(s.checkbox1.getState());
        assertTrue(s.expertmode);
        // Returns to the main menu; beginners play from there must show every helper again.
        s.button4_ActionPerformed(null);
        play(false);
        for (Component helper : helpers) {
            assertTrue(helper.isVisible());
        }
    }

    @Test
    public void clicksSelectDeselectAndRemoveOnlyAJoinedEqualPair() throws Exception {
        play(false);
        // kind 1 at (0,0) and (0,3), kind 2 alone, and a kind 1 walled in at (8,3)
        lay(false, 0, 0, 1, 0, 3, 1, 5, 5, 2, 8, 3, 1, 7, 3, 10, 9, 3, 11, 8, 2, 12, 8, 4, 13);
        click(0, 0);
        assertEquals(SELECTED, face(0, 0));
        click(0, 0);
        assertEquals(-1, c.xselect);
        assertEquals(FACE, face(0, 0));
        // Kind 1 is selected, then kind 2 and the walled-in kind 1 are clicked; neither removes
        // anything, and the count of joinable pairs stays 1.
        click(0, 0);
        click(5, 5);
        click(8, 3);
        assertEquals(2, c.board[5][5]);
        assertEquals(1, c.board[8][3]);
        assertEquals("Matches: 1", s.label1.getText());
        click(0, 3);
        // (56, 70) lies inside tile (0, 0); red there shows the joining path drawn before the pair
        // goes.
        assertEquals(RED, pixel(56, 70));
        // Removal happens later, so the test polls until both cells are empty and clicks are
        // accepted again.
        waitFor(() -> c.board[0][0] == -1 && c.board[0][3] == -1 && c.clickable);
        assertEquals(-1, c.xselect);
        assertEquals("Matches: 0", s.label1.getText());
    }

    @Test
    public void showHintMarksOneLegalPairOnce() throws Exception {
        play(false);
        // Kind 1 at (2, 2) and (6, 6) on an empty board is the only pair; kind 3 has no partner.
        lay(false, 2, 2, 1, 6, 6, 1, 10, 1, 3);
        s.button2_ActionPerformed(null);
        assertEquals(RED, border(2, 2));
        assertEquals(RED, border(6, 6));
        // A plain redraw must wipe the hint, so it shows only once.
        c.drawBoard();
        assertEquals(FACE, border(2, 2));
    }

    @Test
    public void availableTilesMarksEveryTileWithAMoveOnce() throws Exception {
        play(false);
        lay(false, 2, 2, 1, 6, 6, 1, 10, 1, 3);
        s.button3_ActionPerformed(null);
        assertEquals(SELECTED, face(2, 2));
        assertEquals(SELECTED, face(6, 6));
        assertEquals(FACE, face(10, 1));
        c.drawBoard();
        assertEquals(FACE, face(2, 2));
    }

    @Test
    public void showMatchingTilesMarksTheSelectedTilesLegalPartners() throws Exception {
        play(false);
        // (10, 3) holds kind 1 boxed in by kinds 10 to 13, so it must not be marked as a partner.
        lay(false, 2, 2, 1, 6, 6, 1, 10, 3, 1, 9, 3, 10, 11, 3, 11, 10, 2, 12, 10, 4, 13);
        click(2, 2);
        // With the checkbox off, selecting shows no partners.
        assertEquals(FACE, border(6, 6));
        click(2, 2);
        s.checkbox1.setState(true);
        click(2, 2);
        assertEquals(RED, border(6, 6));
        assertEquals(FACE, border(10, 3));
    }

    @Test
    public void undoPutsBackExactlyTheLastRemovedPair() throws Exception {
        play(false);
        lay(false, 0, 0, 1, 1, 0, 1, 5, 5, 2, 6, 5, 2, 10, 1, 3);
        // Undo with nothing removed yet; the moves that follow must still work.
        s.button5_ActionPerformed(null);
        click(0, 0);
        click(1, 0);
        waitFor(() -> c.board[0][0] == -1 && c.clickable);
        click(5, 5);
        click(6, 5);
        waitFor(() -> c.board[5][5] == -1 && c.clickable);
        s.button5_ActionPerformed(null);
        assertEquals(2, c.board[5][5]);
        assertEquals(2, c.board[6][5]);
        assertEquals(-1, c.board[0][0]);
        assertEquals(-1, c.board[1][0]);
        assertEquals("Matches: 1", s.label1.getText());
    }

    @Test
    public void newGameDealsAFreshBoardAndRestartsTheClock() throws Exception {
        play(false);
        click(0, 0);
        // Each column array is cloned, because the board's inner arrays could be changed in place
        // by the new deal.
        int[][] old = new int[18][];
        for (int x = 0; x < 18; x++) old[x] = c.board[x].clone();
        // Moving the start a minute back makes a restart visible: afterwards it must be within
        // five seconds of now.
        s.cu.starter -= 60000;
        s.button1_ActionPerformed(null);
        assertFalse(Arrays.deepEquals(old, c.board));
        assertEquals(-1, c.xselect);
        assertEquals(-1, c.yselect);
        assertTrue(System.currentTimeMillis() - s.cu.starter < 5000);
    }

    @Test
    public void mainMenuPausesTheClockAndAModeButtonFetchesOnlyChangedImages() throws Exception {
        play(false);
        // References are kept to check which images the next play fetches again.
        Image symbols = c.tiles, backdrop = c.backdrop, faces = c.bgs;
        s.button4_ActionPerformed(null);
        assertTrue(s.panel3.isVisible());
        assertFalse(s.panel1.isVisible());
        Thread.sleep(300);
        String shown = s.label2.getText();
        // After more than a second with no change, the clock display is taken to be paused.
        Thread.sleep(1100);
        assertEquals(shown, s.label2.getText());
        // Only the tile face choice changes, so only bgs should be replaced.
        s.tileList.select(1);
        play(false);
        assertNotSame(faces, c.bgs);
        assertSame(symbols, c.tiles);
        assertSame(backdrop, c.backdrop);
        assertEquals(0xff70b080, face(0, 0));
    }

    @Test
    public void clockShowsHoursMinutesAndSeconds() throws Exception {
        play(false);
        waitFor(() -> {
            // 3725000 ms is 3725 s, that is 1 h 2 min 5 s; the start is reset at each poll because
            // the running clock keeps moving on.
            s.cu.starter = System.currentTimeMillis() - 3725000;
            return s.label2.getText().equals("Time: 1:02:05");
        });
    }

    @Test
    public void aStuckBoardSaysSoAndAClearedOneSendsItsTimeOnce() throws Exception {
        play(false);
        // Kind 1 at (2, 2) is boxed by kinds 10 to 13 and its partner at (6, 6) cannot reach it,
        // so no move exists.
        lay(false, 2, 2, 1, 1, 2, 10, 3, 2, 11, 2, 1, 12, 2, 3, 13, 6, 6, 1);
        assertEquals(0, c.numMatches);
        assertEquals(0xffffffff, pixel(10, 190));
        assertFalse(c.gameWon);
        // The board is replaced by one adjacent pair, whose removal clears it.
        lay(false, 0, 0, 1, 1, 0, 1);
        s.cu.starter = System.currentTimeMillis() - 42000;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            click(0, 0);
            click(1, 0);
            waitFor(() -> c.gameWon && s.cu.paused);
            // Checking the cleared board a second time must not send the time again; the regex
            // below allows a single line.
            c.checkTiles();
        } finally {
            System.setOut(out);
        }
        assertEquals(0xffffffff, pixel(10, 165));
        // Ranks come from the shared server, whose count grows across tests, so only digits are
        // matched.
        assertTrue(printed.toString(), printed.toString().matches("Your time of 42 seconds ranks \\d+ of \\d+ in beginners mode\\.\\s*"));
    }

    @Test
    public void destroyEndsTheClock() throws Exception {
        // The @After close calls destroy a second time.
        s.destroy();
        Thread.sleep(300);
        // A live clock would show 1:02:05 within the next 600 ms.
        s.cu.starter = System.currentTimeMillis() - 3725000;
        Thread.sleep(600);
        assertNotEquals("Time: 1:02:05", s.label2.getText());
    }

    @Test
    public void checkTilesJoinsPairsByAtMostTwoTurnsAndNoneWhereTheWayIsBlocked() throws Exception {
        play(false);
        // On a full board, side-by-side and stacked neighbours join with no turn.
        lay(true, 3, 3, 0, 4, 3, 0, 8, 3, 1, 8, 4, 1);
        assertTrue(joined(3, 3, 4, 3));
        assertTrue(joined(8, 3, 8, 4));
        // A straight run through three emptied cells.
        lay(true, 2, 3, 0, 3, 3, -1, 4, 3, -1, 5, 3, -1, 6, 3, 0);
        assertTrue(joined(2, 3, 6, 3));
        // One turn: right along row 2 to column 5, then down to row 4.
        lay(true, 2, 2, 0, 3, 2, -1, 4, 2, -1, 5, 2, -1, 5, 3, -1, 5, 4, 0);
        assertTrue(joined(2, 2, 5, 4));
        // Two turns: right to column 3, down to row 4, right to column 5.
        lay(true, 2, 2, 0, 3, 2, -1, 3, 3, -1, 3, 4, -1, 4, 4, -1, 5, 4, 0);
        assertTrue(joined(2, 2, 5, 4));
        // Every cell between them is filled, so the path must run outside column 0, off the grid.
        lay(true, 0, 2, 0, 0, 6, 0);
        assertTrue(joined(0, 2, 0, 6));
        // Nothing is emptied, so no path exists.
        lay(true, 2, 2, 0, 5, 5, 0);
        assertFalse(joined(2, 2, 5, 5));
        // The only emptied route turns at (3, 2), (3, 3) and (5, 3): three turns, one too many.
        lay(true, 2, 2, 0, 3, 2, -1, 3, 3, -1, 4, 3, -1, 5, 3, -1, 5, 4, -1, 5, 5, 0);
        assertFalse(joined(2, 2, 5, 5));
    }

    @Test
    public void croppedImageShowsTheFaceWhereTheSymbolIsTransparent() throws Exception {
        // Only the lower half of the face image is opaque dark grey; the symbol image is all
        // transparent but one green pixel.
        BufferedImage faces = new BufferedImage(40, 112, BufferedImage.TYPE_INT_ARGB);
        for (int y = 56; y < 112; y++) {
            for (int x = 0; x < 40; x++) faces.setRGB(x, y, 0xff222222);
        }
        BufferedImage symbols = new BufferedImage(840, 112, BufferedImage.TYPE_INT_ARGB);
        symbols.setRGB(45, 60, 0xff00ff00);
        int[] tile = new int[40 * 56];
        new PixelGrabber(new croppedImage(faces).getPastedCrop(new croppedImage(symbols), 0, 56, 40, 56, 40, 56),
                0, 0, 40, 56, tile, 0, 40).grabPixels();
        // Cropping symbols at (40, 56) moves that pixel from (45, 60) to (5, 4), index 4 * 40 + 5.
        assertEquals(0xff00ff00, tile[4 * 40 + 5]);
        assertEquals(0xff222222, tile[0]);
        assertEquals(0xff222222, tile[40 * 56 - 1]);
    }

    Shisen open(ServerSocket server) throws Exception {
        URL codeBase = new URL("http://localhost:" + server.getLocalPort() + "/");
        // Only getImage is answered, loading through the default toolkit; every other context
        // method returns null.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class},
                (p, m, a) -> m.getName().equals("getImage") ? Toolkit.getDefaultToolkit().getImage((URL) a[0]) : null);
        Shisen applet = new Shisen();
        // The stub answers the code base, reports the applet active and hands out the context; all
        // else returns null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class}, (p, m, a) -> m.getName().equals("getCodeBase") ? codeBase
                        : m.getName().equals("isActive") ? Boolean.TRUE : m.getName().equals("getAppletContext") ? context : null));
        frame = new Frame();
        frame.add(applet);
        frame.setSize(740, 560);
        frame.setVisible(true);
        // init is called directly, after the frame is shown.
        applet.init();
        waitFor(() -> !applet.cu.paused);
        return applet;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls 25 ms apart, about five seconds, then the final check fails the test
        // if still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    void play(boolean expert) throws Exception {
        long start = System.currentTimeMillis();
        // button6 starts expert mode, playButton beginners mode.
        if (expert) s.button6_ActionPerformed(null);
        else s.playButton_ActionPerformed(null);
        // starter at or after start shows the clock restarted for this game, not left over from
        // before.
        waitFor(() -> s.panel1.isVisible() && s.cu.starter >= start && !s.cu.paused);
    }

    /** Kinds 6 to 41 fill every cell, four of each; the given (x, y, kind) triples go on top. */
    void lay(boolean full, int... cells) {
        for (int x = 0; x < c.width; x++) {
            for (int y = 0; y < c.height; y++) {
                // With full set, cell (1, 2) gets (1 + 36) % 36 + 6 = 7.
                c.board[x][y] = full ? (x + y * 18) % 36 + 6 : -1;
            }
        }
        for (int i = 0; i < cells.length; i += 3) {
            c.board[cells[i]][cells[i + 1]] = cells[i + 2];
        }
        // Checks the board before drawing it.
        c.checkTiles();
        c.drawBoard();
    }

    boolean joined(int x1, int y1, int x2, int y2) {
        // pairExists gives -1 when the cells cannot be joined.
        return c.pairExists(x1, y1, x2, y2) > -1;
    }

    void click(int x, int y) {
        // Clicks the tile centre: tile (0, 0) is hit at (54, 66).
        c.clickTiles(36 + x * 36 + 18, 40 + y * 52 + 26);
    }

    int pixel(int x, int y) {
        return ((BufferedImage) c.offscreenImage).getRGB(x, y);
    }

    /** The colour in the middle of the tile at (x, y), and on its red highlight border. */
    int face(int x, int y) {
        return pixel(36 + x * 36 + 18, 40 + y * 52 + 26);
    }

    int border(int x, int y) {
        // border(2, 2) reads (114, 165).
        return pixel(40 + x * 36 + 2, 41 + y * 52 + 20);
    }
}
