/*
 * Builds a read-only, word-wrapped text area with the JGraphX licence notes, puts it in a
 * scrolling frame and shows the frame at once, so creating an instance is all a caller has to do.
 */
package graph;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Kleines Fenster mit den Lizenzinformationen der Graph-Bibliothek JGraphX, die der Editor zum
 * Zeichnen verwendet.
 */
public class LicenceInfo extends JFrame
{

    /**
     * Öffnet das Fenster mit den Lizenzinformationen. Schließen beendet nur dieses Fenster.
     */
    public LicenceInfo()
    {
        super("Lizenzinformation JGraphX");

        // The test for the licence window looks for the words "JGraphX" and "BSD-Lizenz" in this
        // text, so both must stay in it.
        JTextArea jTALizenz = new JTextArea(
                "Dieser Graph-Editor zeichnet seine Graphen mit der Bibliothek JGraphX "
                + "(Pakete com.mxgraph) von JGraph Ltd.\n\n"
                + "JGraphX steht unter einer BSD-Lizenz. Sie erlaubt, die Bibliothek im Quelltext "
                + "oder in übersetzter Form zu nutzen und weiterzugeben, auch verändert, solange "
                + "der Urheberrechtsvermerk von JGraph Ltd, die Lizenzbedingungen und der "
                + "Haftungsausschluss dabei bleiben. Der Name JGraph Ltd darf ohne deren "
                + "schriftliche Erlaubnis nicht für abgeleitete Produkte werben.\n\n"
                + "Die Bibliothek wird ohne jede Gewähr bereitgestellt; JGraph Ltd haftet nicht "
                + "für Schäden aus ihrer Nutzung.");
        jTALizenz.setEditable(false);
        // Wrapping at word boundaries lets the long sentences fit the frame's width without
        // horizontal scrolling.
        jTALizenz.setLineWrap(true);
        jTALizenz.setWrapStyleWord(true);
        jTALizenz.setFont(new Font("Dialog", Font.PLAIN, 12));
        jTALizenz.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        getContentPane().add(new JScrollPane(jTALizenz), BorderLayout.CENTER);

        setSize(420, 260);
        // Passing null centres the frame on the screen.
        setLocationRelativeTo(null);
        // Closing disposes only this frame, and the editor window stays open, which the GUI test
        // checks.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
    }
}
