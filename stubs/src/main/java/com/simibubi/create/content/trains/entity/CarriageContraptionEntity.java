// Stand-in for the Create mod's CarriageContraptionEntity: who controls the train.
package com.simibubi.create.content.trains.entity;

import java.util.Optional;
import java.util.UUID;

public class CarriageContraptionEntity {
    private UUID controller;

    public Optional<UUID> getControllingPlayer() { return Optional.ofNullable(controller); }

    public void setControllingPlayer(UUID controller) { this.controller = controller; }
}
