/*
 * Runs a Swing window for drawing graphs with JGraphX and saving or loading them as CSV text.
 * Mouse and key handlers on the graph component add, select, move, resize and remove cells inside
 * model updates, each followed by a parallel-edge layout pass. The fields for direction, weights,
 * vertex size, display flags, colours and background image are shared state: a load resets them,
 * overrides them from header rows, clears the model through neuerGraph and only then adds vertices
 * and edges from matrix or list rows. Saving reverses this, toCSVString building the rows and
 * writeGraph putting the header rows in front.
 */
package grapheditor;

import com.Ostermiller.util.CSVParser;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxMultiplicity;
import com.mxgraph.view.mxStylesheet;

import graph.LicenceInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;

/**
 * The frame owns one mxGraph and one graph component for its whole life; new graphs and loaded
 * files clear and refill that same model instead of replacing it, so the listeners registered in
 * the constructor stay attached to the current graph.
 */
public class EditorGUI extends JFrame
{

    private mxGraph mxgraph;
    private mxGraphComponent gc;
    /**
     * Holds exactly one multiplicity; setEdgeStyle casts element 0 to EdgeCheck, so that slot must
     * keep an EdgeCheck.
     */
    private mxMultiplicity[] checks = new mxMultiplicity[1];

    private String guiTitle;

    /**
     * Image file name relative to the images folder of the working directory; the empty string
     * means no background, and writeGraph stores that case as 0 in the image row.
     */
    private String bildDatei = ""; // initially no image

    /**
     * Counter for the K labels of new vertices; neuerGraph resets it to 0 but deletions never
     * lower it, so after K1 to K3 exist and K2 is deleted the next vertex is K4.
     */
    private int nrKnoten = 0;

    /**
     * Set by neuerGraph and by csvDateiEinlesen; when true, loaded edges get Double weights as
     * their values and the edge popup offers the weight item.
     */
    private boolean weighted = false;
    /**
     * Passed to getEdgesBetween when loading and saving, so it decides whether an edge from A to B
     * and one from B to A count as the same edge; neuerGraph hands the same value to setEdgeStyle
     * for the arrowheads.
     */
    private boolean directed = false;
    private boolean bildAnzeigen;
    /**
     * Width and height in pixels for new vertices; the + and - keys change it by 2 and resize
     * existing vertices, and writeGraph writes it only when it differs from 30, the value a file
     * read starts with.
     */
    private int vertexSize = 30;

    /**
     * Edge weights shown
     */
    private boolean showEdgeWeights = false;
    /**
     * Vertex value shown
     */
    private boolean showVertexValue = false;
    /**
     * Vertex name shown
     */
    private boolean showVertexText = false;

    /**
     * Default vertex colours. csvDateiEinlesen puts this very array back into farbenKnoten before
     * reading, and writeGraph compares by reference, so a vertexColor row is written only when a
     * loaded file supplied its own.
     */
    private String[] stdFarbenKnoten = new String[]
            {
                    //0
                    "lightgrey",
                    //1
                    "#ACFFAB",
                    //2
                    "#ACFFED",
                    //3
                    "#ACC5ED",
                    //4
                    "#ACC582",
                    //5
                    "#E5C582",
                    //6
                    "#E5C5C2",
                    //7
                    "#D19FFD",
                    //8
                    "#FF9F8E",
                    //9
                    "#FF6158",
                    //10
                    "#FF61D4",
                    //11
                    "#FFDE6E",
                    //12
                    "#770000",
                    //13
                    "#007700",
                    //14
                    "#000077",
                    //15
                    "#777700",
                    //16
                    "#77a0e0",
                    //17
                    "#9912E4",
                    //18
                    "#783410",
                    //19
                    "#12a94e"
            };
    /**
     * Default edge colours in the order normal, marked, deleted; handled by loading and saving in
     * the same way as the vertex defaults.
     */
    private String[] stdFarbenKanten = new String[]
            {
                    "#606060", // normale Kante
                    "#FF5080", // markierte Kante
                    "#D0D0D0"  // gelöschte Kante
            };

    // die wirklich verwendeten (konstruiert wird mit std)
    private String[] farbenKnoten = stdFarbenKnoten;
    /**
     * These references are replaced by copies of a file's colour rows on load; since writeGraph
     * tests identity with the defaults, a file whose colour rows equal the defaults still gets its
     * colour rows written back on save.
     */
    private String[] farbenKanten = stdFarbenKanten;

    // für Mausklick
    private MouseEvent pressed;

    /**
     * The graph component sits inside this panel, which sits in a scroll pane; loading an image
     * sets the panel's preferred size to the image size so the scroll pane can reach all of it.
     */
    private JPanel jPGraph = new JPanel(new BorderLayout(), true);
    private JScrollPane jPGraphScrollPane = new JScrollPane(jPGraph);
    /**
     * Message area for selection reports, status lines and results of file actions.
     */
    private JTextArea jTAMeldungen = new JTextArea("");
    private JLabel jLGraphMode = new JLabel();
    private JLabel jLCopyright = new JLabel();
    private JLabel jLLizenzinfo = new JLabel();
    private JScrollPane jTAMeldungenScrollPane = new JScrollPane(jTAMeldungen);
    private JButton jButtonSpeichereGraph = new JButton();
    private JButton jButtonBackHome = new JButton();
    private JButton jButtonBildLaden = new JButton();
    private JButton jButtonBildLoeschen = new JButton();
    private JButton jButtonDateiEinlesen = new JButton();
    private JButton jButtonNeuerGraph = new JButton();
    private JFileChooser jFileChooserDateiEinlesen = new JFileChooser();
    private JFileChooser jFileChooserSpeichereGraph = new JFileChooser();
    private JFileChooser jFileChooserBildLaden = new JFileChooser();

    /**
     * The two popup items are created once and added to a new JPopupMenu on each popup trigger;
     * their listeners are attached in the constructor.
     */
    private JMenuItem jPMKanteJMenuItemSetzeKantengewicht = new JMenuItem("Setze Kantengewicht");
    private JMenuItem jPMKanteJMenuItemLöscheausgewählteObjekte = new JMenuItem("Lösche ausgewählte Objekte");

    /**
     * Constructor of GUI
     */
    public EditorGUI()
    {

        // Builds the window in one pass: graph settings, listeners, the message and licence rows
        // at the bottom, the button column on the right and the mode label on top; then it packs,
        // starts an empty undirected unweighted graph and shows the frame.
        super("Graph-Editor - ungespeichertes Dokument");

        guiTitle = "Graph-Editor";

        /*
        Generate main window
         */
        int frameWidth = 688;
        int frameHeight = 522;
        setSize(frameWidth, frameHeight);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers using the initial 688 by 522 size; on a 1920 by 1080 screen x is (1920-688)/2 =
        // 616 and y is (1080-522)/2 = 279. pack() later recomputes the size from the preferred
        // sizes, so the final window need not be exactly centered.
        int x = (d.width - getSize().width) / 2;
        int y = (d.height - getSize().height) / 2;
        setLocation(x, y);
        setResizable(true);

        /*
        Get the content pane
         */
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        /*
        Initialise the graph
         */
        mxgraph = new mxGraph();
        // These flags turn off label editing, resizing, cloning, dropping, splitting, bending,
        // loops, dangling edges and edges as endpoints, leaving selection, moving and drawing
        // edges between two vertices. Removals in this class call the model's remove directly.
        mxgraph.setCellsEditable(false);
        mxgraph.setAllowDanglingEdges(false);
        mxgraph.setConnectableEdges(false);
        mxgraph.setAllowLoops(false);
        mxgraph.setCellsDeletable(false);
        mxgraph.setCellsCloneable(false);
        mxgraph.setCellsDisconnectable(false);
        mxgraph.setCellsResizable(false);
        mxgraph.setAutoSizeCells(false);
        mxgraph.setDropEnabled(false);
        mxgraph.setSplitEnabled(false);
        mxgraph.setCellsBendable(false);

        // With multigraph off, a second edge between the same source and target is rejected;
        // disconnect-on-move off keeps edges attached when cells are moved.
        mxgraph.setDisconnectOnMove(false);
        mxgraph.setMultigraph(false);

        /*
        set checks for validtion of edges
         */
        checks[0] = new EdgeCheck();

        // Registers the edge rule with the graph so new connections drawn by the user are checked
        // against it.
        this.mxgraph.setMultiplicities(checks);


        /*
        Get w graph component for the graph
         */
        gc = new mxGraphComponent(mxgraph);


        // Press and release are forwarded separately: mousePressed stores the event that
        // mouseReleased later compares with, to tell a click from a drag.
        gc.getGraphControl().addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                graphControlMouseReleased(e);
            }

            public void mousePressed(MouseEvent e)
            {
                graphControlMousePressed(e);
            }
        });

        // The key listener sits on the component, so it must have keyboard focus for
        // graphControlKeyPressed to run.
        gc.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                graphControlKeyPressed(e);
            }
        });

        // Re-runs the parallel-edge layout on every drag event so edges joining the same two
        // vertices stay spread apart while a cell is moved.
        gc.getGraphControl().addMouseMotionListener(new MouseAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {

                mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
                layout.execute(mxgraph.getDefaultParent());
            }
        });


  /*
        Update for the Panel containi,g graph
         */
        jPGraph.add(gc);

        jPGraph.setPreferredSize(new Dimension(500, 340));
        jPGraph.setOpaque(true);
        jPGraph.setVisible(true);
        jPGraph.setBackground(Color.LIGHT_GRAY);
        jPGraph.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        gc.getViewport().setOpaque(true);

        // No image until jButtonBildLaden or a loaded file names one.
        gc.setBackgroundImage(null); // no background image at start

        cp.add(jPGraphScrollPane, BorderLayout.CENTER);


        JPanel bottom = new JPanel();
        bottom.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));

        jTAMeldungenScrollPane.setPreferredSize(new Dimension(521, 74));

        bottom.add(jTAMeldungenScrollPane);

        jLCopyright.setText("CC3.0 BY-NC-SA: Gruppe Nord (A. Muster) / Gruppe Sued (B. Beispiel) - V2.0");
        jLCopyright.setToolTipText("CC-Lizenz-Info: https://creativecommons.org/licenses/by/3.0/de/");
        jLCopyright.setFont(new Font("Dialog", Font.PLAIN, 10));
        jLCopyright.setOpaque(true);
        jLCopyright.setAlignmentX(JLabel.CENTER_ALIGNMENT);


        bottom.add(jLCopyright);


        jLLizenzinfo.setText("unter Verwendung der JGraph-Bibliothek (Lizenzinformation)");
        jLLizenzinfo.setToolTipText("für Lizenzinformationen bitte anklicken");
        jLLizenzinfo.setFont(new Font("Dialog", Font.PLAIN, 10));
        jLLizenzinfo.setOpaque(true);
        jLLizenzinfo.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        // Only clicks are handled; the other four MouseListener methods are required by the
        // interface and left empty.
        jLLizenzinfo.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                jLLizenzinfo_MouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
            }
        });


        bottom.add(jLLizenzinfo);

        cp.add(bottom, BorderLayout.PAGE_END);

        /*
        Buttons in a box on the right side of GUI
         */
        JPanel buttonBox = new JPanel();
        buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));

        // All buttons share one GridBagConstraints; only gridy and finally weighty change between
        // adds, so each component gets its own row with a 10 pixel top inset and full width.
        GridBagLayout gl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;

        buttonBox.setLayout(gl);

//#######################################
        jButtonBildLaden.setText("Lade Bild");
        jButtonBildLaden.setMargin(new Insets(2, 2, 2, 2));
        jButtonBildLaden.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonBildLaden_ActionPerformed(evt);
            }
        });
        jButtonBildLaden.setToolTipText("Bild aus Datei als Hintergrund oeffnen");

        buttonBox.add(jButtonBildLaden, gbc);

//#######################################
        jButtonBildLoeschen.setText("Lösche Bild");
        jButtonBildLoeschen.setMargin(new Insets(2, 2, 2, 2));
        jButtonBildLoeschen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonBildLoeschen_ActionPerformed(evt);
            }
        });
        jButtonBildLoeschen.setToolTipText("Hintergrundbild entfernen");

        gbc.gridy = 1;
        buttonBox.add(jButtonBildLoeschen, gbc);

//#######################################
        gbc.gridy = 2;
        // A fixed 20 pixel gap separates the image buttons from the graph file buttons.
        buttonBox.add(Box.createRigidArea(new Dimension(10, 20)), gbc);

//#######################################
        jButtonNeuerGraph.setPreferredSize(new Dimension(173, 25));
        jButtonNeuerGraph.setText("Neuer Graph");
        jButtonNeuerGraph.setMargin(new Insets(2, 2, 2, 2));
        jButtonNeuerGraph.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonNeuerGraph_ActionPerformed(evt);
            }
        });
        gbc.gridy = 3;
        buttonBox.add(jButtonNeuerGraph, gbc);


//#######################################
        jButtonDateiEinlesen.setText("Graph oeffnen");
        jButtonDateiEinlesen.setMargin(new Insets(2, 2, 2, 2));
        jButtonDateiEinlesen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonDateiEinlesen_ActionPerformed(evt);
            }
        });
        jButtonDateiEinlesen.setToolTipText("Lade Graph");
        gbc.gridy = 4;
        buttonBox.add(jButtonDateiEinlesen, gbc);

//#######################################
        jButtonSpeichereGraph.setText("Graph speichern");
        jButtonSpeichereGraph.setMargin(new Insets(2, 2, 2, 2));
        jButtonSpeichereGraph.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonDateiSpeichern_ActionPerformed(evt);
            }
        });
        gbc.gridy = 5;
        buttonBox.add(jButtonSpeichereGraph, gbc);

        // The glue in the last row takes all spare height through weighty 1, pushing the buttons
        // to the top of the column.
        gbc.weighty = 1;
        gbc.gridy = 6;
        buttonBox.add(Box.createGlue(), gbc);

        cp.add(buttonBox, BorderLayout.LINE_END);


        // Matches the mode set by the neuerGraph(false, false) call below; neuerGraph rewrites
        // this text for every new or loaded graph.
        jLGraphMode.setText("ungerichteter, ungewichteter Graph");
        jLGraphMode.setHorizontalAlignment(JLabel.CENTER);
        jLGraphMode.setVerticalAlignment(JLabel.TOP);

        cp.add(jLGraphMode, BorderLayout.PAGE_START);

//#######################################
        /*
        Popup for an edge
         */

        jPMKanteJMenuItemSetzeKantengewicht.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jPMKanteJMenuItemSetzeKantengewicht_ActionPerformed(evt);
            }
        });


        jPMKanteJMenuItemLöscheausgewählteObjekte.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jPMKanteJMenuItemLöscheausgewählteObjekte_ActionPerformed(evt);
            }
        });


//#######################################


        /*
        Pack window
         */
        pack();

        /*
        Initialise an empty graph
         */
        neuerGraph(false, false);

 /*
        Work with file system
         */
        File workingDirectory = new File(System.getProperty("user.dir"));
        // All three choosers start in the working directory, the same directory the images folder
        // for backgrounds is resolved against.
        jFileChooserDateiEinlesen.setCurrentDirectory(workingDirectory);
        jFileChooserSpeichereGraph.setCurrentDirectory(workingDirectory);
        jFileChooserBildLaden.setCurrentDirectory(workingDirectory);


        // Closing the window ends the program without asking about unsaved changes.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(true);
        setVisible(true);


    } // end of constructor


    /**
     * A click anywhere on the licence label constructs a LicenceInfo object.
     */
    public void jLLizenzinfo_MouseClicked(MouseEvent evt)
    {
        new LicenceInfo();

    }

    public void graphControlMouseReleased(MouseEvent e)
    {

        // On release, reports the selection in the message area, or, if nothing is selected and
        // the mouse barely moved, adds a vertex; then it lays out the edges again and may show the
        // popup.
        Object[] selected;

        // Ausgewählte Objekt(e) (rein Wissenshalbe)
        selected = mxgraph.getSelectionCells();

        if (selected.length > 0)
        {
            jTAMeldungen.setText("");
            for (int i = 0; i < selected.length; i++)
            {
                /* get Object */
                if (mxgraph.getModel().isVertex(selected[i]))
                {
                    jTAMeldungen.append("Knoten " + mxgraph.getLabel(selected[i]) + " ist selektiert!\n");
                }

                if (mxgraph.getModel().isEdge(selected[i]))
                {
                    // getTerminal(true) gives the source and getTerminal(false) the target; in an
                    // undirected graph this order only reflects which end the edge was drawn from.
                    jTAMeldungen.append("Kante von " + ((mxCell) selected[i]).getTerminal(true).getValue() + " nach " + ((mxCell) selected[i]).getTerminal(false).getValue() + " ist selektiert!\n");

                }
            }
        } else
        {
            // A vertex is added only when the Manhattan distance between press and release is
            // under 10 pixels, so dragging out a new edge does not also create a vertex; pressed
            // must be set by the matching mousePressed call first. Example: press at (103, 82),
            // release at (100, 80) gives 3 + 2 = 5, so a vertex is placed at (85, 65).
            jTAMeldungen.setText("Nichts selektiert");


            /*
            Neuen Knoten einzeichnen, aber nicht beim versuch neue Kante zu zeichnen
             */

            if (Math.abs(pressed.getX() - e.getX()) + Math.abs(pressed.getY() - e.getY()) < 10)
            {
                Object o = gc.getCellAt(e.getX(), e.getY());
                // A click on empty space or on an edge creates the vertex, a click on a vertex
                // does not. The shift of 15 is fixed, so it centers only vertices of the default
                // size 30 on the cursor.
                if (o == null || mxgraph.getModel().isEdge(o))
                    neuerKnoten(e.getX() - 15, e.getY() - 15);
            }
        }


        // Runs after every release, including plain selections, so edges are spread apart again
        // once a drag has finished.
        mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
        layout.execute(mxgraph.getDefaultParent());


        /* Popup Klick auf Kante*/

        if (e.isPopupTrigger() && getAnzahlSelectedEdges() + getAnzahlSelectedVertices() > 0)
        {
            // Which mouse event counts as the popup trigger depends on the platform, so the same
            // menu logic also runs in graphControlMousePressed. The weight item appears only for
            // exactly one selected edge with no selected vertex, in a weighted graph.
            JPopupMenu menu = new JPopupMenu();
            menu.add(jPMKanteJMenuItemLöscheausgewählteObjekte);
            if (getAnzahlSelectedEdges() == 1 && getAnzahlSelectedVertices() == 0 && weighted)
            {
                menu.add(jPMKanteJMenuItemSetzeKantengewicht);
            }
            menu.show(e.getComponent(), e.getX(), e.getY());
        } /* Klick auf Kante Ende */

    }

    public void graphControlMousePressed(MouseEvent e)
    {
        // Stored for graphControlMouseReleased, which measures the distance from this press to
        // decide whether the release was a click.
        pressed = e;

        if (e.isPopupTrigger() && getAnzahlSelectedEdges() + getAnzahlSelectedVertices() > 0)
        {
            JPopupMenu menu = new JPopupMenu();
            menu.add(jPMKanteJMenuItemLöscheausgewählteObjekte);
            if (getAnzahlSelectedEdges() == 1 && getAnzahlSelectedVertices() == 0 && weighted)
            {
                menu.add(jPMKanteJMenuItemSetzeKantengewicht);
            }
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void graphControlKeyPressed(KeyEvent e)
    {

        // Each press of + or - changes the size of all vertices by 2 pixels, and later new
        // vertices use the same size.
        if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_MINUS)
        {//+ || -
            // vertexSize changes first, so vertices added later by clicks use the new size; no
            // lower limit is kept, so from 30 fifteen presses of minus reach 0.
            if (e.getKeyCode() == KeyEvent.VK_PLUS)
            {
                vertexSize += 2;
            }
            if (e.getKeyCode() == KeyEvent.VK_MINUS)
            {
                vertexSize -= 2;
            }
            // Each geometry is cloned, resized and set back through setGeometry rather than
            // changed in place, so the model records the change and the view updates once at
            // endUpdate.
            Object[] cells = mxgraph.getChildVertices(mxgraph.getDefaultParent());

            mxgraph.getModel().beginUpdate();
            for (Object cell : cells)
            {
                if (mxgraph.getModel().isVertex(cell))
                {
                    mxGeometry geom = (mxGeometry) mxgraph.getModel().getGeometry(cell).clone();
                    geom.setWidth(vertexSize);
                    geom.setHeight(vertexSize);
                    mxgraph.getModel().setGeometry(cell, geom);
                }
            }
            mxgraph.getModel().endUpdate();

            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());

        } else
        {
            // All keys other than plus and minus need exactly one selected cell; with none or
            // several only a message is shown.
            Object[] selected = mxgraph.getSelectionCells();
            if (selected.length == 1)
            {

                // Finds the vertices just before and after the selected one in child order for
                // Page Up and Page Down. With vertices A, B, C and A selected, the first loop
                // stops at once with first = A and prev unset, the second gives next = B and last
                // = C, so prev wraps to C. With C selected, next stays unset and wraps to first =
                // A.
                Object[] cells = mxgraph.getChildVertices(mxgraph.getDefaultParent());
                Object prev = null;
                Object next = null;
                Object first = null;
                Object last = null;

                // find previous and next vertex (wrapping around)
                int i = 0;
                for (i = 0; i < cells.length; i++)
                {
                    if (mxgraph.getModel().isVertex(cells[i]) && first == null)
                    {
                        first = cells[i];
                    }
                    if (cells[i] == selected[0])
                    {
                        break;
                    }
                    if (mxgraph.getModel().isVertex(cells[i]))
                    {
                        prev = cells[i];
                    }

                }
                // Steps past the selected cell; if it was never found among the children, i is
                // already past the end and the second loop does nothing.
                i = i + 1;
                for (; i < cells.length; i++)
                {
                    if (mxgraph.getModel().isVertex(cells[i]) && next == null)
                    {
                        next = cells[i];
                    }
                    if (mxgraph.getModel().isVertex(cells[i]))
                    {
                        last = cells[i];
                    }

                }
                if (prev == null)
                {
                    prev = last;
                }
                // With a single vertex, next falls back to first, which is the selected vertex
                // itself, while prev stays null because last was never set.
                if (next == null)
                {
                    next = first;
                }

                // make update from Model
                mxgraph.getModel().beginUpdate();

                try
                {
                    // remove edge or vertex
                    if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    {
                        // Delete removes the cell through the model directly, inside the update
                        // begun above.
                        mxgraph.getModel().remove(selected[0]);
                    }
                    // move vertex
                    if (mxgraph.getModel().isVertex(selected[0]))
                    {
                        // Each press of an arrow key moves the selected vertex by 2 pixels.
                        if (e.getKeyCode() == KeyEvent.VK_DOWN)
                        {
                            mxgraph.moveCells(selected, 0, 2);
                        }
                        if (e.getKeyCode() == KeyEvent.VK_UP)
                        {
                            mxgraph.moveCells(selected, 0, -2);
                        }
                        if (e.getKeyCode() == KeyEvent.VK_RIGHT)
                        {
                            mxgraph.moveCells(selected, 2, 0);
                        }
                        if (e.getKeyCode() == KeyEvent.VK_LEFT)
                        {
                            mxgraph.moveCells(selected, -2, 0);
                        }
                        // jump to prev vertex
                        if (e.getKeyCode() == KeyEvent.VK_PAGE_UP && prev != null)
                        {
                            // Only the selection moves, no geometry changes; the null check skips
                            // Page Up in the single-vertex case, the only case in which prev stays
                            // null for a selected vertex.
                            gc.getGraph().clearSelection();
                            gc.selectCellForEvent(prev, null);
                        }
                        // jump to next vertex
                        if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
                        {
                            gc.getGraph().clearSelection();
                            gc.selectCellForEvent(next, null);
                        }
                        // refresh graph
                        mxgraph.refresh();
                    }

                } catch (Exception ex)
                {
                    // Errors are printed to standard output; endUpdate in finally still matches
                    // the beginUpdate above, and the layout runs afterwards.
                    System.out.println("Fehler: " + ex);
                } finally
                {
                    mxgraph.getModel().endUpdate();
                    //Layout fixing

                    mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);

                    layout.execute(mxgraph.getDefaultParent());
                }
            } else
            {
                jTAMeldungen.setText("Bitte genau ein Objekt auswählen");
            }
        }
    }


    /**
     * Save the graph to a file
     *
     * @param evt
     */
    public void jButtonDateiSpeichern_ActionPerformed(ActionEvent evt)
    {
        // Asks for the format before the file name, with matrix preselected; cancelling either
        // dialog writes nothing.
        JPanel panel = new JPanel();
        JRadioButton jRadioButtonMatrix = new JRadioButton("als Matrix");
        JRadioButton jRadioButtonListe = new JRadioButton("als Liste");
        jRadioButtonMatrix.setSelected(true);
        ButtonGroup buttonGroupRepresentation = new ButtonGroup();
        buttonGroupRepresentation.add(jRadioButtonMatrix);
        buttonGroupRepresentation.add(jRadioButtonListe);

        panel.add(new JLabel("Art der Speicherung"));
        panel.add(jRadioButtonMatrix);
        panel.add(jRadioButtonListe);

        int result = JOptionPane.showConfirmDialog(null, panel, "Graph speichern?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            File f = jFileChooserSpeichereGraph_saveFile();
            if (f != null)
            {
                try
                {
                    // The chosen format decides the header sentence and the rows from toCSVString;
                    // writeGraph adds the matrix or list keyword that the reader uses to pick its
                    // parser.
                    boolean asMatrix = jRadioButtonMatrix.isSelected();
                    String text = "";
                    if (asMatrix)
                    {
                        text += "Der Graph liegt hier in Form einer Adjazenzmatrix vor.";
                    } else
                    {
                        text += "Der Graph liegt hier in Form einer Adjazenzliste vor.";
                    }
                    text += " Jede Zeile steht fuer einen Knoten, durch Komma getrennt steht der adjazente Knoten mit dem zugehoerigen Kantengewicht.";
                    if (writeCSV(f.getAbsolutePath(), text, asMatrix))
                    {
                        jTAMeldungen.setText("CSV-Datei wurde erfolgreich erzeugt!");
                        // The title shows the name as chosen, while writeGraph forces a .csv
                        // ending, so choosing g1.txt writes g1.csv but the title shows g1.txt.
                        this.setTitle(guiTitle + " - " + f.getName());

                    } else
                    {
                        jTAMeldungen.setText("Fehler beim Erzeugen der CSV-Datei!");
                    }
                } catch (SecurityException e)
                {
                }
            }
        }
    }

    public void jButtonDateiEinlesen_ActionPerformed(ActionEvent evt)
    {
        // Cancelling the chooser does nothing; on failure only the message changes, although
        // csvDateiEinlesen may already have cleared the graph or partly rebuilt it.
        File f = jFileChooserDateiEinlesen_openFile();
        if (f != null)
        {

            try
            {
                if (csvDateiEinlesen(f.getAbsolutePath()))
                {
                    this.setTitle(guiTitle + " - " + f.getName());
                    jTAMeldungen.setText("Datei erfolgreich eingelesen!");
                    jPGraph.repaint();
                } else
                {
                    jTAMeldungen.setText("Fehler beim Einlesen der Datei!");
                }
            } catch (SecurityException e)
            {
            }

        }
    }

    public void jButtonBildLaden_ActionPerformed(ActionEvent evt)
    {
        // The chosen image is copied into the images folder under the working directory, replacing
        // a file of the same name, and only the bare file name is kept, which is what writeGraph
        // saves and csvDateiEinlesen resolves. If the copy throws, for example because the folder
        // is missing, the exception is swallowed and the background stays as it was.
        String workingDir = System.getProperty("user.dir");
        File f = jFileChooserBildLaden_openFile();

        if (f != null)
        {
            try
            {
                Files.copy(f.toPath(), Paths.get(workingDir, "images", f.getName()), StandardCopyOption.REPLACE_EXISTING);
                bildDatei = f.getName();
                ImageIcon img = new ImageIcon("images/" + bildDatei);
                gc.setBackgroundImage(img);
                // Sizing the panel to the image lets the scroll pane scroll across an image larger
                // than the window; revalidate makes the scroll pane pick up the new preferred
                // size.
                jPGraph.setPreferredSize(new Dimension(img.getIconWidth(), img.getIconHeight()));
                jPGraphScrollPane.revalidate();
                jPGraphScrollPane.repaint();
            } catch (Exception e)
            {
            }
        }
    }

    public void jButtonBildLoeschen_ActionPerformed(ActionEvent evt)
    {
        // Only the background is cleared; the panel keeps the preferred size set for the last
        // image.
        bildDatei = "";
        gc.setBackgroundImage(null);
        jPGraph.repaint();
    }

    /**
     * Both choices default to undirected and unweighted; on OK the current graph is discarded
     * without a prompt and the two-argument neuerGraph restores size 30 and K labels.
     */
    public void jButtonNeuerGraph_ActionPerformed(ActionEvent evt)
    {
        JPanel panel = new JPanel();
        JRadioButton jRadioButtonGerichtet = new JRadioButton("gerichtet");
        JRadioButton jRadioButtonUngerichtet = new JRadioButton("ungerichtet");
        jRadioButtonUngerichtet.setSelected(true);
        ButtonGroup buttonGroupDirected = new ButtonGroup();
        buttonGroupDirected.add(jRadioButtonGerichtet);
        buttonGroupDirected.add(jRadioButtonUngerichtet);

        JRadioButton jRadioButtonGewichtet = new JRadioButton("gewichtet");
        JRadioButton jRadioButtonUngewichtet = new JRadioButton("ungewichtet");
        jRadioButtonUngewichtet.setSelected(true);
        ButtonGroup buttonGroupWeighted = new ButtonGroup();
        buttonGroupWeighted.add(jRadioButtonGewichtet);
        buttonGroupWeighted.add(jRadioButtonUngewichtet);

        panel.add(jRadioButtonGerichtet);
        panel.add(jRadioButtonUngerichtet);
        panel.add(new JLabel(" - "));
        panel.add(jRadioButtonGewichtet);
        panel.add(jRadioButtonUngewichtet);

        int result = JOptionPane.showConfirmDialog(null, panel, "Neuen Graph erstellen?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            neuerGraph(jRadioButtonGerichtet.isSelected(), jRadioButtonGewichtet.isSelected());
            this.setTitle(guiTitle + " - ungespeichertes Dokument");
            jTAMeldungen.setText("Graph erfolgreich initialisiert!");
        }
    }


    public void jPMKanteJMenuItemSetzeKantengewicht_ActionPerformed(ActionEvent evt)
    {
        Object[] selected;

        // Ausgewählte Objekt(e)
        selected = mxgraph.getSelectionCells();


        // Returns null on cancel, which makes parseDouble throw; that and any non-number such as
        // 2,5 land in the catch and leave the weights unchanged, while 2.5 is stored. The popup
        // offers this item only for one selected edge, but the loop would set every selected edge.
        String gewichtS = JOptionPane.showInputDialog(this, "Geben Sie bitte das Kantengewicht ein");

        mxgraph.getModel().beginUpdate();
        try
        {
            Double gewicht = Double.parseDouble(gewichtS);
            for (int i = 0; i < selected.length; i++)
            {
                /* get Edge */
                if (mxgraph.getModel().isEdge(selected[i]))
                {
                    // The Double becomes the edge's value, which mxGraph shows as the label and
                    // toCSVString reads back as the weight.
                    mxgraph.getModel().setValue(selected[i], gewicht);
                    jTAMeldungen.append("Kante mit Gewicht " + mxgraph.getLabel(selected[i]) + " ist selektiert!\n");
                }
            }
        } catch (Exception e)
        {
            System.out.println("Fehler: " + e);
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
    }

    public void jPMKanteJMenuItemLöscheausgewählteObjekte_ActionPerformed(ActionEvent evt)
    {
        Object[] selected;

        // Ausgewählte Objekt(e)
        selected = mxgraph.getSelectionCells();

        // All selected cells are removed within one update, so the view refreshes once at
        // endUpdate.
        mxgraph.getModel().beginUpdate();
        try
        {
            for (int i = 0; i < selected.length; i++)
            {
                mxgraph.getModel().remove(selected[i]);
            }
        } catch (Exception e)
        {
            System.out.println("Fehler: " + e);
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
    }

    public File jFileChooserDateiEinlesen_openFile()
    {
        // Returns the chosen file, or null when the dialog is cancelled or closed; each chooser
        // keeps its own last directory.
        int userSelection = jFileChooserDateiEinlesen.showOpenDialog(this);
        if (userSelection == JFileChooser.APPROVE_OPTION)
        {
            return jFileChooserDateiEinlesen.getSelectedFile();
        }
        return null;
    }

    public File jFileChooserSpeichereGraph_saveFile()
    {
        // Same contract as the open dialog: null means nothing was chosen and the caller writes
        // nothing.
        int userSelection = jFileChooserSpeichereGraph.showSaveDialog(this);
        if (userSelection == JFileChooser.APPROVE_OPTION)
        {
            return jFileChooserSpeichereGraph.getSelectedFile();
        }
        return null;
    }

    public File jFileChooserBildLaden_openFile()
    {
        // Null when the dialog is cancelled; jButtonBildLaden then leaves the background alone.
        int userSelection = jFileChooserBildLaden.showOpenDialog(this);
        if (userSelection == JFileChooser.APPROVE_OPTION)
        {
            return jFileChooserBildLaden.getSelectedFile();
        }
        return null;
    }

    /**
     * Style for vertices
     */
    public void setVertexStyle()
    {
        // Replaces the stylesheet's default vertex style; cells inserted with an empty style
        // string, as neuerKnoten does, draw as ellipses with this stroke and fill, and the ellipse
        // perimeter makes edges end on the circle rather than on the bounding box.
        Map<String, Object> vertexStyle = new HashMap<String, Object>();
        vertexStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
        vertexStyle.put(mxConstants.STYLE_PERIMETER, "ellipsePerimeter");
        vertexStyle.put(mxConstants.STYLE_STROKECOLOR, "#000080");
        vertexStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
        vertexStyle.put(mxConstants.STYLE_FONTCOLOR, "#000080");
        vertexStyle.put(mxConstants.STYLE_FILLCOLOR, "lightgrey");

        mxStylesheet styleSheet = mxgraph.getStylesheet();
        styleSheet.setDefaultVertexStyle(vertexStyle);
    }

    /**
     * Style for edges
     *
     * @param directed
     */
    public void setEdgeStyle(boolean directed)
    {
        // Replaces the default edge style, so existing edges without their own style also change
        // arrowheads when the graph is reset. The EdgeCheck direction flag is set in the same
        // call, keeping drawing and validation in step.
        Map<String, Object> edgeStyle = new HashMap<String, Object>();
        edgeStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_CONNECTOR);
        edgeStyle.put(mxConstants.STYLE_STROKECOLOR, "#000080");
        edgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
        edgeStyle.put(mxConstants.STYLE_FONTCOLOR, "#000000");
        edgeStyle.put(mxConstants.STYLE_LABEL_BACKGROUNDCOLOR, "#ffffff");

        if (directed == false)
        {
            edgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.NONE);
            ((EdgeCheck) checks[0]).setGerichtet(false);
        } else
        {
            edgeStyle.put(mxConstants.STYLE_ENDARROW, "classic");
            ((EdgeCheck) checks[0]).setGerichtet(true);
        }

        mxStylesheet styleSheet = mxgraph.getStylesheet();
        styleSheet.setDefaultEdgeStyle(edgeStyle);
    }

    public int getAnzahlSelectedEdges()
    {
        // Counts edges among the selected cells; together with getAnzahlSelectedVertices it
        // decides whether a popup is shown and whether it offers the weight item.
        Object[] selected = mxgraph.getSelectionCells();
        int anz = 0;
        for (int i = 0; i < selected.length; i++)
        {
            if (mxgraph.getModel().isEdge(selected[i]))
            {
                anz++;
            }
        }
        return anz;
    }

    public int getAnzahlSelectedVertices()
    {
        Object[] selected = mxgraph.getSelectionCells();
        int anz = 0;
        for (int i = 0; i < selected.length; i++)
        {
            if (mxgraph.getModel().isVertex(selected[i]))
            {
                anz++;
            }
        }
        return anz;
    }

    /**
     * Add new vertex to graph
     * @param x coordinate
     * @param y coordinate
     */
    public void neuerKnoten(int x, int y)
    {
        boolean geschafft = false;
        // When called inside another update, as during loading, this begin and end pair nests and
        // the model completes the change at the outermost endUpdate.
        mxgraph.getModel().beginUpdate();
        try
        {
            // The counter advances before labelling, so the first vertex after neuerGraph is K1;
            // it also advances when no label is shown.
            nrKnoten++;
            // showVertexText comes from neuerGraph: the two-argument form and files with
            // vertexStyle 1 give labels, while vertexStyle 0 or 2 gives vertices with a null
            // value.
            if(showVertexText) {
                
                // mit Bezeichnung
                mxgraph.insertVertex(mxgraph.getDefaultParent(), null, "K" + nrKnoten, x, y, vertexSize, vertexSize, "");
            
            } else {
                // ohne Bezeichnung
                mxgraph.insertVertex(mxgraph.getDefaultParent(), null, null, x, y, vertexSize, vertexSize, "");            
            }   
            
        } catch (Exception e)
        {
            geschafft = false;
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
        jPGraph.repaint();
    }

    /**
     * Initialise a new graph
     *
     * @param directed
     * @param weighted
     */
    public void neuerGraph(boolean directed, boolean weighted)
    {
        // Uses vertex size 30 with K labels shown and values hidden.
        neuerGraph(directed, weighted, 30, false, true);
    }

    /**
     * Clears all cells, resets the label counter and both default styles, and stores the mode and
     * display settings that later inserts, saving and the popup read. csvDateiEinlesen calls it
     * after the header rows and before adding cells, so loaded cells land in an empty model.
     */
    public void neuerGraph(boolean directed, boolean weighted, int vertexSize, boolean showVertexValue, boolean showVertexText)
    {

        this.directed = directed;
        this.weighted = weighted;

        mxgraph.getModel().beginUpdate();
        try
        {
            // selectAll picks the children of the default parent, where every insert in this class
            // puts its cells, and each is removed through the model.
            mxgraph.selectAll();
            Object[] selected = mxgraph.getSelectionCells();
            for (Object o : selected)
            {
                mxgraph.getModel().remove(o);
            }
            nrKnoten = 0;
            // Styles are reset for every new graph, and setEdgeStyle also switches the EdgeCheck
            // direction flag, so the rules of the new graph apply before any edge is drawn.
            setVertexStyle();
            setEdgeStyle(directed);

            // Info oben (Graph editor)
            String s = "";
            if (directed)
                s += "gerichteter, ";
            else
                s += "ungerichteter, ";

            if (weighted)
            {
                s += "gewichteter Graph";
                // showEdgeWeights follows weighted in both branches, so a showWeights row read
                // from a file is replaced when csvDateiEinlesen calls this method.
                showEdgeWeights = true;

            } else
            {
                s += "ungewichteter Graph";
                showEdgeWeights = false;
            }

            jLGraphMode.setText(s);

            // Only stored; the model is empty at this point, so no existing vertex needs resizing.
            this.vertexSize = vertexSize;
            this.showVertexValue = showVertexValue;
            this.showVertexText = showVertexText;

        } catch (Exception e)
        {
            System.out.println("Fehler: " + e);
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
    }

    /**
     * Create a graph from a given adjacency matrix, given as 2D-array
     *
     * @param matrix
     * @return success
     */
    public boolean erzeugeGraphAusMatrix(String[][] matrix)
    {
        // Expects the rows after the matrix keyword: each vertex row is x, y, then one cell per
        // vertex in row order, a dash for no edge and a number for an edge. Example: rows
        // 10,20,-,2.0 and 80,20,2.0,- give two vertices and, in an undirected graph, one edge,
        // since the second row finds the edge made by the first.
        boolean geschafft = false;
        try
        {
            geschafft = true;

            // Knoten erzeugen
            mxgraph.getModel().beginUpdate();

            for (int i = 0; i < matrix.length; i++)
            {
                String[] row = matrix[i];
                if (row[0].charAt(0) != '#')
                {
                    // Comment rows such as the # Ende footer add no vertex; coordinates must be
                    // whole numbers, matching the int casts in toCSVString, and anything else
                    // throws so the catch returns false.
                    neuerKnoten(Integer.valueOf(row[0]), Integer.valueOf(row[1]));
                }
            }

            // Kanten erzeugen
            // nur gefüllte

            Object[] knoten = mxgraph.getChildVertices(mxgraph.getDefaultParent());

            // k walks the vertices in creation order, advancing once per vertex row, so knoten[k]
            // is the source of the current row and column j holds the edge to knoten[j - 2], the
            // first two columns being the coordinates.
            int k = 0;
            for (int i = 0; i < matrix.length; i++)
            {
                String[] row = matrix[i];
                if (row[0].isEmpty() || row[0].charAt(0) != '#')
                { // leere Zeile am Ende oder Kommentar
                    for (int j = 2; j < row.length; j++)
                    {
                        if (!row[j].equals("-"))
                        {
                            // getEdgesBetween honours the directed flag: in an undirected graph an
                            // edge in either direction counts, so a symmetric matrix yields one
                            // edge per pair; in a directed graph only an edge from knoten[k] to
                            // the column's vertex counts.
                            Object[] alteKanten = mxGraphModel.getEdgesBetween(mxgraph.getModel(), knoten[k], knoten[j - 2], directed);

                            if (alteKanten == null || alteKanten.length == 0)
                            {
                                // Double.valueOf runs before weighted is tested, so in either mode
                                // a cell that is neither a dash nor a number throws and the whole
                                // read fails; the parsed weight is stored only in a weighted
                                // graph.
                                if ((Double.valueOf(row[j]) != Double.NaN) && weighted)
                                {
                                    mxgraph.insertEdge(mxgraph.getDefaultParent(), null, Double.valueOf(row[j]), knoten[k], knoten[j - 2], null);
                                } else
                                {
                                    mxgraph.insertEdge(mxgraph.getDefaultParent(), null, null, knoten[k], knoten[j - 2], null);
                                }
                            }

                        }
                    }
                    k++;
                }
            }

        } catch (Exception e)
        {
            // Any exception, such as a row with more edge columns than vertices, ends the read
            // with false; cells inserted before it stay in the graph.
            geschafft = false;
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
        return geschafft;
    }


    /**
     * Create a graph from a given adjacency lisrt, given as 2D-array
     *
     * @param matrix
     * @return success
     */
    public boolean erzeugeGraphAusListe(String[][] matrix)
    {
        // Expects rows x, y followed by pairs of a 1-based target vertex number and a weight.
        // Example: 10,20,2,3.0,3,1.0 creates an edge to the second vertex with weight 3.0 and one
        // to the third with weight 1.0; a row of only x and y has no edges.
        boolean geschafft = false;
        try
        {
            geschafft = true;

            // Knoten erzeugen
            mxgraph.getModel().beginUpdate();
            for (int i = 0; i < matrix.length; i++)
            {
                String[] row = matrix[i];
                if (row[0].charAt(0) != '#' && row[0].charAt(0) != '~')
                {
                    neuerKnoten(Integer.valueOf(row[0]), Integer.valueOf(row[1]));
                }
            }

            // Kanten erzeugen
            // nur gefüllte

            Object[] knoten = mxgraph.getChildVertices(mxgraph.getDefaultParent());

            int k = 0;
            for (int i = 0; i < matrix.length; i++)
            {
                String[] row = matrix[i];
                // Rows starting with '#' or '~' are skipped here too, so k counts the same vertices.
                if (row[0].isEmpty() || (row[0].charAt(0) != '#' && row[0].charAt(0) != '~'))
                { // leere Zeile am Ende oder Kommentar
                    for (int j = 2; j < row.length; j += 2)
                    {
                        // The target number becomes an index by subtracting 1; 0 or a number above
                        // the vertex count throws and the read returns false, and a pair missing
                        // its weight fails on row[j + 1] the same way.
                        Object[] alteKanten = mxGraphModel.getEdgesBetween(mxgraph.getModel(), knoten[k], knoten[Integer.valueOf(row[j]) - 1], directed);

                        if (alteKanten == null || alteKanten.length == 0)
                        {
                            // As in the matrix reader, the weight is parsed in either mode and
                            // stored only when weighted is true.
                            if ((Double.valueOf(row[j + 1]) != Double.NaN) && weighted)
                            {
                                mxgraph.insertEdge(mxgraph.getDefaultParent(), null, Double.valueOf(row[j + 1]), knoten[k], knoten[Integer.valueOf(row[j]) - 1], null);
                            } else
                            {
                                mxgraph.insertEdge(mxgraph.getDefaultParent(), null, null, knoten[k], knoten[Integer.valueOf(row[j]) - 1], null);
                            }
                        }
                    }
                    k++;
                }
            }

        } catch (Exception e)
        {
            geschafft = false;
        } finally
        {
            mxgraph.getModel().endUpdate();
            mxParallelEdgeLayout layout = new mxParallelEdgeLayout(mxgraph);
            layout.execute(mxgraph.getDefaultParent());
        }
        return geschafft;
    }


    /**
     * Create a graph from CSV-file
     *
     * @param dateiName
     * @return success
     */
    public boolean csvDateiEinlesen(String dateiName)
    {
        boolean geschafft = false;
        try
        {
            // Reads all rows into memory first, then resets every editor setting to its default,
            // so settings the file omits take default values rather than those of the previous
            // graph.
            CSVParser csvParser = new CSVParser(Files.newInputStream(Paths.get(dateiName)));
            if (csvParser != null)
            {
                String[][] matrix = csvParser.getAllValues();
                csvParser.close();
                farbenKnoten = stdFarbenKnoten;
                farbenKanten = stdFarbenKanten;
                vertexSize = 30;
                directed = false;
                weighted = false;
                showEdgeWeights = false;
                showVertexText = true;
                showVertexValue = false;
                bildDatei = "";

                geschafft = true;
                int i;
                // Header rows are matched by their first field until the matrix or list keyword;
                // unknown rows, including # comments, are ignored, and a later row with the same
                // key overrides an earlier one. For flags only the first character counts, so
                // directed,1 and directed,10 both mean true.
                for (i = 0; i < matrix.length; i++)
                {
                    String[] row = matrix[i];
                    if (row[0].equals("directed"))
                    {
                        directed = (row[1].charAt(0) == '1');
                    }
                    if (row[0].equals("weighted"))
                    {
                        weighted = (row[1].charAt(0) == '1');
                    }
                    if (row[0].equals("showWeights"))
                    {
                        showEdgeWeights = (row[1].charAt(0) == '1');
                    }
                    if (row[0].equals("vertexSize"))
                    {
                        vertexSize = Integer.parseInt(row[1]);
                    }
                    // vertexStyle 1 shows K labels, 2 sets the value flag, and any other first
                    // character, such as 0, leaves both off.
                    if (row[0].equals("vertexStyle"))
                    {
                        showVertexText = (row[1].charAt(0) == '1');
                        showVertexValue = (row[1].charAt(0) == '2');
                    }

                    // A value starting with 0 means no image; otherwise the whole field is kept as
                    // a file name under the images folder.
                    if (row[0].equals("image"))
                    {
                        if (row[1].charAt(0) == '0') bildDatei = "";
                        else bildDatei = row[1];

                    }
                    // The copy drops the key itself, so the list starts at index 0 with the first
                    // colour written after the key.
                    if (row[0].equals("vertexColor"))
                    {
                        farbenKnoten = Arrays.copyOfRange(row, 1, row.length);
                    }
                    if (row[0].equals("edgeColor"))
                    {
                        farbenKanten = Arrays.copyOfRange(row, 1, row.length);
                    }
                    if (row[0].equals("matrix") || row[0].equals("list"))
                    {
                        // Graph ab jetzt
                        break;
                    }
                }

                // Must come after the header loop, since it applies direction and display flags,
                // and before the graph rows, since it clears the model. If no keyword row exists,
                // i equals matrix.length, the next line throws and the read returns false with an
                // empty graph.
                neuerGraph(directed, weighted, vertexSize, showVertexValue, showVertexText);
                // Only the exact keyword matrix selects the matrix reader, list goes to the list
                // reader; all rows after the keyword, including the footer comment, are passed on.
                if (matrix[i][0].equals("matrix"))
                {
                    geschafft = erzeugeGraphAusMatrix(Arrays.copyOfRange(matrix, i + 1, matrix.length));
                } else
                {
                    geschafft = erzeugeGraphAusListe(Arrays.copyOfRange(matrix, i + 1, matrix.length));
                }

                // bildDatei was reset before the header loop, so a file without an image row also
                // removes the previous background.
                if (bildDatei.equals(""))
                {
                    gc.setBackgroundImage(null);
                } else
                {
                    gc.setBackgroundImage(new ImageIcon("images/" + bildDatei));

                }

                repaint();

            }
        } catch (Exception e)
        {
            geschafft = false;
        }
        return geschafft;
    }

    /**
     * writes the current graph into a file
     *
     * @param header
     * @param asMatrix as Matrix (true) or as List
     * @return success
     */
    public boolean writeCSV(String header, boolean asMatrix)
    {
        // Relative path with the platform's separator, resolved against the working directory.
        return writeCSV("graphs" + File.separator + "savedGraph.csv", header, asMatrix);
    }

    /**
     * Writes the current graph into a file
     *
     * @param dateiName with path and csv-ending
     * @param header
     * @param asMatrix as matrix (true) or as list
     * @return success
     */
    public boolean writeCSV(String dateiName, String header, boolean asMatrix)
    {
        // Puts a sentence saying the data are comma-separated in front of the caller's header and
        // ends the file with an Ende comment; the rows come from toCSVString in the chosen format.
        return writeGraph(dateiName, toCSVString(asMatrix), "Der Graph ist durch kommagetrennte Werte kodiert. " + header, "Ende", asMatrix);
    }

    /**
     * Writes a graph into a file
     *
     * @param dateiName
     * @param text
     * @param header
     * @param footer
     * @param asMatrix as matrix (true) or as list
     * @return success
     */
    public boolean writeGraph(String dateiName, String text, String header, String footer, boolean asMatrix)
    {
        try
        {
            // Builds the text in the order csvDateiEinlesen reads it: # comment lines, key,value
            // rows, the matrix or list keyword, the graph rows and the footer. For an undirected
            // unweighted graph it starts with the # header line, then directed,0, weighted,0 and
            // showWeights,0, each under its own # explanation.
            String gesamtText = "# " + header + "\n";
            gesamtText += "# gerichtet 1, ungerichtet 0\n";
            if (directed)
            {
                gesamtText += "directed,1\n";
            } else
            {
                gesamtText += "directed,0\n";
            }
            gesamtText += "# gewichtet 1, ungewichtet 0\n";
            if (weighted)
            {
                gesamtText += "weighted,1\n";
            } else
            {
                gesamtText += "weighted,0\n";
            }
            gesamtText += "# Gewichte anzeigen 1, Gewichte nicht anzeigen 0\n";
            if (showEdgeWeights)
            {
                gesamtText += "showWeights,1\n";
            } else
            {
                gesamtText += "showWeights,0\n";
            }
            // Omitted at the default of 30, which is also what the reader assumes when the row is
            // missing.
            if (vertexSize != 30)
            {
                gesamtText += "# Größe der Knoten\n";
                gesamtText += "vertexSize," + vertexSize + "\n";
            }
            gesamtText += "# Knoten leer 0, Knotenname anzeigen 1, Wert des Knoten anzeigen 2\n";
            // If both flags were true, the label setting wins and 1 is written.
            if (!showVertexText && !showVertexValue)
            {
                gesamtText += "vertexStyle,0\n";
            } else if (showVertexText)
            {
                gesamtText += "vertexStyle,1\n";
            } else
            {
                gesamtText += "vertexStyle,2\n";
            }
            if (farbenKanten != stdFarbenKanten)
            {
                gesamtText += "# Kantenfarben: Farbbeschreibung (z.B. red) oder RGB-Hexcode (z.B. #FF0000) oder invisible\n";
                gesamtText += "# Reihenfolge: normale Kanten, markierte Kanten, gelöschte Kanten\n";
                gesamtText += "edgeColor";
                for (String f : farbenKanten)
                {
                    gesamtText += "," + f;
                }
                gesamtText += "\n";
            }
            if (farbenKnoten != stdFarbenKnoten)
            {
                gesamtText += "# Knotenfarben: Farbbeschreibung (z.B. red) oder RGB-Hexcode (z.B. #FF0000) oder invisible\n";
                gesamtText += "# Reihenfolge: markiert (+1), besucht(+2), beendet(+4), z.B. markiert+beender=>6.Farbe \n";
                gesamtText += "vertexColor";
                for (String f : farbenKnoten)
                {
                    gesamtText += "," + f;
                }
                gesamtText += "\n";
            }
            // The image row is always written, 0 standing for no image, so a reload clears any
            // background when none was set.
            gesamtText += "# Bild im Hintergrund (bitte im \"images\"-Ordner ablegen) --> Dateiname angeben. Fall kein Bild bitte 0 schreiben!\n";
            if (bildDatei.equals(""))
            {
                gesamtText += "image,0\n";
            } else
            {
                gesamtText += "image," + bildDatei + "\n";
            }

            gesamtText += "#\n# Graph:\n";
            if (asMatrix)
            {
                gesamtText += "matrix\n";
            } else
            {
                gesamtText += "list\n";
            }
            // toCSVString ends each vertex row with a newline, so the footer starts on its own
            // line; for an empty graph the keyword is followed directly by the footer.
            gesamtText += text;
            gesamtText += "# " + footer + "\n";

            // Only the part after the last separator of the platform counts as the file name. If
            // it contains a dot, everything from the last dot on is cut before ".csv" is added, so
            // "C:\graphs\g1.txt" is written as "C:\graphs\g1.csv" and "C:\graphs\g1" as
            // "C:\graphs\g1.csv".
            String name = dateiName.substring(dateiName.lastIndexOf(File.separator) + 1);
            if (name.contains("."))
            {
                dateiName = dateiName.substring(0, dateiName.lastIndexOf("."));
            }

            // writeStringToFile without a charset uses the platform default encoding and
            // overwrites an existing file; any exception, such as missing write permission, makes
            // the method return false.
            FileUtils.writeStringToFile(new File(dateiName + ".csv"), gesamtText);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Converts the graph into a CSV string
     *
     * @param asMatrix as matris (true) or as list
     * @return CSV-String of the graph
     */
    public String toCSVString(boolean asMatrix)
    {
        // Each vertex yields one row: its x and y cut to int, then for every vertex in the same
        // order its weight or, in matrix form, a dash; list form writes only existing edges as
        // 1-based number and weight. Example with vertices at (10, 20) and (80, 20) joined by an
        // undirected edge of weight 2.0: matrix rows 10,20,-,2.0 and 80,20,2.0,-; list rows
        // 10,20,2,2.0 and 80,20,1,2.0.
        String s = "";
        Object[] knoten = mxgraph.getChildVertices(mxgraph.getDefaultParent());

        if (knoten != null && knoten.length != 0)
        {

            for (int a = 0; a < knoten.length; a++)
            {
                //speichert X-und Y-Koordinaten
                s = s + (int) ((mxCell) knoten[a]).getGeometry().getX() + "," + (int) ((mxCell) knoten[a]).getGeometry().getY();

                for (int z = 0; z < knoten.length; z++)
                {
                    Double d = null;
                    // Uses the same directed flag as the readers: in an undirected graph one edge
                    // is found from both ends and written twice, which the readers turn back into
                    // a single edge.
                    Object[] kante = mxGraphModel.getEdgesBetween(mxgraph.getModel(), knoten[a], knoten[z], directed);

                    if (kante != null && kante.length != 0)
                    {
                        try
                        {
                            // Only the first edge found is written. A null value becomes 0.0, and
                            // a value that is not a Double fails the cast and also becomes 0.0, so
                            // edges of an unweighted graph are saved with weight 0.0.
                            d = (Double) mxgraph.getModel().getValue(kante[0]);
                            if (d == null)
                            {
                                d = 0.0;
                            }
                        } catch (Exception e)
                        {
                            // keine Gewichtung vorhanden d=0.0
                            d = 0.0;
                        }
                        if (asMatrix)
                        {
                            s = s + "," + d;
                        } else
                        {
                            s = s + "," + (z + 1) + "," + d;
                        }
                    } else
                    {
                        // In list form a missing edge writes nothing, so rows differ in length.
                        if (asMatrix)
                        {
                            s = s + ",-";
                        }
                    }
                }
                s = s + "\n";
            }
        }

        return s;
    }

    /**
     * Main program
     *
     * @param arg
     */
    public static void main(String[] arg)
    {
        // The constructor builds and shows the window itself, so main only creates the frame.
        new EditorGUI();
    }


}
