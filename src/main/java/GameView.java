/*
 * Provides the single full-screen canvas that runs scenes, latches key input, converts fixed-point
 * coordinates to the screen, draws the loading bar and text, and wraps text to a width. runScene
 * is a blocking loop on the caller's thread: it latches keys, updates the scene, requests a
 * repaint, sleeps, then waits until paint clears the repainting flag, so updates and drawing
 * alternate. Key callbacks and the loop share the key bit fields under the object's lock, and the
 * viewport, scroll and progress fields set here are read back by paint. countLines and wrapText
 * walk text identically so the array sized by one fits what the other fills.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameView extends GameCanvas
{
    /**
     * Visible area as x, y, width and height; paint centres it inside the canvas and clips to it.
     */
    public final int[] viewport;
    public static final int[] emptyRect;
    public static int screenWidth;
    public static int screenHeight;
    int centerX;
    int offsetX;
    int viewWidth;
    int viewHeight;
    int scrollX;
    int scrollY;
    int clearColor;
    private int progress;
    private String loadingText;
    public static boolean showLoading;
    private static GameView instance;

    private Screen currentScene = null;
    /**
     * heldKeys and releasedKeys are written by key callbacks; keysHeld and keysReleased are the
     * per-update snapshot that latchKeys copies out for scenes.
     */
    private int heldKeys, releasedKeys, releasedLatch, keysHeld, keysReleased;

    /**
     * Written by paint and read by the runScene loop on another thread, hence volatile.
     */
    private volatile boolean repainting;
    boolean needsClear;

    private Font[] fonts;

    static {
        emptyRect = new int[] {
                0,
                0,
                0,
                0
        };
        instance = null;
    }

    public GameView()
    {
        super(false);

        this.centerX = 0;
        this.offsetX = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.clearColor = 16777215;
        this.progress = -1;
        this.loadingText = null;

        this.currentScene = null;
        this.needsClear = true;

        // Font indices 0, 1 and 2 are small plain, medium bold and large bold, all monospace;
        // setFont and getFontHeight index this array directly.
        this.fonts = new Font[] {
                Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE)
        };

        this.viewport = new int[] { 0, 0, 0, 0 };

        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.loadingText = Language.translate("PleaseWait");
    }

    /**
     * The first call creates the canvas, makes it current and spins until the display reports it
     * as shown, then sizes the view; later calls return the same object.
     */
    static GameView getInstance(){
        if(GameView.instance == null)
        {
            GameView.instance = new GameView();
            final Display display;
            (display = Display.getDisplay(DragonSlayerJR.instance)).setCurrent(GameView.instance);
            while(display.getCurrent() != GameView.instance)
            {
                Thread.yield();
            }
            GameView.instance.resetView();
        }
        return GameView.instance;
    }

    protected final void hideNotify(){
    }

    final void runScene(final Screen screen){
        final Screen oldScene = this.currentScene;
        this.currentScene = screen;
        // The loop lasts until the scene clears its own active flag; the previous scene is
        // restored afterwards, so a nested call hands drawing back to the outer scene.
        screen.active = true;

        while(screen.active)
        {
            this.latchKeys();
            screen.update();
            this.requestRepaint(true);
            try
            {
                // With the 50 ms sleep the loop runs at most about 20 updates per second, and it
                // does not continue until paint has finished drawing the frame.
                Thread.sleep(50L);
            }
            catch(InterruptedException ex)
            {
            }
            while(this.repainting)
            {
                Thread.yield();
            }
        }
        this.currentScene = oldScene;
    }

    private void setFont(final Graphics g, final int font){
        g.setFont(this.fonts[font]);
    }

    private int getFontHeight(final int font){
        return this.fonts[font].getHeight();
    }

    final void setProgress(final int progress, final boolean repaint){
        if(this.progress != progress)
        {
            this.progress = progress;
            if(repaint)
            {
                // Passes false so paint draws the bar without rendering the scene.
                this.requestRepaint(false);
            }
        }
    }

    final int getProgress()
    {
        return this.progress;
    }

    private void resetView(){
        this.offsetX = 0;
        this.viewport[0] = 0;
        this.viewport[1] = 0;
        this.viewport[2] = this.viewWidth = screenWidth;
        this.viewport[3] = this.viewHeight = screenHeight;
        this.centerX = this.viewWidth / 2;
        this.scrollX = 0;
        this.scrollY = 0;
        this.needsClear = true;
        this.heldKeys = 0;
        this.releasedKeys = 0;
        this.keysHeld = 0;
        this.keysReleased = 0;
    }

    /**
     * Maps key codes to bit flags: the direction and fire bits come from GameCanvas, the number
     * keys 0, 1, 3, 7 and 9 and the codes -6 and -7 get extra bits, and any other code gives 0 and
     * is ignored.
     */
    private static int mapKeyCode(final int keyCode)
    {
        switch(keyCode)
        {
            case KEY_NUM0:
            {
                return 32768;
            }
            case -1:
            case KEY_NUM2:
            {
                return UP_PRESSED;
            }
            case -2:
            case KEY_NUM8:
            {
                return DOWN_PRESSED;
            }
            case -3:
            case KEY_NUM4:
            {
                return LEFT_PRESSED;
            }
            case -4:
            case KEY_NUM6:
            {
                return RIGHT_PRESSED;
            }
            case -5:
            case KEY_NUM5:
            {
                return FIRE_PRESSED;
            }
            case KEY_NUM7:
            {
                return 4096;
            }
            case KEY_NUM1:
            {
                return 2048;
            }
            case KEY_NUM9:
            {
                return 16384;
            }
            case KEY_NUM3:
            {
                return 8192;
            }
            case -6:
            {
                return 512;
            }
            case -7:
            {
                return 1024;
            }
            default:
            {
                return 0;
            }
        }
    }

    protected final synchronized void keyReleased(final int keyCode){
        final int keyBit;
        // The release is stored twice: releasedKeys drops the key from heldKeys at the next latch,
        // and releasedLatch reports it as released for one update.
        this.releasedKeys |= (keyBit = GameView.mapKeyCode(keyCode));
        this.releasedLatch |= keyBit;
    }

    protected final synchronized void keyPressed(final int keyCode){
        final int keyBit;
        this.heldKeys |= (keyBit = GameView.mapKeyCode(keyCode));
        // A press cancels a release of the same key still pending since the last latch, so the key
        // stays held.
        if((this.releasedKeys & keyBit) != 0x0)
        {
            this.releasedKeys &= ~keyBit;
        }
    }

    final int getKeysHeld(){
        return this.keysHeld;
    }

    final int getKeysReleased(){
        return this.keysReleased;
    }

    /**
     * The held snapshot is taken before released keys are cleared, so a key pressed and released
     * between two latches is still seen as held for one update.
     */
    private synchronized void latchKeys(){
        this.keysHeld = this.heldKeys;
        this.keysReleased = this.releasedLatch;
        this.heldKeys &= ~this.releasedKeys;
        this.releasedKeys = 0;
        this.releasedLatch = 0;
    }

    static int toPixels(int n)
    {
        // Drops the 8 fraction bits, for example 5120 becomes 20 pixels; fromPixels is the
        // inverse.
        return n >> 8;
    }

    static int fromPixels(final int n){
        return n << 8;
    }

    final int toScreenX(final int n){
        // Example: 5120 with scrollX 10 gives 20 - 10 = 10.
        return GameView.toPixels(n) - this.scrollX;
    }

    final int toScreenY(final int n){
        return GameView.toPixels(n) - this.scrollY;
    }

    private void requestRepaint(final boolean repainting)
    {
        this.repainting = repainting;
        this.repaint();
    }

    public final void paint(final Graphics graphics)
    {
        try
        {
            // Resets any translation left from the previous paint before centring the viewport.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            final int height = this.getHeight() + 1;
            final int width = this.getWidth() + 1;
            // Margins centre the viewport in the canvas; the black fill of the borders runs once
            // after resetView sets needsClear, and only when there is a margin.
            final int top = (height - this.viewport[3]) / 2;
            final int left = (width - this.viewport[2]) / 2;
            if(this.needsClear && (0 < top || 0 < left))
            {
                graphics.setColor(0);
                graphics.setClip(0, 0, width, height);
                graphics.fillRect(0, 0, width, height);
                this.needsClear = false;
            }
            graphics.translate(left, top);
            graphics.setClip(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
            // The scene renders only when runScene asked for the repaint; progress-only repaints
            // skip it.
            if(this.repainting)
            {
                if(this.currentScene != null)
                {
                    this.currentScene.render(graphics);
                }
                else
                {
                    graphics.setColor(this.clearColor);
                    graphics.fillRect(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
                    graphics.setColor(8421504);
                }
            }
            if(0 < this.progress)
            {
                graphics.setClip(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
                graphics.setColor(16777215);
                graphics.fillRect(this.offsetX + GameView.screenWidth / 4, this.viewHeight - 20, GameView.screenWidth / 2, 11);
                // The inner bar scales with progress, for example a 240-pixel screen at 50 gives
                // (120 - 2) * 50 / 100 = 59 pixels inside the 120-pixel frame.
                final int barWidth = (GameView.screenWidth / 2 - 2) * this.progress / 100;
                graphics.setColor(4949285);
                graphics.fillRect(this.offsetX + GameView.screenWidth / 4 + 1, this.viewHeight - 20 + 1, barWidth, 9);
                if(this.loadingText != null)
                {
                    graphics.setColor(16777215);
                    this.drawText(graphics, 0, this.loadingText, this.centerX, this.getFontHeight(0) / 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if(GameView.showLoading)
            {
                graphics.setColor(5592405);
                this.drawText(graphics, 0, this.loadingText, this.centerX, this.viewHeight - 22 - this.getFontHeight(0), Graphics.HCENTER | Graphics.TOP);
            }
        }
        catch(Exception ex)
        {
            GameView.showError(ex.toString());
        }
        // Cleared after the catch, so runScene's wait ends even when drawing throws.
        this.repainting = false;
    }

    final void drawShadowedText(final Graphics graphics, final int font, final String text, final int x, final int y, final int anchor, final int shadowColor)
    {
        this.setFont(graphics, font);
        // A shadow colour of -1 draws no shadow; otherwise the shadow is drawn one pixel down and
        // right and the previous colour is restored.
        if(shadowColor != -1)
        {
            final int color = graphics.getColor();
            graphics.setColor(shadowColor);
            graphics.drawString(text, x + 1, y + 1, anchor);
            graphics.setColor(color);
        }
        graphics.drawString(text, x, y, anchor);
    }

    private void drawText(final Graphics graphics, final int font, final String text, final int x, final int y, final int anchor){
        this.setFont(graphics, font);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Moves end back to the last space until the run fits, and returns the first fitting end.
     * Example: "aa bb cc" with room for five characters moves end from 8 to 5 and returns 5. When
     * no space lies after start it stops and returns the overlong end, so a single long word stays
     * on one line.
     */
    private static int findBreak(final String text, int start, int end, final int maxWidth, final Font font)
    {
        while(font.substringWidth(text, start, end - start) > maxWidth && start < end)
        {
            final int space;
            if((space = text.lastIndexOf(' ', end - 1)) <= start)
            {
                break;
            }
            end = space;
        }
        return end;
    }

    /**
     * Splits on newlines first and then at the breaks findBreak finds, counting one extra line per
     * break; empty text counts one line, and a trailing newline adds an empty last line.
     */
    private int countLines(final String text, final int font, final int maxWidth)
    {
        int lineEnd = -1;
        int count = 0;
        do
        {
            int lineStart = lineEnd + 1;
            final int newline;
            lineEnd = ((newline = text.indexOf('\n', lineStart)) == -1) ? text.length() : newline;
            int lineBreak;
            while((lineBreak = findBreak(text, lineStart, lineEnd, maxWidth, this.fonts[font])) < lineEnd)
            {
                // Skipping past the break index drops the space the line was broken at.
                lineStart = lineBreak + 1;
                ++count;
            }
            ++count;
        }
        while(lineEnd < text.length());
        return count;
    }

    /**
     * Must follow countLines step for step, since the array is sized by it and any extra line
     * would overrun it.
     */
    final String[] wrapText(final String text, final int font, final int maxWidth){
        final String[] array = new String[this.countLines(text, font, maxWidth)];
        int index = 0;

        int lineEnd = -1;
        do
        {
            int lineStart = lineEnd + 1;
            final int newline;
            lineEnd = ((newline = text.indexOf('\n', lineStart)) == -1) ? text.length() : newline;
            int lineBreak;
            while((lineBreak = findBreak(text, lineStart, lineEnd, maxWidth, this.fonts[font])) < lineEnd)
            {
                array[index++] = text.substring(lineStart, lineBreak);
                lineStart = lineBreak + 1;
            }
            array[index++] = text.substring(lineStart, lineEnd);
        }
        while(lineEnd < text.length());
        return array;
    }

    /**
     * The alert stays until dismissed and then returns to the current screen; the caller's thread
     * sleeps ten seconds meanwhile.
     */
    static void showError(final String s)
    {
        final Alert alert;
        (alert = new Alert(null, s, null, AlertType.ERROR))
                .setTimeout(Alert.FOREVER);
        Display.getDisplay(DragonSlayerJR.instance).setCurrent(alert, Display.getDisplay(DragonSlayerJR.instance).getCurrent());
        try
        {
            Thread.sleep(10000L);
        }
        catch(InterruptedException ex)
        {
        }
    }
}
