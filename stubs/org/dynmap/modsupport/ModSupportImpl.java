package org.dynmap.modsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dynmap.Log;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: records what a mod hands in, as render data lines, and on complete()
 * writes each published definition to renderdata/modsupport/&lt;modid&gt;-texture.txt and
 * -models.txt.
 */
public class ModSupportImpl extends ModSupportAPI {
    private final List<TextureDefinition> published = new ArrayList<>();

    public static void init() {
        api = new ModSupportImpl();
    }

    public static void complete(File dataFolder) {
        File dir = new File(dataFolder, "renderdata/modsupport");
        dir.mkdirs();
        for (TextureDefinition def : ((ModSupportImpl) api).published) {
            try {
                Files.write(new File(dir, def.modid + "-texture.txt").toPath(), def.lines, StandardCharsets.UTF_8);
                Files.write(new File(dir, def.modid + "-models.txt").toPath(), def.models.lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.warning("Mod support for " + def.modid + " not written: " + e.getMessage());
            }
        }
    }

    @Override
    public ModTextureDefinition getModTextureDefinition(String modid, String version) {
        // The version is ignored, and each call makes a new definition, unlike Dynmap, which
        // returns the definition already made for that mod id.
        return new TextureDefinition(modid);
    }

    private final class TextureDefinition implements ModTextureDefinition {
        final String modid;
        final List<String> lines = new ArrayList<>();
        final ModelDefinition models = new ModelDefinition();
        final List<Record> records = new ArrayList<>();

        TextureDefinition(String modid) {
            this.modid = modid;
        }

        @Override
        public ModModelDefinition getModelDefinition() {
            return models;
        }

        @Override
        public void setTexturePath(String path) {
            lines.add("texturepath:" + path);
        }

        @Override
        public BlockTextureRecord addBlockTextureRecord(String blockName) {
            Record record = new Record(blockName);
            records.add(record);
            return record;
        }

        @Override
        public boolean publishDefinition() {
            for (Record record : records) {
                lines.add(record.line.toString());
            }
            published.add(this);
            return true;
        }
    }

    private static final class ModelDefinition implements ModModelDefinition {
        final List<String> lines = new ArrayList<>();

        @Override
        public PlantBlockModel addPlantModel(String blockName) {
            lines.add("patchblock:id=" + blockName + ",patch0=VertX1Z0ToX0Z1,patch1=VertX1Z0ToX0Z1@90");
            return new PlantBlockModel() {
            };
        }

        @Override
        public boolean publishDefinition() {
            // Returns true and records nothing: the model lines are written only when the owning
            // texture definition is published.
            return true;
        }
    }

    private static final class Record implements BlockTextureRecord {
        final StringBuilder line;

        Record(String blockName) {
            line = new StringBuilder("block:id=" + blockName);
        }

        @Override
        public void setTransparencyMode(TransparencyMode mode) {
            line.append(",transparency=").append(mode);
        }

        @Override
        public void setPatchTexture(String texture, TextureModifier modifier, int patch) {
            line.append(",patch").append(patch).append('=').append(modifier.modifier).append(':').append(texture);
        }

        @Override
        public void setSideTexture(String texture, TextureModifier modifier, BlockSide side) {
            line.append(',').append(side.name().toLowerCase()).append('=').append(modifier.modifier).append(':').append(texture);
        }

        @Override
        public void setSideTexture(String texture, BlockSide side) {
            setSideTexture(texture, TextureModifier.NONE, side);
        }
    }
}
