package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a rectangular area with position (x,y) and size (width, height).
 * Provides geometric utility methods like movement, overlap detection, and 
 * union operations for the GUI system.
 */
public class Bounds
{
  /** X-coordinate of the top-left corner */
  public int x;
  /** Y-coordinate of the top-left corner */
  public int y;
  /** Width of the area in pixels */
  public int width;
  /** Height of the area in pixels */
  public int height;

  /**
   * Empty constructor - creates a rectangle at (0,0) with size 0x0.
   */
  public Bounds()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Creates a rectangle with the given position and dimensions.
   * @param x to set the x coordinate
   * @param y set the y coordinate
   * @param width set the width
   * @param height set the height
   */
  public Bounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Copies the position (x,y) from another rectangle into this one.
   * @param other the rectangle from which to copy the position
   */
  public final void copyPosition(Bounds other)
  {
    setPosition(other.x, other.y);
  }

  /**
   * Sets the position of this rectangle.
   * @param x the new x coordinate
   * @param y the new y coordinate
   */
  public final void setPosition(int x, int y) {
  	 this.x = x;
    this.y = y;
  }

  /**
   * Sets the size of this rectangle.
   * @param width the new width
   * @param height the new height
   */
  public final void setSize(int width, int height) {
  this.width = width;
   this.height = height;
  }

  /**
   * Offsets the position of this rectangle by the given amount.
   * @param dx the amount to add to the x coordinate
   * @param dy the amount to add to the y coordinate
   */
  public void move(int dx, int dy)
  {
    this.x += dx;
    this.y += dy;
  }

  /**
   * Calculates the union of this rectangle with another one.
   * The resulting rectangle is the smallest one that contains both.
   * @param other the rectangle to join
   */
  public final void unionWith(Bounds other)
  {
    int new_x = Math.min(this.x, other.x);
    int new_y = Math.min(this.y, other.y);

    // The size must be computed before setPosition, because it reads the old x and y. For example,
    // (0,0,10,10) joined with (5,5,10,10) gives (0,0,15,15).
    setSize(
      Math.max(this.x + this.width, other.x + other.width) - new_x,
      Math.max(this.y + this.height, other.y + other.height) - new_y);

    setPosition(new_x, new_y);
  }

  /**
   * Check if the given area overlap this area
   * 
   * @param areaX
   * @param areaY
   * @param areaWidth
   * @param areaHeight
   * @return true if the given area overlaps this area, and false if there is no overlap of the two areas
   */
  public final boolean overlaps(int areaX, int areaY, int areaWidth, int areaHeight)
  {
    int diff_x = areaX - x;
    int diff_y = areaY - y;
    // Edges are half-open, so rectangles that only touch do not overlap. With x=0 and width=10, an
    // area at x=10 fails diff_x < width.
    return (diff_x + areaWidth > 0) && (diff_x < width) && (diff_y + areaHeight > 0) && (diff_y < height);
  }

  /**
   * Check if the given coordinate is inside this area
   * @param px
   * @param py
   * @return true if it's inside
   */
  public final boolean containsPoint(int px, int py)
  {
    // A point on the last row or column is inside, but one at x + width is not.
    return containsArea(px, py, 0, 0);
  }

  /**
   * Check if the given area is inside this area
   * @param b
   * @return true if it's into
   */
  public final boolean containsRect(Bounds b)
  {
    return containsArea(b.x, b.y, b.width, b.height);
  }

  /**
   * Check if the given area is inside this area
   * @param areaX
   * @param areaY
   * @param areaWidth
   * @param areaHeight
   * @return true if it's into
   */
  public final boolean containsArea(int areaX, int areaY, int areaWidth, int areaHeight) {
    int diff_x = areaX - x;
    int diff_y = areaY - y;
    // The strict < means an area equal in size to this one is not contained. It must end at least
    // one pixel short of the far edge.
    return diff_x >= 0 && diff_y >= 0 && diff_x + areaWidth < width && diff_y + areaHeight < height;
  }

  /**
   * Shift this area towards the given area on each axis
   * @param obstacle
   * @param cover
   */
  public final void pushOutOf(Bounds obstacle, boolean cover)
  {
    int d_x, m_x;
    // With cover false, this box is moved to lie within obstacle. For example, x=20 and
    // width=10 inside an obstacle at 0 with width 25 moves to x=14, one pixel short of the far
    // edge. With true, the box is moved to cover obstacle's near and far edges instead.
    if ((d_x = cover ? x - obstacle.x : obstacle.x - x) <= 0)
    {
      if ((m_x = cover ? (x + width - 1) - (obstacle.x + obstacle.width) : (obstacle.x + obstacle.width - 1) - (x + width)) < 0)
      {
        x += cover ? -m_x : m_x;
      }
    }
    else
    {
      x += cover ? -d_x : d_x;
    }
    int d_y, m_y;
    if ((d_y = cover ? y - obstacle.y : obstacle.y - y) <= 0)
    {
      if ((m_y = cover ? (y + height - 1) - (obstacle.y + obstacle.height) : (obstacle.y + obstacle.height - 1) - (y + height)) < 0)
      {
        y += cover ? -m_y : m_y;
      }
    }
    else
    {
      y += cover ? -d_y : d_y;
    }
  }

  /**
   * @param g
   * paint the border of the area and only the border with the current
   * color of the graphics g
   */
  public void paint(Graphics g)
  {
    // drawRect outlines width+1 by height+1 pixels, one more than fill covers.
    g.drawRect(x, y, width, height);
  }

  /**
   * @param g
   * paint the area with the current
   * color of the graphics g
   */
  public final void fill(Graphics g)
  {
    g.fillRect(x, y, width, height);
  }

  /** Converts the rectangle representation to a string. */
  public String toString()
  {
  	return x+","+y+","+width+","+height;
  	
  }
}
