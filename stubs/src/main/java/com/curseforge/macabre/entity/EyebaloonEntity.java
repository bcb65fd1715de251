// Stand-in for the Macabre mod's EyebaloonEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class EyebaloonEntity {
}
