/*
 * Drives the window that EditorGUI.main builds by calling its handler methods with synthetic
 * events and by working on its jGraphX graph directly. The tests cover inserting vertices,
 * rejecting duplicate edges, CSV save and load round trips, key and popup commands, removing a
 * background image, the licence window and output file names. Set-up caches the graph component,
 * graph and message area, and tear-down disposes every window so each test starts from a fresh
 * editor. Helpers search component trees, write and read temporary files and fire key presses.
 */
package grapheditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import graph.LicenceInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Tests the editor's jobs on the window that main builds; they need a display (Xvfb). Each test,
 * with its set-up, runs on the event thread, as the user's clicks and keys do.
 */
public class EditorGUITest
{
    @Rule
    public TestRule aufEventThread = (test, beschreibung) -> new Statement()
    {
        @Override
        public void evaluate() throws Throwable
        {
            Throwable[] fehler = new Throwable[1];
            SwingUtilities.invokeAndWait(() ->
            {
                try
                {
                    test.evaluate();
                } catch (Throwable t)
                {
                    fehler[0] = t;
                }
            });
            if (fehler[0] != null)
            {
                throw fehler[0];
            }
        }
    };

    /**
     * Edge validation errors are only checked for containing this text, not for being equal to it.
     */
    private static final String KANTEN_MELDUNG = "Bitte so verbinden, dass Zielknoten grün markiert ist.";

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private EditorGUI editor;
    private mxGraphComponent gc;
    private mxGraph graph;
    private JTextArea meldungen;

    @Before
    public void starteEditor()
    {
        EditorGUI.main(new String[0]);
        // Disposed frames from earlier tests are still listed by getFrames, so the displayable
        // check makes sure the frame just built by main is chosen.
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof EditorGUI && f.isDisplayable())
            {
                editor = (EditorGUI) f;
            }
        }
        // The first mxGraphComponent and the first JTextArea found depth-first are taken, so the
        // message area must be the first text area in the editor's tree.
        gc = finde(editor, mxGraphComponent.class, c -> true);
        graph = gc.getGraph();
        meldungen = finde(editor, JTextArea.class, c -> true);
    }

    @After
    public void schliesseFenster()
    {
        for (Window w : Window.getWindows())
        {
            w.dispose();
        }
    }

    /**
     * Pre-order depth-first search: a matching container is returned before its children are
     * searched, and null means no component of the type passes the predicate.
     */
    private static <T extends Component> T finde(Container wurzel, Class<T> typ, Predicate<T> bedingung)
    {
        for (Component c : wurzel.getComponents())
        {
            if (typ.isInstance(c) && bedingung.test(typ.cast(c)))
            {
                return typ.cast(c);
            }
            if (c instanceof Container)
            {
                T gefunden = finde((Container) c, typ, bedingung);
                if (gefunden != null)
                {
                    return gefunden;
                }
            }
        }
        return null;
    }

    /**
     * Searches every open window, so components outside the editor frame's own tree, such as a
     * popup menu item, can be found too.
     */
    private <T extends Component> T findeUeberall(Class<T> typ, Predicate<T> bedingung)
    {
        for (Window w : Window.getWindows())
        {
            T gefunden = finde(w, typ, bedingung);
            if (gefunden != null)
            {
                return gefunden;
            }
        }
        return null;
    }

    private String speichere(boolean asMatrix) throws Exception
    {
        // newFile only reserves a unique name. The path plus ".csv" is passed, and that same path
        // is read back, so the extension handling in writeCSV has nothing to change here.
        File datei = ordner.newFile();
        assertTrue(editor.writeCSV(datei.getPath() + ".csv", "Test.", asMatrix));
        return new String(Files.readAllBytes(new File(datei.getPath() + ".csv").toPath()), Charset.defaultCharset());
    }

    private File datei(String inhalt) throws Exception
    {
        // Written with the default charset, the same one speichere reads with, so text compares
        // equal after a round trip.
        File datei = ordner.newFile();
        Files.write(datei.toPath(), inhalt.getBytes(Charset.defaultCharset()));
        return datei;
    }

    private Object[] knoten()
    {
        // Only direct child vertices of the default parent are returned, in model order, so k[0]
        // is the first vertex inserted.
        return graph.getChildVertices(graph.getDefaultParent());
    }

    private void taste(int code)
    {
        // The handler is called directly, with no key character, so no focus or real keyboard is
        // needed.
        editor.graphControlKeyPressed(new KeyEvent(gc, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void klickAufLeereStelleFuegtKnotenEin()
    {
        Component control = gc.getGraphControl();
        editor.graphControlMousePressed(new MouseEvent(control, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 80, 1, false, MouseEvent.BUTTON1));
        editor.graphControlMouseReleased(new MouseEvent(control, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 80, 1, false, MouseEvent.BUTTON1));

        // A press and release at (100, 80) give one vertex labelled K1 at (85, 65), so the click
        // is 15 pixels right and below the vertex's corner.
        assertEquals(1, knoten().length);
        assertEquals("K1", graph.getLabel(knoten()[0]));
        assertEquals(85.0, graph.getModel().getGeometry(knoten()[0]).getX(), 0.0);
        assertEquals(65.0, graph.getModel().getGeometry(knoten()[0]).getY(), 0.0);
    }

    @Test
    public void zweiteKanteZwischenZweiKnotenWirdAbgelehnt()
    {
        // In both graph kinds a first edge a→b passes validation and a second a→b is rejected. The
        // reverse b→a is rejected only in the undirected graph.
        for (boolean gerichtet : new boolean[] {false, true})
        {
            editor.neuerGraph(gerichtet, false);
            editor.neuerKnoten(10, 10);
            editor.neuerKnoten(100, 10);
            Object a = knoten()[0];
            Object b = knoten()[1];
            assertNull(graph.getEdgeValidationError(null, a, b));
            graph.insertEdge(graph.getDefaultParent(), null, null, a, b);

            assertTrue(graph.getEdgeValidationError(null, a, b).contains(KANTEN_MELDUNG));
            String rueckwaerts = graph.getEdgeValidationError(null, b, a);
            if (gerichtet)
            {
                assertNull(rueckwaerts);
            } else
            {
                assertTrue(rueckwaerts.contains(KANTEN_MELDUNG));
            }
        }
    }

    @Test
    public void speichernUndOeffnenGibtDenselbenText() throws Exception
    {
        // Expected tails. In a matrix row, x and y are followed by one weight per target vertex,
        // with "-" for no edge, so "40,60,-,2.5,-" is the first vertex with an edge of 2.5 to the
        // second. In a list row, x and y are followed by a 1-based target index and a weight, so
        // "40,60,2,2.5" is the same edge.
        String[] erwartet = {
                "matrix\n40,60,-,2.5,-\n100,60,1.0,-,-\n70,120,4.0,-,-\n",
                "list\n40,60,2,2.5\n100,60,1,1.0\n70,120,1,4.0\n"};
        for (String form : erwartet)
        {
            boolean asMatrix = form.startsWith("matrix");
            editor.neuerGraph(true, true);
            editor.neuerKnoten(40, 60);
            editor.neuerKnoten(100, 60);
            editor.neuerKnoten(70, 120);
            Object[] k = knoten();
            graph.insertEdge(graph.getDefaultParent(), null, 2.5, k[0], k[1]);
            graph.insertEdge(graph.getDefaultParent(), null, 1.0, k[1], k[0]);
            graph.insertEdge(graph.getDefaultParent(), null, 4.0, k[2], k[0]);

            String text = speichere(asMatrix);
            assertTrue(text.startsWith("# Der Graph ist durch kommagetrennte Werte kodiert. Test.\n"));
            assertTrue(text.contains("\ndirected,1\n"));
            assertTrue(text.contains("\nweighted,1\n"));
            assertTrue(text.contains("\nimage,0\n"));
            assertTrue(text.endsWith(form + "# Ende\n"));

            File gespeichert = datei(text);
            // The file is reloaded into an undirected, unweighted graph, and saving again must
            // give identical text, so the directed and weighted flags come from the file.
            editor.neuerGraph(false, false);
            assertTrue(editor.csvDateiEinlesen(gespeichert.getPath()));
            assertEquals(text, speichere(asMatrix));
        }

        // A line starting with "~" is skipped when reading, and a file without comment and image
        // lines is still accepted.
        File mitTilde = datei("directed,1\nweighted,1\nlist\n40,60,2,2.5\n~ Notiz\n100,60,1,1.0\n");
        assertTrue(editor.csvDateiEinlesen(mitTilde.getPath()));
        assertTrue(speichere(false).endsWith("list\n40,60,2,2.5\n100,60,1,1.0\n# Ende\n"));
    }

    @Test
    public void oeffnenScheitertAnFehlerhaftenDateien() throws Exception
    {
        // A file with no "matrix" or "list" line fails, and so does a list row pointing at vertex
        // 2 when only one vertex exists.
        assertFalse(editor.csvDateiEinlesen(datei("directed,0\nweighted,0\n10,10,-\n").getPath()));
        assertFalse(editor.csvDateiEinlesen(datei("list\n10,10,2,1.0\n").getPath()));
    }

    @Test
    public void tastenWirkenAufDenAusgewaehltenKnoten() throws Exception
    {
        taste(KeyEvent.VK_RIGHT);
        // With nothing selected, a key command only writes this message.
        assertEquals("Bitte genau ein Objekt auswählen", meldungen.getText());

        editor.neuerKnoten(10, 10);
        editor.neuerKnoten(60, 10);
        editor.neuerKnoten(110, 10);
        Object[] k = knoten();
        graph.setSelectionCell(k[0]);

        // Size keys change the size of all vertices, not just the selected one, as k[2] shows. One
        // minus press takes 32 to 30 and the second to 28, so each step is 2 and the starting size
        // is 30.
        taste(KeyEvent.VK_PLUS);
        assertTrue(speichere(true).contains("\nvertexSize,32\n"));
        assertEquals(32.0, graph.getModel().getGeometry(k[2]).getWidth(), 0.0);
        taste(KeyEvent.VK_MINUS);
        taste(KeyEvent.VK_MINUS);
        assertTrue(speichere(true).contains("\nvertexSize,28\n"));

        // The arrow keys move only the selected vertex, which ends at (12, 12).
        taste(KeyEvent.VK_RIGHT);
        taste(KeyEvent.VK_DOWN);
        assertEquals(12.0, graph.getModel().getGeometry(k[0]).getX(), 0.0);
        assertEquals(12.0, graph.getModel().getGeometry(k[0]).getY(), 0.0);

        // PAGE_DOWN moves the selection to the next vertex and wraps from the last one back to the
        // first.
        taste(KeyEvent.VK_PAGE_DOWN);
        assertEquals(k[1], graph.getSelectionCell());
        graph.setSelectionCell(k[2]);
        taste(KeyEvent.VK_PAGE_DOWN);
        assertEquals(k[0], graph.getSelectionCell());

        taste(KeyEvent.VK_DELETE);
        assertFalse(graph.getModel().contains(k[0]));
        assertEquals(2, knoten().length);
    }

    @Test
    public void popupLoeschtAusgewaehlteObjekte()
    {
        editor.neuerKnoten(10, 10);
        editor.neuerKnoten(100, 10);
        Object[] k = knoten();
        Object kante = graph.insertEdge(graph.getDefaultParent(), null, null, k[0], k[1]);
        // Both an edge and a vertex are selected, to check that the popup deletes every selected
        // cell and leaves the rest.
        graph.setSelectionCells(new Object[] {kante, k[1]});

        // A release with popupTrigger set and the right button opens the context menu. Its item is
        // then looked up by its exact text.
        editor.graphControlMouseReleased(new MouseEvent(gc.getGraphControl(), MouseEvent.MOUSE_RELEASED, 0, 0, 200, 150, 1, true, MouseEvent.BUTTON3));
        JMenuItem loeschen = findeUeberall(JMenuItem.class, m -> m.getText().equals("Lösche ausgewählte Objekte"));
        assertNotNull(loeschen);
        loeschen.doClick();

        assertFalse(graph.getModel().contains(kante));
        assertFalse(graph.getModel().contains(k[1]));
        assertTrue(graph.getModel().contains(k[0]));
    }

    @Test
    public void loescheBildEntferntHintergrundAusDerDatei() throws Exception
    {
        // An image name read from the file is written back unchanged, and after "Lösche Bild" it
        // is saved as 0.
        assertTrue(editor.csvDateiEinlesen(datei("image,bild.png\nmatrix\n10,10,-\n").getPath()));
        assertTrue(speichere(true).contains("\nimage,bild.png\n"));

        finde(editor, AbstractButton.class, b -> "Lösche Bild".equals(b.getText())).doClick();
        assertTrue(speichere(true).contains("\nimage,0\n"));
    }

    @Test
    public void klickAufLizenzhinweisOeffnetLizenzfenster()
    {
        JLabel hinweis = finde(editor, JLabel.class, l -> l.getText().contains("Lizenzinformation"));
        // A click on the hint label must open a visible LicenceInfo window.
        hinweis.dispatchEvent(new MouseEvent(hinweis, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));

        LicenceInfo lizenz = null;
        for (Window w : Window.getWindows())
        {
            if (w instanceof LicenceInfo && w.isVisible())
            {
                lizenz = (LicenceInfo) w;
            }
        }
        assertNotNull(lizenz);
        String text = finde(lizenz, JTextArea.class, t -> true).getText();
        assertTrue(text.contains("JGraphX"));
        assertTrue(text.contains("BSD-Lizenz"));

        // WINDOW_CLOSING acts like the close button. With DISPOSE_ON_CLOSE only the licence window
        // is disposed, and the editor stays displayable.
        lizenz.dispatchEvent(new WindowEvent(lizenz, WindowEvent.WINDOW_CLOSING));
        assertFalse(lizenz.isDisplayable());
        assertTrue(editor.isDisplayable());
    }

    @Test
    public void speichernInOrdnerMitPunktImNamen() throws Exception
    {
        // The dot in the folder name must not be taken as the start of an extension. "g" gets
        // ".csv" appended, "g1.txt" has its extension replaced, and no "my.csv" appears beside the
        // folder.
        File mitPunkt = ordner.newFolder("my.dir");
        assertTrue(editor.writeCSV(new File(mitPunkt, "g").getPath(), "Test.", true));
        assertTrue(editor.writeCSV(new File(mitPunkt, "g1.txt").getPath(), "Test.", true));

        assertTrue(new File(mitPunkt, "g.csv").isFile());
        assertTrue(new File(mitPunkt, "g1.csv").isFile());
        assertFalse(new File(ordner.getRoot(), "my.csv").exists());
    }
}
