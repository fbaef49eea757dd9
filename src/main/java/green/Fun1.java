package green;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

//this class implements Function3f
public class Fun1 implements Function3f{

    //returns string sin(t*x)+sin(t*y)
    public String name(){
	return  new String("sin(t*x)+sin(t*y)");
    }
    // calculates and returns the normal of the surface at the given values
    public Vector3f normalAt(float x, float y, float t){
	Vector3f nor;
	// For z=f(x,y) the normal is (-df/dx, -df/dy, 1). Here df/dx = t*cos(t*x) and df/dy =
	// t*cos(t*y).
	nor = new Vector3f(-t*(float)Math.cos(t*x), -t*(float)Math.cos(t*y), 1);
	nor.normalize();
	return nor;
    }    
    // calculates and returns the coordinate x, y and z at the given values
    public Point3f valueAt(float x, float y, float t){
	float z = (float)(Math.sin(t*x) + Math.sin(t*y));
	return new Point3f(x, y, z);
    }
}
