// Stand-in for the Rhino mod's Context: whether a top call scope is entered.
package dev.latvian.mods.rhino;

public class Context {
    private Scriptable topCallScope;

    public boolean hasTopCallScope() { return topCallScope != null; }

    public void setTopCallScope(Scriptable scope) { topCallScope = scope; }
}
