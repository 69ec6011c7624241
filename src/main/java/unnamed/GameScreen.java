/*
 * Runs a full-screen canvas whose drawing methods mostly paint into an off-screen back buffer;
 * flush requests a repaint, and paint copies the buffer to the screen at offsetX, offsetY, adding
 * queued text when deferText is set. startTimer and sync pace frames and clear canDraw when
 * running late, and the drawing methods check canDraw, so late frames are skipped. Key callbacks
 * fill two boolean arrays that game code polls and clears. Resource readers share the buffer and
 * input fields to load palettes, tile maps, text and recoloured PNGs. setupScreen must run before
 * drawing, and initTrigTables before cos or sin return non-zero values.
 */
package unnamed;

import EldeRio.MainPRG;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Canvas {

    /**
     * Graphics is not created here, so setupScreen must run before anything draws or sets a font.
     */
    public GameScreen(MainPRG app)
    {
        palette = new byte[96];
        usePalette = false;
        releaseKeys = true;
        platformName = "";
        // Game-action key codes are looked up once here; the direction and select tests below
        // combine them with fixed negative codes, and the release methods clear the same pairs.
        keyUp = getKeyCode(UP);
        keyDown = getKeyCode(DOWN);
        keyLeft = getKeyCode(LEFT);
        keyRight = getKeyCode(RIGHT);
        keyFire = getKeyCode(FIRE);
        centerAnchor = 0;
        topLeftAnchor = 0;
        topCenterAnchor = 0;
        bottomLeftAnchor = 0;
        font = null;
        // roundCorners 1 lets drawPanel use the arcs it is given; 0 makes every panel square.
        roundCorners = 1;
        // These font sizes only hold until setupScreen calls setFont, which measures the real
        // font.
        fontHeight = 8;
        fontHalfHeight = 4;
        frameDelay = 100;
        deferText = false;
        showProgress = false;
        debugKeys = false;
        wasHidden = false;
        pauseText = "Pause.* to Continue";
        softKeyAnim = 0;
        loadTotal = 0;
        loadProgress = 0;
        clipDepth = 0;
        // The clip stacks get maxClipDepth + 1 slots because pushClip writes at clipDepth before
        // clamping it to maxClipDepth, so index 5 can be written.
        maxClipDepth = 5;
        clipStackX = new int[maxClipDepth + 1];
        clipStackY = new int[maxClipDepth + 1];
        clipStackW = new int[maxClipDepth + 1];
        clipStackH = new int[maxClipDepth + 1];
        globeX = 0;
        globeY = 0;
        buffer = null;
        // bufferSize is the chunk size for getResourceLength and readByte; readByte's index
        // arithmetic advances by exactly this amount on each refill.
        bufferSize = 1024;
        screenMode = 0;
        endOfFile = false;
        readPos = 0;
        resourceLength = 0;
        bytesRead = 0;
        bufferBase = 0;
        // readText stores lines and their wrapped pieces here from index 0, so a loaded language
        // file must fit in 100 entries.
        stringTable = new String[100];
        languageCount = 0;
        // language is 1-based, matching the file numbering /lang01.txt upward used by
        // selectLanguage.
        language = 1;
        repaintPending = true;
        fullVersion = true;
        frameCounter = 0;
        deviceProfile = "000";
        // The text queue holds up to 30 entries; drawText keeps queuedCount at 29 or below so its
        // writes stay inside these arrays.
        queuedText = new String[30];
        queuedAnchor = new int[30];
        queuedColor = new int[30];
        queuedX = new int[30];
        queuedY = new int[30];
        queuedStyle = new int[30];
        queuedClipX = new int[30];
        queuedClipY = new int[30];
        queuedClipW = new int[30];
        queuedClipH = new int[30];
        queuedFont = new Font[30];
        queuedCount = 0;
        random = new Random();
        // 361 entries so that angle 360 is a valid index, since cos and sin only reduce angles
        // above 360. Every entry is 0 until initTrigTables runs.
        cosTable = new int[361];
        sinTable = new int[361];
        // initSpriteSizes fills indexes 1 to 29 of these 30-entry arrays.
        spriteWidth = new int[30];
        spriteHeight = new int[30];
        spriteCount = 0;
        // keyPressed and keyReleased accept codes -99..99; non-negative codes index keysDown and
        // negative codes index negativeKeysDown by their magnitude, so 100 slots cover both.
        keysDown = new boolean[100];
        negativeKeysDown = new boolean[100];
        // Image slots are addressed by number in loadImage, drawImage and the size getters, so
        // valid slots are 0..219.
        images = new Image[220];
        volume = 50;
        // The sound player receives this canvas.
        sound = new SoundPlayer(this);
        midlet = app;
    }

    private String getPlatformName()
    {
        // The field keeps the raw property, which can be null, while the return value falls back
        // to "Unknown".
        platformName = System.getProperty("microedition.platform");
        if(platformName != null)
            return platformName;
        else
            return "Unknown";
    }

    /**
     * Sizes the view from the canvas after switching to full-screen mode, then builds the back
     * buffer and its Graphics. cycleScreenMode calls it again, each time replacing the back buffer
     * and resetting the queue.
     */
    public final void setupScreen()
    {
        setFullScreenMode(true);
        viewWidth = getWidth();
        viewHeight = getHeight();
        screenWidth = getWidth();
        screenHeight = getHeight();
        System.out.println("HardMaxX  " + screenWidth);
        System.out.println("HardMaxY  " + screenHeight);
        // On canvases 176 or 208 pixels wide, text is queued for paint instead of being drawn into
        // the back buffer.
        if((screenWidth == 176) | (screenWidth == 208))
            deferText = true;
        // A 146-pixel-high canvas is treated as 160 high while viewHeight stays 146, so offsetY
        // becomes (160 - 146) >> 1 = 7 and the back buffer is drawn 7 pixels down.
        if(screenHeight == 146)
            screenHeight = 160;
        // These checks keep the view no larger than the screen; offsetX and offsetY then centre
        // the view inside it.
        if(screenWidth <= viewWidth)
            viewWidth = screenWidth;
        if(screenHeight <= viewHeight)
            viewHeight = screenHeight;
        offsetX = screenWidth - viewWidth >> 1;
        offsetY = screenHeight - viewHeight >> 1;
        viewLeft = 0;
        viewBottom = viewHeight;
        // The old back buffer is dropped before the new one is created so both images are not held
        // at once.
        backBuffer = null;
        backBuffer = Image.createImage(viewWidth, viewHeight);
        canvasGraphics = backBuffer.getGraphics();
        // setFont writes to canvasGraphics, so it has to follow the line above.
        setFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random.setSeed(System.currentTimeMillis());
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        repaintPending = true;
        queuedCount = 0;
        // The anchors start at 0 in the constructor and get their Graphics values only here.
        topLeftAnchor = Graphics.TOP | Graphics.LEFT;
        topCenterAnchor = Graphics.TOP | Graphics.HCENTER;
        centerAnchor = Graphics.HCENTER | Graphics.VCENTER;
        bottomLeftAnchor = Graphics.BOTTOM | Graphics.LEFT;
        getPlatformName();
        // Only the first 20 queue entries get a default font; drawText sets queuedFont for each
        // entry it queues anyway.
        for(int i = 0; i < 20; i++)
            queuedFont[i] = font;

    }

    /**
     * Draws one step of the loading screen. Each call advances loadProgress by one, capped at
     * loadTotal, and loadTotal must be non-zero since it divides the bar width.
     */
    public final void drawProgress()
    {
        // Forced on so the loading screen shows even after sync has marked the frame as skipped.
        canDraw = true;
        clearScreen();
        fillColor = rgb(255, 255, 255);
        borderColor = rgb(155, 155, 155);
        drawPanel(0, 0, viewWidth - 1, viewHeight - 1, 8, 8);
        loadProgress++;
        if(loadProgress > loadTotal)
            loadProgress = loadTotal;
        drawImage(3, centerX, centerY, centerAnchor);
        canvasGraphics.setColor(150, 10, 10);
        // The filled bar is (viewWidth - 20) * loadProgress / loadTotal wide; with viewWidth 176
        // and 3 of 12 steps done that is 156 * 3 / 12 = 39 pixels. The outline on the following
        // lines is drawn over it at full width.
        drawRoundShape(4, 10 + viewLeft, viewBottom - 6 - fontHeight, ((viewWidth - 20) * loadProgress) / loadTotal, fontHeight + 2, 4, 4);
        canvasGraphics.setColor(200, 200, 200);
        drawRoundShape(3, 10 + viewLeft, viewBottom - 6 - fontHeight, viewWidth - 20, fontHeight + 2, 4, 4);
        // The label is drawn only when the gap below the centred image is large enough, that is
        // when centerY - 25 exceeds half the height of image slot 3.
        if(centerY - 25 > getImageHeight(3) >> 1)
            drawText(1, centerX, viewBottom - 3 - fontHalfHeight, "Loading...", 0);
        flush();
    }

    /**
     * Mode 0 covers the screen with horizontal lines in four passes and mode 1 with a grid. Both
     * use colour (red, green, blue) at 125 ms per pass, then fill the screen. Mode 2 shows image
     * with a fading wave.
     */
    public final void runTransition(int mode, int red, int green, int blue, String image)
    {
        canDraw = true;
        // Restarting the timer keeps time spent before the transition from counting as lateness in
        // the first sync.
        startTimer();
        if(mode == 0)
        {
            canvasGraphics.setColor(red, green, blue);
            // Pass p draws every fourth row starting at row p, so after passes 0 to 3 each row has
            // been covered once.
            for(int pass = 0; pass <= 3; pass++)
            {
                // Each pass forces drawing on, since the previous sync may have cleared canDraw
                // and the pass would otherwise be dropped.
                canDraw = true;
                for(int y = pass; y <= viewHeight; y += 4)
                    canvasGraphics.drawRect(0, y, viewWidth, 1);

                flush();
                sync(125);
            }

            // Forced on again so a late last pass cannot make the final fill and flush be skipped.
            canDraw = true;
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
            flush();
            sync(125);
        }
        if(mode == 1)
        {
            canvasGraphics.setColor(red, green, blue);
            for(int pass = 0; pass <= 3; pass++)
            {
                canDraw = true;
                for(int y = pass; y <= viewHeight; y += 4)
                    canvasGraphics.drawRect(0, y, viewWidth, 1);

                // Columns are added with the same offset, so the grid thickens with each pass
                // until it covers the view.
                for(int x = pass; x <= viewWidth; x += 4)
                    canvasGraphics.drawRect(x, 0, 1, viewHeight);

                flush();
                sync(125);
            }

            canDraw = true;
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
            flush();
            sync(125);
        }
        if(mode == 2)
        {
            // red is the image slot, green the total duration in ms, blue the wave frequency
            loadImage(red, image);
            long startTime = System.currentTimeMillis();
            // Top-left corner that centres the image in the view; the wave shifts each row from
            // this x.
            int x = centerX - (getImageWidth(red) >> 1);
            int y = centerY - (getImageHeight(red) >> 1);
            canvasGraphics.setColor(0, 0, 0);
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
            int progress;
            do
            {
                // The clip is saved because each row below narrows it to one line; popClip
                // restores it after the frame is shown.
                pushClip();
                // Clears a band one pixel taller than the image above and below, in the black set
                // before the loop, since drawImage does not change the colour.
                canvasGraphics.fillRect(0, y - 1, viewWidth, getImageHeight(red) + 2);
                // Elapsed time is scaled so 1500 ms maps to 1000; 750 ms gives 500. The loop ends
                // once it reaches 1000, so the wave lasts about 1.5 seconds.
                progress = (int)(System.currentTimeMillis() - startTime) * 1000 / 1500;
                for(int row = 0; row < getImageHeight(red); row++)
                {
                    // A one-pixel-high clip means drawing the whole image only shows this row,
                    // which lets each row take its own horizontal shift.
                    canvasGraphics.setClip(0, y + row, viewWidth, 1);
                    // Each row is shifted by a cosine wave whose amplitude falls from 50 pixels to
                    // 0. At progress 0 with cos 128, (1000 * 128 >> 7) / 20 is 50.
                    drawImage(red, x + (((1000 - progress) * cos(((progress * 360) / 1000 + row * blue) % 360)) >> 7) / 20, y, topLeftAnchor);
                }

                flush();
                popClip();
            } while(progress < 1000);
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
            drawImage(red, x, y, topLeftAnchor);
            flush();
            // The still image is held until green ms have passed in total, counting the 1500 ms of
            // animation: green 3000 holds it about 1500 ms, while green of 1500 or less gives no
            // hold.
            long shownAt = System.currentTimeMillis();
            while(System.currentTimeMillis() - shownAt < green - 1500) ;
            // The slot is released so the transition image does not stay in memory.
            images[red] = null;
            System.gc();
        }
        // The timer is reset so the blocking transition is not charged to the next frame.
        startTimer();
    }

    /**
     * Needs graphics to exist. fontHeight and fontHalfHeight follow the new font.
     */
    private void setFont(int face, int style, int size)
    {
        font = Font.getFont(face, style, size);
        canvasGraphics.setFont(font);
        fontHeight = getFontHeight();
        fontHalfHeight = fontHeight >> 1;
    }

    /**
     * Draws text with its vertical centre at y. align picks the anchor: 1 top-left, 0 top-centre,
     * -1 top-right, anything else 0. Nothing is drawn on skipped frames.
     */
    public final void drawText(int style, int x, int y, String text, int align)
    {
        if(!canDraw)
            return;
        int anchor = 0;
        if(align == 1)
            anchor = Graphics.TOP | Graphics.LEFT;
        if(align == 0)
            anchor = Graphics.TOP | Graphics.HCENTER;
        if(align == -1)
            anchor = Graphics.TOP | Graphics.RIGHT;
        if(!deferText)
        {
            // Drawn straight into the back buffer; the style is only used for queued text.
            canvasGraphics.drawString(text, x, y - fontHalfHeight, anchor);
            return;
        }
        // Queue the text so paint() draws it directly on the screen
        if((y < viewHeight) & (y > -15))
        {
            queuedStyle[queuedCount] = style;
            // Queued positions are in screen coordinates because paint draws them outside the back
            // buffer, which sits at offsetX, offsetY.
            queuedX[queuedCount] = x + offsetX;
            queuedY[queuedCount] = (y + offsetY) - fontHalfHeight;
            queuedText[queuedCount] = text;
            queuedAnchor[queuedCount] = anchor;
            // Colour, clip and font are captured now because canvasGraphics will have changed by
            // the time paint replays the queue.
            queuedColor[queuedCount] = canvasGraphics.getColor();
            queuedClipX[queuedCount] = canvasGraphics.getClipX() + offsetX;
            queuedClipY[queuedCount] = canvasGraphics.getClipY() + offsetY;
            queuedClipW[queuedCount] = canvasGraphics.getClipWidth();
            queuedClipH[queuedCount] = canvasGraphics.getClipHeight();
            queuedFont[queuedCount] = font;
            queuedCount++;
            // queuedCount is held at 29 or below so the next write still lands inside the 30-entry
            // arrays.
            if(queuedCount > 29)
                queuedCount = 29;
        }
    }

    /**
     * Reads a text palette: two header lines are skipped, the third gives the entry count, and
     * each following line holds red, green and blue as its first three space-separated fields.
     * With the 96-byte palette, the count must not exceed 32. A line that does not parse ends the
     * loop, keeping the entries already read.
     */
    public final void loadPalette(String path)
    {
        openResource(path);
        readLine();
        readLine();
        try
        {
            int count = Integer.parseInt(readLine());
            for(int entry = 0; entry < count; entry++)
            {
                String line = readLine();
                int red = Integer.parseInt(splitField(line, 1, ' '));
                int green = Integer.parseInt(splitField(line, 2, ' '));
                int blue = Integer.parseInt(splitField(line, 3, ' '));
                // Values 0..255 are stored as raw bytes, so 200 is kept as the byte 0xC8 that
                // createPalettedImage copies into the PNG.
                palette[entry * 3 + 0] = (byte)red;
                palette[entry * 3 + 1] = (byte)green;
                palette[entry * 3 + 2] = (byte)blue;
            }

        }
        catch(NumberFormatException _ex) { }
        closeResource();
    }

    /**
     * Loads image slot from path, lower-cased. A non-empty path.map takes precedence and builds the
     * image from tiles. Otherwise path.png is loaded, through the palette when usePalette is set.
     * On failure the slot stays null; drawImage skips it and the size getters report 0.
     */
    public final void loadImage(int slot, String path)
    {
        // An image already in the slot is dropped and collected first so the old and new images
        // are not held together.
        if(images[slot] != null)
        {
            images[slot] = null;
            System.gc();
        }
        // getResourceLength reads the whole .map resource to learn its size; any non-zero length
        // sends the load to the tile builder instead of the PNG path.
        if(getResourceLength(path.toLowerCase() + ".map") != 0)
        {
            loadTiledImage(slot, path.toLowerCase(), path.toLowerCase());
            return;
        }
        try
        {
            if(!usePalette)
                images[slot] = Image.createImage(path.toLowerCase() + ".png");
            else
                loadPalettedImage(slot, path.toLowerCase(), palette);
        }
        catch(IOException _ex) { }
        // With showProgress set, each load also draws a loading step, which is how loadProgress
        // advances during loading.
        if(showProgress)
            drawProgress();
    }

    /**
     * Builds image slot from an 8x8 tile map map.map and a tileset tileset.png, or its paletted
     * form. The map's first four bytes give width and height in tiles, high byte first. One tile
     * index per cell follows in row order. The result is width*8 by height*8 pixels.
     */
    private void loadTiledImage(int slot, String tileset, String map)
    {
        input = null;
        int mapLength = getResourceLength(map.toLowerCase() + ".map");
        if(mapLength == 0)
            return;
        // The map is read whole into buffer, sized to the exact resource length and replacing
        // whatever buffer was there.
        buffer = null;
        System.gc();
        buffer = new byte[mapLength];
        Image image = null;
        try
        {
            if(!usePalette)
                image = Image.createImage(tileset.toLowerCase() + ".png");
            else
                image = createPalettedImage(tileset.toLowerCase(), palette);
        }
        catch(IOException _ex) { }
        // getResourceLength closed its stream, so the map is opened again to read its bytes.
        input = getClass().getResourceAsStream(map.toLowerCase() + ".map");
        if(input == null)
            return;
        try
        {
            input.read(buffer);
            input.close();
        }
        catch(IOException _ex)
        {
            input = null;
            return;
        }
        // Map header: width and height in 8x8 tiles, followed by one tile index per cell
        int columns = (buffer[0] << 8) + buffer[1];
        int rows = (buffer[2] << 8) + buffer[3];
        // The target is columns * 8 by rows * 8 pixels; a 20 by 15 tile map gives a 160 by 120
        // image.
        images[slot] = Image.createImage(columns << 3, rows << 3);
        Graphics g = images[slot].getGraphics();
        // tilesPerRow is the tileset width divided by 8, used to turn a tile index into a column
        // and row.
        int tilesPerRow = image.getWidth() >> 3;
        int tile = 0;
        int tileRow = 0;
        pushClip();
        for(int row = 0; row < rows; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                // The clip limits drawing to the current cell, so only one tile of the shifted
                // tileset shows through.
                g.setClip(column << 3, row << 3, 8, 8);
                tile = buffer[4 + column + row * columns];
                // Tile bytes are signed; adding 256 to a negative value gives indexes 128 to 255,
                // so byte -1 becomes tile 255.
                if(tile < 0)
                    tile = 256 + tile;
                // Tile index tile sits at column tile % tilesPerRow and row tile / tilesPerRow of
                // the tileset. With a 64-pixel-wide tileset (8 tiles per row), index 19 is row 2,
                // column 3. The tileset is then drawn shifted by -24,-16 behind the 8x8 clip of the
                // target cell.
                tileRow = tile / tilesPerRow;
                g.drawImage(image, (column << 3) - ((tile - tileRow * tilesPerRow) << 3), (row << 3) - (tileRow << 3), Graphics.TOP | Graphics.LEFT);
            }

        }

        popClip();
        System.gc();
        if(showProgress)
            drawProgress();
    }

    /**
     * keyCode must be within -99..99, the range keyPressed accepts; negative codes use
     * negativeKeysDown at index -keyCode.
     */
    private void clearKeyState(int keyCode)
    {
        if(keyCode >= 0)
            keysDown[keyCode] = false;
        else
            negativeKeysDown[-keyCode] = false;
    }

    /**
     * Clears every held flag, including presses left latched while releaseKeys is false.
     */
    public final void clearAllKeys()
    {
        for(int i = 0; i < keysDown.length; i++)
            keysDown[i] = false;

        for(int j = 0; j < negativeKeysDown.length; j++)
            negativeKeysDown[j] = false;

    }

    /**
     * An empty slot reports 0; slot must be 0..219. The size is narrowed to short, as is the width
     * below.
     */
    public final short getImageHeight(int slot)
    {
        if(images[slot] != null)
            return (short)images[slot].getHeight();
        else
            return 0;
    }

    public final short getImageWidth(int slot)
    {
        if(images[slot] != null)
            return (short)images[slot].getWidth();
        else
            return 0;
    }

    /**
     * Any exception from the draw, such as an empty slot or a slot outside 0..219, is swallowed,
     * so the call just draws nothing.
     */
    public final void drawImage(int slot, int x, int y, int anchor)
    {
        if(!canDraw)
            return;
        try
        {
            canvasGraphics.drawImage(images[slot], x, y, anchor);
        }
        catch(Exception _ex) { }
    }

    /**
     * Runs after the repaint that flush requests. The back buffer is copied only when canDraw is
     * set and flush has marked a new frame; clearing repaintPending means a second paint without a
     * new flush draws nothing.
     */
    public final void paint(Graphics g)
    {
        if(canDraw && repaintPending)
        {
            repaintPending = false;
            g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
            if(deferText)
                drawQueuedText(g);
            // The queue is emptied after each shown frame, so drawText fills it afresh for the
            // next one.
            queuedCount = 0;
        }
    }

    /**
     * Replays queued text in order, each entry with its own font, clip and colour, directly on the
     * screen Graphics.
     */
    private void drawQueuedText(Graphics g)
    {
        for(int i = 0; i < queuedCount; i++)
        {
            g.setFont(queuedFont[i]);
            g.setClip(queuedClipX[i], queuedClipY[i], queuedClipW[i], queuedClipH[i]);
            // Style 1 first draws the text in black one pixel down and right, forming a drop
            // shadow under the coloured copy.
            if(queuedStyle[i] == 1)
            {
                g.setColor(0);
                g.drawString(queuedText[i], queuedX[i] + 1, queuedY[i] + 1, queuedAnchor[i]);
            }
            g.setColor(queuedColor[i]);
            g.drawString(queuedText[i], queuedX[i], queuedY[i], queuedAnchor[i]);
        }

        // The clip goes back to the whole screen so later drawing on g is not limited by the last
        // entry's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Table lookup scaled so 128 stands for 1. Angles above 360 are reduced with %, negative ones
     * with mod, and 360 itself is a valid index: cos(-90) looks up 270 and cos(450) looks up 90,
     * both giving 0.
     */
    public final int cos(int angle)
    {
        if(angle > 360)
            angle %= 360;
        else
        if(angle < 0)
            angle = mod(angle, 360);
        return cosTable[angle];
    }

    /**
     * Same reduction as cos; sin(90) gives 128 and sin(-90) looks up 270 and gives -128.
     */
    public final int sin(int angle)
    {
        if(angle > 360)
            angle %= 360;
        else
        if(angle < 0)
            angle = mod(angle, 360);
        return sinTable[angle];
    }

    /**
     * Scans 0 to 180 for the first angle where sign(x - cos(angle)) differs from its value at 0,
     * then uses the sign of y to pick the upper or lower half. For x = 0 the sign first changes at
     * 90, so y = 50 gives 90 and y = -50 gives mod(-90, 360) = 270. Only x from -128 to 127 finds
     * an angle; otherwise the sign never changes and -1 comes back.
     */
    public final int angleTowards(int x, int y)
    {
        int startSign = sign(x - cos(0));
        for(int angle = 0; angle <= 180; angle++)
        {
            if(sign(x - cos(angle)) != startSign)
            {
                if(sign(y) == sign(sin(angle)))
                    return angle;
                else
                    return mod(-angle, 360);
            }
        }

        return -1;
    }

    // Integer square root by Newton iteration
    public static int sqrt(long value)
    {
        if(value < 0L)
            return 0;
        if(value < 3L)
            return 1;
        // Iterates estimate = (estimate + (value - 1) / estimate + 1) >> 1 from value - 1 until it
        // stops changing. For value 10 the estimates run 9, 5, 3, 3, giving 3; for 16 they run 15,
        // 8, 5, 4, 4, giving 4.
        long target = value - 1L;
        long estimate = target;
        for(long previous = 0L; estimate != previous; previous = estimate, estimate = estimate + target / previous + 1L >> 1) ;
        return (int)estimate;
    }

    /**
     * Fills fixed width and height pairs for indexes 1 to 29; index 0 stays 0, and spriteCount
     * records the highest index set.
     */
    public final void initSpriteSizes()
    {
        spriteWidth[1] = 23;
        spriteHeight[1] = 20;
        spriteWidth[2] = 53;
        spriteHeight[2] = 22;
        spriteWidth[3] = 60;
        spriteHeight[3] = 20;
        spriteWidth[4] = 22;
        spriteHeight[4] = 25;
        spriteWidth[5] = 52;
        spriteHeight[5] = 15;
        spriteWidth[6] = 51;
        spriteHeight[6] = 17;
        spriteWidth[7] = 88;
        spriteHeight[7] = 21;
        spriteWidth[8] = 56;
        spriteHeight[8] = 11;
        spriteWidth[9] = 47;
        spriteHeight[9] = 16;
        spriteWidth[10] = 54;
        spriteHeight[10] = 11;
        spriteWidth[11] = 53;
        spriteHeight[11] = 16;
        spriteWidth[12] = 55;
        spriteHeight[12] = 11;
        spriteWidth[13] = 48;
        spriteHeight[13] = 20;
        spriteWidth[14] = 54;
        spriteHeight[14] = 19;
        spriteWidth[15] = 64;
        spriteHeight[15] = 13;
        spriteWidth[16] = 49;
        spriteHeight[16] = 14;
        spriteWidth[17] = 56;
        spriteHeight[17] = 20;
        spriteWidth[18] = 51;
        spriteHeight[18] = 17;
        spriteWidth[19] = 19;
        spriteHeight[19] = 11;
        spriteWidth[20] = 51;
        spriteHeight[20] = 18;
        spriteWidth[21] = 96;
        spriteHeight[21] = 43;
        spriteWidth[22] = 50;
        spriteHeight[22] = 17;
        spriteWidth[23] = 56;
        spriteHeight[23] = 37;
        spriteWidth[24] = 52;
        spriteHeight[24] = 16;
        spriteWidth[25] = 60;
        spriteHeight[25] = 15;
        spriteWidth[26] = 61;
        spriteHeight[26] = 14;
        spriteWidth[27] = 58;
        spriteHeight[27] = 33;
        spriteWidth[28] = 56;
        spriteHeight[28] = 32;
        spriteWidth[29] = 26;
        spriteHeight[29] = 25;
        spriteCount = 29;
    }

    /**
     * Sets cosine and sine scaled by 128 at whole-degree angles spaced about 22.5 degrees apart,
     * then fills every gap by linear interpolation. It must run before cos, sin, angleTowards or
     * anything using them, as every entry is 0 until then.
     */
    public final void initTrigTables()
    {
        cosTable[0] = 128;
        cosTable[22] = 117;
        cosTable[45] = 89;
        cosTable[68] = 47;
        cosTable[90] = 0;
        cosTable[112] = -47;
        cosTable[135] = -89;
        cosTable[158] = -117;
        cosTable[180] = -128;
        cosTable[202] = -117;
        cosTable[225] = -89;
        cosTable[248] = -47;
        cosTable[270] = 0;
        cosTable[292] = 47;
        cosTable[315] = 89;
        cosTable[338] = 117;
        cosTable[360] = 128;
        sinTable[0] = 0;
        sinTable[22] = 47;
        sinTable[45] = 89;
        sinTable[68] = 117;
        sinTable[90] = 128;
        sinTable[112] = 117;
        sinTable[135] = 89;
        sinTable[158] = 47;
        sinTable[180] = 0;
        sinTable[202] = -47;
        sinTable[225] = -89;
        sinTable[248] = -117;
        sinTable[270] = -128;
        sinTable[292] = -117;
        sinTable[315] = -89;
        sinTable[338] = -47;
        sinTable[360] = 0;
        interpolateTrig(0, 22);
        interpolateTrig(22, 45);
        interpolateTrig(45, 68);
        interpolateTrig(68, 90);
        interpolateTrig(90, 112);
        interpolateTrig(112, 135);
        interpolateTrig(135, 158);
        interpolateTrig(158, 180);
        interpolateTrig(180, 202);
        interpolateTrig(202, 225);
        interpolateTrig(225, 248);
        interpolateTrig(248, 270);
        interpolateTrig(270, 292);
        interpolateTrig(292, 315);
        interpolateTrig(315, 338);
        interpolateTrig(338, 360);
    }

    // Linearly fills the table entries between two known angles
    private void interpolateTrig(int from, int to)
    {
        int cosFrom = cosTable[from];
        int cosTo = cosTable[to];
        int sinFrom = sinTable[from];
        int sinTo = sinTable[to];
        int span = to - from;
        for(int angle = from + 1; angle < to; angle++)
        {
            // Integer division truncates toward zero; between 0 (128) and 22 (117), angle 11 gives
            // 128 + (-11 * 11) / 22 = 128 - 5 = 123.
            cosTable[angle] = cosFrom + ((cosTo - cosFrom) * (angle - from)) / span;
            sinTable[angle] = sinFrom + ((sinTo - sinFrom) * (angle - from)) / span;
        }

    }

    /**
     * Returns -1 for text that is not a decimal int; selectLanguage passes that on to drawIcon,
     * which then draws only the shadow.
     */
    private static int parseIntSafe(String text)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch(NumberFormatException _ex)
        {
            return -1;
        }
    }

    // Modulo that always returns a non-negative result
    public static int mod(int value, int divisor)
    {
        // divisor must not be 0. Example: mod(-30, 360) is -30 + 360 = 330.
        int result = (value - (value / divisor) * divisor);
        if(result < 0)
            result += divisor;
        return result;
    }

    public static int sign(int value)
    {
        if(value > 0)
            return 1;
        if(value < 0)
            return -1;
        else
            return 0;
    }

    public static int abs(int value)
    {
        if(value > 0)
            return value;
        else
            return -value;
    }

    /**
     * Any of these codes counts as select, and releaseSelect clears exactly the same list, so the
     * two must change together.
     */
    public final boolean isSelectPressed()
    {
        return isKeyHeld(21) | isKeyHeld(-20) | isKeyHeld(-6) | isKeyHeld(-7) | isKeyHeld(keyFire) | isKeyHeld(KEY_NUM5) | isKeyHeld(-5);
    }

    /**
     * Each direction combines its getKeyCode mapping with one fixed negative code; the matching
     * release method below clears the same two codes.
     */
    public final boolean isUpPressed()
    {
        return isKeyHeld(keyUp) | isKeyHeld(-1);
    }

    public final boolean isDownPressed()
    {
        return isKeyHeld(keyDown) | isKeyHeld(-2);
    }

    public final boolean isLeftPressed()
    {
        return isKeyHeld(keyLeft) | isKeyHeld(-3);
    }

    public final boolean isRightPressed()
    {
        return isKeyHeld(keyRight) | isKeyHeld(-4);
    }

    public final void releaseUp()
    {
        clearKeyState(keyUp);
        clearKeyState(-1);
    }

    public final void releaseDown()
    {
        clearKeyState(keyDown);
        clearKeyState(-2);
    }

    public final void releaseLeft()
    {
        clearKeyState(keyLeft);
        clearKeyState(-3);
    }

    public final void releaseRight()
    {
        clearKeyState(keyRight);
        clearKeyState(-4);
    }

    public final void releaseSelect()
    {
        clearKeyState(21);
        clearKeyState(-20);
        clearKeyState(-6);
        clearKeyState(-7);
        clearKeyState(keyFire);
        clearKeyState(KEY_NUM5);
        clearKeyState(-5);
    }

    /**
     * keyCode must lie within -99..99 to index the two arrays.
     */
    public final boolean isKeyHeld(int keyCode)
    {
        if(keyCode >= 0)
            return keysDown[keyCode];
        else
            return negativeKeysDown[-keyCode];
    }

    /**
     * Canvas callback; codes outside -99..99 are ignored. With releaseKeys false the flag stays
     * set, so a press remains latched until a release method, clearKeyState or clearAllKeys clears
     * it.
     */
    public final void keyReleased(int keyCode)
    {
        if((keyCode > 99) | (keyCode < -99))
            return;
        if(releaseKeys)
            if(keyCode >= 0)
                keysDown[keyCode] = false;
            else
                negativeKeysDown[-keyCode] = false;
    }

    /**
     * Canvas callback that marks a key as held; the flag persists until a release callback or game
     * code clears it.
     */
    public final void keyPressed(int keyCode)
    {
        if((keyCode > 99) | (keyCode < -99))
            return;
        if(keyCode >= 0)
            keysDown[keyCode] = true;
        else
            negativeKeysDown[-keyCode] = true;
    }

    /**
     * Starts frame timing afresh: the next sync measures from now, any surplus or debt is dropped
     * and drawing is on.
     */
    public final void startTimer()
    {
        lastTime = System.currentTimeMillis();
        timeBalance = 0L;
        canDraw = true;
    }

    // Waits out the rest of the frame; skips drawing of the next frame when running late
    public final void sync(int frameMillis)
    {
        long frameStart = System.currentTimeMillis();
        long elapsed = frameStart - lastTime;
        // The balance is the frame budget left over. With frameMillis = 100, a frame taking 60 ms
        // adds 40, which the busy-wait below spends. A frame taking 250 ms subtracts 150, and the
        // next frame is not drawn.
        timeBalance += frameMillis - elapsed;
        if(timeBalance > 0L)
        {
            // The wait runs only after a frame that was drawn; after a skipped frame the surplus
            // stays in the balance instead.
            if(canDraw)
            {
                long waited;
                // Busy-waits on the clock until the surplus is used; the actual wait can run
                // slightly over, leaving a small negative balance.
                for(waited = 0L; timeBalance - waited > 0L; waited = System.currentTimeMillis() - frameStart) ;
                timeBalance -= waited;
            }
            canDraw = true;
        } else
        {
            canDraw = false;
            // Once the deficit passes eight frames (800 ms at frameMillis = 100), the debt is
            // dropped and drawing resumes, so a long stall does not skip frames for long.
            if(timeBalance < -(frameMillis << 3))
            {
                canDraw = true;
                timeBalance = 0L;
            }
        }
        // lastTime is taken after the wait, so the next frame's elapsed time covers only its own
        // work.
        lastTime = System.currentTimeMillis();
    }

    /**
     * Reached from flush when debugKeys is set. The star key advances screenMode through 0 to 5
     * and rebuilds the screen; its flag is cleared so one press counts once.
     */
    private void cycleScreenMode()
    {
        if(isKeyHeld(KEY_STAR))
        {
            clearKeyState(KEY_STAR);
            screenMode++;
            if(screenMode == 6)
                screenMode = 0;
            setupScreen();
        }
    }

    /**
     * Mutes by zeroing volume, which stays 0 until other code sets it. It also marks menu label 6
     * with stringTable[14] and " X", so stringTable must already be loaded.
     */
    public final void hideNotify()
    {
        // Canvas callback. wasHidden makes the next flush restart the timer, so the time spent
        // hidden is not counted as frame debt.
        wasHidden = true;
        volume = 0;
        midlet.hudTexts[6] = stringTable[14] + " X";
    }

    public final void flush()
    {
        if(wasHidden)
        {
            wasHidden = false;
            startTimer();
        }
        // A skipped frame is neither shown nor reaches the sound and debug checks below.
        if(!canDraw)
            return;
        repaintPending = true;
        // serviceRepaints blocks until the pending paint has run, so the back buffer is not drawn
        // over while paint copies it.
        repaint(offsetX, offsetY, viewWidth, viewHeight);
        serviceRepaints();
        // When the midlet is in its main menu with wasPaused set, sound 1 starts at the current
        // volume; clearing the flag makes this happen once per pause.
        if(midlet.inMainMenu && midlet.wasPaused)
        {
            playSfx(1, volume, 100);
            midlet.wasPaused = false;
        }
        if(debugKeys)
            cycleScreenMode();
    }

    /**
     * The clip is reset to the whole view first, so an earlier narrower clip cannot leave parts
     * uncleared; the colour is left black.
     */
    public final void clearScreen()
    {
        if(canDraw)
        {
            canvasGraphics.setClip(0, 0, viewWidth, viewHeight);
            canvasGraphics.setColor(0, 0, 0);
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * Blocks until key or select is pressed. Keys are cleared first so a key still held from
     * earlier does not dismiss the message at once. The OK soft key slides in and out once over 30
     * frames. Leaves the small plain system font selected.
     */
    public final void showMessage(String text, int key)
    {
        startTimer();
        queuedCount = 0;
        canDraw = true;
        clearAllKeys();
        softKeyAnim = 0;
        do
        {
            // Input is checked before drawing, so the loop ends as soon as the key or select is
            // held.
            if(isKeyHeld(key) | isSelectPressed())
                break;
            clearScreen();
            canvasGraphics.setColor(255, 255, 255);
            canvasGraphics.fillRect(0, 0, viewWidth, viewHeight);
            canvasGraphics.setColor(0, 0, 0);
            borderColor = rgb(100, 100, 100);
            fillColor = rgb(190, 190, 190);
            drawPanel(5, centerY - fontHalfHeight - 2, viewWidth - 10, fontHeight + 2, 8, 8);
            setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            drawText(0, centerX, centerY, text, 0);
            drawMenuPanel("OK", -1, rgb(255, 255, 255), rgb(0, 0, 0), true);
            flush();
            sync(100);
        } while(true);
        // Closes with the grid transition in black, then clears keys so the dismissing press does
        // not reach the caller.
        runTransition(1, 0, 0, 0, "");
        clearAllKeys();
    }

    /**
     * Kind 3 outlines and kind 4 fills a rounded rectangle; any other kind draws nothing.
     */
    public final void drawRoundShape(int kind, int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        if(!canDraw)
            return;
        if(kind == 3)
            canvasGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        if(kind == 4)
            canvasGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * Kind 0 is a line from (x1, y1) to (x2, y2). Kinds 1 and 2 outline and fill a rectangle of
     * size x2 by y2.
     */
    public final void drawShape(int kind, int x1, int y1, int x2, int y2)
    {
        if(!canDraw)
        {
            return;
        } else
        {
            if(kind == 0)
                canvasGraphics.drawLine(x1, y1, x2, y2);
            if(kind == 1)
                canvasGraphics.drawRect(x1, y1, x2, y2);
            if(kind == 2)
                canvasGraphics.fillRect(x1, y1, x2, y2);
            return;
        }
    }

    /**
     * Measures a resource by reading it to the end in bufferSize chunks, since the stream gives no
     * size. It replaces the shared buffer and input fields and closes the stream, so callers must
     * reopen the resource to read it. A missing resource or read error gives 0, the same as an
     * empty one.
     */
    private int getResourceLength(String path)
    {
        // count starts at -2 so the loop is entered; it stops when read returns -1 or 0.
        int count = -2;
        int total = 0;
        buffer = null;
        input = null;
        System.gc();
        buffer = new byte[bufferSize];
        input = getClass().getResourceAsStream(path.toLowerCase());
        if(input == null)
            return 0;
        try
        {
            while((count != -1) & (count != 0))
            {
                if((count = input.read(buffer)) != -1)
                    total += count;
            }

            input.close();
            return total;
        }
        catch(IOException _ex)
        {
            input = null;
            return 0;
        }
    }

    /**
     * Builds the standard reflected CRC-32 table, polynomial 0xEDB88320, as PNG chunk checksums
     * use. The table is static while crcTableReady belongs to each instance, so each new instance
     * rebuilds it once on first use.
     */
    private void initCrcTable()
    {
        /* Make the table for a fast CRC. */
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) != 0) {
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c >>= 1;
                }
            }
            crcTable[n] = c;
        }
        crcTableReady = true;
    }

    /**
     * Updates crc over buf from offset up to, not including, len, building the table on first use.
     * The & 0xff keeps the table index in 0..255 even though bytes are signed.
     */
    private long crcUpdate(long crc, byte[] buf, int offset, int len)
    {
        long c = crc;

        if (!crcTableReady)
            initCrcTable();

        for (int n = offset; n < len; n++) {
            c = crcTable[(int)((c ^ buf[n]) & 0xff)] ^ (c >> 8);
        }
        return c;
    }

    /**
     * Starts from all ones and inverts the result, the usual CRC-32 convention, so the value
     * matches the checksum a PNG chunk stores.
     */
    private long crc32(byte[] buf,int offset, int len)
    {
        return crcUpdate(0xffffffffL, buf, offset, len) ^ 0xffffffffL;
    }

    // Loads a PNG and replaces its PLTE chunk with the given palette, fixing up the chunk CRC
    private Image createPalettedImage(String path, byte colours[])
    {
        // getResourceLength gives the size and consumes its stream, so the PNG is opened a second
        // time to read it whole into buffer.
        int length = getResourceLength(path + ".png");
        if(length == 0)
            return null;
        buffer = new byte[length];
        input = getClass().getResourceAsStream(path + ".png");
        int matched;
        int entries;
        int pos;
        try
        {
            input.read(buffer);
            input.close();
            matched = 0;
            entries = 0;
            pos = 0;
        }
        catch(IOException _ex)
        {
            return null;
        }
        // Scans for the PLTE chunk type. At the 'P', the two bytes before it are the low half of
        // the chunk length, and entries becomes that length / 3, the number of palette entries.
        // When the loop ends, pos sits on the first byte of chunk data.
        for(; pos < buffer.length && matched < 4; pos++)
        {
            if(pos > 1)
                entries = ((buffer[pos - 1] & 0xff) + ((buffer[pos - 2] & 0xff) << 8)) / 3;
            if(buffer[pos] == 80)
            {
                matched++;
                pos++;
                if(buffer[pos] == 76)
                {
                    matched++;
                    pos++;
                    if(buffer[pos] == 84)
                    {
                        matched++;
                        pos++;
                        if(buffer[pos] == 69)
                            matched++;
                    }
                }
            }
        }

        // dataStart marks the first palette data byte; the CRC below starts four bytes earlier, at
        // the chunk type.
        int dataStart = pos;
        if(matched < 4)
        {
            System.out.println("Error, file " + path + " doesn't contain a palette!");
        } else
        {
            // Copies at most the chunk's entries, so a longer palette never grows the chunk, and a
            // shorter one leaves the image's remaining entries as they were.
            for(int index = 0; index < colours.length && index / 3 < entries; index += 3)
            {
                buffer[pos] = colours[index];
                pos++;
                buffer[pos] = colours[index + 1];
                pos++;
                buffer[pos] = colours[index + 2];
                pos++;
            }

        }
        // crcUpdate takes an end index, not a count, so this covers the four type bytes and the
        // entries*3 data bytes, as a PNG chunk CRC must. With 4 entries it spans dataStart-4 to
        // dataStart+11 and is stored high byte first at dataStart+12 to dataStart+15.
        long crc = crc32(buffer, dataStart - 4, dataStart + entries * 3);
        int crcPos = dataStart + entries * 3;
        // The CRC is written high byte first, as PNG stores it; masking with ~0xffffffL keeps bits
        // 24 and up, which for a 32-bit CRC is its top byte.
        buffer[crcPos + 0] = (byte)((crc & ~0xffffffL) >> 24);
        buffer[crcPos + 1] = (byte)((crc & 0xff0000L) >> 16);
        buffer[crcPos + 2] = (byte)((crc & 0xff00L) >> 8);
        buffer[crcPos + 3] = (byte)(crc & 0xffL);
        try
        {
            // Any decode failure of the edited bytes gives null, which leaves the caller's image
            // slot empty.
            return Image.createImage(buffer, 0, length);
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    /**
     * Stores the recoloured image in the slot, null on failure, and also returns it.
     */
    private Image loadPalettedImage(int slot, String path, byte colours[])
    {
        images[slot] = createPalettedImage(path, colours);
        return images[slot];
    }

    /**
     * Prepares sequential reading for readByte and readLine. It resets the cursor and measures the
     * resource, returning false when it is missing or empty, then opens a fresh stream and a new
     * bufferSize buffer, since measuring used up the first stream and replaced the buffer.
     */
    private boolean openResource(String path)
    {
        endOfFile = false;
        bytesRead = 0;
        readPos = 0;
        bufferBase = 0;
        input = null;
        resourceLength = getResourceLength(path.toLowerCase());
        if(resourceLength == 0)
            return false;
        input = getClass().getResourceAsStream(path.toLowerCase());
        if(input == null)
            return false;
        buffer = null;
        buffer = new byte[bufferSize];
        if(input == null)
            return false;
        else
            return true;
    }

    /**
     * Needs the stream opened by openResource. It closes it, drops the buffer and resets the
     * cursor so the next openResource starts clean.
     */
    private void closeResource()
    {
        try
        {
            input.close();
            endOfFile = false;
        }
        catch(IOException _ex) { }
        endOfFile = false;
        buffer = null;
        readPos = 0;
        bytesRead = 0;
        bufferBase = 0;
        System.gc();
    }

    /**
     * readPos counts bytes consumed from 1. When it passes bytesRead, the next chunk is read and
     * bufferBase advances by bufferSize, and readPos - bufferBase + bufferSize - 1 is the position
     * in the buffer: readPos 1 gives bufferBase 1024 and index 0, readPos 1025 reads again,
     * bufferBase 2048, index 0. It returns -1 at the end, 0 on an exception, and bytes come back
     * signed.
     */
    private int readByte()
    {
        readPos++;
        if(readPos > bytesRead)
        {
            int count;
            try
            {
                if(((count = input.read(buffer)) == -1) | (count == 0))
                    return -1;
            }
            catch(Exception _ex)
            {
                return 0;
            }
            bytesRead += count;
            bufferBase += bufferSize;
        }
        return buffer[readPos - bufferBase + bufferSize - 1];
    }

    /**
     * Collects bytes up to a CR, LF or end of data, at most 512 per line. A 0 byte counts as end
     * of data and sets endOfFile, just as -1 does.
     */
    private String readLine()
    {
        byte bytes[] = new byte[512];
        int length = 0;
        char c = '\0';
        int value = -2;
        for(; c != '\n' && c != '\r' && value != -1 && value != 0;)
        {
            value = readByte();
            if((value == -1) | (value == 0))
                endOfFile = true;
            c = (char)(byte)value;
            if(c != '\n' && c != '\r' && value != -1 && value != 0)
            {
                bytes[length] = (byte)value;
                length++;
            }
        }

        // One more byte is consumed after the terminator, which takes the LF of a CR LF pair.
        readByte();
        // The bytes become a String in the platform's default encoding.
        return new String(bytes, 0, length);
    }

    /**
     * Returns the given field (1-based) of text split on separator, text itself for field = -1, and
     * "" when there are fewer fields. Example: field 2 of "a#b#c" is "b".
     */
    private static String splitField(String text, int field, char separator)
    {
        int pos = 0;
        int count = 0;
        int start = 0;
        if(field == -1)
            return text;
        for(pos = 0; pos < text.length(); pos++)
        {
            if((text.charAt(pos) == separator) | (pos == text.length() - 1))
            {
                if(field == ++count)
                    if(pos == text.length() - 1)
                        return text.substring(start, pos + 1);
                    else
                        return text.substring(start, pos);
                start = pos + 1;
            }
        }

        return "";
    }

    /**
     * Returns the longest prefix that ends at a space or '.' (kept in the result) and is at most
     * maxWidth pixels wide. If even the first break point is too wide, only the first character
     * comes back. If the whole string fits, it comes back unchanged.
     */
    private String wrapLine(String text, int maxWidth)
    {
        int lastBreak = 0;
        for(int pos = 0; pos < text.length(); pos++)
        {
            if((text.charAt(pos) != ' ') & (text.charAt(pos) != '.') && (pos != text.length() - 1))
                continue;
            if(getTextWidth(text.substring(0, pos)) > maxWidth)
                return text.substring(0, lastBreak + 1);
            lastBreak = pos;
        }

        return text;
    }

    /**
     * Loads text file path into lines from index first and splits lines wider than maxWidth pixels
     * into several entries. When the output index reaches wantedLine, it returns the given field of
     * that entry, split on '#' (1-based, -1 for the whole entry). With wantedLine = -1 it reads the
     * whole file and returns "". lineCount ends at the last index used, and lines must have room
     * for every wrapped entry.
     */
    public final String readText(String path, int wantedLine, int field, String lines[], int first, int maxWidth)
    {
        // out is the next slot in lines, and sourceLine counts lines read from the file, starting
        // at 1.
        int out = first;
        int sourceLine = 1;
        openResource(path);
        while(!endOfFile)
        {
            String line = readLine();
            // A line that ends at the end of data rather than at a line break sets endOfFile and
            // is not stored, so files need a break after their last line.
            if(!endOfFile)
            {
                // Each pass stores the widest prefix that fits and keeps the rest, so one source
                // line can take several slots before its remainder is stored below.
                for(; getTextWidth(line) > maxWidth; out++)
                {
                    lines[out] = wrapLine(line, maxWidth);
                    line = line.substring(lines[out].length(), line.length());
                }

                // The fifth source line of the about file for the current language is replaced by
                // the MIDlet-Version application property.
                if(sourceLine == 5 && path.equals("/about0" + language + ".txt"))
                    line = midlet.getAppProperty("MIDlet-Version");
                lines[out] = line;
                // wantedLine is compared with the output index, so wrapped continuation entries
                // count as lines too.
                if(wantedLine == out)
                {
                    closeResource();
                    lineCount = out;
                    return splitField(lines[out], field, '#');
                }
                out++;
                sourceLine++;
            }
        }
        closeResource();
        lineCount = out;
        return "";
    }

    /**
     * Both measures use the current font, so setupScreen or setFont must have run first.
     */
    private int getTextWidth(String text)
    {
        return font.stringWidth(text);
    }

    private int getFontHeight()
    {
        return font.getHeight();
    }

    /**
     * Draws the flag of the given design as a 15x10 block at (x, y). A non-zero shadow first draws
     * a shadow block offset by shadow in the current colour. The colour in effect on entry is
     * restored, and an unknown design draws only the shadow.
     */
    public final void drawIcon(int design, int x, int y, int shadow)
    {
        if(!canDraw)
            return;
        // The shadow uses the colour in effect on entry, so callers set it first; selectLanguage
        // uses grey 140.
        if(shadow != 0)
            drawShape(2, x + shadow, y + shadow, 15, 10);
        // Saved after the shadow so the last line restores the caller's colour whichever design
        // was drawn.
        int savedColor = canvasGraphics.getColor();
        if(design == 1)
        {
            canvasGraphics.setColor(225, 0, 0);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            for(int stripe = 0; stripe < 10; stripe += 2)
                drawShape(0, x, y + stripe, x + 15, y + stripe);

            canvasGraphics.setColor(0, 0, 225);
            drawShape(2, x, y, 5, 5);
        } else
        if(design == 2)
        {
            canvasGraphics.setColor(0, 190, 0);
            drawShape(2, x, y, 5, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(255, 0, 0);
            drawShape(2, x + 10, y, 5, 10);
        } else
        if(design == 3)
        {
            canvasGraphics.setColor(250, 250, 250);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(0, 0, 225);
            drawShape(2, x, y + 1, 15, 2);
            drawShape(2, x, y + 7, 15, 2);
            drawShape(0, x + 5, y + 4, x + 9, y + 4);
            drawShape(0, x + 7, y + 2, x + 7, y + 6);
            drawShape(0, x + 5, y + 5, x + 9, y + 5);
        } else
        if(design == 4)
        {
            canvasGraphics.setColor(0, 225, 0);
            drawShape(2, x, y, 5, 10);
            canvasGraphics.setColor(250, 250, 250);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x + 10, y, 5, 10);
            canvasGraphics.setColor(190, 190, 0);
            drawShape(2, x + 6, y + 3, 3, 4);
        } else
        if(design == 5)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x + 5, y, 2, 10);
            drawShape(2, x, y + 4, 15, 2);
        } else
        if(design == 6)
        {
            canvasGraphics.setColor(0, 0, 0);
            drawShape(2, x, y, 5, 10);
            canvasGraphics.setColor(190, 190, 0);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x + 10, y, 5, 10);
        } else
        if(design == 7)
        {
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(190, 0, 0);
            canvasGraphics.fillArc(x + 5, y + 3, 5, 5, 0, 360);
        } else
        if(design == 8)
        {
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x + 5, y, 2, 10);
            drawShape(2, x, y + 4, 15, 2);
        } else
        if(design == 9)
        {
            canvasGraphics.setColor(0, 190, 0);
            drawShape(2, x, y, 5, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(190, 100, 0);
            drawShape(2, x + 10, y, 5, 10);
        } else
        if(design == 10)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(0, 0, 230);
            drawShape(2, x + 5, y, 2, 10);
            drawShape(2, x, y + 4, 15, 2);
        } else
        if(design == 11)
        {
            canvasGraphics.setColor(0, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(190, 190, 0);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 12)
        {
            canvasGraphics.setColor(50, 50, 190);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(190, 190, 0);
            drawShape(2, x + 5, y, 2, 10);
            drawShape(2, x, y + 4, 15, 2);
        } else
        if(design == 13)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(230, 230, 0);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 14)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 15)
        {
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 16)
        {
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(0, x + 1, y, x + 15, y + 9);
            drawShape(0, x + 14, y, x, y + 9);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x + 7, y, 2, 10);
            drawShape(2, x, y + 4, 15, 2);
        } else
        if(design == 17)
        {
            canvasGraphics.setColor(100, 100, 190);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            for(int stripe = 0; stripe < 10; stripe += 2)
                drawShape(0, x, y + stripe, x + 15, y + stripe);

            canvasGraphics.setColor(100, 100, 190);
            drawShape(2, x, y, 5, 5);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(0, x + 2, y + 1, x + 2, y + 5);
            drawShape(0, x, y + 3, x + 4, y + 3);
        } else
        if(design == 18)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x + 7, y + 2, 2, 6);
            drawShape(2, x + 5, y + 4, 6, 2);
        } else
        if(design == 19)
        {
            canvasGraphics.setColor(250, 250, 250);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 5, 10);
            drawShape(2, x + 10, y, 5, 10);
            drawShape(2, x + 6, y + 3, 3, 3);
            drawShape(0, x + 7, y + 2, x + 7, y + 7);
        } else
        if(design == 20)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 7, 15, 3);
            canvasGraphics.setColor(0, 0, 0);
            drawShape(0, x + 6, y + 5, x + 8, y + 5);
            drawShape(0, x + 7, y + 2, x + 7, y + 6);
            drawShape(0, x + 5, y + 4, x + 9, y + 4);
        } else
        if(design == 21)
        {
            canvasGraphics.setColor(50, 50, 190);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(0, x + 10, y + 2, x + 10, y + 2);
            drawShape(0, x + 3, y + 7, x + 3, y + 7);
            drawShape(0, x + 13, y + 4, x + 13, y + 4);
            canvasGraphics.setColor(50, 50, 190);
            drawShape(2, x, y, 7, 5);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(0, x, y, x + 7, y + 5);
            drawShape(0, x + 7, y, x, y + 5);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(0, x + 4, y, x + 4, y + 5);
            drawShape(0, x, y + 3, x + 7, y + 3);
        } else
        if(design == 22)
        {
            canvasGraphics.setColor(0, 0, 230);
            drawShape(2, x, y, 5, 10);
            canvasGraphics.setColor(230, 230, 230);
            drawShape(2, x + 5, y, 5, 10);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x + 10, y, 5, 10);
        } else
        if(design == 23)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 5);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y + 5, 15, 5);
            canvasGraphics.setColor(0, 0, 0);
            drawShape(2, x, y + 1, 2, 8);
            drawShape(2, x + 2, y + 3, 2, 4);
            canvasGraphics.setColor(0, 190, 0);
            drawShape(0, x, y, x + 5, y + 5);
            drawShape(0, x, y + 9, x + 4, y + 5);
            drawShape(2, x + 5, y + 4, 10, 2);
        } else
        if(design == 24)
        {
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(250, 250, 250);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 25)
        {
            canvasGraphics.setColor(255, 255, 255);
            drawShape(2, x, y, 15, 5);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 5, 15, 5);
            canvasGraphics.setColor(0, 0, 190);
            drawShape(2, x, y + 2, 3, 6);
            drawShape(0, x, y, x + 5, y + 5);
            drawShape(0, x, y + 9, x + 4, y + 5);
            drawShape(0, x, y + 1, x + 4, y + 5);
            drawShape(0, x, y + 8, x + 3, y + 5);
        } else
        if(design == 26)
        {
            canvasGraphics.setColor(240, 240, 0);
            drawShape(2, x, y, 15, 4);
            canvasGraphics.setColor(0, 190, 190);
            drawShape(2, x, y + 5, 15, 4);
            canvasGraphics.setColor(120, 215, 85);
            drawShape(2, x, y + 4, 15, 1);
        } else
        if(design == 27)
        {
            canvasGraphics.setColor(0, 0, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(250, 0, 0);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(0, 190, 0);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 28)
        {
            canvasGraphics.setColor(0, 190, 0);
            drawShape(2, x, y, 15, 3);
            canvasGraphics.setColor(190, 190, 0);
            drawShape(2, x, y + 3, 15, 4);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 7, 15, 3);
        } else
        if(design == 29)
        {
            canvasGraphics.setColor(50, 50, 250);
            drawShape(2, x, y, 15, 10);
            canvasGraphics.setColor(225, 225, 225);
            drawShape(2, x, y + 2, 15, 2);
            drawShape(2, x, y + 6, 15, 2);
            canvasGraphics.setColor(190, 0, 0);
            drawShape(2, x, y + 2, 3, 6);
            drawShape(0, x, y, x + 5, y + 5);
            drawShape(0, x, y + 9, x + 4, y + 5);
            drawShape(0, x, y + 1, x + 4, y + 5);
            drawShape(0, x, y + 8, x + 3, y + 5);
        }
        canvasGraphics.setColor(savedColor);
    }

    /**
     * Saves the current clip of canvasGraphics on a stack that popClip reads back, so calls must
     * pair. clipDepth never exceeds maxClipDepth.
     */
    public final void pushClip()
    {
        clipStackX[clipDepth] = canvasGraphics.getClipX();
        clipStackY[clipDepth] = canvasGraphics.getClipY();
        clipStackW[clipDepth] = canvasGraphics.getClipWidth();
        clipStackH[clipDepth] = canvasGraphics.getClipHeight();
        clipDepth++;
        if(clipDepth > maxClipDepth)
            clipDepth = maxClipDepth;
    }

    /**
     * clipDepth never goes below 0, so a pop with nothing pushed restores entry 0.
     */
    public final void popClip()
    {
        clipDepth--;
        if(clipDepth < 0)
            clipDepth = 0;
        canvasGraphics.setClip(clipStackX[clipDepth], clipStackY[clipDepth], clipStackW[clipDepth], clipStackH[clipDepth]);
    }

    /**
     * Draws image slot 1 masked by slot 2, centred at (x, y), with targetX and targetY as scroll
     * targets. Nothing happens unless slot 2 is loaded.
     */
    public final void drawGlobe(int x, int y, int targetX, int targetY, boolean marker)
    {
        if(images[2] != null)
        {
            // Ease the scroll offsets towards their targets
            globeX += (targetX - globeX >> 2) + sign(targetX - globeX);
            // Each step moves a quarter of the gap plus one pixel towards the target: from 0
            // towards -40 it moves -10 - 1 = -11, and with a gap of 3 the quarter is 0 but the
            // sign term still moves it 1.
            globeY += (targetY - globeY >> 2) + sign(targetY - globeY);
            // wrapOffset folds the scroll into one image width: width 100 and globeX -30 give (30
            // + 100) % 100 = 30. Slot 1 must be loaded, since its width is the divisor.
            int wrapOffset = (-globeX + getImageWidth(1)) % getImageWidth(1);
            if(canDraw)
            {
                int clipX = canvasGraphics.getClipX();
                int clipY = canvasGraphics.getClipY();
                int clipWidth = canvasGraphics.getClipWidth();
                int clipHeight = canvasGraphics.getClipHeight();
                int maskX = x - (getImageWidth(2) >> 1);
                int maskY = y - (getImageHeight(2) >> 1);
                int maskWidth = getImageWidth(2);
                int maskHeight = getImageHeight(2);
                // The mask rectangle is trimmed at the clip's top and left edges, and its size is
                // capped at the clip's size before it becomes the clip.
                if(clipX > maskX)
                {
                    maskWidth -= clipX - maskX;
                    maskX = clipX;
                }
                if(clipY > maskY)
                {
                    maskHeight -= clipY - maskY;
                    maskY = clipY;
                }
                if(clipWidth < maskWidth)
                    maskWidth = clipWidth;
                if(clipHeight < maskHeight)
                    maskHeight = clipHeight;
                canvasGraphics.setClip(maskX, maskY, maskWidth, maskHeight);
                // Three copies of slot 1, one width apart and centred at wrapOffset + w/2,
                // wrapOffset - w/2 and wrapOffset - 3w/2 from x, keep the scrolling image covering
                // the area as it wraps.
                drawImage(1, x + wrapOffset + (getImageWidth(1) >> 1), y, centerAnchor);
                drawImage(1, x + wrapOffset - (getImageWidth(1) >> 1), y, centerAnchor);
                drawImage(1, x + wrapOffset - (getImageWidth(1) >> 1) - getImageWidth(1), y, centerAnchor);
                // The mask in slot 2 is drawn over the scrolled image.
                if(images[2] != null)
                    drawImage(2, x, y, centerAnchor);
                if(canDraw & marker)
                {
                    canvasGraphics.setColor(255, 0, 0);
                    // The marker is a small dot at x, globeY pixels below the top of the mask.
                    drawRoundShape(4, x - 2, y + globeY - 2 - (getImageHeight(2) >> 1), 4, 4, 4, 4);
                }
                canvasGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    /**
     * Packs 0xRRGGBB, so rgb(255, 190, 51) is 0xFFBE33. Components must be 0..255.
     */
    public static int rgb(int red, int green, int blue)
    {
        return blue + (green << 8) + (red << 8 << 8);
    }

    /**
     * Draws a soft key with label on the given side (-1 left, 1 right), sliding up from the bottom
     * in the small font. Each frame adds 6 to softKeyAnim. Without slideOut it stops at 90 and the
     * key stays up. With slideOut it carries on to 180, slides back down and is then no longer
     * drawn. Reset softKeyAnim to 0 to show it again.
     */
    public final void drawMenuPanel(String label, int side, int fill, int border, boolean slideOut)
    {
        if(canDraw & softKeyAnim < 180)
        {
            setFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if(softKeyAnim < 90 | slideOut)
                softKeyAnim += 6;
            fillColor = fill;
            borderColor = border;
            int width = getTextWidth(label) + 4;
            int height = fontHeight + 2;
            int angle;
            // The slide angle follows softKeyAnim up to 40, holds at 40 until 140, then follows it
            // again up to 180.
            if((softKeyAnim < 40) | (softKeyAnim > 140))
                angle = softKeyAnim;
            else
                angle = 40;
            // The key rises sin(angle) * height / 64 pixels: sin(40) is 79 from the table, so with
            // height 14 it rises 79 * 14 >> 6 = 17 pixels, and at 180 sin is 0 so the key sits
            // just below the view.
            int top = viewHeight - (sin(angle) * height >> 6);
            if(side == -1)
            {
                drawPanel(1, top, width, height, 8, 8);
                drawText(0, 3, top + fontHalfHeight + 2, label, 1);
                return;
            }
            // Sides other than -1 and 1 draw nothing, though the animation above still advances.
            if(side == 1)
            {
                drawPanel(viewWidth - width - 1, top, width, height, 8, 8);
                drawText(0, viewWidth - width + 1, top + fontHalfHeight + 2, label, 1);
            }
        }
    }

    /**
     * Fills with fillColor and outlines with borderColor, so both must be set first. The fill
     * starts one pixel right of the outline and is one pixel narrower.
     */
    public final void drawPanel(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        if(!canDraw)
            return;
        if(roundCorners == 0)
        {
            arcWidth = 0;
            arcHeight = 0;
        }
        if((arcWidth != 0) | (arcHeight != 0))
        {
            canvasGraphics.setColor(fillColor);
            drawRoundShape(4, x + 1, y, width - 1, height, arcWidth, arcHeight);
            canvasGraphics.setColor(borderColor);
            drawRoundShape(3, x, y, width, height, arcWidth, arcHeight);
            return;
        }
        canvasGraphics.setColor(fillColor);
        drawShape(2, x + 1, y, width - 1, height);
        canvasGraphics.setColor(borderColor);
        drawRoundShape(3, x, y, width, height, 0, 0);
    }

    /**
     * Counts /lang01.txt, /lang02.txt and so on until one is missing. The number is appended after
     * "0", so the tenth file is /lang010.txt. With no file it returns 0 at once. Otherwise it runs
     * the selection loop, loads the chosen file into stringTable and returns its number. first is
     * the starting choice, replaced by 1 when it is too high.
     */
    public final int selectLanguage(int first)
    {
        int done = 0;
        boolean found = true;
        languageCount = 1;
        // openResource returns false for a missing or empty file, which ends the count; each file
        // found is closed at once.
        while(found)
            if(found = openResource("/lang0" + languageCount + ".txt"))
            {
                closeResource();
                languageCount++;
            }

        // The loop counts one past the last file found, so one is taken off.
        languageCount--;
        if(languageCount < 1)
            return languageCount;
        int flags[] = new int[languageCount + 1];
        String names[] = new String[languageCount + 1];
        startTimer();
        canDraw = true;
        language = first;
        if(language > languageCount)
            language = 1;
        for(int n = 1; n <= languageCount; n++)
        {
            // Each file's first line gives the name in field 1 and the flag design in field 2,
            // split on '#'. stringTable is used as scratch here and is overwritten by the full
            // load at the end.
            names[n] = readText("/lang0" + n + ".txt", 0, 1, stringTable, 0, 320);
            flags[n] = parseIntSafe(readText("/lang0" + n + ".txt", 0, 2, stringTable, 0, 320));
        }

        int rotation = 0;
        int bob = 0;
        // Slots 1 and 2 hold the scrolling image and its mask that drawGlobe uses.
        loadImage(1, "/pics/acc/planisfero");
        loadImage(2, "/pics/acc/planimask");
        int scroll = 0;
        while(done == 0)
        {
            // radius is the smaller view dimension; flags sit cos(angle) * radius / 300 from the
            // centre, 75 pixels when radius is 176 and cos is 128.
            int radius = viewWidth;
            int textY = (viewHeight - (viewHeight >> 2)) + 1;
            if(viewHeight < viewWidth)
                radius = viewHeight;
            frameCounter++;
            if(frameCounter > 10)
                frameCounter = 0;
            fillColor = rgb(255, 255, 255);
            borderColor = rgb(190, 190, 190);
            drawPanel(0, 0, viewWidth - 1, viewHeight - 1, 8, 8);
            // scroll drops by 2 each frame and drawGlobe eases globeX towards it, so the image
            // drifts steadily.
            scroll -= 2;
            drawGlobe(centerX, centerY, scroll, 0, false);
            fillColor = rgb(190, 190, 190);
            borderColor = rgb(150, 150, 150);
            drawPanel(5, textY - 3, viewWidth - 11, viewHeight - (textY - 3) - 6, 8, 8);
            // The target rotation puts the chosen language's flag at -90 degrees. rotation always
            // turns downward, in steps of 10, 5 or 1 as it closes in.
            int target = mod((360 * (language - 1)) / languageCount - 90, 360);
            if(abs(rotation - target) > 20)
                rotation -= 10;
            else
            if(abs(rotation - target) > 10)
                rotation -= 5;
            else
            if(abs(rotation - target) > 0)
                rotation--;
            if(rotation < 0)
                rotation += 360;
            bob += 30;
            bob = mod(bob, 360);
            // bob turns 30 degrees a frame, so bobX and bobY range from -2 to 2; the chosen flag
            // wobbles by that much and its shadow offset becomes 3 + (bobX >> 1).
            int bobX = cos(bob) >> 6;
            int bobY = sin(bob) >> 6;
            for(int n = 1; n <= languageCount; n++)
            {
                // When rotation equals target, the chosen flag's angle comes to 90, where sin is
                // 128, placing it below the centre: with 4 languages and language 2, target is 0
                // and that flag's angle is mod(0 + 90, 360) = 90.
                int angle = mod(-rotation + (360 * (n - 1)) / languageCount, 360);
                canvasGraphics.setColor(140, 140, 140);
                if(n == language)
                    drawIcon(flags[n], (centerX + (cos(angle) * radius) / 300 - 7) + bobX, (centerY + (sin(angle) * radius) / 300 + bobY) - 3, 3 + (bobX >> 1));
                else
                    drawIcon(flags[n], centerX + (cos(angle) * radius) / 300 - 7, centerY + (sin(angle) * radius) / 300 - 3, 3);
            }

            canvasGraphics.setColor(50, 50, 50);
            drawText(0, centerX, textY, names[language], 0);
            // Any direction steps to the previous language, wrapping from 1 to languageCount; all
            // four directions are released so a held key moves only one step.
            if(isUpPressed() | isDownPressed() | isLeftPressed() | isRightPressed())
            {
                canDraw = true;
                releaseUp();
                releaseDown();
                releaseLeft();
                releaseRight();
                language--;
                if(language < 1)
                    language = languageCount;
            }
            if(isSelectPressed() | isKeyHeld(KEY_NUM5))
            {
                canDraw = true;
                releaseSelect();
                clearKeyState(KEY_NUM5);
                done = 1;
            }
            drawMenuPanel("OK", -1, rgb(255, 255, 255), rgb(0, 0, 0), true);
            flush();
            sync(100);
        }

        // The picker images are released before the chosen file is loaded.
        images[1] = null;
        images[2] = null;
        System.gc();
        // Loads the whole chosen file into stringTable from index 0.
        readText("/lang0" + language + ".txt", -1, -1, stringTable, 0, 320);
        return language;
    }

    /**
     * Returns 0..max by scaling the magnitude of a random int by 2^31 - 1. max itself comes back
     * only when that magnitude reaches 2^31 - 1.
     */
    public final int randomRange(int max)
    {
        long magnitude = random.nextInt();
        if(magnitude < 0L)
            magnitude = -magnitude;
        return (int)(max * magnitude / 0x7fffffffL);
    }

    /**
     * Stores s as deviceProfile and makes sure two record stores named after it exist: the PR
     * store is only created and closed, and the PAC store, when empty, gets one generated
     * activation code. Any record-store error ends the method quietly.
     */
    public final void initProfile(String s)
    {
        RecordStore recordstore;
        deviceProfile = s;
        try
        {
            recordstore = RecordStore.openRecordStore((new StringBuffer()).append("PR").append(deviceProfile).toString(), true);
        }
        catch(Exception _ex)
        {
            return;
        }
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception _ex) { }
        try
        {
            recordstore = RecordStore.openRecordStore((new StringBuffer()).append("PAC").append(deviceProfile).toString(), true);
        }
        catch(Exception _ex)
        {
            return;
        }
        if(getRecordCount(recordstore) == 0)
        {
            String s1 = generateActivationCode(deviceProfile);
            try
            {
                writeRecord(s1, recordstore);
            }
            catch(Exception _ex)
            {
                return;
            }
        }
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Returns -1 when the count cannot be read.
     */
    private static int getRecordCount(RecordStore recordstore)
    {
        int i = -1;
        try
        {
            i = recordstore.getNumRecords();
        }
        catch(Exception _ex) { }
        return i;
    }

    /**
     * Appends s as a new record, encoded by getBytes in the platform's default encoding.
     */
    private static void writeRecord(String s, RecordStore recordstore)
        throws Exception
    {
        byte abyte0[] = s.getBytes();
        recordstore.addRecord(abyte0, 0, abyte0.length);
    }

    /**
     * Reads the record whose ID is one below getNextRecordID, the latest one added when none were
     * deleted, turning each byte directly into a char; bytes 0 to 127 give the same characters as
     * ASCII.
     */
    private static String readLastRecord(RecordStore recordstore)
        throws Exception
    {
        int i = 0;
        String s = "";
        byte abyte0[] = null;
        abyte0 = recordstore.getRecord(recordstore.getNextRecordID() - 1);
        for(i = 0; i < abyte0.length; i++)
            s = (new StringBuffer()).append(s).append((char)abyte0[i]).toString();

        return s;
    }

    /**
     * Maps 0..9 to the characters '0'..'9' and values above 9 to '?'.
     */
    private static char digitChar(byte byte0)
    {
        if(byte0 <= 9)
            return (char)(byte0 + 48);
        else
            return '?';
    }

    /**
     * Maps '0'..'9' to 0..9 and any other character to -1.
     */
    private static byte charDigit(char c)
    {
        byte byte0 = (byte)c;
        if(byte0 >= 48 && byte0 <= 57)
            return (byte)(byte0 - 48);
        else
            return -1;
    }

    // Three random digits followed by a check digit over the random digits and the profile
    private String generateActivationCode(String s)
    {
        int i = 0;
        String s1 = "";
        // A profile of exactly 3 characters is left out of the code; any other profile becomes its
        // prefix.
        if(s.length() != 3)
            s1 = s;
        for(int n = 0; n < 3; n++)
        {
            byte byte1 = (byte)randomRange(10);
            i += byte1;
            s1 = (new StringBuffer()).append(s1).append(digitChar(byte1)).toString();
        }

        char ac[] = s.toCharArray();
        // Profile characters add their digit value to the sum, and non-digit characters add -1.
        for(int n = 0; n < ac.length; n++)
            i += charDigit(ac[n]);

        // Example: profile "000" and random digits 4, 7 and 2 sum to 13, so the check digit is 3
        // and the code is "4723".
        byte byte2 = (byte)(i % 10);
        return (new StringBuffer()).append(s1).append(digitChar(byte2)).toString();
    }

    /**
     * Opens the PAC store without creating it, so a missing store throws, and returns its latest
     * record as text. All exceptions go to the caller.
     */
    private String readActivationCode()
        throws Exception
    {
        RecordStore recordstore;
        recordstore = RecordStore.openRecordStore((new StringBuffer()).append("PAC").append(deviceProfile).toString(), false);
        recordstore.getNextRecordID();
        String s = readLastRecord(recordstore);
        recordstore.closeRecordStore();
        return s;
    }

    /**
     * Expects at least 12 characters in s and 7 in s1 and returns "NULL" otherwise. It builds 16
     * digit values from s, upper-cased, and characters 3 to 6 of s1, then folds them pairwise into
     * an 8-digit code.
     */
    private String computeRegistrationCode(String s, String s1)
    {
        byte abyte0[] = new byte[16];
        String s2 = "0000000000000000";
        if(s.length() < 12 || s1.length() < 7)
            return "NULL";
        byte abyte1[] = s.toUpperCase().getBytes();
        byte abyte2[] = s1.getBytes();
        byte abyte3[] = s2.getBytes();
        for(int n = 0; n < 4; n++)
        {
            abyte0[n * 4] = charDigit((char)abyte1[n * 3]);
            abyte0[n * 4 + 1] = charDigit((char)abyte1[n * 3 + 1]);
            abyte0[n * 4 + 2] = charDigit((char)abyte1[n * 3 + 2]);
            abyte0[n * 4 + 3] = charDigit((char)abyte2[n + 3]);
        }

        for(int n = 0; n < 16; n++)
            abyte0[n] = (byte)((abyte0[n] + charDigit((char)abyte3[n])) % 10);

        String s3 = "";
        for(int n = 0; n < 8; n++)
            s3 = (new StringBuffer()).append(s3).append(digitChar((byte)((abyte0[n * 2] + abyte0[n * 2 + 1]) % 10))).toString();

        return s3;
    }

    /**
     * True when the PR store for deviceProfile opens and its record count is not 0; false when the
     * store cannot be opened.
     */
    public final boolean isRegistered()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore((new StringBuffer()).append("PR").append(deviceProfile).toString(), false);
        }
        catch(Exception _ex)
        {
            return false;
        }
        boolean flag = false;
        if(getRecordCount(recordstore) == 0)
            flag = false;
        else
            flag = true;
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception _ex) { }
        return flag;
    }

    /**
     * Writes a fixed marker record to the PR store when it is empty, which isRegistered then
     * reports as registered; it does nothing when the store cannot be opened.
     */
    private void createProfile()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore((new StringBuffer()).append("PR").append(deviceProfile).toString(), false);
        }
        catch(Exception _ex)
        {
            return;
        }
        if(getRecordCount(recordstore) == 0)
            try
            {
                writeRecord("Marisol", recordstore);
                return;
            }
            catch(Exception _ex)
            {
                return;
            }
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Blocking full-screen dialog. With flag set, it blinks s as a title in 400 ms phases until it
     * has been drawn more than 100 times, shows the typed digits followed by -, and returns them
     * on select or star, while # removes the last digit. With flag clear it shows s and s1 and
     * waits for select or star. The loop has no sync, so it redraws as fast as flush returns.
     */
    private String a(String s, String s1, boolean flag)
    {
        String s2 = "";
        canDraw = true;
        int i = 0;
        do
        {
            canvasGraphics.setClip(0, 0, viewWidth, viewHeight);
            canvasGraphics.setColor(0, 0, 0);
            canvasGraphics.fillRect(0, 0, viewWidth - 1, viewHeight - 1);
            canvasGraphics.setColor(255, 190, 51);
            canvasGraphics.fillRoundRect(0, 0, viewWidth - 1, viewHeight - 1, 10, 10);
            if(flag)
            {
                canvasGraphics.setColor(190, 190, 190);
                canvasGraphics.fillRoundRect(0, 0, viewWidth - 1, 20, 10, 10);
                canvasGraphics.setColor(255, 255, 255);
                canvasGraphics.drawLine(0, 20, viewWidth, 20);
                canvasGraphics.drawLine(0, 21, viewWidth, 21);
                if((System.currentTimeMillis() / 400L % 2L > 0L) | (i > 100))
                {
                    i++;
                    canvasGraphics.setColor(255, 255, 255);
                    drawText(1, centerX, 6, s, 0);
                }
                canvasGraphics.drawLine(0, 20, viewWidth, 20);
                canvasGraphics.drawLine(0, 22, viewWidth, 22);
                canvasGraphics.setColor(255, 255, 255);
                drawText(1, centerX, (centerY - (viewHeight >> 2)) + 7, "#  TO DELETE", 0);
                drawText(1, centerX, centerY + 4, "*  TO CONFIRM", 0);
                drawText(1, centerX, centerY + (viewHeight >> 2), (new StringBuffer()).append(s2).append("-").toString(), 0);
            } else
            {
                canvasGraphics.setColor(255, 255, 255);
                drawText(1, centerX, centerY - (viewHeight >> 2), s, 0);
                drawText(1, centerX, centerY + (viewHeight >> 2), s1, 0);
            }
            canvasGraphics.setColor(255, 255, 255);
            canvasGraphics.drawRoundRect(0, 0, viewWidth - 1, viewHeight - 1, 10, 10);
            flush();
            // Codes 48 to 57 are KEY_NUM0 to KEY_NUM9, and += with an int appends that digit's
            // decimal text; each flag is cleared so a held key adds one digit.
            if(isKeyHeld(48))
            {
                clearKeyState(48);
                s2 += 0;
            }
            if(isKeyHeld(49))
            {
                clearKeyState(49);
                s2 += 1;
            }
            if(isKeyHeld(50))
            {
                clearKeyState(50);
                s2 += 2;
            }
            if(isKeyHeld(51))
            {
                clearKeyState(51);
                s2 += 3;
            }
            if(isKeyHeld(52))
            {
                clearKeyState(52);
                s2 += 4;
            }
            if(isKeyHeld(53))
            {
                clearKeyState(53);
                s2 += 5;
            }
            if(isKeyHeld(54))
            {
                clearKeyState(54);
                s2 += 6;
            }
            if(isKeyHeld(55))
            {
                clearKeyState(55);
                s2 += 7;
            }
            if(isKeyHeld(56))
            {
                clearKeyState(56);
                s2 += 8;
            }
            if(isKeyHeld(57))
            {
                clearKeyState(57);
                s2 += 9;
            }
            // Code 42 is KEY_STAR, and 35 below is KEY_POUND.
            if(isSelectPressed() || isKeyHeld(42))
            {
                clearKeyState(42);
                return s2;
            }
            if(isKeyHeld(35))
            {
                clearKeyState(35);
                if(s2.length() > 0)
                    s2 = s2.substring(0, s2.length() - 1);
            }
        } while(true);
    }

    /**
     * Returns the digits typed, which can be empty.
     */
    private String askInput(String s)
    {
        return a(s, "", true);
    }

    /**
     * Returns once select or star is pressed.
     */
    private void showInfo(String s, String s1)
    {
        a(s, s1, false);
    }

    /**
     * Shows the stored activation code, or returns without showing anything when it cannot be
     * read.
     */
    public final void showActivationCodeDialog()
    {
        String s;
        try
        {
            s = readActivationCode();
        }
        catch(Exception _ex)
        {
            return;
        }
        showInfo((new StringBuffer()).append("APP.CODE ").append(s).toString(), "PRESS *");
    }

    /**
     * Shows the activation code, asks for two codes, and compares the code computed from the first
     * entry and the activation code with the second entry upper-cased. A match writes the PR
     * record through createProfile, after which isRegistered returns true.
     */
    public final void doRegistration()
    {
        String s;
        try
        {
            s = readActivationCode();
        }
        catch(Exception _ex)
        {
            return;
        }
        showInfo("YOUR APP.CODE IS", s);
        String s1 = askInput("ENTER BOX.CODE");
        String s2 = askInput("ENTER REG.CODE");
        if(computeRegistrationCode(s1, s).equals(s2.toUpperCase()))
        {
            createProfile();
            showInfo("APPLICATION", "REGISTERED");
            return;
        }
        showInfo("INVALID", "REGISTRATION");
    }

    public final void loadSound(int id, String path)
    {
        sound.load(id, path, 1);
    }

    public final void stopSound()
    {
        sound.stop(1);
    }

    /**
     * Slots 1 to 4 are fixed to music, jump, start and people, loaded from /sound/ with the
     * midlet's extension. unload is called on every other slot first, and level and playCount go to
     * play unchanged.
     */
    public final boolean playSfx(int id, int level, int playCount)
    {
        for(int slot = 1; slot <= 4; slot++)
            if(slot != id)
                sound.unload(slot);

        switch(id)
        {
        case 1:
            loadSound(1, "/sound/music" + midlet.soundExtension);
            break;

        case 2:
            loadSound(2, "/sound/jump" + midlet.soundExtension);
            break;

        case 3:
            loadSound(3, "/sound/start" + midlet.soundExtension);
            break;

        case 4:
            loadSound(4, "/sound/people" + midlet.soundExtension);
            break;

        default:
            break;
        }
        return sound.play(id, level, playCount);
    }

    /**
     * 32 RGB entries of three bytes each, written by loadPalette and applied by
     * createPalettedImage when usePalette is set.
     */
    public byte palette[];
    public boolean usePalette;
    /**
     * When false, keyReleased leaves key flags set, latching presses until game code clears them.
     */
    public boolean releaseKeys;
    public String platformName;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    /**
     * Anchor combinations assigned by setupScreen for drawImage and text calls.
     */
    public int centerAnchor;
    public int topLeftAnchor;
    public int topCenterAnchor;
    public int bottomLeftAnchor;
    public Font font;
    public int roundCorners;
    public int fontHeight;
    public int fontHalfHeight;
    public int frameDelay;
    /**
     * When true, drawText queues text for paint to draw on the screen instead of into the back
     * buffer.
     */
    public boolean deferText;
    /**
     * When true, loadImage and loadTiledImage draw a loading step after each load.
     */
    public boolean showProgress;
    /**
     * When true, flush lets the star key cycle screenMode.
     */
    public boolean debugKeys;
    public boolean wasHidden;
    public String pauseText;
    public int softKeyAnim;
    /**
     * Number of loading steps; must be non-zero whenever drawProgress runs.
     */
    public int loadTotal;
    public int loadProgress;
    /**
     * Next free index in the clip stacks, kept between 0 and maxClipDepth.
     */
    public int clipDepth;
    public int maxClipDepth;
    public int clipStackX[];
    public int clipStackY[];
    public int clipStackW[];
    public int clipStackH[];
    /**
     * Eased scroll offset of drawGlobe; globeY is the marker's distance below the mask top.
     */
    public int globeX;
    public int globeY;
    /**
     * 0xRRGGBB colours read by drawPanel; callers set them before each panel.
     */
    public int fillColor;
    public int borderColor;
    /**
     * Shared by getResourceLength, openResource, readByte, loadTiledImage and createPalettedImage;
     * each replaces it, so resource reads must not overlap.
     */
    public byte buffer[];
    public int bufferSize;
    public int screenMode;
    public InputStream input;
    public boolean endOfFile;
    /**
     * readByte cursor: readPos bytes consumed, bytesRead bytes fetched so far, and bufferBase the
     * consumed count at the end of the chunk held in buffer.
     */
    public int readPos;
    public int resourceLength;
    public int bytesRead;
    public int bufferBase;
    /**
     * Strings of the loaded language file; hideNotify reads entry 14.
     */
    public String stringTable[];
    public int languageCount;
    public int language;
    /**
     * Last output index used by readText.
     */
    public int lineCount;
    /**
     * Set by flush and cleared by paint, so each frame is copied to the screen once.
     */
    public boolean repaintPending;
    public boolean fullVersion;
    public int frameCounter;
    /**
     * Frame budget surplus, or debt when negative, in milliseconds, kept by sync.
     */
    public long timeBalance;
    public long lastTime;
    /**
     * False for a frame sync has chosen to skip; drawing methods return early and flush does not
     * repaint. Blocking screens force it true.
     */
    public boolean canDraw;
    public String deviceProfile;
    /**
     * Entries 0 to queuedCount - 1 each describe one text queued by drawText and replayed by
     * paint.
     */
    public String queuedText[];
    public int queuedAnchor[];
    public int queuedColor[];
    public int queuedX[];
    public int queuedY[];
    public int queuedStyle[];
    public int queuedClipX[];
    public int queuedClipY[];
    public int queuedClipW[];
    public int queuedClipH[];
    public Font queuedFont[];
    public int queuedCount;
    public Random random;
    /**
     * Cosine and sine per whole degree from 0 to 360, scaled so 128 stands for 1.
     */
    public int cosTable[];
    public int sinTable[];
    public int spriteWidth[];
    public int spriteHeight[];
    public int spriteCount;
    /**
     * Graphics of backBuffer, the target of the drawing methods.
     */
    public Graphics canvasGraphics;
    public Image backBuffer;
    /**
     * Where the back buffer's top-left corner sits on the screen, centring the view.
     */
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int centerX;
    public int centerY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by setupScreen to 0 and viewHeight; drawProgress places its bar from them.
     */
    public int viewLeft;
    public int viewBottom;
    public boolean keysDown[];
    public boolean negativeKeysDown[];
    public Image images[];
    public MainPRG midlet;
    private static long crcTable[] = new long[256];
    private boolean crcTableReady = false;
    /**
     * Level passed to sound playback by flush; hideNotify sets it to 0.
     */
    public int volume;
    public SoundPlayer sound;
}
