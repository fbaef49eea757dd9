package green;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Grid surface of f over [x0,x1] x [y0,y1] at parameter t, two triangles per grid cell.
 * coloring(), lighting() and texture() each replace the geometry and appearance, so the last one
 * called decides what is shown.
 */
class SurfaceModel extends Shape3D {

    //=======================instance variables==============================

    //f function
    private Function3f f;

    //x0, y0, x1, y1 represent coordinate x and y at function input
    private float x0, x1, y0, y1;

    //x, y represent coordinate x and y in grid
    private float x, y;

    //t represents parameter t which is used in functions
    private float t;

    //nx, ny represent grid size in x and y
    private int nx, ny;

    //an array of Point3f type to keep the grid points in a 2-D array
    private Point3f[][] p;

    //an array of Vector3f type to keep coordinates of normal vectors of a facet in a 2-D array
    private Vector3f[][] nor;

    //an array of Point3f type to keep coordinates of a facet in a 1-D array
    private Point3f[] verts;

    //an array of Color3f type to keep colors of a facet in a 1-D array
    private Color3f[] colors;

    //an array of Vector3f type to keep normal vectors of a facet in a 1-D array
    private Vector3f[] norms;

    //an array of Point2f type to keep texture coordinates of a facet in a 1-D array
    private Point2f[] texs;

    //Texture object named tex
    private Texture tex;
    private Texture earthTex;

    //xmax, xmin, ymax, ymin, zmax, zmin keep x,y,z coordinates, respectively
    private float xmax, xmin, ymax, ymin, zmax, zmin;

    //TXmin, TXmax, TYmin, TYmax, TZmin, TZmax keep the x,y,z ranges used for scaling colors and textures
    private float TXmin, TXmax, TYmin, TYmax, TZmin, TZmax;

    //colorBaseOn integer is used to specify type of color that the visited points of a facet to get
    private int colorBaseOn;

    //textureStyle integer is used to specify type of texture that the visited points of a facet
    private int textureStyle;

    //FMAX and FMIN are float constants
    private final float FMAX = Float.MAX_VALUE;
    /**
     * Negated MAX_VALUE is the lowest finite float; Float.MIN_VALUE would be the smallest positive
     * one.
     */
    private final float FMIN = -Float.MAX_VALUE;

    //static variables for the Material
    private static Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
    private static Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
    /**
     * Arguments are ambient, emissive, diffuse, specular and shininess. The instance is static, so
     * all models share it.
     */
    private static Material blank = new Material(white, black, white, white, 1.0f);

    //a string variable to keep the name of the function
    private String name;
    //scene graph nodes used to attach and detach the model
    private BranchGroup parent;
    private TransformGroup grandparent;
    /**
     * Set true only by setGrandparent and doAttach, and set false only by doDetach.
     */
    private boolean attached;

    //polygon mode used when drawing the model
    private int polyMode = PolygonAttributes.POLYGON_FILL;

    //========================instance variables===========================

    // constructor that creates the model with the grid step x and y
    // the time parameter t and the function f that defines the model
    //Constructor that initializes instance variables of the class
    public SurfaceModel(float x0_i, float x1_i, float y0_i, float y1_i, float t_i, int nx_i, int ny_i, Function3f f_i){

	//initialize instance variables x0, y0, x1, y1 to given values, respectively
	x0 = x0_i;
	x1 = x1_i;
	y0 = y0_i;
	y1 = y1_i;

	//initialize instance variables nx, ny to given values, respectively
	nx = nx_i;
	ny = ny_i;

	//initialize instance variable t to given values
	t = t_i;

	//initialize instance variable f to given values
	f = f_i;

	//x and y range of the model
	xmax = x1;
	xmin = x0;
	ymax = y1;
	ymin = y0;

	//initialize zmax and zmin
	zmax = FMIN;
	// Starting zmax at the lowest float and zmin at the highest lets the first grid point set both
	// in buildModel. buildModel must run before buildVertsList and buildNormal, which read p and
	// nor.
	zmin = FMAX;

	//call buildModel() method
	buildModel();
	//call buildVertsList() method
	buildVertsList();
	//call buildNormal() method
	buildNormal();

	//get the name of related function
	name = f_i.name();

	//branch group that can be detached from the scene
	parent = new BranchGroup();
	// detach() on a live BranchGroup needs this capability, so doDetach depends on it.
	parent.setCapability(BranchGroup.ALLOW_DETACH);
	parent.addChild(this);
    }

    /**
       colors each visited point of a facets in a 3-D space according to the
       coordinate system used while see a graphic object.
       It creates an array containing coordinates of each color3f object. Gets the coordinate and
       scales it b/w a specified range
       @param colorBaseOn determines which coordinate should be used to apply color. 1 means z axis,
       2 means x and y axes.
     */
    public void buildColor(int colorBaseOn) {
	// each grid consists of 2 triangles with 3 vertices
	colors = new Color3f[6*nx*ny];
	// setXYZrange must be called first. While TZmax equals TZmin (both 0 by default), scaling
	// divides by zero. Case 1 runs blue to red: with TZ range -2..2, z=1 gives w=0.75 and color
	// (0.75, 0, 0.25).
	for(int i = 0; i < 6*nx*ny;i++){
	    switch (colorBaseOn) {
	    case 1:
		float w = scaleColorZ(verts[i].z);
		colors[i] = new Color3f(w, 0.0f, 1.0f- w);
		break;
	    case 2:
		// Red follows the x fraction and blue the y fraction of the TX/TY ranges.
		colors[i] = new Color3f((verts[i].x - TXmin)/(TXmax-TXmin), 0.0f, (verts[i].y - TYmin)/(TYmax-TYmin));
		break;
	    default:
	    }
	}
	//makes the color the property of the 3-D grid object
	coloring();
    }

    /**
       builds the model.
       coordinate of corner point p of each grid square (nx, ny)
       is kept in array p[j][i] and that of normal array "nor" as follows:
    */
    private void buildModel() {
	// Corner arrays are indexed [row j along y][column i along x]. nx and ny must be at least 1.
	// For example, x0=-1, x1=1, nx=4 gives x = -1, -0.5, 0, 0.5, 1.
	p = new Point3f[ny + 1][nx + 1];
	nor = new Vector3f[ny + 1][nx + 1];
	for (int j = 0; j < ny + 1; j++){
	    for (int i = 0; i < nx + 1; i++) {
		//calculates coordinate x and y
		x = x0 + (i * (x1 - x0) / nx);
		y = y0 + (j * (y1 - y0) / ny);

		//calculates function value and normal value at calculated x and y
		p[j][i] = f.valueAt(x, y, t);
		nor[j][i] = f.normalAt(x, y, t);
		// The result is normalized again, so the grid holds unit normals whatever the
		// implementation returns.
		nor[j][i].normalize();

		//search and find zmax and zmin
		if(zmax < p[j][i].z){
		    zmax = p[j][i].z;
		}
		if(zmin > p[j][i].z){
		    zmin = p[j][i].z;
		}
	    }
	}
    }

    /**
       build the list of normals of the triangle vertices from nor
    */
    private void buildNormal() {
	norms = new Vector3f[6 * nx * ny];
	int k = 0;
	for (int j = 0; j < ny; j++) {
	    for (int i = 0; i < nx; i++) {
		// The vertex order must match buildVertsList exactly, or normals land on the wrong
		// vertices.
		norms[k++] = nor[j][i];
		norms[k++] = nor[j][i + 1];
		norms[k++] = nor[j + 1][i];
		norms[k++] = nor[j][i + 1];
		norms[k++] = nor[j + 1][i + 1];
		norms[k++] = nor[j + 1][i];
	    }
	}
    }

    /**
       computes the texture coordinates for the given style and applies the texture
       @param textureStyle style of the texture
     */
    public void buildTexture(int textureStyle) {
	this.textureStyle = textureStyle;
	// Styles 5 and 7 map scaled z onto v only. Styles 6 and 8 map scaled x and y onto u and v.
	// These style numbers must match the switch in texture().
	texs = new Point2f[6*nx*ny];
	for(int i = 0; i < 6*nx*ny;i++){
	    switch (textureStyle) {
	    case 5 :
	    case 7 :
		float w = scaleColorZ(verts[i].z);
		// u stays 0 because the style 5 and 7 textures are one pixel wide.
		texs[i] = new Point2f(0,w);
		break;
	    case 6 :
	    case 8 :
		texs[i] = new Point2f ((verts[i].x - TXmin)/(TXmax-TXmin), (verts[i].y - TYmin)/(TYmax-TYmin));
		break;
	    default :
	    }
	}
	texture();
    }

    /**
       build the list of 3D vertices from corner p
    */
    private void buildVertsList() {
	// Six vertices per cell, so nx=ny=10 gives 600. Entries share Point3f objects with p.
	verts = new Point3f[6 * ny * nx];
	int k = 0;
	for (int j = 0; j < ny; j++) {
	    for (int i = 0; i < nx; i++) {
		verts[k++] = p[j][i];
		verts[k++] = p[j][i + 1];
		verts[k++] = p[j + 1][i];
		verts[k++] = p[j][i + 1];
		verts[k++] = p[j + 1][i + 1];
		verts[k++] = p[j + 1][i];
	    }
	}
    }

    /**
       builds the color
    */
    private void coloring() {
	// CULL_NONE below keeps the surface visible when viewed from underneath.
	TriangleArray tetra = new TriangleArray(6 * nx * ny, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
	tetra.setCoordinates(0, verts);
	tetra.setColors(0, colors);
	this.setGeometry(tetra);

	Appearance a = new Appearance();
	// No Material is set, so lighting is off and the per-vertex colors show directly.
	a.setColoringAttributes(null);

	PolygonAttributes pa = new PolygonAttributes();
	pa.setCullFace(PolygonAttributes.CULL_NONE);
	pa.setPolygonMode(this.polyMode);
	a.setPolygonAttributes(pa);
	this.setAppearance(a);

    }

    /**
       creates and returns texture according to texture style BR_onZ
       @return Texture object
     */
    private Texture createTextureBRonZ() {
	int height = 64;
	int width = 1;
	BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

	WritableRaster writableRaster = bufferedImage.getRaster();

	for(int i = 0; i < width; i++){
	    for(int j = 0; j < height; j++){
		// Maps rows 0..63 onto 0..255. Row 0 is pure red and row 63 pure blue; j=21 gives z=85 and
		// pixel (170, 0, 85).
		int z = (j*255)/(height-1);
		int[] pixel = {255 - z, 0, z};
		writableRaster.setPixel(i, j, pixel);
	    }
	}

	ImageComponent2D image = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage);
	// Both dimensions are powers of two. BASE_LEVEL means no mipmaps.
	tex = new Texture2D(Texture.BASE_LEVEL,Texture.RGB, width, height);
	tex.setImage(0, image);
	return tex;
    }

    /**
       creates and returns texture according to texture style CB
       @return Texture object
     */
    private Texture createTextureCB() {
	int height = 16;
	int width = 16;
	BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

	WritableRaster writableRaster = bufferedImage.getRaster();

	int[] red = {255, 0, 0};
	int[] black = {0, 0, 0};
	int[] color = red;
	for(int i = 0; i < height; i++){
	    // The extra toggle per row offsets each row by one pixel; with an even width, rows would
	    // otherwise repeat and form stripes. The == test compares array references, which works
	    // because color only ever holds red or black.
	    if(color == black)color = red;
	    else if(color == red)color = black;
	    for(int j = 0; j < width; j++){
		if(color == black)color = red;
		else if(color == red)color = black;
		writableRaster.setPixel(i, j, color);
	    }
	}

	ImageComponent2D image = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage);
	// This local variable shadows the field. texture() stores the returned texture in the field
	// anyway.
	Texture2D tex = new Texture2D(Texture.BASE_LEVEL,Texture.RGB, width, height);
	tex.setImage(0, image);
	return tex;
    }

    /**
       creates and returns texture according to texture style Countour_Line
       @return Texture object
     */
    private Texture createTextureContourLine() {
	int height = 128;
	int width = 1;
	BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

	WritableRaster writableRaster = bufferedImage.getRaster();

	int[] green = {0, 125, 0};
	int[] black = {0, 0, 0};
	int[] color = green;
	for(int i = 0; i < width; i++){
	    for(int j = 0; j < height; j++){
		// Rows 4, 12, 20, ... are black: 16 lines over 128 rows. Since v is scaled z, each line
		// marks a step of 1/16 of the z range.
		if((j%8)==4)color = black;
		else color = green;
		writableRaster.setPixel(i, j, color);
	    }
	}

	ImageComponent2D image = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage);
	tex = new Texture2D(Texture.BASE_LEVEL,Texture.RGB, width, height);
	tex.setImage(0, image);
	return tex;
    }

    // ==============================================
    // attach / detach interface
    // ==============================================
    public void doAttach() {
	// Calling this repeatedly adds the branch only once. setGrandparent must have been called
	// first so that grandparent is set.
	if(attached){
	    return;
	}
	grandparent.addChild(parent);
	attached = true;
    }

    public void doDetach() {
	if(!attached){
	    return;
	}
	// Relies on the ALLOW_DETACH capability set in the constructor.
	parent.detach();
	attached = false;
    }

    public String getName(){
	return name;
    }

    public boolean getState(){
	return attached;
    }

    public float getXmax(){
	return xmax;
    }

    public float getXmin(){
	return xmin;
    }

    public float getYmax(){
	return ymax;
    }

    public float getYmin(){
	return ymin;
    }

    public float getZmax(){
	return zmax;
    }

    public float getZmin(){
	return zmin;
    }

    /**
       builds lighting of the object
    */
    public void lighting() {
	// Uses the shared white Material with normals taken from norms.
	TriangleArray tetra = new TriangleArray(6 * nx * ny, GeometryArray.COORDINATES | GeometryArray.NORMALS);
	tetra.setCoordinates(0, verts);
	tetra.setNormals(0, norms);
	this.setGeometry(tetra);

	Appearance a = new Appearance();
	a.setMaterial(blank);

	PolygonAttributes pa = new PolygonAttributes();
	pa.setCullFace(PolygonAttributes.CULL_NONE);
	pa.setPolygonMode(this.polyMode);
	a.setPolygonAttributes(pa);
	this.setAppearance(a);
    }

    /**
       scales colors between 0 and 1 based on maximum and minimum values
       @param val z value to be scaled
    */
    private float scaleColorZ(float val){
	// Values outside TZmin..TZmax fall outside 0..1.
	return (val - TZmin)/(TZmax - TZmin);
    }

    public void setEarthTexture(Texture t) {
	earthTex=t;
    }

    //attaches the model to the given transform group
    public void setGrandparent(TransformGroup motions) {
	grandparent = motions;
	// Attaches the model immediately and marks it attached.
	grandparent.addChild(parent);
	attached = true;
    }

    public void setPolyMode(int pm) {
	// Takes effect only at the next coloring(), lighting() or texture() call, because each of them
	// builds a new Appearance.
	this.polyMode = pm;
    }

    public void setState(boolean newS){
	if(newS == attached){
	    return;
	}
	if(newS)doAttach();
	else doDetach();
    }

    /**
       sets the ranges used to scale colors and texture coordinates
       @param TXmin_i, TXmax_i, TYmin_i, TYmax_i, TZmin_i, TZmax_i
     */
    public void setXYZrange(float TXmin_i, float TXmax_i, float TYmin_i, float TYmax_i, float TZmin_i, float TZmax_i) {
	// Must be called before buildColor or buildTexture, which divide by these spans.
	TXmin = TXmin_i;
	TXmax = TXmax_i;
	TYmin = TYmin_i;
	TYmax = TYmax_i;
	TZmin = TZmin_i;
	TZmax = TZmax_i;
    }

    /**
       builds the textured geometry of the model for the current texture style
    */
    public void texture() {
	TriangleArray tetra = new TriangleArray(6 * nx * ny, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
	tetra.setCoordinates(0, verts);
	tetra.setTextureCoordinates(0, texs);

	// Any other style keeps the previously assigned texture.
	switch(textureStyle){
	case 5 :
	    tex = createTextureBRonZ();
	    break;
	case 6 :
	    tex = createTextureCB();
	    break;
	case 7 :
	    tex = createTextureContourLine();
	    break;
	case 8 :
	    // Until setEarthTexture is called, earthTex is null.
	    tex = earthTex;
	default :
	}

	Appearance mat = new Appearance();
	PolygonAttributes pa = new PolygonAttributes();
	pa.setCullFace(PolygonAttributes.CULL_NONE);
	pa.setPolygonMode(this.polyMode);
	mat.setPolygonAttributes(pa);
	mat.setTexture(tex);
	this.setGeometry(tetra);
	this.setAppearance(mat);
    }
}
