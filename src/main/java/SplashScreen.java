/*
 * Runs the opening scene in two phases: first a sound question answered with one of two key bits,
 * then a timed run of centred logos, after which it clears its active flag so runScene returns.
 * load must be called before the scene runs, since it builds the logo and mountain sprites and
 * draws the mountain scenery into a shared offscreen image that the last logo is shown over.
 * update moves between the phases and logos using wall-clock time, and render draws whichever
 * phase and logo update left current.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{
    public static Image logoImage;
    /**
     * Index of the logo on screen; reaching the logo count ends the scene.
     */
    private int logoIndex = 0;
    private AnimatedSprite[] logos;
    private AnimatedSprite mountainEnd;
    private AnimatedSprite mountainTile;

    /**
     * 1 is the sound question and 2 the logo run; phaseStart of -1 means the logo timer has not
     * started yet.
     */
    private int phase = 1;
    private long phaseStart = -1L;
    private int phaseDuration = 2500;

    public SplashScreen()

    {
        this.logos = new AnimatedSprite[4];
    }

    public final void load()
    {
        for(int i = 0; i < this.logos.length; ++i)
        {
            this.logos[i] = new AnimatedSprite(SpriteLoader.getInstance().getSprite("logo" + (i + 1) + ".s"));
        }
        this.mountainEnd = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_end.s"));
        this.mountainTile = new AnimatedSprite(SpriteLoader.getInstance().getSprite("mountain_tile.s"));
        this.buildBackground();
    }

    public final void update(){

        if(this.phase == 1) //sound check
        {
            // 0x200 and 0x400 are the bits mapKeyCode gives for key codes -6 and -7, answering yes
            // and no; phase 2 begins in the same update.
            if((GameView.getInstance().getKeysReleased() & 0x200)!=0){
                DragonSlayerJR.soundsEnabled = true;
                this.phase=2;
            }
            if((GameView.getInstance().getKeysReleased() & 0x400)!=0){
                DragonSlayerJR.soundsEnabled = false;
                this.phase=2;
            }
        }

        if(this.phase == 2)
        {
            if(this.phaseStart == -1L)
            {
                this.phaseStart = System.currentTimeMillis();
            }
            // Each logo stays phaseDuration milliseconds, so with four logos the first three show
            // about 2.5 seconds each.
            if(System.currentTimeMillis() - this.phaseStart > this.phaseDuration)
            {
                this.phaseStart = System.currentTimeMillis();
                ++this.logoIndex;
                // On reaching the last logo the scores are loaded and the duration drops to 0, so
                // the next update after any elapsed millisecond moves past it and ends the scene.
                if(this.logoIndex == this.logos.length - 1)
                {
                    GameState.loadScores();
                    this.phaseDuration = 0;
                }
                if(this.logoIndex >= this.logos.length)
                {
                    this.active = false;
                    this.phaseStart = -1L;
                }
            }
        }
    }

    public final void render(final Graphics graphics)
    {
        if(this.phase == 2)
        {
            if(this.logoIndex < this.logos.length)
            {
                if(this.logoIndex == this.logos.length - 1)
                {
                    graphics.drawImage(SplashScreen.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.setColor(255,255,255);
                    graphics.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
                }
                // Positions are given in fixed-point, for example a 240-pixel screen and a
                // 100-pixel logo give 70 pixels, stored as 17920.
                this.logos[this.logoIndex].setPosition(GameView.fromPixels((GameView.screenWidth - this.logos[this.logoIndex].getFrameWidth()) / 2), GameView.fromPixels((GameView.screenHeight - this.logos[this.logoIndex].getFrameHeight()) / 2));
                this.logos[this.logoIndex].render(graphics);
            }
        }else if ( this.phase == 1 ){
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            final String question = Language.translate("SoundsEnabledText");
            graphics.setColor(255,255,255);
            graphics.fillRect(0,0,GameView.screenWidth,GameView.screenHeight);
            graphics.setColor(0,0,0);
            graphics.drawString(question, (GameView.screenWidth-graphics.getFont().stringWidth(question))/2, (GameView.screenHeight-graphics.getFont().getHeight())/2, Graphics.TOP | Graphics.LEFT);

            final String yes = Language.translate("SoundsEnabledYes");
            graphics.setColor(0,0,0);
            // The yes label sits at the bottom left and the no label at the bottom right, each
            // five pixels from the edge.
            graphics.drawString(yes, 5, (GameView.screenHeight-graphics.getFont().getHeight()), Graphics.TOP | Graphics.LEFT);

            final String no = Language.translate("SoundsEnabledNo");
            graphics.setColor(0,0,0);
            graphics.drawString(no, GameView.screenWidth-(graphics.getFont().stringWidth(no)+5), (GameView.screenHeight-graphics.getFont().getHeight()), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints into an offscreen image the size of the screen, with a band over the top third, a row
     * of mountain tiles and the mountain end at the left.
     */
    private void buildBackground()
    {
        SplashScreen.logoImage = Image.createImage(GameView.getInstance().screenWidth, GameView.getInstance().screenHeight);
        if(SplashScreen.logoImage != null)
        {
            final Graphics graphics;
            (graphics = SplashScreen.logoImage.getGraphics()).setColor(8573526);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            graphics.setColor(8497117);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight / 3);
            final int frameWidth = this.mountainTile.getFrameWidth();
            // Twice this count of tiles is drawn, for example a 240-pixel screen with 64-pixel
            // tiles gives 4 and draws 8, running past the right edge where the image clips them.
            final int tileCount = (GameView.screenWidth / frameWidth)+1;
            int x = 0;
            for(int i = 0; i < tileCount * 2; ++i)
            {
                this.mountainTile.drawFrame(graphics, x, (GameView.screenHeight - this.mountainTile.getFrameHeight()) / 3);
                x += this.mountainTile.getFrameWidth();
            }
            this.mountainEnd.drawFrame(graphics, 0, (GameView.screenHeight - this.mountainEnd.getFrameHeight()) / 5);
        }
    }
}
