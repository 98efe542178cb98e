import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameView extends GameCanvas
{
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
    private int heldKeys, releasedKeys, releasedLatch, keysHeld, keysReleased;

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

        this.fonts = new Font[] {
                Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE)
        };

        this.viewport = new int[] { 0, 0, 0, 0 };

        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.loadingText = Language.translate("PleaseWait");
    }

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
        screen.active = true;

        while(screen.active)
        {
            this.latchKeys();
            screen.update();
            this.requestRepaint(true);
            try
            {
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

    private void setFont(final Graphics g, final int n){
        g.setFont(this.fonts[n]);
    }

    private int getFontHeight(final int n){
        return this.fonts[n].getHeight();
    }

    final void setProgress(final int progress, final boolean keePreviousProgress){
        if(this.progress != progress)
        {
            this.progress = progress;
            if(keePreviousProgress)
            {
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

    private static int mapKeyCode(final int n)
    {
        switch(n)
        {
            case 48:
            {
                return 32768;
            }
            case -1:
            case 50:
            {
                return 2;
            }
            case -2:
            case 56:
            {
                return 64;
            }
            case -3:
            case 52:
            {
                return 4;
            }
            case -4:
            case 54:
            {
                return 32;
            }
            case -5:
            case 53:
            {
                return 256;
            }
            case 55:
            {
                return 4096;
            }
            case 49:
            {
                return 2048;
            }
            case 57:
            {
                return 16384;
            }
            case 51:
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

    protected final synchronized void keyReleased(final int n){
        final int mapKeyCode;
        this.releasedKeys |= (mapKeyCode = GameView.mapKeyCode(n));
        this.releasedLatch |= mapKeyCode;
    }

    protected final synchronized void keyPressed(final int n){
        final int mapKeyCode;
        this.heldKeys |= (mapKeyCode = GameView.mapKeyCode(n));
        if((this.releasedKeys & mapKeyCode) != 0x0)
        {
            this.releasedKeys &= ~mapKeyCode;
        }
    }

    final int getKeysHeld(){
        return this.keysHeld;
    }

    final int getKeysReleased(){
        return this.keysReleased;
    }

    private synchronized void latchKeys(){
        this.keysHeld = this.heldKeys;
        this.keysReleased = this.releasedLatch;
        this.heldKeys &= ~this.releasedKeys;
        this.releasedKeys = 0;
        this.releasedLatch = 0;
    }

    static int fromPixels(int n)
    {
        n >>= 8;
        return n;
    }

    static int toPixels(final int n){
        return n << 8;
    }

    final int tileToScreenX(final int n){
        return GameView.fromPixels(n) - this.scrollX;
    }

    final int tileToScreenY(final int n){
        return GameView.fromPixels(n) - this.scrollY;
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
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            final int n = this.getHeight() + 1;
            final int n2 = this.getWidth() + 1;
            final int n3 = (n - this.viewport[3]) / 2;
            final int n4 = (n2 - this.viewport[2]) / 2;
            if(this.needsClear && (0 < n3 || 0 < n4))
            {
                graphics.setColor(0);
                graphics.setClip(0, 0, n2, n);
                graphics.fillRect(0, 0, n2, n);
                this.needsClear = false;
            }
            graphics.translate(n4, n3);
            graphics.setClip(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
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
                final int n5 = (GameView.screenWidth / 2 - 2) * this.progress / 100;
                graphics.setColor(4949285);
                graphics.fillRect(this.offsetX + GameView.screenWidth / 4 + 1, this.viewHeight - 20 + 1, n5, 9);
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
        this.repainting = false;
    }

    final void drawShadowedText(final Graphics graphics, final int n, final String s, final int n2, final int n3, final int n4, final int n5)
    {
        this.setFont(graphics, n);
        if(n5 != -1)
        {
            final int color = graphics.getColor();
            graphics.setColor(n5);
            graphics.drawString(s, n2 + 1, n3 + 1, n4);
            graphics.setColor(color);
        }
        graphics.drawString(s, n2, n3, n4);
    }

    private void drawText(final Graphics graphics, final int n, final String s, final int n2, final int n3, final int n4){
        this.setFont(graphics, n);
        graphics.drawString(s, n2, n3, n4);
    }

    private static int findBreak(final String s, int b, int b2, final int n, final Font font)
    {
        while(font.substringWidth(s, b, b2 - b) > n && b < b2)
        {
            final int int1;
            if((int1 = s.lastIndexOf(32, b2 - 1)) <= b)
            {
                break;
            }
            b2 = int1;
        }
        return b2;
    }

    private int countLines(final String s, final int n, final int n2)
    {
        int b = -1;
        int b2 = 0;
        do
        {
            int b3 = b + 1;
            final int int1;
            b = ((int1 = s.indexOf(10, b3)) == -1) ? s.length() : int1;
            int b4;
            while((b4 = findBreak(s, b3, b, n2, this.fonts[n])) < b)
            {
                b3 = b4 + 1;
                ++b2;
            }
            ++b2;
        }
        while(b < s.length());
        return b2;
    }

    final String[] wrapText(final String s, final int n, final int n2){
        final String[] array = new String[this.countLines(s, n, n2)];
        int index = 0;

        int b = -1;
        do
        {
            int b3 = b + 1;
            final int int1;
            b = ((int1 = s.indexOf(10, b3)) == -1) ? s.length() : int1;
            int b4;
            while((b4 = findBreak(s, b3, b, n2, this.fonts[n])) < b)
            {
                array[index++] = s.substring(b3, b4);
                b3 = b4 + 1;
            }
            array[index++] = s.substring(b3, b);
        }
        while(b < s.length());
        return array;
    }

    static void showError(final String s)
    {
        final Alert alert;
        (alert = new Alert(null, s, null, AlertType.ERROR))
                .setTimeout(-2);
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
