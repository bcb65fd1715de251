// Stand-in for the Macabre mod's MacabreMod: only the members this project calls.
package com.curseforge.macabre;

public class MacabreMod {
}
