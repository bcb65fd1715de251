// Stand-in for the Opposing Force mod's ForgeEvents: only the members this project calls.
package com.unusualmodding.opposing_force.events;

public class ForgeEvents {
}
