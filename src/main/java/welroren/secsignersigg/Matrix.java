package welroren.secsignersigg;

/**
 * A 3x3 matrix for row vectors, [[a b 0] [c d 0] [e f 1]] as PDF writes "a b c d e f"; a point
 * maps as [x y 1] x M, so A x B applies A first.
 */
public class Matrix {
   public final double[][] values;

   public Matrix(double[][] values) {
      this.values = values;
   }

   public static Matrix identity(int size) {
      double[][] v = new double[size][size];
      for (int i = 0; i < size; i++) {
         v[i][i] = 1;
      }
      return new Matrix(v);
   }

   public static double[][] multiplyArrays(double[][] a, double[][] b) {
      double[][] r = new double[a.length][b[0].length];
      for (int i = 0; i < a.length; i++) {
         for (int j = 0; j < b[0].length; j++) {
            for (int k = 0; k < b.length; k++) {
               r[i][j] += a[i][k] * b[k][j];
            }
         }
      }
      return r;
   }

   public static Matrix multiply(Matrix a, Matrix b) {
      return new Matrix(multiplyArrays(a.values, b.values));
   }

   public static Matrix multiplyAll(Matrix[] matrices) {
      Matrix r = matrices[0];
      for (int i = 1; i < matrices.length; i++) {
         r = multiply(r, matrices[i]);
      }
      return r;
   }

   /** From the six numbers a b c d e f. */
   public static Matrix fromArray(double[] m) {
      return new Matrix(new double[][] {{m[0], m[1], 0}, {m[2], m[3], 0}, {m[4], m[5], 1}});
   }

   public Matrix copy() {
      double[][] v = new double[values.length][];
      for (int i = 0; i < v.length; i++) {
         v[i] = values[i].clone();
      }
      return new Matrix(v);
   }

   java.awt.geom.AffineTransform toTransform() {
      return new java.awt.geom.AffineTransform(values[0][0], values[0][1], values[1][0], values[1][1],
            values[2][0], values[2][1]);
   }
}
