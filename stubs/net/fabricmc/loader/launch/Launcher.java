package net.fabricmc.loader.launch;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for the Fabric loader (the program that loads the mod; not served anywhere). It reads
 * every fabric.mod.json on the class path, hands their mixin configs to Mixin, creates and calls
 * each "main" entrypoint, then runs the server's main inside its transforming class loader.
 */
public final class Launcher {
    private static final String SERVER_MAIN = "net.minecraft.server.MinecraftServer";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        TransformingClassLoader loader = new TransformingClassLoader(urls.toArray(new URL[0]), Launcher.class.getClassLoader());
        MixinService.classLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        List<String> entrypoints = new ArrayList<>();
        Enumeration<URL> mods = loader.findResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        // An object entry's "environment" key is not read, so a config Fabric
                        // would apply only on the client is added here too.
                        Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
                if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has("main")) {
                    for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                        // Only an object entry's "value" is kept, and its "adapter" is ignored;
                        // each entry is later created as a class with a no-argument constructor,
                        // where Fabric's default adapter also accepts "Class::member" references.
                        entrypoints.add(entrypoint.isJsonObject() ? entrypoint.getAsJsonObject().get("value").getAsString() : entrypoint.getAsString());
                    }
                }
            }
        }
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = MixinService.transformerFactory.createTransformer();

        for (String entrypoint : entrypoints) {
            Object mod = Class.forName(entrypoint, true, loader).getDeclaredConstructor().newInstance();
            mod.getClass().getMethod("onInitialize").invoke(mod);
        }
        Class.forName(SERVER_MAIN, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
