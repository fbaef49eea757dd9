/*
 * Opens a Swing window with a Java 3D canvas that plots each supplied Function3f as a
 * SurfaceModel, plus a menu to show or hide each surface, pick one of eight colour, lighting or
 * texture modes, and pick a polygon mode. The constructor must run its steps in order: texture,
 * then models, then menu and scene graph, because each later step reads fields the earlier one
 * filled. The scene root holds a mouse-driven transform group with the axes and a detachable light
 * branch. Every menu action stores a choice in mode or polyMode and calls flipFlop, which gives
 * all visible surfaces a shared range, moves the lights and rebuilds each visible surface.
 */
package green;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.PointLight;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Texture;
import javax.media.j3d.TransformGroup;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class Universe extends Applet{
    /**
     * The mouse-driven transform group; in mode 4 the lights are placed under it so they turn with
     * the surfaces.
     */
    private Group gp;
    private BranchGroup bg1, bg2, bg3;
    private SurfaceModel p1,p2,p3;
    /**
     * Lets the anonymous menu listeners call flipFlop on the outer instance.
     */
    private Universe self;
    private BranchGroup scene;
    private BranchGroup bgLight;

    private float TXmin,TXmax,TYmin,TYmax,TZmin,TZmax;
    /**
     * Selects how flipFlop rebuilds surfaces, 1 to 8 in menu order; the start value 3 matches the
     * "Light Fix" item, which is checked at start.
     */
    private int mode = 3;
    private int fun = 7;
    /**
     * Stays null when no functions are given; each method that reads it checks for null first.
     */
    private List graphs;
    /**
     * Starts as filled polygons, matching the "Surface" item checked at start.
     */
    private int polyMode = PolygonAttributes.POLYGON_FILL;
    private Texture earthTex;

    /**
     * Fills the frame's content pane but neither sizes nor shows the frame; main does that
     * afterwards.
     */
    public Universe(JFrame frame, List models) {
        self = this;

        // Must come before makeModels, which hands this texture to every model it builds.
        earthTex = createEarth();
        // Must come before createMenuBar and createSceneGraph, which both walk the graphs list
        // this call fills.
        makeModels(models);

        Container panel = frame.getContentPane(); 
             //  content pane of the frame
        
        panel.setLayout(new BorderLayout());
        
        //------------------------------------------- NORTH
        
        panel.add("North", createMenuBar());
        
        //------------------------------------------ WEST 
        
        panel.add("West", leftFiller());

        //------------------------------------------- CENTER
        
        // MouseZoom and MouseTranslate tell the middle and right buttons by the Alt and Meta flags,
        // which Java 9 and later no longer set for them. A drag is passed on with the old button
        // masks, which set both again.
        Canvas3D c = new Canvas3D(null) {
            protected void processMouseMotionEvent(MouseEvent e) {
                super.processMouseMotionEvent(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
                    e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
            }
        };
        panel.add("Center",c);

        // Sets gp and hands the mouse group to each model, so the models must already exist.
        scene = createSceneGraph();
        // These capabilities have to be set before the branch goes live, so flipFlop can later add
        // a new light branch to the root.
        scene.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        scene.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        scene.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND );
        // Lights start on the scene root, which is the fixed-light case of the default mode 3.
        createLights(scene);
        SimpleUniverse u = new SimpleUniverse(c);
        // Moves the eye back along Z so the region around the origin, where the surfaces and axes
        // sit, is in view.
        u.getViewingPlatform().setNominalViewingTransform();
        u.addBranchGraph(scene);       
    }

    private Texture createEarth() {
        URL jpgURL = Universe.class.getResource("/green/earth.jpg");
        // The applet is passed as the image observer the loader needs while reading the JPEG.
        TextureLoader loader = new TextureLoader(jpgURL, this);
        return loader.getTexture();
    }

    /**
     * Builds three coloured point lights at z = 3 in a new branch, replacing the bgLight field, so
     * any earlier branch must be detached first, as flipFlop does. The attenuation (0, 0, 0.1) is
     * constant, linear and quadratic, so intensity falls as 1 / (0.1 d²): a point 3 units away
     * gets 1 / 0.9, about 1.11.
     */
    private void createLights(Group graphRoot) {
        // Lights only affect geometry inside this sphere of radius 100 around the origin.
        Bounds b = new BoundingSphere(new Point3d(0,0,0), 100);
        
        bgLight = new BranchGroup();

        PointLight p1 = new PointLight(new Color3f(1.0f, 0.0f, 0.0f),
                                       new Point3f(3.0f,0.0f, 3.0f), 
                                       new Point3f(0.0f, 0.0f, 0.1f));
        p1.setInfluencingBounds(b);
        bgLight.addChild(p1);
            
        PointLight p3 = new PointLight(new Color3f(0.0f, 0.0f, 1.0f),
                                       new Point3f(0.0f,3.0f, 3.0f), 
                                       new Point3f(0.0f, 0.0f, 0.1f));

        p3.setInfluencingBounds(b);
        bgLight.addChild(p3);

        PointLight p2 = new PointLight(new Color3f(0.0f, 1.0f, 0.0f),
                                       new Point3f(3.0f,3.0f, 3.0f), 
                                       new Point3f(0.0f, 0.0f, 0.1f));

        p2.setInfluencingBounds(b);
        bgLight.addChild(p2);
          
        // Set before the branch goes live; without it flipFlop could not detach the lights.
        bgLight.setCapability(BranchGroup.ALLOW_DETACH); 
        graphRoot.addChild(bgLight);
    }

    /**
     * Builds three menus: File with Exit, Functions with one checkbox per model (all checked at
     * start), and Mode with two separate radio groups.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu submenu;
//------------------------------  file
        submenu = menuBar.add(new JMenu("File"));
	submenu.setMnemonic('F');
	JMenuItem mi = submenu.add(new JMenuItem("Exit"));
	mi.setMnemonic('x');
	mi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        System.exit(0);
	    }
	});
    //------------------------------- functions

        submenu = menuBar.add(new JMenu("Functions"));
	submenu.setMnemonic('u');

        // With no models the Functions menu stays empty.
        if (graphs != null)
            for (int i = 0;i<graphs.size();i++) {
                SurfaceModel sm = (SurfaceModel)graphs.get(i);
                JCheckBoxMenuItem mmi = new JCheckBoxMenuItem(sm.getName(), true);
                submenu.add(mmi);
                mmi.addActionListener(new SurfaceModelListener(sm, mmi, this));
            }
//---------------------------------------------- Mode
        
	submenu = menuBar.add(new JMenu("Mode"));
        submenu.setMnemonic('M');

	ButtonGroup toolmenuGroup = new ButtonGroup();
	
	JRadioButtonMenuItem rmi = new JRadioButtonMenuItem("BlueRed base on Z");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        mode = 1;
                self.flipFlop();
	    }
	});
       
	rmi = new JRadioButtonMenuItem("Color base on XY");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		mode = 2;
                self.flipFlop();
	    }
	});
       
	rmi = new JRadioButtonMenuItem("Light Fix", true);
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 3;
                self.flipFlop();
	    }
	});

	rmi = new JRadioButtonMenuItem("Light Rotation");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 4;
                self.flipFlop();
	    }
	});

        rmi = new JRadioButtonMenuItem("Texture on Z");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 5;
                self.flipFlop();
	    }
	});

	rmi = new JRadioButtonMenuItem("Checkerboard");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 6;
                self.flipFlop();
	    }
	});
	
        rmi = new JRadioButtonMenuItem("Contour Line");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 7;
                self.flipFlop();
	    }
	});


        rmi = new JRadioButtonMenuItem("Earth Texture");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	mode = 8;
                self.flipFlop();
	    }
	});


	submenu.add(new JSeparator());	

	// A second button group keeps the polygon choice independent of the colour mode choice.
	toolmenuGroup = new ButtonGroup();

        rmi = new JRadioButtonMenuItem("Surface", true);
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	polyMode = PolygonAttributes.POLYGON_FILL;
                self.flipFlop();
	    }
	});


        rmi = new JRadioButtonMenuItem("Wireframe");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	polyMode = PolygonAttributes.POLYGON_LINE;
                self.flipFlop();
	    }
	});


        rmi = new JRadioButtonMenuItem("Points");
	toolmenuGroup.add(rmi);
	submenu.add(rmi);
	rmi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            	polyMode = PolygonAttributes.POLYGON_POINT;
                self.flipFlop();
	    }
	});

        return menuBar;
    }
    
    /**
     * Returns a root holding one mouse-driven transform group that carries the axes; the surfaces
     * are later attached under that group.
     */
    public BranchGroup createSceneGraph() { 
    // Create the transform group node and initialize it to the identity.
   
        BranchGroup objRoot = new BranchGroup();
        TransformGroup objTrans = defaultMouseGroup();
        objRoot.addChild(objTrans);

        gp = objTrans;
        if (graphs != null)
            for (int i = 0;i<graphs.size();i++) {
                SurfaceModel sm = (SurfaceModel)graphs.get(i);
                sm.setGrandparent(objTrans);
            }
        // Lets surfaces be attached and removed under this group after the scene is live.
        objTrans.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        objTrans.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        objTrans.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
       
        Axes a = new Axes(1, 1, 3);
        objTrans.addChild(a);
      
        return objRoot;
    }

    /**
     * All three behaviours write the transform of the same group, so rotation, zoom and pan all
     * move everything under it together; they only run while the view's activation region meets
     * the 100-unit sphere.
     */
    public TransformGroup defaultMouseGroup() {
        TransformGroup mouseGroup;
        mouseGroup = new TransformGroup();
        mouseGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        mouseGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

        
        Bounds b = new BoundingSphere(new Point3d(0,0,0), 100);
        
        MouseRotate cmr = new MouseRotate(mouseGroup);
        mouseGroup.addChild(cmr);
        cmr.setSchedulingBounds(b);
       
        MouseZoom cmz = new MouseZoom(mouseGroup);
        mouseGroup.addChild(cmz);
        cmz.setSchedulingBounds(b);

        MouseTranslate cmt = new MouseTranslate(mouseGroup);
        mouseGroup.addChild(cmt);
        cmt.setSchedulingBounds(b);
      
        return mouseGroup;
    }

    /**
     * Reapplies the current mode and polygon choice to every visible surface; a choice made while
     * none is visible is stored and only applied by a later call.
     */
    public void flipFlop() {
        SurfaceModel sm = null;
        if (graphs == null) return;
        int i;

        // Finds the first visible model to seed the range; if none is visible, or the list is
        // empty so sm stays null, nothing is rebuilt.
        for (i = 0;i<graphs.size();i++) {
            sm = (SurfaceModel)graphs.get(i);
            if (sm.getState()) break;
        }
        if (sm == null || !sm.getState()) return;
        
        float minX = sm.getXmin(), maxX = sm.getXmax(), minY = sm.getYmin(),
            maxY = sm.getYmax(), minZ = sm.getZmin(), maxZ= sm.getZmax();
        
        
        // Widens the seed to the union of all visible models, e.g. X ranges [-1, 1] and [-2, 0.5]
        // give [-2, 1].
        for (i = 0;i<graphs.size();i++) {
            sm = (SurfaceModel)graphs.get(i);
            if (sm.getState()) {
                minX = Math.min(minX, sm.getXmin());
                maxX = Math.max(maxX, sm.getXmax());
                minY = Math.min(minY, sm.getYmin());
                maxY = Math.max(maxY, sm.getYmax());
                minZ = Math.min(minZ, sm.getZmin());
                maxZ = Math.max(maxZ, sm.getZmax());
            }
        }


        // Every visible model receives the same combined range, not its own.
        for (i = 0;i<graphs.size();i++) {
            sm = (SurfaceModel)graphs.get(i);
            if (sm.getState()) {
                sm.setXYZrange(minX, maxX, minY, maxY, minZ, maxZ);
            }
        }


        // In mode 3 the lights go back on the fixed scene root; in mode 4 they go under the mouse
        // group and turn with the surfaces. In the other modes no light branch is re-added, and
        // bgLight keeps pointing at the detached one.
        bgLight.detach();
        if (mode == 3)
            createLights(scene);
        else if (mode == 4)
            createLights(gp);

        for (i = 0;i<graphs.size();i++) {
            sm = (SurfaceModel)graphs.get(i);
            if (sm.getState()) {
                // Each surface is detached before its appearance is rebuilt and attached again
                // afterwards.
                sm.doDetach();
                sm.setPolyMode(polyMode);
                // Modes 1 and 2 are passed on to buildColor and modes 5 to 8 to buildTexture as
                // the variant to build; modes 3 and 4 share lighting and differ only in where the
                // lights were placed above.
                switch (mode) {
                case 1:
                case 2:
                    sm.buildColor(mode);
                    break;
                case 3:
                case 4:
                    sm.lighting();
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    sm.buildTexture(mode);
                    break;
                }
                sm.doAttach();
            }
        }
        
        

    }

        
    /**
     * A vertical box on the west side holding the logo image loaded from the classpath.
     */
    private JPanel leftFiller() {
        JPanel p = new JPanel();
        BoxLayout b = new BoxLayout(p, BoxLayout.Y_AXIS);
        p.setLayout(b);

        URL gifURL = Universe.class.getResource("/green/logo.gif");
        JLabel logoGif = new JLabel(new ImageIcon(gifURL,"Logo"));
        p.add(logoGif);

        return p;
    }
    
    /**
     * Starts the viewer with four fixed functions; closing the window or choosing Exit ends the
     * process.
     */
    public static void main(String args[]) {
        try {
	    // If the cross-platform look and feel cannot be set, the error is printed and the default
	    // one stays.
	    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception exc) {
	    System.out.println("Error loading L&F: " + exc);
        }
        WindowListener l = new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {System.exit(0);}
        };
	
        JFrame frame = new JFrame("Sci Vis");
        frame.addWindowListener(l);
        
        Function3f[] funs = new Function3f[] {
            new Fun1(), new Fun2(), new Fun3(), new Fun4()
        };
        new Universe(frame, Arrays.asList(funs));

        frame.setSize(908, 621);
        frame.show();
    }

    /**
     * Turns each function into a surface model with the same fixed constructor arguments; a null
     * or empty list leaves graphs null.
     */
    private void makeModels(List funs) {
       
        SurfaceModel sm;
        if (funs == null || funs.size() == 0) return;

        graphs = new ArrayList(5);
        for (int i = 0;i< funs.size();i++) {
            Function3f F = (Function3f)funs.get(i);
            sm = new SurfaceModel(-1,1,-1,1,3.14f,20,20, F);
            // Each model starts lit, matching the default mode 3, and holds the earth texture for
            // mode 8.
            sm.lighting();
            sm.setEarthTexture(earthTex);
            graphs.add(sm);
        }

    }

    /**
     * Ties one Functions checkbox to its model: the checkbox state becomes the model's visibility
     * state, then flipFlop recomputes the shared range and rebuilds the visible surfaces.
     */
    class SurfaceModelListener implements ActionListener {
        private SurfaceModel sm;
        private JCheckBoxMenuItem mi;
        private Universe u;
        SurfaceModelListener(SurfaceModel s, JCheckBoxMenuItem m, Universe u) {
            sm = s;
            mi = m;
            this.u = u;
        }
        public void actionPerformed(ActionEvent e) {
            boolean state = mi.getState();
            sm.setState(state);
            u.flipFlop();
        }
    }
    

}
