/*
 * Checks SurfaceModel without a window, on the square -1..1 with t = 3.14 and a 2 by 2 grid. The
 * first test hangs the model under a bare TransformGroup and checks that doAttach and doDetach add
 * and remove one child in step with setState. The second reads the lit geometry back to check the
 * triangle layout and that getZmin and getZmax equal the extremes of the stored z values.
 */
package green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.TransformGroup;

import org.junit.Test;

public class SurfaceModelTest {

    @Test
    public void attachAddsTheBranchOnceAndDetachTakesItOff() {
        TransformGroup g = new TransformGroup();
        SurfaceModel sm = new SurfaceModel(-1, 1, -1, 1, 3.14f, 2, 2, new Fun2());
        sm.setGrandparent(g);
        sm.doAttach();
        assertEquals(1, g.numChildren());
        sm.setState(false);
        sm.doDetach();
        assertFalse(sm.getState());
        assertEquals(0, g.numChildren());
        sm.setState(true);
        sm.doAttach();
        assertTrue(sm.getState());
        assertEquals(1, g.numChildren());
    }

    @Test
    public void gridHasTwoTrianglesACellAndItsZRange() {
        SurfaceModel sm = new SurfaceModel(-1, 1, -1, 1, 3.14f, 2, 2, new Fun1());
        sm.lighting();
        GeometryArray g = (GeometryArray)sm.getGeometry();
        // The 2 by 2 cells, each split into 2 triangles of 3 vertices, give 24 vertices, so 72
        // floats of x, y and z.
        assertEquals(24, g.getVertexCount());
        float[] c = new float[72];
        g.getCoordinates(0, c);
        // the first cell's triangles: (-1,-1) (0,-1) (-1,0), then (0,-1) (0,0) (-1,0)
        float[] cell = {-1, -1, 0, -1, -1, 0, 0, -1, 0, 0, -1, 0};
        // The cell array holds only x and y pairs, so pair k is compared with the first two floats
        // of vertex k.
        for (int k = 0; k < 6; k++) {
            assertEquals(cell[2 * k], c[3 * k], 0f);
            assertEquals(cell[2 * k + 1], c[3 * k + 1], 0f);
        }
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        // Index 2 and every third index after it are the z components.
        for (int k = 2; k < 72; k += 3) {
            lo = Math.min(lo, c[k]);
            hi = Math.max(hi, c[k]);
        }
        assertEquals(lo, sm.getZmin(), 0f);
        assertEquals(hi, sm.getZmax(), 0f);
    }
}
