// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes.watchers;

public class FlagWatcher {
    private boolean invisible;

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
