package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: a mod's block models.
 */
public interface ModModelDefinition {
    PlantBlockModel addPlantModel(String blockName);

    boolean publishDefinition();
}
