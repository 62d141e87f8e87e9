/*
 * Base for Swing actions that fill in their name, tooltip, icons and accelerator from strings
 * through init.
 */
package de.obnoro.photography.tools;

import de.zalririo.tools.ui.KeyStrokes;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class CommandAction extends AbstractAction
{
  /**
   * A null or empty icon or key stroke argument leaves that property unset; icon paths are looked
   * up as class-path resources.
   */
  protected void init
  (
    String sName,
    String sToolTipText,
    String sSmallIcon,
    String sLargeIcon,
    String sKeyStroke
  )
  {
    putValue(AbstractAction.NAME, sName);
    putValue(AbstractAction.SHORT_DESCRIPTION, sToolTipText);
    if
    (
      sSmallIcon != null
      &&
      sSmallIcon.length() > 0
    )
    {
      putValue(AbstractAction.SMALL_ICON, new ImageIcon(CommandAction.class.getClassLoader().getResource(sSmallIcon)));
    }
    if
    (
      sLargeIcon != null
      &&
      sLargeIcon.length() > 0
    )
    {
      // Stored under a plain "LargeIcon" key rather than a standard Action constant.
      putValue("LargeIcon", new ImageIcon(CommandAction.class.getClassLoader().getResource(sLargeIcon)));
    }
    if
    (
      sKeyStroke != null
      &&
      sKeyStroke.length() > 0
    )
    {
      // A "MAP:" prefix is cut off, four characters, and the rest goes to KeyStrokes; any other
      // text is parsed by KeyStroke.getKeyStroke, which gives null for a string it cannot parse.
      if (sKeyStroke.startsWith("MAP:"))
      {
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStrokes.getKeyStroke(sKeyStroke.substring(4)));
      }
      else
      {
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(sKeyStroke));
      }
    }
  }

}
