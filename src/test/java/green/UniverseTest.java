/*
 * Drives the whole viewer on screen through its menus, the mouse and a screen robot, then inspects
 * Universe's private fields by reflection and each SurfaceModel's geometry and appearance to check
 * what a Mode or Functions item did. Each test builds a fresh frame through start, and the @After
 * hook disposes it. Geometry and textures are read only after coordinates or texture has called
 * doDetach, and colors and texCoords count on such a call having come first for the same model.
 * The last test checks Fun1 to Fun4 directly, without a window, by comparing their normals with
 * central differences.
 */
package green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Test;

/**
 * Each job of the viewer, driven as a user drives it: a Universe laid into a JFrame with Fun1..Fun4,
 * its menu items pressed, and the models read back once doDetach has taken them off the live scene.
 */
public class UniverseTest {

    /**
     * Set by start and disposed after each test, so windows do not pile up between tests.
     */
    private JFrame frame;
    private Universe universe;

    /**
     * The raw list goes to Universe as is, and the frame is sized and shown only after Universe
     * has laid out its components in it.
     */
    private Universe start(List funs) {
        frame = new JFrame("Sci Vis");
        universe = new Universe(frame, funs);
        frame.setSize(908, 621);
        frame.setVisible(true);
        return universe;
    }

    /**
     * Tests treat model(i) as the surface of the i-th function in this list, so hiding Fun1 is
     * expected to change model(0).
     */
    private Universe start() {
        return start(Arrays.asList(new Function3f[] {new Fun1(), new Fun2(), new Fun3(), new Fun4()}));
    }

    @After
    public void dispose() {
        if (frame != null) frame.dispose();
    }

    /**
     * Assumes the menu bar is the content pane's first component; a missing menu fails the test
     * with its name rather than returning null.
     */
    private JMenu menu(String text) {
        JMenuBar bar = (JMenuBar)frame.getContentPane().getComponent(0);
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(text)) return bar.getMenu(i);
        throw new AssertionError("no menu " + text);
    }

    /**
     * Null entries are skipped because JMenu.getItem returns null for an entry that is not a
     * JMenuItem, such as a separator; doClick runs the item's action as a user click would.
     */
    private void click(String menuText, String item) {
        JMenu m = menu(menuText);
        for (int i = 0; i < m.getItemCount(); i++) {
            JMenuItem mi = m.getItem(i);
            if (mi != null && mi.getText().equals(item)) { mi.doClick(); return; }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * The name must match a field declared in Universe itself, or getDeclaredField throws
     * NoSuchFieldException and the test errors.
     */
    private Object get(String name) throws Exception {
        Field f = Universe.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(universe);
    }

    private SurfaceModel model(int i) throws Exception {
        return (SurfaceModel)((List)get("graphs")).get(i);
    }

    /** The z range over the models from the given index on. */
    private float[] zRange(int from) throws Exception {
        // Starting from the opposite extremes lets the first model's values replace both bounds;
        // the bound 4 fixes this to the four-function list, and zRange(1) leaves model 0 out.
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = from; i < 4; i++) {
            r[0] = Math.min(r[0], model(i).getZmin());
            r[1] = Math.max(r[1], model(i).getZmax());
        }
        return r;
    }

    /** Takes the model off the live scene and returns its geometry's coordinates. */
    private static float[] coordinates(SurfaceModel sm) {
        sm.doDetach();
        GeometryArray g = (GeometryArray)sm.getGeometry();
        float[] c = new float[3 * g.getVertexCount()];
        g.getCoordinates(0, c);
        return c;
    }

    /**
     * Three floats per vertex; call it after coordinates for the same model, so the model is
     * already detached.
     */
    private static float[] colors(SurfaceModel sm) {
        GeometryArray g = (GeometryArray)sm.getGeometry();
        float[] c = new float[3 * g.getVertexCount()];
        g.getColors(0, c);
        return c;
    }

    /**
     * Two floats per vertex from texture coordinate set 0; like colors, it relies on an earlier
     * detach.
     */
    private static float[] texCoords(SurfaceModel sm) {
        GeometryArray g = (GeometryArray)sm.getGeometry();
        float[] c = new float[2 * g.getVertexCount()];
        g.getTextureCoordinates(0, 0, c);
        return c;
    }

    /** Takes the model off the live scene and returns its texture's image, of the given size. */
    private static BufferedImage texture(SurfaceModel sm, int width, int height) {
        sm.doDetach();
        BufferedImage img = ((ImageComponent2D)sm.getAppearance().getTexture().getImage(0)).getImage();
        assertEquals(width, img.getWidth());
        assertEquals(height, img.getHeight());
        return img;
    }

    /**
     * The weight is w = (z - zmin) / (zmax - zmin), and the colour must be (w, 0, 1 - w); with a
     * range of -2..2 and a vertex at z = 1, w = 0.75 and the colour is (0.75, 0, 0.25).
     */
    private static void assertColorsByZ(SurfaceModel sm, float[] z) {
        float[] c = coordinates(sm), col = colors(sm);
        for (int k = 0; k < c.length; k += 3) {
            float w = (c[k + 2] - z[0]) / (z[1] - z[0]);
            assertEquals(w, col[k], 1e-5f);
            assertEquals(0, col[k + 1], 0f);
            assertEquals(1 - w, col[k + 2], 1e-5f);
        }
    }

    /**
     * Packs an opaque ARGB pixel as BufferedImage.getRGB returns it.
     */
    private static int rgb(int r, int g, int b) {
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private Canvas3D canvas() {
        for (Component c : frame.getContentPane().getComponents())
            if (c instanceof Canvas3D) return (Canvas3D)c;
        throw new AssertionError("no canvas");
    }

    /** Waits until the renderer draws something other than the black background on the canvas. */
    private void awaitDrawing() throws Exception {
        // Polls up to 50 times, 200 ms apart, sampling every fourth pixel in each direction;
        // masking off alpha makes only colour count, and the loop stops once 1000 samples are not
        // black.
        Canvas3D c = canvas();
        Robot robot = new Robot();
        int lit = 0;
        for (int tries = 0; tries < 50 && lit < 1000; tries++) {
            Thread.sleep(200);
            BufferedImage shot = robot.createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
            lit = 0;
            for (int x = 0; x < shot.getWidth(); x += 4)
                for (int y = 0; y < shot.getHeight(); y += 4)
                    if ((shot.getRGB(x, y) & 0xffffff) != 0) lit++;
        }
        assertTrue("canvas stays black", lit >= 1000);
    }

    @Test
    public void startDrawsFourLitSurfacesWithAxesAndFixedLights() throws Exception {
        // Besides the four menu items, the lights must hang under the scene root and the axes
        // under the mouse-driven group gp.
        start();
        assertEquals(4, menu("Functions").getItemCount());
        Group scene = (Group)get("scene"), gp = (Group)get("gp");
        assertTrue(scene.indexOfChild((Node)get("bgLight")) >= 0);
        boolean axes = false;
        for (int i = 0; i < gp.numChildren(); i++) axes |= gp.getChild(i) instanceof Axes;
        assertTrue(axes);
        awaitDrawing();
        for (int i = 0; i < 4; i++) {
            SurfaceModel sm = model(i);
            // Detaches the model so its appearance is read off the live scene.
            coordinates(sm);
            assertNotNull(sm.getAppearance().getMaterial());
        }
    }

    @Test
    public void fileExitEndsTheProgramWithStatusZero() throws Exception {
        // Starts a second JVM with the same java binary, JVM arguments and classpath running
        // Universe's main, because a clean exit would end this test's own JVM; its output is
        // discarded.
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(Arrays.asList(new String[] {"-cp", System.getProperty("java.class.path"), "green.Universe"}));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // the program's frame opens at the screen's corner, where File and then Exit are clicked
        Robot robot = new Robot();
        // The two clicks repeat every second while the process lives, so a frame that appears late
        // is still reached; after 60 rounds it is killed, and its exit value alone decides the
        // assertion.
        for (int tries = 0; tries < 60 && p.isAlive(); tries++) {
            Thread.sleep(500);
            robot.mouseMove(18, 9);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(500);
            robot.mouseMove(20, 31);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        if (p.isAlive()) p.destroyForcibly();
        assertEquals(0, p.waitFor());
    }

    @Test
    public void hidingSurfacesScalesOverTheShownOnesAndNoneShownRedrawsNothing() throws Exception {
        start();
        // Hiding Fun1 must rescale the BlueRed colours to the z range of the three surfaces still
        // shown.
        click("Mode", "BlueRed base on Z");
        click("Functions", new Fun1().name());
        assertFalse(model(0).getState());
        float[] z = zRange(1);
        // Guards the check below: only if the hidden surface reached higher than the rest does a
        // matching colour on model 3 prove that the range was recomputed.
        assertTrue(z[1] < model(0).getZmax());
        assertColorsByZ(model(3), z);
        click("Functions", new Fun1().name());
        assertTrue(model(0).getState());

        // Fun1 was shown again above, so these four clicks leave every surface hidden.
        click("Functions", new Fun1().name());
        click("Functions", new Fun2().name());
        click("Functions", new Fun3().name());
        click("Functions", new Fun4().name());
        // With nothing shown, a mode change must not rebuild geometry or lights, which the
        // same-instance checks below detect.
        Object geometry = model(3).getGeometry(), light = get("bgLight");
        click("Mode", "Checkerboard");
        assertSame(geometry, model(3).getGeometry());
        assertSame(light, get("bgLight"));
    }

    @Test
    public void blueRedColoursByZOverAllSurfaces() throws Exception {
        start();
        click("Mode", "BlueRed base on Z");
        // Every surface is scaled by the shared range over all four, not by its own range.
        for (int i = 0; i < 4; i++) assertColorsByZ(model(i), zRange(0));
    }

    @Test
    public void colourByXYMakesRedFollowXAndBlueFollowY() throws Exception {
        start();
        click("Mode", "Color base on XY");
        SurfaceModel sm = model(1);
        float[] c = coordinates(sm), col = colors(sm);
        for (int k = 0; k < c.length; k += 3) {
            // Red maps x from -1..1 onto 0..1, so x = -1 gives 0 and x = 0 gives 0.5; blue does
            // the same with y, and green is not checked.
            assertEquals((c[k] + 1) / 2, col[k], 1e-5f);
            assertEquals((c[k + 1] + 1) / 2, col[k + 2], 1e-5f);
        }
    }

    @Test
    public void lightFixPutsLightsOnTheSceneRootAndLightsTheSurfaces() throws Exception {
        start();
        // Switching to rotation first makes Light Fix move the lights back rather than start where
        // they already are.
        click("Mode", "Light Rotation");
        click("Mode", "Light Fix");
        Node light = (Node)get("bgLight");
        assertTrue(((Group)get("scene")).indexOfChild(light) >= 0);
        assertTrue(((Group)get("gp")).indexOfChild(light) < 0);
        SurfaceModel sm = model(2);
        coordinates(sm);
        assertNotNull(sm.getAppearance().getMaterial());
        // Lighting needs per-vertex normals, so the vertex format must carry the NORMALS bit.
        assertTrue((((GeometryArray)sm.getGeometry()).getVertexFormat() & GeometryArray.NORMALS) != 0);
    }

    @Test
    public void lightRotationHangsLightsUnderTheMouseGroup() throws Exception {
        start();
        click("Mode", "Light Rotation");
        Node light = (Node)get("bgLight");
        assertTrue(((Group)get("gp")).indexOfChild(light) >= 0);
        assertTrue(((Group)get("scene")).indexOfChild(light) < 0);
    }

    @Test
    public void textureOnZMapsARedToBlueRampByZ() throws Exception {
        start();
        // The texture is a 1 by 64 column running from red in row 0 to blue in row 63; s stays 0
        // and t is z scaled over the range of all four surfaces.
        click("Mode", "Texture on Z");
        SurfaceModel sm = model(0);
        BufferedImage img = texture(sm, 1, 64);
        float[] c = coordinates(sm), tc = texCoords(sm);
        assertEquals(rgb(255, 0, 0), img.getRGB(0, 0));
        assertEquals(rgb(0, 0, 255), img.getRGB(0, 63));
        float[] z = zRange(0);
        for (int k = 0; k < c.length / 3; k++) {
            assertEquals(0, tc[2 * k], 0f);
            assertEquals((c[3 * k + 2] - z[0]) / (z[1] - z[0]), tc[2 * k + 1], 1e-5f);
        }
    }

    @Test
    public void checkerboardMapsRedAndBlackSquaresByXY() throws Exception {
        start();
        // A 16 by 16 image alternates red where x + y is even and black elsewhere; texture
        // coordinates map x and y from -1..1 onto 0..1.
        click("Mode", "Checkerboard");
        SurfaceModel sm = model(2);
        BufferedImage img = texture(sm, 16, 16);
        float[] c = coordinates(sm), tc = texCoords(sm);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                assertEquals((x + y) % 2 == 0 ? rgb(255, 0, 0) : rgb(0, 0, 0), img.getRGB(x, y));
        for (int k = 0; k < c.length / 3; k++) {
            assertEquals((c[3 * k] + 1) / 2, tc[2 * k], 1e-5f);
            assertEquals((c[3 * k + 1] + 1) / 2, tc[2 * k + 1], 1e-5f);
        }
    }

    @Test
    public void contourLineDrawsSixteenBlackLinesOnGreen() throws Exception {
        start();
        click("Mode", "Contour Line");
        // A 1 by 128 column with exactly 16 black rows, every other row being the green rgb(0,
        // 125, 0).
        BufferedImage img = texture(model(3), 1, 128);
        int lines = 0;
        for (int y = 0; y < 128; y++) {
            if (img.getRGB(0, y) == rgb(0, 0, 0)) lines++;
            else assertEquals(rgb(0, 125, 0), img.getRGB(0, y));
        }
        assertEquals(16, lines);
    }

    @Test
    public void earthTextureMapsTheEarthImageByXY() throws Exception {
        start();
        click("Mode", "Earth Texture");
        // The earth texture is one shared 256 by 128 Texture, and the surface must use that very
        // instance.
        Texture earth = (Texture)get("earthTex");
        assertEquals(256, earth.getWidth());
        assertEquals(128, earth.getHeight());
        SurfaceModel sm = model(0);
        coordinates(sm);
        assertSame(earth, sm.getAppearance().getTexture());
    }

    @Test
    public void polygonModeStaysAcrossColouringModes() throws Exception {
        start();
        // Points must outlast the Checkerboard switch that follows it, and Surface must bring back
        // fill; the polygon mode survives changes of colouring mode.
        click("Mode", "Wireframe");
        click("Mode", "BlueRed base on Z");
        click("Mode", "Points");
        click("Mode", "Checkerboard");
        coordinates(model(0));
        assertEquals(PolygonAttributes.POLYGON_POINT, model(0).getAppearance().getPolygonAttributes().getPolygonMode());
        click("Mode", "Surface");
        coordinates(model(1));
        assertEquals(PolygonAttributes.POLYGON_FILL, model(1).getAppearance().getPolygonAttributes().getPolygonMode());
    }

    /**
     * Presses at the canvas centre and moves in ten equal steps to the offset, so dx = 60 passes
     * 6, 12 and so on up to 60 with 50 ms pauses; after release it waits 500 ms and returns gp's
     * transform.
     */
    private Transform3D drag(int button, int dx, int dy) throws Exception {
        Canvas3D c = canvas();
        Point o = c.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(o.x + c.getWidth() / 2, o.y + c.getHeight() / 2);
        robot.mousePress(button);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(o.x + c.getWidth() / 2 + dx * i / 10, o.y + c.getHeight() / 2 + dy * i / 10);
            Thread.sleep(50);
        }
        robot.mouseRelease(button);
        Thread.sleep(500);
        Transform3D t = new Transform3D();
        ((TransformGroup)get("gp")).getTransform(t);
        return t;
    }

    @Test
    public void mouseRotatesZoomsAndTranslatesTheSurfaces() throws Exception {
        start();
        awaitDrawing();
        Vector3f before = new Vector3f(), after = new Vector3f();
        Transform3D t = drag(InputEvent.BUTTON1_DOWN_MASK, 60, 30);
        // A left drag must move gp's transform away from the identity.
        assertNotEquals(new Transform3D(), t);
        t.get(before);
        // Transform3D.get(Vector3f) reads the translation, so a vertical middle drag must change
        // z, and a horizontal right drag must then change x.
        drag(InputEvent.BUTTON2_DOWN_MASK, 0, 60).get(after);
        assertNotEquals(before.z, after.z, 1e-4f);
        before.set(after);
        drag(InputEvent.BUTTON3_DOWN_MASK, 60, 0).get(after);
        assertNotEquals(before.x, after.x, 1e-4f);
    }

    @Test
    public void embeddingWithAnyFunctionListBuildsTheViewer() throws Exception {
        // An empty list must still give a working viewer with an empty Functions menu on which a
        // Mode item runs.
        start(new ArrayList());
        assertEquals(0, menu("Functions").getItemCount());
        click("Mode", "Texture on Z");
        // Disposed here because start reassigns frame, and the @After hook closes only the last
        // one.
        frame.dispose();

        start(Arrays.asList(new Function3f[] {new Fun2()}));
        assertEquals(1, menu("Functions").getItemCount());
        assertEquals(new Fun2().name(), menu("Functions").getItem(0).getText());
    }

    @Test
    public void functionsGiveTheirPointsUnitNormalsAndFormulas() {
        Function3f[] funs = {new Fun1(), new Fun2(), new Fun3(), new Fun4()};
        float x = 0.3f, y = -0.5f, t = 3.14f;
        double r2 = x * x + y * y, r = Math.sqrt(r2);
        // At x = 0.3 and y = -0.5, r2 = 0.09 + 0.25 = 0.34, so Fun4's z is sqrt(1.66).
        double[] z = {Math.sin(t * x) + Math.sin(t * y), Math.sin(t * x * y),
                      Math.exp(-r2) * Math.sin(t * r), Math.sqrt(2 - r2)};
        String[] names = {"sin(t*x)+sin(t*y)", "sin(t*x*y)", "e^(-r^2)*sin(t*r) where r^2 = x^2 + y^2",
                          "sqrt(2 -x^2 - y^2)"};
        // Central differences with step h estimate df/dx and df/dy in float, and the 2e-3
        // tolerance absorbs their truncation and rounding error.
        float h = 1e-3f;
        for (int i = 0; i < 4; i++) {
            Point3f p = funs[i].valueAt(x, y, t);
            // Point3f.equals compares exactly, so each function must give the same float as this
            // double formula cast down.
            assertEquals(new Point3f(x, y, (float)z[i]), p);
            assertEquals(names[i], funs[i].name());
            // the unit normal of z = f(x, y) is (-df/dx, -df/dy, 1) scaled to length 1
            float fx = (funs[i].valueAt(x + h, y, t).z - funs[i].valueAt(x - h, y, t).z) / (2 * h);
            float fy = (funs[i].valueAt(x, y + h, t).z - funs[i].valueAt(x, y - h, t).z) / (2 * h);
            Vector3f expected = new Vector3f(-fx, -fy, 1);
            expected.normalize();
            Vector3f n = funs[i].normalAt(x, y, t);
            assertEquals(1, n.length(), 1e-5f);
            assertTrue(names[i], n.epsilonEquals(expected, 2e-3f));
        }
    }
}
