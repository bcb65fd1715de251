// Stand-in for Citadel's main class: its patreon name list.
package com.github.alexthe666.citadel;

import java.util.ArrayList;
import java.util.List;

public class Citadel {
    public static final List<String> PATREONS = new ArrayList<>();
}
