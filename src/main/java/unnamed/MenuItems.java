package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that renders a drop-down selection list.
 * Its action hands the widget to the browser view.
 */
public final class MenuItems
  extends Widget
  implements LinkTarget, FormField
{
  private String name;
  public final String[] options;
  private final String[] values;
  public int selectedIndex;
  private boolean focused;

  public MenuItems(String name, String[] options, String[] values, BrowserView browser)

  {
    super(browser);
    this.name = name;
    this.options = options;
    this.values = values;
  }

  /**
   * Layouts the drop-down button with the widget's preferred width
   * and the height of one text line plus 8 pixels.
   */
  public final void layout(int x, int y, int width)
  {
    // The width comes from preferredWidth, and the offered width parameter is ignored.
    bounds.setPosition(x, y);
    // The height is one font-2 line plus 8 px of box padding.
    bounds.setSize(this.preferredWidth, BrowserView.getFont(2).getHeight() + 8);
  }

  public final int getHeight()
  {
    return bounds.height;
  }

  /**
   * The pop-up list's row height plus 2 px, which the list takes off again when it draws: rows
   * are then one font-2 line high, as the list reads taps.
   */
  public final int getItemHeight()
  {
    return BrowserView.getFont(2).getLineHeight() + 2;
  }

  public final void paint(Graphics g)
  {
    Renderer.prepare(g);

    // draw the box dimensions in debug red
    if (Config.drawBounds)
    {
      g.setColor(0xff0000);
      g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

    }
    Renderer.drawBox(g, bounds.x + 3, bounds.y + 2, bounds.width - 6, bounds.height - 2);

    // draw selected choice text
    Font font = BrowserView.getFont(2);
    font.setMode(0);
    // selectedIndex must be a valid index into options. The text sits inside the box, which is
    // inset by 3 and 2 px.
    font.drawString(options[selectedIndex], bounds.x + 9, bounds.y + 6, 0, g);
  }

  public final void gainFocus()
  {
    focused = true;
  }

  public final void release()
  {
    focused = false;
  }

  public final String name()
  {
    return name;
  }

  public final String value()
  {
    // values is indexed in parallel with options, and a null entry is submitted as an empty
    // string.
    return values[selectedIndex] == null
      ? ""
      : values[selectedIndex];
  }

  public final void openMenu()
  {
    // Hands this widget to the browser view, which shows the choice list.
    browser.showMenu(this);
  }
}
