package green;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

//this class implements Function3f
public class Fun2 implements Function3f{

    //returns string sin(t*x*y)
    public String name(){
	return  new String("sin(t*x*y)");
    }
    // calculates and returns the normal of the surface at the given values
    public Vector3f normalAt(float x, float y, float t){
	Vector3f nor;
	// Uses the normal (-df/dx, -df/dy, 1), with df/dx = t*y*cos(t*x*y) and df/dy = t*x*cos(t*x*y).
	nor = new Vector3f(-t*y*(float)Math.cos(t*x*y), -t*x*(float)Math.cos(t*x*y), 1);
	nor.normalize();
	return nor;
    }    
    // calculates and returns the coordinate x, y and z at the given values
    public Point3f valueAt(float x, float y, float t){
	return new Point3f(x, y, (float)Math.sin(t*x*y));
    }
}
