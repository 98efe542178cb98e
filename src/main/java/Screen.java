/*
 * Abstract base whose update and render hooks do nothing unless subclasses override them.
 */
import javax.microedition.lcdui.Graphics;

abstract class Screen
{
    boolean active = false;

    Screen()
    {
    }

    void update()
    {
    }

    void render(Graphics g)
    {
    }
}
