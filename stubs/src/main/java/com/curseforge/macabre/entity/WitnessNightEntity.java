// Stand-in for the Macabre mod's WitnessNightEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class WitnessNightEntity {
}
