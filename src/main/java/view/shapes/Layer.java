/*
 * Groups paintings under one name, key and shared colour holder, with separate switches for the
 * map and the legend. MapViewer paints the paintings in list order and leaves a layer out while
 * visibleInMap is false. The legend lists a layer only when both switches are on, labelled by its
 * label.
 */
package view.shapes;

import java.util.ArrayList;
import java.util.List;

import view.ColorHolder;

/**
 * PaintInfos shown under one name and color, in the map and in its legend.
 */
public class Layer {

    private final String name;
    /**
     * Main sets it to "way" or "node" for the element kind.
     */
    private final String key;
    private final ColorHolder colorHolder;
    private final List<PaintInfo> paintInfos = new ArrayList<PaintInfo>();
    private String label;
    private boolean visibleInMap = true;
    /**
     * Has no effect while visibleInMap is false, because the legend needs both switches on.
     */
    private boolean visibleInLegende = true;

    public Layer(String name, String key, ColorHolder colorHolder) {
        this.name = name;
        this.key = key;
        this.colorHolder = colorHolder;
        // The label starts as the name; setLabel changes only what the legend shows.
        this.label = name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the display name, first the name
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ColorHolder getColorHolder() {
        return colorHolder;
    }

    public boolean isVisibleInMap() {
        return visibleInMap;
    }

    public void setVisibleInMap(boolean visibleInMap) {
        this.visibleInMap = visibleInMap;
    }

    public boolean isVisibleInLegende() {
        return visibleInLegende;
    }

    public void setVisibleInLegende(boolean visibleInLegende) {
        this.visibleInLegende = visibleInLegende;
    }

    public void add(PaintInfo paintInfo) {
        paintInfos.add(paintInfo);
    }

    /**
     * The live list, so additions show only after the viewer's needMapUpdate.
     */
    public List<PaintInfo> getPaintInfos() {
        return paintInfos;
    }
}
