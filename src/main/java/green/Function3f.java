package green;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
Interface Function3f represents a surface function z = f(x, y) with a parameter t.
<br>
Each class which implements Function3f must have 3 public methods:
<br>
<pre>
Point3f valueAt(float x, float y, float t)
Vector3f normalAt(float x, float y, float t)
String name()
</pre>
*/

public interface Function3f { 

/**
Returns the normal of the surface at the given point
<pre>
x coordinate(float)
y coordinate(float)
t parameter(float)
</pre>
in a Vector3f object, scaled to unit length with normalize().
*/
  Vector3f normalAt(float x, float y, float t0) ;
/**
Computes the z coordinate of the surface at the given point
<pre>
x coordinate(float) 
y coordinate(float) 
t parameter(float)
</pre>
and returns it as a Point3f (x, y, z).
*/
  Point3f valueAt(float x, float y, float t0) ;
/**
Returns a string representation of the function.
*/
  String name();

}
