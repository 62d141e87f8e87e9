package de.obnoro.photography.modules.images;

import java.util.HashSet;
import java.util.Set;

/**
 * Enthält Listen der aktuell einem ReleaseTarget bereits zugewiesenen Releases.
 */
public class ReleaseAssignment {

    /**
     * Liste (Set) der ReleaseIDs, die dem Target aktuell zugewiesen sind.
     */
    private Set<String> releasesSet = new HashSet<>();

    /**
     * Liste (Set) der ReleaseIDs, wie sie in der Datenbank für das Mitglied dieser Instanz der Klasse
     * ReleaseAssignment aktuell abgelegt sind.
     */
    private Set<String> releasesSetDB = new HashSet<>();

    public Set<String> getReleases() {
        return releasesSet;
    }

    public void addRelease(String sReleaseID) {
        releasesSet.add(sReleaseID);
    }

    public void addReleases(Set<String> releaseSet) {
        releasesSet.addAll(releaseSet);
    }

    public void replaceReleases(Set<String> releaseSet) {
        releasesSet.clear();
        releasesSet.addAll(releaseSet);
    }

    public void removeRelease(String sReleaseID) {
        releasesSet.remove(sReleaseID);
    }

    public boolean hasRelease(String sReleaseID) {
        return releasesSet.contains(sReleaseID);
    }

    public void storeReleasesSetState() {
        releasesSetDB.clear();
        releasesSetDB.addAll(releasesSet);
    }

    public void restoreReleasesSetState() {
        releasesSet.clear();
        releasesSet.addAll(releasesSetDB);
    }

    public boolean isReleasesChanged() {
        return !releasesSet.equals(releasesSetDB);
    }
}
