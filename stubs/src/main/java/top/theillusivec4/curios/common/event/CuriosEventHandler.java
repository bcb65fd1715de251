// Stand-in for the Curios mod's CuriosEventHandler: only the members this project calls.
package top.theillusivec4.curios.common.event;

public class CuriosEventHandler {
}
