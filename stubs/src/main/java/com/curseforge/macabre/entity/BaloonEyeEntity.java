// Stand-in for the Macabre mod's BaloonEyeEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class BaloonEyeEntity {
}
