/*
 * Draws and plays a board of 18 by 8 cells holding 42 tile kinds, where two equal tiles can be
 * removed if a path of at most three straight legs joins them over empty cells or the one-cell
 * margin. loadBoard deals the tiles. checkTiles then sweeps every column and row line to rebuild
 * the shared pathsx/pathsy list of removable pairs and their paths. drawBoard renders from that
 * list into an offscreen image that paint only copies. Clicks go through clickTiles, which checks
 * a chosen pair against the list, records it for undo and hands removal to run on a new thread;
 * init must run before loadBoard.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ShisenCanvas extends Canvas implements Runnable{
    /**
     * Both sheets are read only by loadBoard to build rendtiles.
     */
    Image tiles, bgs;
    int ok;
    /**
     * board[x][y] holds a tile kind from 0 to 41, or -1 for an empty cell.
     */
    int[][] board;
    /**
     * True for each cell that is an end of some stored path, rebuilt by checkTiles.
     */
    boolean[][] avail;
    Image offscreenImage;
    Graphics offscreenGraphics;
    /**
     * Cell of the first clicked tile, or -1 for both when nothing is selected.
     */
    int xselect, yselect;
    boolean showHint;
    int numMatches;
    int width = 20;
    int height = 8;
    /**
     * tilesat[kind] gathers packed positions of tiles reachable from the current empty run, ended
     * by the first -1, and is emptied after each findMatching.
     */
    int tilesat[][];
    /**
     * pathsx[i]/pathsy[i] hold one removable pair as four points: first tile, corner, corner,
     * second tile. The list ends at the first entry whose pathsx[i][0] is -999, and pc is where
     * the next entry is appended.
     */
    int pathsx[][];
    int pathsy[][];
    int pc;
    Shisen parent;
    boolean showAvailable;
    String bgsName, tilesName, backdropName;
    Image backdrop;
    boolean gameWon;
    /**
     * Undo stack of cells and kinds; each removal pushes two entries, and 144 covers every cell of
     * the 18 by 8 board.
     */
    int[] undox, undoy, undotile;
    int undopoint;
    /**
     * Index of the pair being removed, whose path drawBoard draws instead of hints, or -1.
     */
    int hlmatch;
    /**
     * Cell of the second clicked tile, read by run when it removes the pair.
     */
    int xh, yh;
    /**
     * rendtiles[kind][0] is the normal face, [kind][1] the face drawTile uses for selected or
     * available tiles.
     */
    Image[][] rendtiles;
    /**
     * False while a pair is being removed, so clicks and undo are ignored until run finishes.
     */
    boolean clickable;

    /**
     * Every match pushes exactly two entries, so undo pops two at once and puts both tiles back,
     * then rebuilds the match list and the picture. It waits while a pair is being removed, and a
     * won game goes on with the clock running again.
     */
    public void undo() {
        if (undopoint > 0 && clickable) {
            gameWon = false;
            parent.cu.paused = false;
            undopoint--;
            // Entries come off in reverse order, the second tile of the pair first.
            board[undox[undopoint]][undoy[undopoint]] = undotile[undopoint];
            undopoint--;
            board[undox[undopoint]][undoy[undopoint]] = undotile[undopoint];
            // The pair list must be rebuilt before drawing, since drawBoard and avail depend on
            // it.
            checkTiles();
            drawBoard();
            this.repaint();
        }
    }

    /**
     * Skips AWT's default clearing of the background, since paint redraws everything from the
     * offscreen image.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void init(Shisen p) {
        parent=p;
        ok = 0;
        // Room for 500 paths; checkTiles refills the list from scratch on every call.
        pathsx = new int[500][4];
        pathsy = new int[500][4];
        undox = new int[144];
        undoy = new int[144];
        undotile = new int[144];
        undopoint = 0;
        ok = 1;
        // One bucket of 10 slots per tile kind.
        tilesat = new int[42][10];
        bgsName = "";
        tilesName = "";
        backdropName = "";
        // createImage gives null while the canvas is not displayable, so init has to run after it
        // is shown.
        offscreenImage = createImage(720, 524);
        offscreenGraphics = offscreenImage.getGraphics();
        xselect = -1;
        yselect = -1;
        // Overrides the field defaults; every array sized here follows these values.
        width = 18;
        height = 8;
        board = new int[width][height];
        avail = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                board[x][y] = -1;
            }
        }
        hlmatch = -1;
    }

    public void paint(Graphics g) {
        g.drawImage(offscreenImage,0, 0, null);
    }

    /**
     * Rebuilds the pair list from scratch. Two tiles can be joined through a middle leg along some
     * column c (from -1 to width) or some row. For each run of empty cells on such a line, the
     * sweep collects the nearest tile on either side of every cell plus the tiles closing the run.
     * findMatching then pairs equal kinds among them.
     */
    public void checkTiles() {
        clearTiles();
        pc = 0;
        // Every slot starts as the -999 end marker, so appending at pc keeps the list terminated.
        for (int p = 0; p < 500; p++) {
            pathsx[p][0] = -999;
            pathsx[p][1] = -999;
            pathsx[p][2] = -999;
            pathsx[p][3] = -999;
            pathsy[p][0] = -999;
            pathsy[p][1] = -999;
            pathsy[p][2] = -999;
            pathsy[p][3] = -999;
        }
        for (int cp = 0; cp < width + 2; cp++) {
            for (int r = 0; r < height; r++) {
                // c runs from -1 to width, so the margin columns on both sides are also tried as
                // the middle leg.
                int c = cp - 1;
                int tile = checkTileAt(c, r);
                if (tile > -1) {
                    // A tile closes the current empty run as its lower end; the run's pairs are
                    // settled with line c and the bucket is emptied.
                    addTile(tile, c, r);
                    findMatching(1, c + 1);
                    // Equal tiles stacked directly get a straight path whose corners sit on the
                    // tiles, replacing any bent path found for them earlier.
                    if (checkTileAt(c, r + 1) == tile) {
                        clearPair(c, r, c, r + 1);
                        pathsx[pc][0] = c;
                        pathsx[pc][1] = c;
                        pathsx[pc][2] = c;
                        pathsx[pc][3] = c;
                        pathsy[pc][0] = r;
                        pathsy[pc][1] = r;
                        pathsy[pc][2] = r + 1;
                        pathsy[pc][3] = r + 1;
                        pc++;
                    }
                } else {
                    // First empty cell below a tile: that tile opens the new run as its upper end.
                    if (checkTileAt(c, r - 1) > -1) {
                        addTile(checkTileAt(c, r - 1), c, r - 1);
                    }
                    // nearest tile to the left in this row
                    int d;
                    // The loop stops at 0, and the check below still looks at column 0; for c = -1
                    // the start is -2 and nothing is found.
                    for (d = c - 1; d > 0 && board[d][r] == -1; d--) {
                    }
                    if (d > -1 && board[d][r] > -1) {
                        addTile(board[d][r], d, r);
                    }
                    // nearest tile to the right in this row
                    for (d = c + 1; d < width && board[d][r] == -1; d++) {
                    }
                    if (d < width && board[d][r] > -1) {
                        addTile(board[d][r], d, r);
                    }
                }
            }
            // Settles the run that reaches the bottom of the line, such as a whole empty margin
            // column.
            findMatching(1, cp);
        }
        // Same sweep turned sideways: rows -1 to height as the middle leg, with the nearest tiles
        // above and below each empty cell.
        for (int rp = 0; rp < height + 2; rp++) {
            for (int c = 0; c < width; c++) {
                int r = rp - 1;
                int tile = checkTileAt(c, r);
                if (tile > -1) {
                    addTile(tile, c, r);
                    findMatching(2, r + 1);
                    // Side-by-side equal tiles get a straight path, as in the column sweep.
                    if (checkTileAt(c + 1, r) == tile) {
                        clearPair(c, r, c + 1, r);
                        pathsx[pc][0] = c;
                        pathsx[pc][1] = c;
                        pathsx[pc][2] = c + 1;
                        pathsx[pc][3] = c + 1;
                        pathsy[pc][0] = r;
                        pathsy[pc][1] = r;
                        pathsy[pc][2] = r;
                        pathsy[pc][3] = r;
                        pc++;
                    }
                } else {
                    if (checkTileAt(c - 1, r) > -1) {
                        addTile(checkTileAt(c - 1, r), c - 1, r);
                    }
                    // nearest tile above in this column
                    int d;
                    for (d = r - 1; d > 0 && checkTileAt(c, d) == -1; d--) {
                    }
                    if (d > -1 && checkTileAt(c, d) > -1) {
                        addTile(checkTileAt(c, d), c, d);
                    }
                    // nearest tile below in this column
                    for (d = r + 1; d < height && checkTileAt(c, d) == -1; d++) {
                    }
                    if (d < height && checkTileAt(c, d) > -1) {
                        addTile(checkTileAt(c, d), c, d);
                    }
                }
            }
            findMatching(2, rp);
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                avail[x][y] = false;
            }
        }
        int count = 0;
        // Both ends of each stored entry become available; count stops at the end marker.
        for (; pathsx[count][0] > -1; count++) {
            avail[pathsx[count][0]][pathsy[count][0]] = true;
            avail[pathsx[count][3]][pathsy[count][3]] = true;
        }
        // No pair and no tile left means a win; no pair with tiles left is the dead end that
        // drawBoard reports.
        if (count == 0) {
            boolean nope = true;
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (board[x][y] > -1) {
                        nope = false;
                        y = height;
                        x = width;
                    }
                }
            }
            if (nope) {
                gameWon = true;
            }
        }
        parent.label1.setText("Matches: " + count );
        numMatches = count;
        // scoresent lets the time go out once per deal; loadBoard clears it.
        if (gameWon && parent.scoresent == false) {
            parent.scoresent = true;
            try {
// comment out this section to disable internet high scores
                int score = (int)((System.currentTimeMillis() - parent.cu.starter)/1000);
                // Requests the scores page beside the parent's code base with mode and time; the
                // reply is only echoed to standard output, and any failure is printed and ignored.
                URL myURL = new URL(parent.getCodeBase() + "/scores.php?expert="+parent.expertmode+"&time="+score);
                URLConnection myURLConnection = myURL.openConnection();
                myURLConnection.setDoInput(true);
                BufferedReader in = 
                new BufferedReader(new InputStreamReader
                (myURLConnection.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) 
                    System.out.println(inputLine);
                in.close();
// end comment out   
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Removes the entry joining the two cells in either order and lowers pc; nothing changes if
     * none matches. Each later entry, end marker included, moves one slot down: with entries 0 to
     * 4 and the marker at 5, removing 2 leaves the marker at 4.
     */
    public void clearPair(int x1, int y1, int x2, int y2) {
        int k = -1;
        for (int f = 0; pathsx[f][0] != -999 && k==-1; f++) {
            if (pathsx[f][0] == x1 && pathsy[f][0] == y1 && pathsx[f][3] == x2 && pathsy[f][3] == y2) {
                k = f;
            }
            if (pathsx[f][0] == x2 && pathsy[f][0] == y2 && pathsx[f][3] == x1 && pathsy[f][3] == y1) {
                k = f;
            }
        }
        if (k != -1) {
            do {
                pathsx[k][0] = pathsx[k + 1][0];
                pathsx[k][1] = pathsx[k + 1][1];
                pathsx[k][2] = pathsx[k + 1][2];
                pathsx[k][3] = pathsx[k + 1][3];
                pathsy[k][0] = pathsy[k + 1][0];
                pathsy[k][1] = pathsy[k + 1][1];
                pathsy[k][2] = pathsy[k + 1][2];
                pathsy[k][3] = pathsy[k + 1][3];
                k++; 
            } while (pathsx[k][0] != -999);
            pc--;
        }
    }

    // d: 1 = scanning columns, 2 = scanning rows; l - 1 is the scan line
    public void findMatching(int d, int l) {
        // Each kind with two or more positions in its bucket has every pair tried with line l - 1
        // as the middle leg.
        for (int vp = 0; vp < 42; vp++) {
            if (tilesat[vp][1] > -1) {
                 // v1 stops one short of the bucket's first -1, and v2 runs from v1 + 1 up to it.
                 for (int v1 = 0; tilesat[vp][v1 + 1] > -1; v1++) {
                     for (int v2=v1+1; tilesat[vp][v2] > -1 ; v2++) {
                         // Unpacks x + y * 64, e.g. 197 gives y 3 and x 5.
                         int y1 = tilesat[vp][v1] / 64;
                         int x1 = tilesat[vp][v1] - (y1 * 64);
                         int y2 = tilesat[vp][v2] / 64;
                         int x2 = tilesat[vp][v2] - (y2 * 64);
                         int k = pairExists(x1, y1, x2, y2);
                         int x1m,  y1m, x2m, y2m;
                         // For columns the corners are (l - 1, y2) and (l - 1, y1), for rows (x2,
                         // l - 1) and (x1, l - 1), so the path runs tile 2, corner, corner, tile
                         // 1.
                         if (d == 1) {
                             x1m = l - 1;
                             x2m = l - 1;
                             y1m = y2;
                             y2m = y1;
                         } else {
                             x1m = x2;
                             x2m = x1;
                             y1m = l - 1;
                             y2m = l - 1;
                         }
                         if (k == -1) {
                             pathsx[pc][0] = x2;
                             pathsy[pc][0] = y2;
                             pathsx[pc][1] = x1m;
                             pathsx[pc][2] = x2m;
                             pathsy[pc][1] = y1m;
                             pathsy[pc][2] = y2m;
                             pathsx[pc][3] = x1;
                             pathsy[pc][3] = y1;
                             pc++;
                         } else {
                             int newx0 = x2;
                             int newx3 = x1;
                             int newy0 = y2;
                             int newy3 = y1;
                             int strai = 0;
                             int newstrai = 0;
                             // Scores the stored path: 1 when straight, 2 when both corners
                             // coincide, otherwise the corners' summed distance from the midpoint
                             // of its ends.
                             if (pathsx[k][0] == pathsx[k][1] && pathsy[k][0] == pathsy[k][1] && pathsx[k][2] == pathsx[k][3] && pathsy[k][2] == pathsy[k][3]) {
                                 strai = 1;
                             }
                             if (pathsx[k][1] == pathsx[k][2] && pathsy[k][1] == pathsy[k][2]) {
                                 strai = 2;
                             }
                             if (strai == 0) {
                                 // Example: ends (2,1) and (4,3) with corners (3,3) and (3,1)
                                 // score 0 + 0 + 1 + 1 = 2, while corners (-1,3) and (-1,1) score
                                 // 10.
                                 int xv = (pathsx[k][0] + pathsx[k][3]) / 2, yv = (pathsy[k][0] + pathsy[k][3]) / 2;
                                 strai = Math.abs(xv - pathsx[k][1]) + Math.abs(xv - pathsx[k][2]) + Math.abs(yv - pathsy[k][1]) + Math.abs(yv - pathsy[k][2]);
                             }
                             if (newx0 == x1m && newx3 == x2m && newy0 == y1m && newy3 == y2m) {
                                 newstrai = 1;
                             }
                             if (x1m == x2m && y1m == y2m) {
                                 newstrai = 2;
                             }
                             if (newstrai == 0) {
                                 int xv = (newx0 + newx3) / 2, yv = (newy0 + newy3) / 2;
                                 newstrai = Math.abs(xv - x1m) + Math.abs(xv - x2m) + Math.abs(yv - y1m) + Math.abs(yv - y2m);
                             }
                             // Only a strictly lower score replaces the stored path, so ties keep
                             // the one found first.
                             if (newstrai < strai) {
                                 pathsx[k][0] = newx0;
                                 pathsx[k][1] = x1m;
                                 pathsx[k][2] = x2m;
                                 pathsx[k][3] = newx3;
                                 pathsy[k][0] = newy0;
                                 pathsy[k][1] = y1m;
                                 pathsy[k][2] = y2m;
                                 pathsy[k][3] = newy3;
                             }
                         }
                     }
                 }
            }
        }
        clearTiles();
    }

    /**
     * Searches the list for the two cells in either order; entry 0 is checked even when it is the
     * end marker, which cannot match a board cell.
     */
    public int pairExists(int x1, int y1, int x2, int y2) {
        int k = 0;
        do {
            if (pathsx[k][0] == x1 && pathsy[k][0] == y1 && pathsx[k][3] == x2 && pathsy[k][3] == y2) {
                return k;
            }
            if (pathsx[k][0] == x2 && pathsy[k][0] == y2 && pathsx[k][3] == x1 && pathsy[k][3] == y1) {
                return k;
            }
            k++;
        } while (pathsx[k][0] != -999);
        return -1;
    }

    /**
     * addTile relies on -1 to find the next free slot.
     */
    public void clearTiles() {
        for (int t = 0; t < 42; t++) {
            for (int i = 0; i < 10; i++) {
                tilesat[t][i] = -1;
            }
        }
    }

    // positions are packed as x + y * 64
    public void addTile(int t, int x, int y) {
        int p = 0;
        while (tilesat[t][p] > -1) {
            p++;
        }
        tilesat[t][p] = x + (y * 64);
    }

    /**
     * Redraws the whole offscreen image from the backdrop up; callers then repaint so paint copies
     * it.
     */
    public void drawBoard() {
        boolean s;
        int n;
        offscreenGraphics.drawImage(backdrop,0, 0, null);
        for (int r = 0; r < height; r++) {
            // Tiles are 40 by 56 pixels on a 36 by 52 grid, so drawing rows top down and columns
            // right to left puts each tile over the right and upper neighbours it overlaps.
            for (int c = width - 1; c >=0; c--) {
                s = false;
                if (c == xselect && r == yselect) s = true;
                if (showAvailable) {
                    if (avail[c][r]) s = true;
                }
                drawTile(c, r, board[c][r], s);
            }
        }
        offscreenGraphics.setColor(Color.red);
        offscreenGraphics.setClip(0, 0, 1000, 1000);
        if (hlmatch == -1) {
            if (showHint) {
                // Picks one of the first numMatches entries at random and frames both of its
                // tiles.
                n = (int)(Math.random() * numMatches);
                highlightTile(pathsx[n][0],pathsy[n][0]);
                highlightTile(pathsx[n][3],pathsy[n][3]); 
            }
            // With checkbox1 on, frames every tile the selected one can currently be removed with.
            if (parent.checkbox1.getState() && xselect > -1 && yselect > -1) {
                int w = 0;
                do {
                    if ((pathsx[w][0] == xselect && pathsy[w][0] == yselect) || (pathsx[w][3] == xselect && pathsy[w][3] == yselect)) {
                        highlightTile(pathsx[w][0], pathsy[w][0]);
                        highlightTile(pathsx[w][3], pathsy[w][3]); 
                    }
                    w++;
                } while (pathsx[w][0] != -999);
            }
        } else {
            // During a removal the pair's path is drawn instead of any hint.
            drawHint(hlmatch);
        }
        offscreenGraphics.setClip(0, 0, 720, 500);
        if (numMatches == 0 && gameWon == false) {
            offscreenGraphics.setFont(new Font("Serif", Font.BOLD, 36));
            offscreenGraphics.setColor(Color.white);
            offscreenGraphics.fillRect(0, 170, 800, 50); 
            offscreenGraphics.setColor(Color.blue);
            offscreenGraphics.drawString("No possible moves remaining.", 130, 205);
        }
        if (gameWon) {
            offscreenGraphics.setFont(new Font("Serif", Font.BOLD, 48));
            offscreenGraphics.setColor(Color.white);
            offscreenGraphics.fillRect(0, 160, 800, 60);  
            offscreenGraphics.setColor(Color.blue);
            // Stops the clock display; undo sets paused back to false.
            parent.cu.paused = true;
            offscreenGraphics.drawString("Congratulations!", 200 - 20, 205);
        }
    }

    /**
     * Draws the stored path as three segments, each three pixels thick. Column x maps to x * 36 +
     * 55 and row y to y * 52 + 69, close to the centre of a tile drawn by drawTile; dots of 18
     * pixels mark both ends.
     */
    public void drawHint(int p) {
        int o1, o2;
        for (int r = 0; r < 3; r++) {
            o1 = 69 + r;
            o2 = 55 + r;
            offscreenGraphics.drawLine(pathsx[p][0] * 36 + o2, pathsy[p][0] * 52 + o1, pathsx[p][1] * 36 + o2, pathsy[p][1] * 52 + o1);
            offscreenGraphics.drawLine(pathsx[p][1] * 36 + o2, pathsy[p][1] * 52 + o1, pathsx[p][2] * 36 + o2, pathsy[p][2] * 52 + o1);
            offscreenGraphics.drawLine(pathsx[p][2] * 36 + o2, pathsy[p][2] * 52 + o1, pathsx[p][3] * 36 + o2, pathsy[p][3] * 52 + o1);
        }
        offscreenGraphics.fillOval(pathsx[p][0] * 36 + 47, pathsy[p][0] * 52 + 61, 18, 18);
        offscreenGraphics.fillOval(pathsx[p][3] * 36 + 47, pathsy[p][3] * 52 + 61, 18, 18);
    }

    /**
     * Frames the cell with five nested red rectangles; the selected tile is left out, as it
     * already shows its selected face.
     */
    public void highlightTile(int l, int t) {
        if (l == xselect && t == yselect) {
            return;
        }
        int x = 40 + l * 36;
        int y = 41 + t * 52;
        offscreenGraphics.setColor(Color.red);
        offscreenGraphics.drawRect(x, y, 33, 49);
        offscreenGraphics.drawRect(x + 1, y + 1, 31, 47);
        offscreenGraphics.drawRect(x + 2, y + 2, 29, 45);
        offscreenGraphics.drawRect(x + 3, y + 3, 27, 43);
        offscreenGraphics.drawRect(x + 4, y + 4, 25, 41);
    }

    /**
     * Cell (x, y) lands at pixel (x * 36 + 36, y * 52 + 40), the origin clickTiles subtracts.
     */
    public void drawTile(int x, int y, int t, boolean s) {
        int j;
        int xs, ys;
        if (t < 0) return;
        xs = (x * 36) + 36;
        ys = (y * 52) + 40;
        j = 0; 
        if (s) j = 1;
        offscreenGraphics.drawImage(rendtiles[t][j],xs, ys, null);
    }

    /**
     * Deals a new game: builds both faces of all 42 kinds, gives each kind an even number of
     * copies, places them at random and rebuilds the pair list.
     */
    public void loadBoard() {
        croppedImage crop, dcrop;
        int h, j;
        crop = new croppedImage(bgs);
        dcrop = new croppedImage(tiles);
        rendtiles = new Image[42][2];
        for (int c = 0; c < 42; c++) {
            for (int i = 0; i < 2; i++) {
                // Faces sit 21 to a strip of 840 pixels: kind 25 gives h = 1000, wrapped to 160 on
                // the second strip at y 56.
                h = c * 40;
                j = 0;
                if (h > 839) {
                    h -= 840;
                    j += 56;
                }
                rendtiles[c][i] = createImage(crop.getPastedCrop(dcrop, 0, i * 56, 40, 56, h, j));
            }
        } 
        int counts[] = new int[42];
        int curt = 0;
        int remaining = width * height;
        undopoint=0;
        gameWon = false;
        parent.scoresent = false;
        // Hands out two copies per kind in turn until the 144 cells are used: 72 handouts give 30
        // kinds four copies and 12 kinds two.
        do {
            counts[curt] += 2;
            curt++;
            remaining -= 2;
            if (curt == 42) curt = 0;
        } while (remaining > 0);
// randomly place tiles on the board
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int kind;
                // Draws again until the kind still has copies left, so each kind's quota is used
                // exactly.
                do {
                    kind = (int)(42 * Math.random());
                } while (counts[kind] < 1);
                board[x][y] = kind;
                counts[kind]--;
            }
        }
// checks to make sure that there are no impossible boards

        boolean ok = false;
        for (int t = 0; t < 42; t++) {
            if (counts[t] > 0) {
                ok = true;
            }
        }
        // Recounts the kinds on the board; an odd count for any kind starts a fresh deal.
        for (int c = 0; c < width; c++) {
            for (int r = 0; r < height; r++) {
                counts[board[c][r]]++;
            }
        }
        for (int t = 0; t < 42; t++) {
            if (counts[t] == 1 || counts[t] == 3 || counts[t] == 5 || counts[t] == 7 || counts[t] == 9) {
                loadBoard(); 
            }
        }
// end error-check
        checkTiles();
        clickable = true;
    }
    
    /**
     * Returning true marks the AWT event as handled.
     */
    public boolean mouseDown(Event evt, int x, int y) {
            if (clickable) {
            clickTiles(x, y);
            this.repaint();
            }
            return true;
    }
    
    /**
     * A first tile is selected, the same tile again deselects, and a second tile of the same kind
     * is removed only if the list holds a path between the two.
     */
    public void clickTiles(int xo, int yo) {
        int col, row;
        if (clickable == false) return;
        xh = -1; yh = -1;
        col = -1; row = -1;
        // Example: a click at (120, 150) gives offsets (84, 110), so column 2, row 2.
        yo -= 40;
        xo -= 36;
        if (xo > 0 && yo > 0) {
            col = xo / 36;
            row = yo / 52;
            if (col > -1 && col < width && row > -1 && row < height) {
                if (checkTileAt(col, row) > -1) {
                    xh = col; yh = row;
                }
            }
        }  
        // Clicks off the board or on empty cells change nothing.
        if (xh == -1 && yh == -1) return;
        if (xselect == -1 && yselect == -1) {
            xselect = xh; yselect = yh;
        } else {
            if (xselect == xh && yselect == yh) {
                xselect = -1; yselect = -1;
            } else {
                if (board[xselect][yselect] == board[xh][yh]) {
                    int k;
                    hlmatch = -1;
                    // Only the first numMatches entries are searched, in either order of the two
                    // cells; a different kind or no path leaves the first selection in place.
                    for (k = 0; k < numMatches; k++) {
                        if (pathsx[k][0] == xh && pathsy[k][0] == yh && pathsx[k][3] == xselect && pathsy[k][3] == yselect) {
                            hlmatch = k; k = numMatches;
                        } else {
                            if (pathsx[k][3] == xh && pathsy[k][3] == yh && pathsx[k][0] == xselect && pathsy[k][0] == yselect) {
                                hlmatch = k; k = numMatches;
                            }
                        }
                    }
                    // Both cells go on the undo stack, input is blocked and run removes the pair
                    // after a pause, while drawBoard shows its path through hlmatch.
                    if (hlmatch > -1) {
                        undotile[undopoint] = board[xselect][yselect];
                        undox[undopoint] = xselect;
                        undoy[undopoint] = yselect;
                        undopoint++;
                        undotile[undopoint] = board[xh][yh];
                        undox[undopoint] = xh;
                        undoy[undopoint] = yh;
                        undopoint++;
                        clickable = false;
                        (new Thread(this)).start();
                    }
                }
            }
        }
        drawBoard(); 
        this.repaint();
    }

    /**
     * Returns the kind at (x, y), or -1 for an empty cell or any cell outside the board, so the
     * sweeps can probe margin cells without bounds checks.
     */
    public int checkTileAt(int x, int y) {
        if (x < width && x >= 0 && y < height && y >= 0) {
            if (board[x][y] > -1) return board[x][y];
        }
        return -1;
    }

    /**
     * Runs on its own thread for each removal; the 250 ms pause keeps the path on screen before
     * both cells are cleared.
     */
    public void run() {
        clickable = false;
        try { Thread.sleep(250); } catch(Exception e){}
        board[xselect][yselect] = -1;
        board[xh][yh] = -1;
        xselect = -1; yselect = -1;
        checkTiles();
        // Reset after checkTiles and before drawBoard, so the new picture draws no stale path
        // index.
        hlmatch = -1;
        drawBoard();
        this.repaint();
        clickable = true;
    }
}
