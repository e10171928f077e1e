package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// ───────────────────────────────────────────────────────────
//  Widget que renderiza un bloque de texto con soporte de
//  highlight y layout multilínea.
// ───────────────────────────────────────────────────────────

public class TextBlock extends Widget {

  // ── Campos ────────────────────────────────────────────────

  /** Texto original del párrafo. */
  private String text;

  /** Líneas ya partidas al ancho disponible (resultado de layout). */
  private String[] lines;

  /** Valor que se pasa a la fuente antes de pintar. */
  public int scrollOffset;

  /** Fuente a usar para renderizar el texto. */
  private int fontId;

  /** Si es true, el texto se pinta resaltado. */
  private boolean highlighted = false;

  /** Número de líneas que quedan al lado del primer hijo. */
  private int indentLines;

  /** Ancho en píxeles de la indentación junto al primer hijo. */
  private int indentWidth;

  /** Relleno interior en píxeles. */
  private int padding = 2;

  /** Margen total = 2 * padding. */
  private int margin = padding << 1;

  // ── Constructor ───────────────────────────────────────────

  public TextBlock(String text, int fontId, BrowserView browser) {
    super(browser);
    this.text = text;
    this.fontId = fontId;
    this.scrollOffset = 0;
  }

  // ── Highlight ─────────────────────────────────────────────

  public final void highlight() {
    highlighted = true;
    // Font 2 stays in use after this call, because nothing switches it back.
    fontId = 2;
  }

  // ── Layout ────────────────────────────────────────────────

  public final void layout(int x, int y, int width) {
    Font font = BrowserView.getFont(fontId);
    bounds.setPosition(x, y);

    // Ancho disponible descontando margen
    int iWidth = width - margin;

    if (childCount > 0) {
      // ── Caso: hay un widget hijo a la izquierda del texto ──
      children[0].layout(
          x + padding,
          y + padding,
          iWidth
      );

      // El tamaño del hijo define la indentación y cuántas líneas quedan a su lado
      indentWidth = children[0].bounds.width + padding;
      // Counts the text lines that fit beside the child. For example, a child 30 px tall with a 12
      // px font gives 1 + 2 = 3 lines.
      indentLines = 1 + children[0].bounds.height / font.getHeight();

      // Dividir el texto en dos partes:
      //   1) Líneas al lado del hijo (ancho reducido)
      //   2) Líneas debajo (ancho completo)
      Vector collected = new Vector();
      // Width left beside the child: an inner width of 100 and a child 30 wide give indentWidth 32
      // and 68 px here.
      int reducedWidth = iWidth - indentWidth;

      // indentLines is passed to wrap as its limit on the line count.
      String[] parts = font.wrap(
          text, reducedWidth, indentLines);
      // wrap can return fewer parts than asked for, so clamp the count before indexing parts.
      indentLines = Math.min(indentLines, parts.length);

      for(int i = 0; i < indentLines; i++)
        collected.addElement(parts[i]);

      // Si sobró texto, envolverlo con el ancho completo
      if(parts.length > indentLines) {
        // Only the last part is treated as the remainder, and it is rewrapped at the full inner
        // width.
        String[] rest = font.wrap(
            parts[parts.length - 1], iWidth, -1);
        for(int i = 0; i < rest.length; i++)
          collected.addElement(rest[i]);
      }

      lines = new String[collected.size()];
      collected.copyInto(lines);
    }
    else if(text != null) {
      // ── Caso: texto simple sin hijo ──────────────────
      int maxWidth = 0;

      // A line that does not fit is split at the last separator that fits. The tail goes into a
      // new sibling inserted right after this widget, which needs a non-null parent.
      if(font.stringWidth(text) >= iWidth) {
        // El texto no cabe → se parte y el resto pasa a un widget nuevo
        maxWidth = iWidth;

        Widget container = parent;

        // Buscar el último separador que quepa en iWidth píxeles
        int end_x = 0, last_space = 0;
        int start_char = 0;
        // Stops at the first character that would pass iWidth, so start_char counts the characters
        // that fit.
        while(start_char < text.length() &&
              end_x + font.charWidth(text.charAt(start_char)) <=
              iWidth) {
          char c = text.charAt(start_char);
          end_x += font.charWidth(c);
          start_char++;
          // last_space is the index just past the separator, so the separator stays on this line.
          // A value of 0 means no separator fit, and the text is only wrapped.
          if(c == ' ' || c == '\r' || c == '\n' ||
             c == ':' || c == '.'  || c == ',')
            last_space = start_char;
        }

        // Dividir en [parte visible] + [resto]
        if(last_space > 0 && last_space < this.text.length()) {
          // Only an exact TextBlock splits into another TextBlock. Every other class reaches the else
          // branch and must be a LinkItem, or the cast there throws.
          if(getClass() == TextBlock.class)
          {
            TextBlock ts = new TextBlock(
                text.substring(last_space), fontId, browser);
            if(highlighted)
              ts.highlight();
            // The tail keeps this block's font, highlight and scrollOffset, so both parts look the
            // same.
            ts.scrollOffset = scrollOffset;
            container.insertAfter(this, ts);
          }
          else
          {
            LinkItem link = new LinkItem(
                text.substring(last_space), "", browser);

            // Registrar en el árbol detrás de este widget
            container.insertAfter(this, link);

            // Heredar el highlight si corresponde
            if(highlighted)
              link.highlight();

            link.scrollOffset = scrollOffset;
            ((LinkItem) this).linkNext(link);
          }

          // This must run after the tail substring is taken, because it shortens text.
          text = text.substring(0, last_space);
        }
      }

      // Envolver el texto restante al ancho disponible
      lines = font.wrap(
          text, iWidth, -1);

      // Medir el ancho real de la línea más larga
      for(int i = 0; i < lines.length; i++)
        maxWidth = Math.max(maxWidth,
            font.stringWidth(lines[i]));

      // The bounds width shrinks to the longest wrapped line, not the offered width.
      iWidth = maxWidth;
    }
    else {
      // Sin texto ni hijo → ancho cero
      iWidth = 0;
    }

    // If there is no child and no text, lines keeps its earlier value and the size is left
    // unchanged.
    if(lines != null)
      bounds.setSize(iWidth + margin,
          lines.length * (font.getHeight() + 2) + margin);
  }

  // ── Pintado ───────────────────────────────────────────────

  public void paint(Graphics g) {
    // A block that has not been laid out paints nothing.
    if(lines == null)
      return;

    // Si el modo debug de bounds está activo, pintar el rectángulo verde
    if(Config.drawBounds) {
      g.setColor(0x00ff00);
      g.drawRect(
          bounds.x + 1, bounds.y + 1,
          bounds.width - 2, bounds.height - 2);
    }

    // Pintar el hijo primero
    if(childCount > 0)
      children[0].paint(g);

    Font font = BrowserView.getFont(fontId);

    font.setHighlighted(highlighted);
    // Highlight and mode are set on each paint, because the font is fetched again by its id.
    font.setMode(scrollOffset);

    // The line pitch is font height + 2, the same pitch layout used for bounds.height. The block
    // therefore starts at bounds.y + margin + padding, and with padding 2 the first line is drawn
    // at bounds.y + 4.
    int lineHeight = font.getHeight() + 2;

    // Alinear el bloque de líneas al borde inferior de los bounds
    int lineY = bounds.y + (bounds.height - (lines.length * lineHeight))
         + padding;

    // X inicial: a la derecha de la indentación o en el padding
    int left = bounds.x + padding;

    for(int i = 0; i < lines.length; i++) {
      // indentLines is only set when a child is laid out, and only those lines are shifted past
      // the child.
      if(i < indentLines)
        // Esta línea está al lado del hijo
        font.drawString(lines[i], left +
            indentWidth, lineY - 2, 0, g);
      else
        // Esta línea está debajo del hijo
        font.drawString(lines[i], left, lineY - 2, 0, g);

      lineY += lineHeight;
    }

    // Desactivar el resaltado para no afectar el siguiente widget
    font.setHighlighted(false);
  }
}
