/*
 * Holds the app's custom permission name as a constant for code references.
 */
package br.com.solnevik.taxi.drivermachine;

public final class Manifest {
    
    
    public static final class permission {
        
        
        public static final String C2D_MESSAGE = "br.com.solnevik.taxi.drivermachine.permission.C2D_MESSAGE";
    }
    
    
}
