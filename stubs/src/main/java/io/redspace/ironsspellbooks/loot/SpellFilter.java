// Stand-in for the Iron's Spellbooks mod's SpellFilter: only the members this project calls.
package io.redspace.ironsspellbooks.loot;

public class SpellFilter {
}
