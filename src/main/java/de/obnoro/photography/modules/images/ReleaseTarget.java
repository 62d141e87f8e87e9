/*
 * Supplies a release assignment and a target number for the releases table.
 */
package de.obnoro.photography.modules.images;

public interface ReleaseTarget {

    ReleaseAssignment getReleaseAssignment();

    int getTargetNr();
}
