// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes.watchers;

public class LivingWatcher extends FlagWatcher {
    private boolean mainHandRaised;
    private boolean offhandRaised;

    public boolean isMainHandRaised() {
        return mainHandRaised;
    }

    /**
     * Only stores the flag; LibsDisguises also updates viewing clients.
     */
    public void setMainHandRaised(boolean raised) {
        mainHandRaised = raised;
    }

    public boolean isOffhandRaised() {
        return offhandRaised;
    }

    public void setOffhandRaised(boolean raised) {
        offhandRaised = raised;
    }
}
