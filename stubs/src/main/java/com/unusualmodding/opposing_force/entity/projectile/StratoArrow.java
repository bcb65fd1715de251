// Stand-in for the Opposing Force mod's StratoArrow: only the members this project calls.
package com.unusualmodding.opposing_force.entity.projectile;

public class StratoArrow {
}
