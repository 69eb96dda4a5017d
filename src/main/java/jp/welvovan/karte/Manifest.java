package jp.welvovan.karte;

public final class Manifest {
     public static final class permission {
          /**
           * Custom permission name built on the jp.welvovan.karte package.
           */
          public static final String C2D_MESSAGE=
               "jp.welvovan.karte.permission.C2D_MESSAGE";
     }
}
