/*
 * Builds a Swing panel that lists the viewer's layers as rows and lets the user toggle map and
 * legend visibility, rename a layer, pick its colors and change its paint order. refreshLayerList
 * throws away every row and builds them again from viewer.getLayers(), so each handler that edits
 * the list or a label calls it afterwards. Handlers change the shared layer objects and the
 * viewer's list in place, then ask the viewer to recompute and repaint. The rows are shown in
 * reverse list order, so the first row is the layer painted last.
 */
package view;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import view.shapes.Layer;

public class LayerOrganizerPanel extends JPanel{
    
    /**
     * Supplies the live layer list that the rows read and the order buttons reorder, and receives
     * every recompute and repaint request.
     */
    MapViewer viewer;
    /**
     * Holds one row per layer; its contents are removed and rebuilt on each refresh.
     */
    JPanel listPanel;
    /**
     * Hidden rather than disposed when closed, so the same frame can be shown again.
     */
    JFrame framePaintInfoView;
    
    
    public LayerOrganizerPanel(MapViewer viewer){
        
        this.setLayout(new BorderLayout());
        this.add(new JLabel("TOP -- last painted"), BorderLayout.NORTH);
        this.add(new JLabel("BOTTOM -- first painted"), BorderLayout.SOUTH);
        
        this.viewer = viewer;
        listPanel = new JPanel();
        
        this.add(new JScrollPane(listPanel), BorderLayout.CENTER);
        // The viewer field must be set before this call because refreshLayerList reads its layer
        // list.
        refreshLayerList();
        framePaintInfoView = new JFrame("PaintInfo");
        framePaintInfoView.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }
    
    /**
     * Rebuilds every row from scratch, so earlier rows and their listeners are dropped and each
     * new listener holds its own layer. It is final because the constructor calls it.
     */
    public final void refreshLayerList(){
        int nb_elements=viewer.getLayers().size();
        listPanel.removeAll();
        // One column with one grid row per layer, so all rows get equal height.
        listPanel.setLayout(new GridLayout(nb_elements,1));
        
        ArrayList<Layer> layers=new ArrayList<Layer>(viewer.getLayers());
        Collections.reverse(layers); // To start with the last layer, which is in the top position
        
        // Index of the row in display order, where 0 is the top row, the last layer in the
        // viewer's list.
        int position=0;
        
        for(final Layer layer:layers){
            
            JPanel panel=new JPanel(new BorderLayout());
            JPanel panelLeft=new JPanel(new BorderLayout());
            
            // Each checkbox starts from the layer's current flag, so a rebuilt list keeps showing
            // the real state.
            final JCheckBox checkVisible=new JCheckBox("   ", layer.isVisibleInMap());
            checkVisible.setToolTipText("Visible in map");
            final JCheckBox checkVisibleLegend=new JCheckBox("   ", layer.isVisibleInLegende());
            checkVisibleLegend.setToolTipText("Show legend entry");
            
            // The button shows a fixed text, not the layer's label, and the label is only edited
            // through the dialog it opens.
            final JButton buttonLayerName=new JButton("''");
            buttonLayerName.setToolTipText("Rename layer");
            
            checkVisible.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent ae) {
                    layer.setVisibleInMap(checkVisible.isSelected());
                    // getGraphics can return null when the viewer is not displayable. The null
                    // check only guards dispose, and the context is released right after the
                    // legend is measured.
                    Graphics2D g = (Graphics2D)viewer.getGraphics();
                    viewer.recomputeLegend(g);
                    if (g != null) { g.dispose(); }
                    // Map visibility affects the drawn shapes, so they are recalculated. The
                    // legend checkbox below skips this and only redoes the legend.
                    viewer.recalculateShapes();
                    viewer.needMapUpdate();
                    viewer.repaint();
                }
            });
            
            checkVisibleLegend.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent ae) {
                    layer.setVisibleInLegende(checkVisibleLegend.isSelected());
                    Graphics2D g = (Graphics2D)viewer.getGraphics();
                    viewer.recomputeLegend(g);
                    if (g != null) { g.dispose(); }
                    viewer.repaint();
                }
            });
            
            buttonLayerName.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    // showInputDialog returns null on cancel, and an unchanged name is also
                    // ignored, so neither triggers a redraw.
                    String newname=JOptionPane.showInputDialog(listPanel, "New display name for layer",layer.getLabel());
                    if(newname!=null && !newname.equals(layer.getLabel())) { layer.setLabel(newname); Graphics2D g = (Graphics2D)viewer.getGraphics(); viewer.recomputeLegend(g); if (g != null) { g.dispose(); } viewer.recalculateShapes(); viewer.needMapUpdate(); viewer.repaint();  refreshLayerList(); }

                }
            });
            
            final JLabel labelOuterColor= new JLabel(layer.getColorHolder().getDescription()+" ("+layer.getName()+")");
            labelOuterColor.setOpaque(true);
            Color c = layer.getColorHolder().getTilingColor();
            labelOuterColor.setBackground(c);
            // Weighted brightness picks a readable text color against the label's background. Pure
            // red gives sqrt(0.3*255*255), about 139.7, so the text is black; pure blue gives
            // about 86.1, so the text is white.
            double brightness = Math.sqrt(0.3d * c.getRed() * c.getRed() + 0.587d * c.getGreen() * c.getGreen() + 0.114d * c.getBlue() * c.getBlue()); 
            if (brightness < 130){
                labelOuterColor.setForeground(Color.WHITE);
            }else{
                labelOuterColor.setForeground(Color.BLACK);
            }
            labelOuterColor.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent me) {
                    //need for cancle
                    final Color originalColor = layer.getColorHolder().getColor();
                    // The chooser opens on getColor(), but the label's background shows
                    // getTilingColor().
                    final JColorChooser colorChooser = new JColorChooser(layer.getColorHolder().getColor());
                    ColorSelectionModel model = colorChooser.getSelectionModel();
                    // Applies each color the user moves through to the layer at once as a live
                    // preview. The label itself only changes when OK is pressed.
                    ChangeListener changeListener = new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent evt) {
                            ColorSelectionModel model = (ColorSelectionModel)evt.getSource();
                            layer.getColorHolder().setColor(model.getSelectedColor());
                            viewer.needMapUpdate();
                            viewer.repaint();
                        }
                      };
                    model.addChangeListener(changeListener);

                    colorChooser.setVisible(true);                    

                    // Modal dialog. OK commits the chooser's color and recolors the label, while
                    // cancel restores the color saved before the dialog opened and undoes the
                    // preview.
                    JDialog dialog = JColorChooser.createDialog(LayerOrganizerPanel.this, "Choose a Color", true,colorChooser,
                    new ActionListener(){ public void actionPerformed(ActionEvent ae){ layer.getColorHolder().setColor(colorChooser.getColor());
                    Color c = layer.getColorHolder().getTilingColor();
                    labelOuterColor.setBackground(c);
                    double brightness = Math.sqrt(0.3d * c.getRed() * c.getRed() + 0.587d * c.getGreen() * c.getGreen() + 0.114d * c.getBlue() * c.getBlue()); 
                    if (brightness < 130){
                        labelOuterColor.setForeground(Color.WHITE);
                    }else{
                        labelOuterColor.setForeground(Color.BLACK);
                    }
                    // needMapUpdate comes before repaint so that the repaint draws the map again
                    // with the new color.
                    viewer.needMapUpdate();viewer.repaint(); } },
                    new ActionListener(){ public void actionPerformed(ActionEvent ae){ layer.getColorHolder().setColor(originalColor); viewer.needMapUpdate(); viewer.repaint(); } } );
                    dialog.setVisible(true);

                }
            });
            
            JPanel panelColor=new JPanel();
            
            // Holders with a fill color get a second label, and each label edits its own color.
            if(layer.getColorHolder() instanceof DoubleColorHolder){
                panelColor.setLayout(new GridLayout(1,2));
                
                panelColor.add(labelOuterColor);
                // In this layout the layer name is dropped from the outer label, and the inner
                // label shows the key instead.
                labelOuterColor.setText(layer.getColorHolder().getDescription());
                
                JLabel labelInnerColor=new JLabel("("+layer.getKey()+")");
                labelInnerColor.setOpaque(true);
                final DoubleColorHolder dch=((DoubleColorHolder)layer.getColorHolder());
                
                // Like the outer label, the inner one shows the fill's tiling color while its
                // chooser edits the fill color.
                c = dch.getFillColorTiling();
                labelInnerColor.setBackground(c);
                brightness = Math.sqrt(0.3d * c.getRed() * c.getRed() + 0.587d * c.getGreen() * c.getGreen() + 0.114d * c.getBlue() * c.getBlue()); 
                        if (brightness < 130){
                            labelInnerColor.setForeground(Color.WHITE);
                        }else{
                            labelInnerColor.setForeground(Color.BLACK);
                        }
                labelInnerColor.addMouseListener(new MouseAdapter(){
                    @Override
                    public void mouseClicked(MouseEvent me) {
                        //need for cancle
                        final Color originalColor = dch.getFillColor();
                        // The saved fill color lets cancel undo the live preview, as with the
                        // outer color.
                        final JColorChooser colorChooser = new JColorChooser(originalColor);
                        ColorSelectionModel model = colorChooser.getSelectionModel();
                        ChangeListener changeListener = new ChangeListener() {
                            @Override
                            public void stateChanged(ChangeEvent evt) {
                                ColorSelectionModel model = (ColorSelectionModel)evt.getSource();
                                dch.setFillColor(model.getSelectedColor());
                                viewer.needMapUpdate();
                                viewer.repaint();
                            }
                          };
                        model.addChangeListener(changeListener);

                        colorChooser.setVisible(true);

                        // Same OK and cancel handling as the outer color, applied to the fill
                        // color through setFillColor.
                        JDialog dialog = JColorChooser.createDialog(LayerOrganizerPanel.this, "Choose Inner Color", true,colorChooser,
                        new ActionListener(){ public void actionPerformed(ActionEvent ae){ dch.setFillColor(colorChooser.getColor()); 
                        Color c = dch.getFillColorTiling();
                        labelInnerColor.setBackground(c);
                        double brightness = Math.sqrt(0.3d * c.getRed() * c.getRed() + 0.587d * c.getGreen() * c.getGreen() + 0.114d * c.getBlue() * c.getBlue()); 
                        if (brightness < 130){
                            labelInnerColor.setForeground(Color.WHITE);
                        }else{
                            labelInnerColor.setForeground(Color.BLACK);
                        }
                        viewer.needMapUpdate();viewer.repaint(); } },
                        new ActionListener(){ public void actionPerformed(ActionEvent ae){ dch.setFillColor(originalColor); viewer.needMapUpdate(); viewer.repaint(); } } );
                        dialog.setVisible(true);

                    }
                });
                panelColor.add(labelInnerColor);
            }else{
                // A single-color holder gets one label that fills the whole color area.
                panelColor.setLayout(new BorderLayout());
                panelColor.add(labelOuterColor, BorderLayout.CENTER);
            }
            
            // The GridLayout places the buttons in the order they are added, with UP above DOWN,
            // so each row is two button heights tall.
            JPanel panelOrder= new JPanel(new GridLayout(2,1));
            JButton buttonUP=new JButton("UP");
            JButton buttonDown=new JButton("DOWN");
            // The top row is already painted last, so UP wraps it to the bottom of the list and
            // the button says BOTTOM.
            if(position==0){
                buttonUP.setText("BOTTOM");
            }
            // The bottom row is the first in the list, and DOWN wraps it to the end, so the button
            // says TOP.
            if(position==viewer.getLayers().size()-1){
                buttonDown.setText("TOP");
            }
            panelOrder.add(buttonUP,BorderLayout.NORTH);
            panelOrder.add(buttonDown,BorderLayout.SOUTH);
            panel.add(panelOrder,BorderLayout.EAST);
            
            
            buttonUP.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        int position=-1;
                        // Looks the layer up again by identity, because the list may have been
                        // reordered since this row was built.
                        for(int i=0;i<viewer.getLayers().size();i++){if(viewer.getLayers().get(i)==layer){position=i;break;}}
                        if(position==viewer.getLayers().size()-1){
                            // Moves the layer from the end of the list to index 0, so a layer on
                            // top wraps to the bottom.
                            viewer.getLayers().remove(position); viewer.getLayers().add(0,layer);
                            Point p = MouseInfo.getPointerInfo().getLocation();
                            Robot r = new Robot();
                            // After the rebuild the layer's row is size-1 rows lower. The pointer
                            // moves down by that many rows of two button heights, so it stays over
                            // the same layer.
                            r.mouseMove((int)p.getX(),(int) (p.getY()+buttonDown.getHeight()*2*(viewer.getLayers().size()-1)));
                        }else{
                            // Swaps the layer with its successor. For [A,B,C] with A at 0,
                            // removing gives [B,C] and inserting at 1 gives [B,A,C], so A is
                            // painted later and moves up one row.
                            viewer.getLayers().remove(position); viewer.getLayers().add(position+1,layer);
                            Point p = MouseInfo.getPointerInfo().getLocation();
                            Robot r = new Robot();
                            r.mouseMove((int)p.getX(), (int)(p.getY()-buttonDown.getHeight()*2));
                        }

                        // If new Robot() throws, these steps are skipped and the catch only logs,
                        // though the list has already been reordered.
                        viewer.recalculateShapes(); viewer.needMapUpdate(); viewer.repaint();
                        // Rebuilds the rows so that row order, button texts and captured positions
                        // match the new list.
                        refreshLayerList();
                        listPanel.repaint();

                    } catch (AWTException ex) {
                        Logger.getLogger(LayerOrganizerPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            buttonDown.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        int position=-1;
                        for(int i=0;i<viewer.getLayers().size();i++){if(viewer.getLayers().get(i)==layer){position=i;break;}}
                        // The first layer in the list, the bottom row, wraps to the end of the
                        // list and becomes the top row.
                        if(position==0){
                            viewer.getLayers().remove(position); viewer.getLayers().add(layer); 
                            Point p = MouseInfo.getPointerInfo().getLocation();
                            Robot r = new Robot();
                            // The row moves up by size-1 rows, so the pointer moves up by the same
                            // distance.
                            r.mouseMove((int)p.getX(), (int)(p.getY()-buttonDown.getHeight()*2*(viewer.getLayers().size()-1)));
                        }else{
                            // Swaps the layer with its predecessor. For [A,B,C] with C at 2,
                            // removing gives [A,B] and inserting at 1 gives [A,C,B], so C moves
                            // down one row.
                            viewer.getLayers().remove(position); viewer.getLayers().add(position-1,layer);
                            Point p = MouseInfo.getPointerInfo().getLocation();
                            Robot r = new Robot();
                            // Screen y grows downward, so a row one place lower means adding two
                            // button heights.
                            r.mouseMove((int)p.getX(), (int)(p.getY()+buttonDown.getHeight()*2));
                        }
                        viewer.recalculateShapes(); 
                        viewer.needMapUpdate(); viewer.repaint();
                        refreshLayerList();
                        listPanel.repaint();

                    } catch (AWTException ex) {
                        Logger.getLogger(LayerOrganizerPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            panelLeft.add(checkVisible, BorderLayout.WEST);
            panelLeft.add(checkVisibleLegend, BorderLayout.CENTER);
            panelLeft.add(buttonLayerName,BorderLayout.EAST);
            
            panel.add(panelLeft, BorderLayout.WEST);
            panel.add(panelColor, BorderLayout.CENTER);
            
            listPanel.add(panel);
            position++;
        }
        // After removeAll and add, revalidate lays the new rows out again and repaint clears what
        // the old rows drew.
        listPanel.revalidate();
        listPanel.repaint();
    }

}
