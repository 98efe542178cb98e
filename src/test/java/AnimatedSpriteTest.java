/*
 * Checks AnimatedSprite.collidesWith on two sprites from the resource pack: the egg stays at (10,
 * 10) while aimAt moves the aim sprite and asks both sprites whether they collide.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AnimatedSprite.collidesWith: rectangles that touch collide, rectangles apart do not. */
public class AnimatedSpriteTest
{
    private static Object egg, aim;

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("animatedsprite"));
        Object loader = Phone.call("SpriteLoader", "getInstance");
        Phone.call(loader, "loadSprites", "/res/res.pak", false);
        egg = Phone.make("AnimatedSprite", Phone.call(loader, "getSprite", "egg.s"));
        aim = Phone.make("AnimatedSprite", Phone.call(loader, "getSprite", "aim.s"));
        // Positions are given shifted left 8 bits, so 10 << 8 = 2560 puts the egg at pixel 10.
        Phone.call(egg, "setPosition", 10 << 8, 10 << 8);
    }

    private static boolean aimAt(int x, int y) throws Exception
    {
        Phone.call(aim, "setPosition", x << 8, y << 8);
        // Both directions must report a hit, so a one-sided result counts as no collision.
        return (Boolean) Phone.call(egg, "collidesWith", aim) && (Boolean) Phone.call(aim, "collidesWith", egg);
    }

    @Test
    public void touchingRectanglesCollide() throws Exception
    {
        int width = (Integer) Phone.call(egg, "getFrameWidth"), height = (Integer) Phone.call(egg, "getFrameHeight");
        // Aim at 10 + width touches the egg's right edge, and that counts as a collision.
        assertTrue(aimAt(10 + width, 10));
        assertTrue(aimAt(10, 10 + height));
        assertTrue(aimAt(8, 8));
    }

    @Test
    public void rectanglesApartDoNot() throws Exception
    {
        int width = (Integer) Phone.call(egg, "getFrameWidth"), height = (Integer) Phone.call(egg, "getFrameHeight");
        // One pixel further, at 11 + width, leaves a gap and no collision.
        assertFalse(aimAt(11 + width, 10));
        assertFalse(aimAt(10, 11 + height));
        assertFalse(aimAt(-20, 10));
    }
}
