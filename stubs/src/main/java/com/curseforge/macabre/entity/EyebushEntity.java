// Stand-in for the Macabre mod's EyebushEntity: only the members this project calls.
package com.curseforge.macabre.entity;

public class EyebushEntity {
}
