/*
 * Holds one sprite's position and velocity in 1/256-pixel units, steps its frame animation, draws
 * the current frame once or repeated across the view, and tests rectangle overlap with another
 * sprite. The resource array given at construction drives every lookup: its image array sets the
 * frame count, its default rectangle sets width and height, and the optional per-frame draw and
 * collision tables override that rectangle for single frames. update advances the timer, frame and
 * position per call; render and collidesWith then read the same current frame and convert
 * positions to pixels through GameView.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class AnimatedSprite extends Screen
{
    private Object[] resources; // images, default rect, frame rects, collision rects
    /**
     * Positions and velocities are fixed-point with 8 fraction bits, so 2560 is 10 pixels;
     * frameTimer counts in the same 256-per-update steps that frameDelay is measured against.
     */
    int positionX, positionY, velocityX, velocityY, frameTimer, frameIndex;
    boolean mirrored = false;
    /**
     * When set, render repeats the frame horizontally across the whole view width instead of
     * drawing it once.
     */
    boolean tiled;
    /**
     * Optional list of image indices to play in order; a negative entry is an empty frame that is
     * neither drawn nor collides. When null, the frames play in image order.
     */
    byte[] frameSequence;
    int frameDelay;

    AnimatedSprite()
    {
        this.reset();
    }

    /**
     * Unlike the no-argument constructor, which leaves the sprite inactive, this one activates it
     * so render draws it.
     */
    AnimatedSprite(Object[] resources)
    {
        this();
        this.active = true;
        this.setResources(resources);
    }

    private void setResources(Object[] resources)
    {
        this.resources = resources;
        this.frameTimer = 0;
        this.frameSequence = null;
        this.frameIndex = 0;
    }

    private void reset()
    {
        this.positionX = 0;
        this.positionY = 0;
        this.velocityX = 0;
        this.velocityY = 0;

        this.active = false;
        this.frameTimer = 0;
        this.frameIndex = 0;
        this.frameSequence = null;
        // A delay of 256 advances exactly one frame per update call; a delay of 0 or less freezes
        // the animation.
        this.frameDelay = 256;
    }

    final void setPosition(int positionX, int positionY)
    {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    final void update()
    {
        int framesAdvanced;
        // Each call adds 256 and advances by the whole number of delays elapsed, for example a
        // delay of 128 gives 2 frames per call and 512 gives one frame every second call. The
        // timer is reset to 0 rather than keeping the remainder, so a delay of 384 also advances
        // only every second call.
        if (this.frameDelay > 0)
        {
            this.frameTimer += 256;
            if ((framesAdvanced = this.frameTimer / this.frameDelay) > 0)
            {
                this.frameIndex += framesAdvanced;
                // Wraps within the sequence length when a sequence is set, otherwise within the
                // image count, so frameIndex always stays a valid index for currentFrame.
                this.frameIndex %= (this.frameSequence == null ? this.getFrameCount() : this.frameSequence.length);
                this.frameTimer = 0;
            }
        }

        this.positionX += this.velocityX;
        this.positionY += this.velocityY;
    }

    private int currentFrame(){
        if(this.frameSequence == null)
        {
            return this.frameIndex;
        }
        // Returns the sequence entry, which may be negative for an empty frame.
        return this.frameSequence[this.frameIndex];
    }

    final void drawFrame(final Graphics g, final int x, final int y){
        final int frameToDraw = this.currentFrame();
        if(frameToDraw>=0)
        {
            final int[] frameRect = this.getFrameRect(frameToDraw);
            if(!this.mirrored)
            {
                // The frame rectangle's x and y act as a drawing offset from the sprite's screen
                // position.
                g.drawImage(this.getFrameImage(frameToDraw), x + frameRect[0], y + frameRect[1], 0);
            }
            else
            {
                // The mirrored path flips the image horizontally, sizes the region from the
                // rectangle's width and height, and applies only the vertical offset.
                g.drawRegion(this.getFrameImage(frameToDraw), 0, 0, frameRect[2], frameRect[3], Sprite.TRANS_MIRROR, x, y + frameRect[1], 0);
            }
        }
    }

    private void drawTiled(final Graphics g, int x, final int y){
        final GameView instance = GameView.getInstance();
        final int frameWidth = this.getFrameWidth();
        // Brings x into the range (-frameWidth, 0] so the first tile starts at or left of the view
        // edge. Example: width 32 and x 40 gives 8, then -24, so tiles land at -24, 8, 40 and on
        // until viewWidth; a negative x such as -40 stays -8 because Java's remainder keeps the
        // sign.
        if((x %= frameWidth) > 0)
        {
            x -= frameWidth;
        }
        for(; x < instance.viewWidth; x += frameWidth)
        {
            this.drawFrame(g, x, y);
        }
    }

    final void render(final Graphics g){
        if(!this.active)
        {
            return;
        }

        final GameView instance;
        // Converts fixed-point world coordinates to pixels and subtracts the view's scroll.
        int x = (instance = GameView.getInstance()).toScreenX(this.positionX);
        int y = instance.toScreenY(this.positionY);
        if(this.tiled)
        {
            this.drawTiled(g, x, y);
        }
        else
        {
            this.drawFrame(g, x, y);
        }
    }

    final int getFrameWidth(){
        return ((int[])this.resources[1])[2];
    }

    final int getFrameHeight(){
        return ((int[])this.resources[1])[3];
    }

    final int getFrameCount(){
        return ((Image[])this.resources[0]).length;
    }

    private Image getFrameImage(int frameIndex)
    {
        return ((Image[])this.resources[0])[frameIndex];
    }

    /**
     * Uses the per-frame rectangle when the table and its entry exist, else the default rectangle;
     * a negative frame gets the shared all-zero rectangle.
     */
    private int[] getFrameRect(int frameIndex){
        if(frameIndex>=0)
        {
            if((this.resources[2] != null) && (((int[][])this.resources[2])[frameIndex] != null))
                return ((int[][])this.resources[2])[frameIndex];

            return ((int[])this.resources[1]);
        }
        return GameView.emptyRect;
    }

    private int[] getCollisionRect(int frameIndex)
    {
        // -1 = empty frame
        if (frameIndex >= 0)
        {
            // Falls back from the collision table to the drawing rectangle, so a sprite without
            // collision data collides with its drawn bounds.
            if(this.resources[3] != null && ((int[][])this.resources[3])[frameIndex] != null)
                return ((int[][])this.resources[3])[frameIndex];

            return this.getFrameRect(frameIndex);
        }
        return GameView.emptyRect;
    }

    final boolean collidesWith(AnimatedSprite sprite2)
    {
        // Both rectangles are placed in pixel space by adding each sprite's converted position to
        // its rectangle's offset.
        final int[] rectArray1 = this.getCollisionRect(this.currentFrame());
        final int left1 = rectArray1[0] + GameView.toPixels(this.positionX);
        final int top1 = rectArray1[1] + GameView.toPixels(this.positionY);
        final int right1 = left1 + rectArray1[2];
        final int bottom1 = top1 + rectArray1[3];

        final int[] rectArray2 = sprite2.getCollisionRect(sprite2.currentFrame());
        final int left2 = rectArray2[0] + GameView.toPixels(sprite2.positionX);
        final int top2 = rectArray2[1] + GameView.toPixels(sprite2.positionY);
        final int right2 = left2 + rectArray2[2];
        final int bottom2 = top2 + rectArray2[3];
        return overlaps(left1, top1, right1, bottom1, left2, top2, right2, bottom2);
    }

    private static boolean overlaps(final int left1, final int top1, final int right1, final int bottom1, final int left2, final int top2, final int right2, final int bottom2)
    {
        // Edges are inclusive, so rectangles that only touch count as overlapping, for example
        // right1 10 and left2 10.
        return left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2;
    }
}
