/*
 * Acts as a small browser: it keeps one current page plus a bounded back history, turns key and
 * pointer input into scrolling, activation and toolbar actions, and paints the page inside a tiled
 * frame with a toolbar row and scroll arrows. navigateTo and submitForm only queue a URL in
 * pendingUrl. Each update() calls refreshPage, which sends that URL through Cache once state is
 * idle, and then reads input. loadPage later installs the page and returns state to idle. The
 * static layout metrics (textIndent, topInset, innerPadding, rowHeight) are shared by hit-testing
 * and painting, so both must keep using the same offsets. While the embedded ItemList is active,
 * it takes over input and draws over the page.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserView extends BaseView {
    /**
     * Five slots, but the constructor fills only indices 0 to 2. Slots that are never set stay
     * null, and getFont returns null for any index past the array.
     */
    public static Font[] fonts = new Font[5];
    private Page currentPage;
    private Page previousPage;
    /**
     * Pages are stored from index 0 upward, historySize counts the used slots, and goBack pops
     * from the top.
     */
    private Page[] pageHistory;
    private int historySize = 0;
    public int screenWidth;
    public int screenHeight;
    public int scrollX;
    public int scrollY;
    private FormBuilder formBuilder;
    /**
     * 0 means idle. beginGoto sets 1 while a request is out, and loadPage or resetAll sets it back
     * to 0. Any non-zero value blocks touch handling, navigateTo and applyPendingGoto.
     */
    public int state;
    private final Hashtable pageCache;
    /**
     * Set by navigateTo and submitForm, and consumed by applyPendingGoto only while state is 0.
     */
    public String pendingUrl;
    private final EventHandler actionHandler;
    private final ItemList itemList;
    private final KeyInput keyInput;
    private final PointerInput pointerInput;
    /**
     * True from a press until the pointer moves more than 20 px on either axis. A release
     * activates a target only while this is still true.
     */
    private boolean dragging;
    public int flags = 0;
    public static int textIndent = 7;
    public static int topInset = 7;
    public static int innerPadding = 5;
    public static int rowHeight = 24;
    public static int contentWidth;
    public static int requestedWidth = 300;
    /**
     * Toolbar third picked by the last press in the toolbar row: 0 goes back, 2 resets, and -1
     * means no button.
     */
    public static int activeButton = -1;
    /**
     * Added to y in hitTest only for pages whose form has data, and only below the first 50 px of
     * content.
     */
    public static int extraScroll = 0;
    private HitTarget currentTarget = null;
    private HitTarget lastTarget = null;
    private int touchStartX;
    private int touchStartY;
    public static int lastEvent = 0;
    public static Image tileImage;
    public static int frameCounter = 0;
    public static boolean needsRepaint = false;
    public static Button backButton;
    public static Button forwardButton;
    public static Button cursorHint;
    public static Request pendingRequest;

    /**
     * Size changes are ignored here; setSize updates the dimensions, and computeContentWidth must
     * then be called again.
     */
    public final void onSizeChange(int size) {
    }

    public final int getLayer() {
        return 1;
    }

    public final void onHide() {
    }

    /**
     * The byte codes posted here (1 press, 2 release, 3 drag) are the cases handleTouch switches
     * on.
     */
    public final void onPointerPressed(int x, int y) {
        this.pointerInput.post(x, y, (byte)1);
    }

    public final void onPointerDragged(int x, int y) {
        this.pointerInput.post(x, y, (byte)3);
    }

    public final void onPointerReleased(int x, int y) {
        this.pointerInput.post(x, y, (byte)2);
    }

    public final void onKeyPressed(int keyCode) {
        this.keyInput.keyPressed(keyCode);
    }

    public final void onKeyReleased(int keyCode) {
        this.keyInput.keyReleased(keyCode);
    }

    /**
     * refreshPage runs first, so a queued URL is sent before any input is read this frame. Pointer
     * input is processed only when Display.hasSoftKeys is set.
     */
    public final void update() {
        this.refreshPage();
        this.handleKeys();
        if (Display.hasSoftKeys) {
            this.handleTouch();
        }

    }

    /**
     * There is no forward stack: the page being left is simply replaced and is no longer
     * referenced by the view.
     */
    private void goBack() {
        if (this.historySize > 0) {
            this.currentPage = this.pageHistory[this.historySize - 1];
            --this.historySize;
        }

    }

    /**
     * When a URL is already pending, nothing is parsed: the pending request is started and false
     * is returned. Otherwise the current page is pushed to history and a new Page is built from
     * source. The method returns true when the new page did not fail.
     */
    public final boolean loadPage(String source, boolean wrapOnError) {
        if (this.pendingUrl != null) {
            this.state = 0;
            this.applyPendingGoto();
            return false;
        } else {
            try {
                // A page that failed to load is not recorded. Once every slot is full, the oldest
                // page is shifted out to make room.
                if (this.currentPage != null && !this.currentPage.failed) {
                    // Worked example with all 7 slots full: historySize drops to 6, slots 1..6
                    // move to 0..5, and the line below stores the current page in slot 6, bringing
                    // the size back to 7.
                    if (this.historySize == this.pageHistory.length) {
                        System.arraycopy(this.pageHistory, 1, this.pageHistory, 0, --this.historySize);
                    }
                    this.pageHistory[this.historySize++] = this.currentPage;
                }

                this.currentPage = new Page(source, this);
                this.currentPage.load();
                needsRepaint = true;
                this.state = 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (wrapOnError) {
                    // Retries once with source wrapped in body tags. Passing false stops the
                    // recursion after that single retry.
                    this.loadPage("<body>" + source + "</body>", false);
                }
            }

            // Repeated here so that the idle state is restored even when loading threw.
            this.state = 0;
            return !this.currentPage.failed;
        }
    }

    public BrowserView(int screenWidth, int screenHeight, KeyInput keyInput, PointerInput pointerInput, EventHandler actionHandler) {
        this.actionHandler = actionHandler;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.keyInput = keyInput;
        this.pointerInput = pointerInput;
        this.itemList = new ItemList(this);
        this.formBuilder = new FormBuilder(null);
        this.pageCache = new Hashtable();
        this.state = 0;
        // Seven slots of back history.
        this.pageHistory = new Page[7];

        // Font errors are swallowed, leaving the slots null. Fonts 0 and 1 are white (font 0 with
        // zero spacing), and font 2 is black. Font 2 is the one ItemList and showMenu draw with.
        try {
            Config.loadFont("/amigaFontV2");
            BitmapFont font;
            (font = new BitmapFont(64, 0, 8)).setColor(0xFFFFFF);
            font.setSpacing(0);
            setFont(font, 0);
            (font = new BitmapFont(64, 0, 8)).setColor(0xFFFFFF);
            setFont(font, 1);
            (font = new BitmapFont(64, 1, 8)).setColor(0);
            setFont(font, 2);
        } catch (Exception e) {
        }

    }

    /**
     * Only a positive parsed value replaces requestedWidth; anything else keeps the current cap.
     */
    public static void setMaxWidth(String value) {
        int width;
        if ((width = Config.parseInt(value)) > 0) {
            requestedWidth = width;
        }

    }

    private static void setFont(Font font, int index) {
        fonts[index] = font;
    }

    public static Font getFont(int index) {
        return index < fonts.length ? fonts[index] : null;
    }

    /**
     * A width of 0 means automatic: the screen width minus both indents and paddings, capped at
     * requestedWidth. A positive width is used as given, and a negative one keeps the uncapped
     * value. Example: 240 px screen gives 240-14-10=216, under the 300 cap. A 480 px screen gives
     * 456, capped to 300. The result is also stored in the static field read by paint.
     */
    public final int computeContentWidth(int width) {
        contentWidth = this.screenWidth - 2 * textIndent - 2 * innerPadding;
        if (width == 0) {
            if (contentWidth > requestedWidth) {
                contentWidth = requestedWidth;
            }
        } else if (width > 0) {
            contentWidth = width;
        }

        return contentWidth;
    }

    public static int getContentWidth() {
        return contentWidth;
    }

    /**
     * This has a side effect: on displays taller than 480 px, rowHeight grows to 36 for all
     * layout. Example: screenHeight 320 with rowHeight 24 gives 320-14-15-24 = 267.
     */
    public final int getAvailableHeight() {
        if (Display.height > 480) {
            rowHeight = 36;
        }

        return this.screenHeight - 2 * topInset - 3 * innerPadding - rowHeight;
    }

    /**
     * Creates and touches an entry only when the key is absent; an existing entry is left alone.
     */
    public static void ensureEntry(String key) {
        if (Cache.get(key) == null) {
            Cache.put(key, new CacheEntry(key));
            Cache.touch(key);
        }

    }

    /**
     * state 1 blocks further navigation until a page is loaded. A form payload built by navigateTo
     * or submitForm is sent with its encoding. The builder is reset afterwards so the next plain
     * request does not resend it.
     */
    private void beginGoto(String url) {
        this.state = 1;
        if (this.formBuilder.payload == null) {
            Cache.enqueue(Cache.buildRequest(url, 2));
        } else {
            Cache.enqueueForm(Cache.buildRequest(url, 2), this.formBuilder.payload, this.formBuilder.encoding, 2);
        }

        this.formBuilder.reset();
    }

    /**
     * Disposes every history page and the current page, switches AppState to this view and drops
     * the last key. This is used by toolbar button 2 and by key 256.
     */
    public static void resetAll(BrowserView view) {
        view.clearHistory();
        AppState.currentView = view.getView();
        Display.lastKey = 0;
        view.state = 0;
    }

    public final void refreshPage() {
        this.applyPendingGoto();
        if (this.currentPage != null) {
            this.currentPage.refresh();
        }

    }

    /**
     * The screen is split into three zones. The page rectangle returns a target in page-local
     * coordinates. The toolbar row sets activeButton and returns null. Everything else clears
     * activeButton. With soft keys, the page rectangle sits one rowHeight lower. All bounds are
     * strict, so edge pixels miss.
     */
    private HitTarget hitTest(int x, int y) {
        int softKeyOffset = 0;
        if (Display.hasSoftKeys) {
            softKeyOffset = rowHeight;
        }

        if (this.currentPage != null) {
            if (x > textIndent + innerPadding + this.currentPage.offsetX && x < textIndent + innerPadding + this.currentPage.offsetX + this.currentPage.viewWidth && y > topInset + 2 * innerPadding + this.currentPage.offsetY + softKeyOffset && y < softKeyOffset + topInset + 2 * innerPadding + this.currentPage.offsetY + this.currentPage.viewHeight) {
                activeButton = -1;
                if (this.currentPage.form != null) {
                    if (this.currentPage.form.data != null && y > softKeyOffset + topInset + 2 * innerPadding + this.currentPage.offsetY + 50 && extraScroll > 0) {
                        y += extraScroll;
                    }
                }
                // Converts to page-local coordinates by removing the same origin that
                // drawPageContent translates to.
                return this.currentPage.hitTargetAt(x - textIndent - innerPadding - this.currentPage.offsetX, y - softKeyOffset - topInset - 2 * innerPadding - this.currentPage.offsetY, false);
            } else if (y > topInset + this.currentPage.offsetY && y < topInset + 2 * innerPadding + rowHeight + this.currentPage.offsetY) {
                // toolbar row: split into three buttons
                activeButton = (x - textIndent - innerPadding - this.currentPage.offsetX) / (this.currentPage.viewWidth / 3);
                return null;
            } else {
                activeButton = -1;
                return null;
            }
        } else {
            activeButton = -1;
            return null;
        }
    }

    /**
     * The event type is stored in lastEvent before the early returns, so it is recorded even with
     * no page or a request in flight.
     */
    private void handleTouch() {
        int eventType;
        lastEvent = eventType = this.pointerInput.getEventType();
        if (this.currentPage == null) {
            return;
        }
        if (this.state != 0) {
            return;
        }
        switch (eventType) {
            case 1:
                // Starts a possible tap. lastTarget keeps the pressed target so a release after
                // dragging can still release it.
                this.dragging = true;
                this.touchStartX = this.pointerInput.x;
                this.touchStartY = this.pointerInput.y;
                this.currentTarget = this.hitTest(this.pointerInput.x, this.pointerInput.y);
                this.lastTarget = this.currentTarget;
                return;
            case 2:
                if (activeButton >= 0) {
                    if (activeButton == 0) {
                        this.goBack();
                    } else if (activeButton == 2) {
                        resetAll(this);
                    }

                    activeButton = -1;
                }

                // While an item list is open, the release goes to it using the same content origin
                // as drawScrollList. Otherwise the page is activated only when the release lands
                // on the same non-null target as the press.
                if (this.dragging) {
                    if (this.itemList.active) {
                        this.itemList.handlePointer(this.pointerInput.x - textIndent - innerPadding - this.currentPage.offsetX, this.pointerInput.y - rowHeight - topInset - 2 * innerPadding - this.currentPage.offsetY);
                    } else {
                        if (this.hitTest(this.pointerInput.x, this.pointerInput.y) == this.currentTarget && this.currentTarget != null) {
                            this.currentPage.activate(true);
                        }
                    }
                } else if (this.lastTarget != null && this.lastTarget instanceof LinkTarget) {
                    ((LinkTarget)this.lastTarget).release();
                }

                this.dragging = false;
                break;
            case 3:
                // Example: a press at (100,100) dragged to (100,125) moves 25 > 20, so the tap is
                // cancelled. dragging then stays false until the next press, and a pressed link is
                // released.
                if (Math.abs(this.touchStartX - this.pointerInput.x) > 20 || Math.abs(this.touchStartY - this.pointerInput.y) > 20) {
                    this.dragging = false;
                    if (this.currentTarget != null && this.currentTarget instanceof LinkTarget) {
                        ((LinkTarget)this.currentTarget).release();
                    }
                    this.currentTarget = null;
                }

                // An open list turns each drag event into a single step, using only the sign of
                // dy.
                if (this.itemList.active) {
                    this.itemList.scroll(this.pointerInput.dy);
                    activeButton = -1;
                    return;
                }

                // Form pages scroll vertically by the drag distance. Other pages move focus
                // opposite to the finger's motion.
                if (!this.dragging) {
                    if (this.currentPage.form != null) {
                        this.currentPage.scrollBy(0, this.pointerInput.dy, false);
                    } else {
                        this.currentPage.moveFocus(-this.pointerInput.dx, -this.pointerInput.dy, false);
                    }

                    activeButton = -1;
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Disposes every stored page and the current page, then empties the page cache. Afterwards
     * currentPage is null, so paint and touch do nothing until a new page loads.
     */
    private void clearHistory() {
        int index = 0;

        while (index < this.pageHistory.length) {
            if (this.pageHistory[index] != null) {
                this.pageHistory[index].dispose();
                this.pageHistory[index] = null;
            }

            ++index;
        }

        this.historySize = 0;
        if (this.currentPage != null) {
            this.currentPage.dispose();
        }
        this.currentPage = null;
        this.pageCache.clear();
    }

    public final void handleKeys() {
        // While a player exists, it gets every key: 256 closes it and any other non-zero key goes
        // to onOtherKey. The view itself handles nothing in that case.
        int key = this.keyInput.pollKey();
        if (Player.current != null) {
            if (key != 0) {
                System.out.println("check m_Player");
                if (key == 256) {
                    Player.close();
                } else {
                    Player.onOtherKey();
                }
            }

            Display.lastKey = 0;
            return;
        }

        // An open list swallows every key: 1 and 4 move the selection, 64 selects and closes, and
        // all others are dropped.
        if (this.itemList.active) {
            switch (key) {
                case 1:
                    this.itemList.scrollUp();
                    return;
                case 4:
                    this.itemList.scrollDown();
                    return;
                case 64:
                    this.itemList.select();
                    break;
                default:
                    break;
            }
            return;
        }

        switch (key) {
            case 64:
                if (this == Renderer.homeView) {
                    AppState.currentView = this.getView();
                } else {
                    this.currentPage.activate(true);
                }

                Display.lastKey = 0;
                return;
            case 128:
                this.goBack();
                return;
            case 256:
                resetAll(this);
                return;
            // Reached on frames without a new key as well (key 0), so held keys keep scrolling.
            // Each axis steps 6 px. The second pair of codes is checked only when the first pair
            // gives no step.
            default: {
                int stepX = 0;
                if (this.keyInput.isHeld(8)) {
                    stepX = -6;
                } else if (this.keyInput.isHeld(2)) {
                    stepX = 6;
                }

                if (stepX == 0) {
                    if (this.keyInput.isHeld(4096)) {
                        stepX = -6;
                    } else if (this.keyInput.isHeld(16384)) {
                        stepX = 6;
                    }
                }

                int stepY = 0;
                if (this.keyInput.isHeld(1)) {
                    stepY = -6;
                } else if (this.keyInput.isHeld(4)) {
                    stepY = 6;
                }

                if (stepY == 0) {
                    if (this.keyInput.isHeld(1024)) {
                        stepY = -6;
                    } else if (this.keyInput.isHeld(65536)) {
                        stepY = 6;
                    }
                }

                // The key is consumed only when the page reports that it actually scrolled.
                if (stepX == 0 && stepY == 0 || !this.currentPage.scrollBy(stepX, stepY, true)) {
                    break;
                }
                this.keyInput.consume();
                break;
            }
        }
    }

    private void applyPendingGoto() {
        // pendingUrl is cleared after beginGoto so the request is sent only once. While a request
        // is in flight, a newly queued URL waits here.
        if (this.state == 0 && this.pendingUrl != null) {
            this.beginGoto(this.pendingUrl);
            this.pendingUrl = null;
        }

    }

    /**
     * Builds a fully opaque 20x20 tile of the given color by forcing alpha to 0xFF. It is created
     * on the first paint with a page and is never rebuilt afterwards.
     */
    private static void createTileImage(int color) {
        int[] pixels = new int[400];

        for(int index = 0; index < pixels.length; ++index) {
            pixels[index] = 0xFF000000 | color;
        }

        tileImage = Image.createRGBImage(pixels, 20, 20, true);
    }

    /**
     * A null spec leaves the matching button unchanged.
     */
    public static void loadButtons(String backSpec, String forwardSpec, String stopSpec) {
        if (backSpec != null) {
            loadBackButton(backSpec);
        }

        if (forwardSpec != null) {
            loadForwardButton(forwardSpec);
        }

        if (stopSpec != null) {
            loadStopButton(stopSpec);
        }
    }

    public static void loadBackButton(String spec) {
        int id;
        if ((id = Config.parseInt(spec)) > 0) {
            // The parsed id is passed twice. The button belongs to the "br" widget that
            // drawToolbar paints.
            backButton = AppState.createButton(AppState.loadWidget("br", true), id, id, innerPadding, innerPadding, 0);
        }
    }

    public static void loadForwardButton(String spec) {
        int id;
        if ((id = Config.parseInt(spec)) > 0) {
            forwardButton = AppState.createButton(AppState.loadWidget("br", true), id, id, innerPadding, innerPadding, 0);
        }
    }

    public static void loadStopButton(String spec) {
        int id;
        if ((id = Config.parseInt(spec)) > 0) {
            // Only the stop button is created without being stored in a field.
            AppState.createButton(AppState.loadWidget("br", true), id, id, innerPadding, innerPadding, 0);
        }
    }

    public static void loadCursorHint(String spec) {
        int id;
        if ((id = Config.parseInt(spec)) > 0) {
            cursorHint = AppState.createButton(AppState.loadWidget("br", true), id, id, innerPadding, innerPadding, 0);
        }
    }

    public final void paint(Graphics graphics) {
        // A failed page is not drawn. Its error text is passed to setMaxWidth and a repaint is
        // forced.
        if (this.currentPage != null && this.currentPage.failed) {
            setMaxWidth(Renderer.errorMessage);
            needsRepaint = true;
        } else {
            if (this.currentPage != null) {
                if (background != null && !hidden) {
                    // needsRepaint is forced true just before the check, so the background paints
                    // on every even frame and on any page change. Frames are counted only while a
                    // visible background exists.
                    if (frameCounter % 2 == 0 || previousPage != this.currentPage) {
                        previousPage = this.currentPage;
                        needsRepaint = true;
                        if (Timer.lastFps > 35 || needsRepaint) {
                            background.paint(graphics);
                            needsRepaint = false;
                        }
                    }

                    ++frameCounter;
                }

                if (tileImage == null) {
                    createTileImage(this.currentPage.color);
                }

                this.drawBackground(graphics);
                int contentTop = 2 * innerPadding;
                if (Display.hasSoftKeys) {
                    contentTop += rowHeight;
                }

                // Saves the frame clip set by drawBackground so it can be restored after the
                // content and list clips.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                this.drawPageContent(graphics, contentTop);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // With soft keys, the toolbar sits at the top of the frame. Without them, it sits
                // below the page view.
                int toolbarY = topInset + innerPadding + this.currentPage.offsetY;
                if (!Display.hasSoftKeys) {
                    toolbarY += this.currentPage.viewHeight + innerPadding;
                }

                this.drawToolbar(graphics, toolbarY);
                this.drawScrollMarkers(graphics, this.currentPage);
                this.drawScrollList(graphics, contentTop);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                graphics.translate(-(Display.width - getContentWidth()) / 2, 0);
                graphics.translate(-this.scrollX, -this.scrollY);
            }

        }
    }

    /**
     * The hint position is page-local, because it is drawn inside drawPageContent's translation.
     * With no hint button, a red arrow outline about 10 px square is drawn, and the clip is
     * temporarily extended 10 px down so the arrow can overhang.
     */
    private void drawCursorHint(Graphics graphics) {
        int hintX;
        int hintY;
        if (this.currentPage.form == null && !Display.hasSoftKeys) {
            hintX = this.currentPage.endPoint.x - this.currentPage.startPoint.x;
            hintY = this.currentPage.endPoint.y - this.currentPage.startPoint.y;
            if (cursorHint == null) {
                graphics.setClip(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() + 10);
                graphics.setColor(0xEE2222);
                graphics.drawLine(hintX, hintY, hintX + 5, hintY + 10);
                graphics.drawLine(hintX + 5, hintY + 10, hintX + 5, hintY + 5);
                graphics.drawLine(hintX + 5, hintY + 5, hintX + 10, hintY + 5);
                graphics.drawLine(hintX + 10, hintY + 5, hintX, hintY);
                graphics.setClip(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() - 10);
            } else {
                cursorHint.visible = true;
                cursorHint.moveTo(hintX, hintY);
            }
        }

    }

    private void drawBackground(Graphics graphics) {
        // The frame is the view plus padding: 2 paddings wider, and 4 paddings plus one row
        // taller.
        graphics.setClip(textIndent + this.currentPage.offsetX, topInset + this.currentPage.offsetY, this.currentPage.viewWidth + 2 * innerPadding, this.currentPage.viewHeight + 4 * innerPadding + rowHeight);

        int tileX;
        // Example: viewWidth 216 with padding 5 is 226 px, so tiles start at 0, 20, ..., 220: 12
        // columns, the last one cut by the clip.
        for(tileX = 0; tileX < this.currentPage.viewWidth + 2 * innerPadding; tileX += tileImage.getWidth()) {
            for(int tileY = 0; tileY < this.currentPage.viewHeight + 4 * innerPadding + rowHeight; tileY += tileImage.getHeight()) {
                graphics.drawImage(tileImage, textIndent + tileX + this.currentPage.offsetX, topInset + tileY + this.currentPage.offsetY, 0);
            }
        }

    }

    private void drawPageContent(Graphics graphics, int top) {
        graphics.setClip(textIndent + innerPadding + this.currentPage.offsetX, top + topInset + this.currentPage.offsetY, this.currentPage.viewWidth, this.currentPage.viewHeight);
        // Moves the origin to the page's top-left so the page paints from (0,0). The translation
        // is undone below.
        graphics.translate(textIndent + innerPadding + this.currentPage.offsetX, top + topInset + this.currentPage.offsetY);
        this.currentPage.paintContent(graphics);
        this.drawCursorHint(graphics);
        graphics.translate(-textIndent - innerPadding - this.currentPage.offsetX, -top - topInset - this.currentPage.offsetY);
    }

    private void drawScrollList(Graphics graphics, int top) {
        if (this.itemList.active) {
            // Uses the same origin as the page content, so list bounds copied from the menu item
            // line up. This matches the coordinates handleTouch passes to handlePointer, since
            // touch runs only with soft keys.
            graphics.translate(textIndent + innerPadding + this.currentPage.offsetX, top + topInset + this.currentPage.offsetY);
            this.itemList.paint(graphics);
            graphics.translate(-textIndent - innerPadding - this.currentPage.offsetX, -top - topInset - this.currentPage.offsetY);
        }

    }

    private void drawToolbar(Graphics graphics, int y) {
        graphics.setFont(Fonts.toolbar);
        graphics.setColor(0);
        int fontHeight = graphics.getFont().getHeight();
        // The back control is shown only when there is history. The forward control is always
        // shown. A text label is drawn when no button image was loaded.
        if (this.historySize > 0) {
            if (backButton != null) {
                backButton.visible = true;
            } else {
                graphics.drawString(Config.backLabel, textIndent + innerPadding + this.currentPage.offsetX, y + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else if (backButton != null) {
            backButton.visible = false;
        }

        if (forwardButton != null) {
            forwardButton.visible = true;
        } else {
            graphics.drawString(Config.forwardLabel, textIndent + innerPadding + this.currentPage.offsetX + this.currentPage.viewWidth, y + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
        }

        Widget toolbar;
        if (backButton != null && backButton.visible) {
            backButton.x = textIndent + innerPadding + this.currentPage.offsetX;
            backButton.y = y;
        }

        if (forwardButton != null && forwardButton.visible) {
            // Right-aligns the forward button against the frame's inner edge.
            forwardButton.x = textIndent + 2 * innerPadding + this.currentPage.offsetX + this.currentPage.viewWidth - forwardButton.bounds.width;
            forwardButton.y = y;
        }

        if ((toolbar = AppState.findWidget("br")) != null) {
            toolbar.paint(graphics);
        }

    }

    /**
     * Each marker is 4 lines that shrink by 2 px per row, from 6 px wide to a single point. The
     * scroll-up marker sits below the frame with its tip pointing down. The scroll-down marker
     * sits near the top with its tip pointing up.
     */
    private void drawScrollMarkers(Graphics graphics, Page page) {
        int arrowSize = 3;
        graphics.setColor(0);
        int lineY;
        if (page.hasScrollUp()) {
            for(int row = 0; row <= arrowSize; ++row) {
                int lineX = textIndent + this.currentPage.offsetX + (page.viewWidth + 2 * innerPadding) / 2 - arrowSize;
                lineY = topInset + this.currentPage.offsetY + page.viewHeight + 4 * innerPadding + 4;
                if (Display.hasSoftKeys) {
                    lineY += rowHeight - 2 * innerPadding;
                }

                graphics.drawLine(lineX + row, lineY + row, lineX + row + arrowSize * 2 - row * 2, lineY + row);
            }
        }

        if (page.hasScrollDown()) {
            for(int row = 0; row <= arrowSize; ++row) {
                int lineX = textIndent + this.currentPage.offsetX + (page.viewWidth + 2 * innerPadding) / 2;
                lineY = topInset + this.currentPage.offsetY + 2 + arrowSize;
                graphics.drawLine(lineX - row, lineY - row, lineX - row - arrowSize * 2 + row * 2, lineY - row);
            }
        }

    }

    public final void showMenu(MenuItems items) {
        // Shows at most 3 rows, drawn in font 2.
        this.itemList.open(items, 3, fonts[2]);
    }

    public final void handleAction(ActionSource source, String value) {
        this.actionHandler.dispatch(source, 0, value);
    }

    /**
     * Collects each FormField except pendingRequest itself. When the request has overrides, no
     * fields are collected at all. The data bytes are added under the request's parameter name.
     * pendingRequest must be set first. The state is not checked here; the request goes out on a
     * later idle refreshPage.
     */
    public final void submitForm(byte[] data) {
        Enumeration elements = this.currentPage.elements();
        this.formBuilder.clear();
        boolean overrides = pendingRequest.hasOverrides();
        while (elements.hasMoreElements()) {
            Object element = elements.nextElement();
            if (element instanceof FormField) {
                FormField field = (FormField)element;
                if (!overrides && field != pendingRequest) {
                    this.formBuilder.add(field.name(), field.value());
                }
            }
        }

        this.formBuilder.addBytes(pendingRequest.paramName, data);
        this.formBuilder.build();
        this.pendingUrl = pendingRequest.url;
    }

    /**
     * Ignored while a request is in flight. Without overrides, every field is sent under its own
     * name. With overrides, a field is sent only when override returns a name for it, and under
     * that name. The request's own parameter is always appended with an empty value.
     */
    public final void navigateTo(Request request) {
        if (this.state == 0) {
            Enumeration elements = this.currentPage.elements();
            this.formBuilder.clear();
            boolean overrides = request.hasOverrides();
            while (elements.hasMoreElements()) {
                Object element = elements.nextElement();
                if (element instanceof FormField) {
                    FormField field = (FormField)element;
                    if (!overrides) {
                        this.formBuilder.add(field.name(), field.value());
                    } else {
                        String name;
                        if ((name = request.override(field.name())) != null) {
                            this.formBuilder.add(name, field.value());
                        }
                    }
                }
            }

            this.formBuilder.add(request.paramName, "");
            this.formBuilder.build();
            this.pendingUrl = request.url;
            System.out.println("Goto address " + this.pendingUrl);
            AppState.setDirty(true);
        }

    }

    /**
     * contentWidth is not recomputed here.
     */
    public final void setSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }
}
