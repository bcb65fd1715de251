// Stand-in for the Create mod's Train: its carriages.
package com.simibubi.create.content.trains.entity;

import java.util.ArrayList;
import java.util.List;

public class Train {
    public final List<Carriage> carriages = new ArrayList<>();
}
