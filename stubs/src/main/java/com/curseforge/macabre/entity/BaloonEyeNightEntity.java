// Stand-in for the Macabre mod's BaloonEyeNightEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class BaloonEyeNightEntity {
}
