/*
 * Keeps eight display properties in one map keyed by the int constants below, with typed accessors
 * that cast on the way out. A slot that was never set reads as null, and setting null stores null.
 * Subclasses can call getSlot and setSlot directly, including with other keys. Storing a value of
 * the wrong type under one of these keys makes the matching getter throw ClassCastException; for
 * example, an ImageIcon stored under TITLE_SLOT breaks getTitle.
 */
package sum.ee.ui.callstack;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class SlotHolder {

    public String getTitle() {
        return (String) getSlot(TITLE_SLOT);
    }

    public void setTitle(String value) {
        setSlot(TITLE_SLOT, value);
    }

    public String getDescription() {
        return (String) getSlot(DESCRIPTION_SLOT);
    }

    public void setDescription(String value) {
        setSlot(DESCRIPTION_SLOT, value);
    }

    public String getFooter() {
        return (String) getSlot(FOOTER_SLOT);
    }

    public void setFooter(String value) {
        setSlot(FOOTER_SLOT, value);
    }

    public String getLabel() {
        return (String) getSlot(LABEL_SLOT);
    }

    public void setLabel(String value) {
        setSlot(LABEL_SLOT, value);
    }

    public ImageIcon getIcon() {
        return (ImageIcon) getSlot(ICON_SLOT);
    }

    public void setIcon(ImageIcon value) {
        setSlot(ICON_SLOT, value);
    }

    public String getTooltip() {
        return (String) getSlot(TOOLTIP_SLOT);
    }

    public void setTooltip(String value) {
        setSlot(TOOLTIP_SLOT, value);
    }

    public String getHint() {
        return (String) getSlot(HINT_SLOT);
    }

    public void setHint(String value) {
        setSlot(HINT_SLOT, value);
    }

    public String getExtra() {
        return (String) getSlot(EXTRA_SLOT);
    }

    public void setExtra(String value) {
        setSlot(EXTRA_SLOT, value);
    }
    

    protected Object getSlot(int slot) {
        return slots.get(slot);
    }

    protected void setSlot(int slot, Object value) {
        slots.put(slot, value);
    }

    /**
     * Keys must stay distinct: a new slot needs an unused int, or two properties would share one
     * map entry.
     */
    public static final int TITLE_SLOT = 0;
    public static final int ICON_SLOT = 1;
    public static final int DESCRIPTION_SLOT = 2;
    public static final int TOOLTIP_SLOT = 3;
    public static final int FOOTER_SLOT = 4;
    public static final int LABEL_SLOT = 5;
    public static final int HINT_SLOT = 6;
    public static final int EXTRA_SLOT = 7;

    /**
     * A plain HashMap with no synchronization, so every access is expected from one thread at a
     * time.
     */
    private final Map<Integer, Object> slots = new HashMap<>();
}
