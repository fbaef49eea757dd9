package green;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

//this class implements Function3f
public class Fun3 implements Function3f{

    //returns string e^(-r^2)*sin(t*r) where r^2 = x^2 + y^2
    public String name(){
	return  new String("e^(-r^2)*sin(t*r) where r^2 = x^2 + y^2");
    }
    // calculates and returns the normal of the surface at the given values
    public Vector3f normalAt(float x, float y, float t){
	
	// at the origin the surface is flat and r would divide by zero
	if (Math.abs(x) < 1.0e-10 && Math.abs(y) < 1.0e-10)
	    return new Vector3f(0,0,1);
	
	double r_squared = x*x + y*y;
	double r = Math.sqrt(r_squared);
	double ex = Math.exp(-r_squared);
	double st = Math.sin(t*r);
	double ct = Math.cos(t*r);
	
	// df/dr = e^(-r^2)*(t*cos(t*r) - 2r*sin(t*r)) and df/dx = df/dr * x/r. Negating it gives
	// x*common for the normal (-df/dx, -df/dy, 1).
	double common = ex*(2*st - t*ct/r);
	
	float nxn = (float)(x*common);
	float nyn = (float)(y*common);
	float nzn = 1;
	
	Vector3f normal = new Vector3f(nxn,nyn,nzn);
	normal.normalize();
	return normal;
    }       
    // calculates and returns the coordinate x, y and z at the given values
    public Point3f valueAt(float x, float y, float t){
	
	double r_squared = x*x + y*y;
	double r = Math.sqrt(r_squared);
	float z = (float)(Math.exp(-r_squared) * Math.sin(t*r));
	
	return new Point3f(x, y, z);
    }
}
