/*
 * Describes one highlight: its position index, an optional group, the painter that draws it and an
 * active flag. Instances are made through Builder. Builder defaults to inactive, NO_GROUP and a
 * green DEFAULT_PAINTER. Apart from rank, every field is final and set once from the builder, and
 * highlights sort by index alone.
 */
package sum.ee.ui;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Models a highlight with its index, group, painter and active flag;
 * highlights are ordered by index.
 */
public class Highlight implements Comparable<Object>{
	public static final Color LIGHT_RED = new Color(255, 219, 219);
	public static final Color GREEN = Color.GREEN;
	public static final Color LIGHT_BLUE = new Color(179, 218, 255);
	public static final Color BLUE_GRAY = new Color(174,189,232);
	public static final Highlighter.HighlightPainter DEFAULT_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(GREEN);
	public static final int NO_GROUP = -1;
    private final int index;
    private final int group;
	private final boolean active;
    private final Highlighter.HighlightPainter painter;
    /**
     * The builder does not set rank, so it stays 0 until setRank is called.
     */
    private int rank;
    
    private Highlight(Builder builder) {
        active = builder.active;
        index =  builder.index;
        group = builder.group;
        painter = builder.painter;
    }

    public int getIndex() {
    	return index;
    }
    
    public int getGroup() {
    	return group;
    }
   
    public Highlighter.HighlightPainter getPainter() {
    	return painter;
    }

    public boolean isActive() {
    	return active;
    }

    public int compareIndex(Highlight w) {
    	// Only index is compared, so two highlights with equal indices compare as 0 even when
    	// their group, painter or active flag differ.
    	return Integer.valueOf(index).compareTo(Integer.valueOf(w.index));
    }
    
    public void setRank(int r) {
    	rank = r;
    }
    
    public int getRank() {
    	return rank;
    }

    @Override
	public int compareTo(Object obj) {
		// The cast means passing anything other than a Highlight throws ClassCastException.
		return this.compareIndex((Highlight) obj);
	}

    public static class Builder {
        // required parameters
        private final int index;

        public Builder(int index) {
            this.index = index;
        }

        // optional parameters
        private boolean active = false;
        private int group = NO_GROUP;
        private Highlighter.HighlightPainter painter = DEFAULT_PAINTER;

        public Builder setGroup(int g) {
        	group = g;
        	return this;
        }
       
        /**
         * Each call creates a fresh painter for the given colour; the colour constants above can
         * be passed here.
         */
        public Builder setPainter(Color color) {
            painter = new DefaultHighlighter.DefaultHighlightPainter(color);
            return this;
        }

        public Builder setActive(boolean a) {
            active = a;
            return this;
       }

        /**
         * build can be called repeatedly; each call yields an independent Highlight with the
         * builder's current values.
         */
        public Highlight build() {
            return new Highlight(this);
        }
    }

}
