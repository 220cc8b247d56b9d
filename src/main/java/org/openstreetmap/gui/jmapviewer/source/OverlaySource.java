package org.openstreetmap.gui.jmapviewer.source;

import java.awt.Color;

/**
 * Background source that also supplies legend URLs and transparency. getLegendeUrl may return
 * null.
 */
public interface OverlaySource extends BackgroundSource {
	
	/** Get the URL of the legend (if legend is present)
     * @return url (as String[] for multi layer)
     */
    public String[] getLegendeUrl();
    
    /**
     * @return true, if map tiles are transparent
     */
    public boolean hasTransparentBackground();
    
    public Color backgroundColor();
}
