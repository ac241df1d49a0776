/*
 * Rejects a new edge when the graph model already has an edge between its source and target,
 * returning an error message, or null to allow it.
 */
package grapheditor;

import com.mxgraph.model.mxGraphModel;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxMultiplicity;

public class EdgeCheck extends mxMultiplicity {
    
    /**
     * Passed as the directed flag of getEdgesBetween; while false, an existing edge from target to
     * source also blocks the connection.
     */
    private boolean gerichtet = false;
    
    public EdgeCheck() {
        super(true, "", null, null, 0, "", null, "", "", false);
    }
    
    public void setGerichtet(boolean gerichtet) { 
        this.gerichtet = gerichtet;
    }
    
    /**
     * Liefert eine Fehlermeldung, wenn zwischen Quelle und Ziel bereits eine Kante existiert.
     */
    @Override
    public String check(mxGraph graph, Object edge, Object source, Object target,
            int sourceOut, int targetIn) {
        
        Object[] edges = mxGraphModel.getEdgesBetween(graph.getModel(),
                                                      source,
                                                      target,
                                                      gerichtet);
        // A null or empty result means no prior edge, so null is returned.
        if (edges != null && edges.length > 0) {
            return "Bitte so verbinden, dass Zielknoten grün markiert ist.";
        } else {
            return null;
        }
        
    }
}
