// Stand-in for the Create mod's Carriage: the entity that carries it in the world.
package com.simibubi.create.content.trains.entity;

public class Carriage {
    private CarriageContraptionEntity entity;

    public CarriageContraptionEntity anyAvailableEntity() { return entity; }

    public void setEntity(CarriageContraptionEntity entity) { this.entity = entity; }
}
