package green;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

//this class implements Function3f
public class Fun4 implements Function3f{

    //returns the name string of the function
    public String name(){
	return  new String("sqrt(2 -x^2 - y^2)");
    }
    // calculates and returns the normal of the surface at the given values
    public Vector3f normalAt(float x, float y, float t){
	
	double r_squared = x*x + y*y;
	// Outside the disc x^2 + y^2 <= 2 the square root is NaN, so the normal becomes NaN too.
	double z = Math.sqrt(2-r_squared);
	
	// The surface is the upper half of the sphere of radius sqrt(2) about the origin, so the
	// normal points along (x, y, z) itself.
	float nxn = x;
	float nyn = y;
	float nzn = (float)z;

	Vector3f normal = new Vector3f(nxn,nyn,nzn);
	normal.normalize();
	return normal;
    } 
    // calculates and returns the coordinate x, y and z at the given values
    public Point3f valueAt(float x, float y, float t){
	
	double r_squared = x*x + y*y;
	float z = (float)(Math.sqrt(2 - r_squared));
	return new Point3f(x, y, z);
    }
}
