package org.dynmap.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a block state. The first state of a block is its base and holds the others; each state
 * gets the next global index, and bases are found by block name.
 */
public class DynmapBlockState {
    private static final List<DynmapBlockState> allStates = new ArrayList<>();
    private static final Map<String, DynmapBlockState> basesByName = new HashMap<>();

    public static final DynmapBlockState AIR = new DynmapBlockState(null, 0, "minecraft:air", "", "AIR", 0);

    public final DynmapBlockState baseState;
    public final int stateIndex;
    public final String blockName;
    public final int legacyBlockID;
    public final int globalStateIndex;
    private final List<DynmapBlockState> states;
    private boolean solid;

    public DynmapBlockState(DynmapBlockState base, int stateidx, String blockName, String stateName, String material, int legacyBlockID) {
        this.baseState = base != null ? base : this;
        this.stateIndex = stateidx;
        this.blockName = blockName;
        this.legacyBlockID = legacyBlockID;
        synchronized (allStates) {
            this.globalStateIndex = allStates.size();
            allStates.add(this);
        }
        if (base == null) {
            states = new ArrayList<>();
            basesByName.put(blockName, this);
        } else {
            states = null;
        }
        baseState.states.add(this);
    }

    public static DynmapBlockState getBaseStateByName(String name) {
        return basesByName.get(name);
    }

    public static int getGlobalIndexMax() {
        return allStates.size();
    }

    public int getStateCount() {
        return baseState.states.size();
    }

    public DynmapBlockState getState(int index) {
        return baseState.states.get(index);
    }

    public boolean isAir() {
        return baseState == AIR;
    }

    public void setSolid() {
        solid = true;
    }

    public boolean isSolid() {
        return solid;
    }
}
