package net.fabricmc.loader.launch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Part of the Fabric loader stand-in: defines the game's and the mods' classes itself, child
 * first, after Mixin has transformed their bytes. The JDK, the launcher, Mixin, ASM, Google's
 * libraries and SLF4J come from the parent.
 */
class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "net.fabricmc.loader.launch.", "org.spongepowered.",
        "org.objectweb.asm.", "com.google.", "org.slf4j."
    };

    IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        byte[] bytes = url != null ? readBytes(url) : null;
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        if (transformer != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        String location = url.toString();
        location = location.startsWith("jar:") ? location.substring(4, location.indexOf("!/"))
            : location.substring(0, location.length() - path.length());
        try {
            CodeSource source = new CodeSource(new URL(location), (CodeSigner[]) null);
            return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(source, null, this, null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    static byte[] readBytes(URL url) {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
