// Stand-in for the Macabre mod's WitnessEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class WitnessEntity {
}
