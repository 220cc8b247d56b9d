package view;

import java.awt.Color;

/**
 * Color holder whose inner (fill) and outer colors are joined by a table of interpolated colors,
 * looked up by index or by a value between minValue and maxValue.
 */
public class GradientColorHolder extends DoubleColorHolder{

    protected Color[] colorsGradient;
    protected double minValue;
    protected double maxValue;
    protected double centerValue;
    protected Color centerColor;
    protected int maxNumberOfColors;

    /**
     * Default parameter.
     * 
     * @param minValue The minimum value for linking
     * @param maxValue The maximum value for linking (edge value)
     * @param colorInner The inner color
     * @param colorOuter The outer color
     * @param maxNumberOfColors maximum number of colors.
     * @param description The name/string that will be used for labels, etc.
     */
    public GradientColorHolder(double minValue, double maxValue, Color colorInner, Color colorOuter, int maxNumberOfColors, String description){
        // The parent takes the outer color first and the inner color second; setColors then
        // assigns both fields again and builds the table.
        super(colorOuter, colorInner, description);
        this.minValue = minValue;
        this.maxValue = maxValue;
        setColors(colorInner, colorOuter, maxNumberOfColors);
        
    }

    /**
     * The 3 color variant.
     * 
     * @param minValue The minimum value for linking
     * @param centerValue The value in the center of the gradient
     * @param maxValue The maximum value for linking (edge value)
     * @param colorInner The inner color
     * @param centerColor The color in the center of the gradient
     * @param colorOuter The outer color
     * @param maxNumberOfColors maximum number of colors.
     * @param description The name/string that will be used for labels, etc.
     */    
    public GradientColorHolder(double minValue, double centerValue, double maxValue, Color colorInner, Color centerColor, Color colorOuter, int maxNumberOfColors, String description){
        // Builds the three-color table from inner over center to outer.
        super(colorOuter, colorInner, description);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.centerColor = centerColor;
        this.centerValue = centerValue;
        calcColors(colorInner, centerColor, colorOuter, maxNumberOfColors);
        
    }
    
    
 
    
    
    public Color getGradientColor(int index){
        return colorsGradient[index];
    }
    
    /**
     * Values at or below minValue give the inner color and values at or above maxValue give the
     * outer color. Values in between are scaled onto the table, so the index stays in [0, length).
     * Example: min 0, max 100, 50 entries, value 30 gives index 30*50/100 = 15.
     */
    public Color getGradientColor(double value){
        if(value <= minValue){
            return fillColor;
        }else if(value >= maxValue){
            return color;
        }else{
            return colorsGradient[(int)((value-minValue)*(colorsGradient.length)/(maxValue-minValue))];
        }
    }
    
    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
    
    @Override
    public void setColor(Color color){
        super.setColor(color);
        // The table is built again with the center color and the cap it was last built with.
        calcColors(fillColor, centerColor, this.color, maxNumberOfColors);
    }
    
    @Override
    public void setFillColor(Color colorInner){
        super.setFillColor(colorInner);
        calcColors(fillColor, centerColor, color, maxNumberOfColors);
    }

    /**
     * The table gets one entry per step of the largest channel difference, capped at
     * maxNumberOfColors, and at least one. Example: inner (0,0,0,255) and outer (200,100,0,255)
     * give 200 entries. Entry 100 is (100,50,0,255).
     */
    public void setColors(Color colorInner, Color colorOuter, int maxNumberOfColors) {
        fillColor = colorInner;
        color = colorOuter;
        this.maxNumberOfColors = maxNumberOfColors;
        
        int dr= colorOuter.getRed()-colorInner.getRed();
        int dg= colorOuter.getGreen()-colorInner.getGreen();
        int db= colorOuter.getBlue()-colorInner.getBlue();
        int da= colorOuter.getAlpha()-colorInner.getAlpha();
        
        int colordifferences=Math.max(Math.max(Math.max(Math.abs(da), Math.abs(dr)), Math.abs(dg)), Math.abs(db));
        
        colorsGradient = new Color[Math.max(1, Math.min(colordifferences, maxNumberOfColors))];

        for(int i = 0 ; i < colorsGradient.length; i++){
            // f runs from 0 up to (length-1)/length, so the last entry stops one step short of the
            // outer color.
            double f=(double)i/colorsGradient.length;
            colorsGradient[i]=new Color((int)(colorInner.getRed()+dr*f),(int)(colorInner.getGreen()+dg*f),(int)(colorInner.getBlue()+db*f),(int)(colorInner.getAlpha()+da*f));
        }
    }
    
    /**
     * Builds two segments, inner to center and center to outer, each sized like setColors. With a
     * null center it falls back to the two-color table. Lookups by value spread evenly over the
     * whole table, so the center color lands at index length1, not at centerValue.
     */
    public void calcColors(Color colorInner, Color colorCenter, Color colorOuter, int maxNumberOfColors) {
        fillColor = colorInner;
        color = colorOuter;
        centerColor = colorCenter;
        this.maxNumberOfColors = maxNumberOfColors;
        
        if(centerColor == null){
            setColors(colorInner, colorOuter, maxNumberOfColors);
            return;
        }
        
        int dr= colorCenter.getRed()-colorInner.getRed();
        int dg= colorCenter.getGreen()-colorInner.getGreen();
        int db= colorCenter.getBlue()-colorInner.getBlue();
        int da= colorCenter.getAlpha()-colorInner.getAlpha();
        
        int dro= colorOuter.getRed()-colorCenter.getRed();
        int dgo= colorOuter.getGreen()-colorCenter.getGreen();
        int dbo= colorOuter.getBlue()-colorCenter.getBlue();
        int dao= colorOuter.getAlpha()-colorCenter.getAlpha();
        
        int colordifferences=Math.max(Math.max(Math.max(Math.abs(da), Math.abs(dr)), Math.abs(dg)), Math.abs(db));
        int colordifferences2=Math.max(Math.max(Math.max(Math.abs(dao), Math.abs(dro)), Math.abs(dgo)), Math.abs(dbo));
        int length1 = Math.max(1, Math.min(colordifferences, maxNumberOfColors));
        int length2 = Math.max(1, Math.min(colordifferences2, maxNumberOfColors));
        
        colorsGradient = new Color[length1+length2];

        for(int i = 0 ; i < length1; i++){
            // Dividing by length+1 keeps each segment short of its end color.
            double f=(double)i/(length1+1);
            colorsGradient[i]=new Color((int)(colorInner.getRed()+dr*f),(int)(colorInner.getGreen()+dg*f),(int)(colorInner.getBlue()+db*f),(int)(colorInner.getAlpha()+da*f));
        }
        
        for(int i = 0 ; i < length2; i++){
            double f=(double)i/(length2+1);
            colorsGradient[i+length1]=new Color((int)(colorCenter.getRed()+dro*f),(int)(colorCenter.getGreen()+dgo*f),(int)(colorCenter.getBlue()+dbo*f),(int)(colorCenter.getAlpha()+dao*f));
        }
    }
    
}
