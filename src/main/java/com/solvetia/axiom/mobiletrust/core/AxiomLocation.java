/*
 * A plain mutable holder of public longitude, lattitude, attitude and accuracy fields, and
 * toString prints all four on one bracketed line.
 */
package com.solvetia.axiom.mobiletrust.core;

public class AxiomLocation {

    public double longitude;
    public double lattitude;
    public double attitude;
    public float accuracy;

    @Override
    public String toString() {
        return "AxiomLocation [longitude=" + longitude + ", lattitude=" + lattitude + ", attitude=" + attitude + ", accuracy=" + accuracy + "]";
    }

}
