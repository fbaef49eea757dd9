package green;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

/** 
Class Axes is a class consists of three axes (x,y,z) around the origin, painted by green as default.
*/
public class Axes extends Shape3D {

    /**
       Constructs Axes object with given parameters.
       @param sizeX X-axis size of rectangular region that includes origin point (origin point is fixed as (0,0,0))
       @param sizeY Y-axis size of rectangular region that includes origin point (origin point is fixed as (0,0,0))
       @param sizeZ Z-axis size of rectangular region that includes origin point (origin point is fixed as (0,0,0))
    */
    public Axes(float sizeX, float sizeY, float sizeZ) {

	// defines Color Object of Green
	Color3f green1 = new Color3f(0f, 1f, 0f);

	// defines three Point3f Objects where each of them is one end of the x,y,z axes
	Point3f x = new Point3f(sizeX, 0f, 0f);
	Point3f y = new Point3f(0f, sizeY, 0f);
	Point3f z = new Point3f(0f, 0f, sizeZ);

	// defines one Point3f Object that is the origin point
	Point3f o = new Point3f(0f, 0f, 0f);

	// creates an array that shows green color in six times
	Color3f [] colors3d = new Color3f[] {green1, green1, green1, green1, 
										 green1, green1};

	// creates an array that has origin point and three end points inside
	Point3f [] points3d = {o, x, o, y, o, z};

	// creates LineArray Object
	LineArray curve = new LineArray (6, GeometryArray.COORDINATES | 
					 GeometryArray.COLOR_3);

	// sets geometry to be a LineArray Object that contains the points and color of the axes
	curve.setCoordinates (0, points3d);
	curve.setColors (0, colors3d);
	// Consecutive vertex pairs form three segments from the origin, so only the half-axes toward
	// each size are drawn. A negative size draws that axis on its negative side.
	this.setGeometry (curve);

	// uses the default appearance of the Shape3D object
	this.setAppearance (null);

    }
}
