package example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Merges a mixin class into a subclass of its target, as Mixin merges it into the target itself: the
 * new class extends the given base, carries the mixin's fields, methods and interfaces, and each of its
 * constructors runs the base's and then the mixin's field initialisers; {@code @Shadow} fields are left
 * to the base's own, and anonymous classes in the mixin come along. So a handler that casts
 * {@code this} to the target, or a target to the mixin's interface, runs as in the game. Injections
 * are not woven: a base that needs one overrides the target method and calls the handler itself.
 */
public final class Mixins {
    private static final Map<String, Class<?>> APPLIED = new HashMap<>();

    private Mixins() {
    }

    public static synchronized <T> Class<? extends T> apply(Class<?> mixin, Class<T> base) {
        String name = Type.getInternalName(mixin) + "$" + base.getSimpleName();
        Class<?> done = APPLIED.get(name);
        if (done != null) return done.asSubclass(base);
        ClassNode source = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(source, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> names = new HashMap<>(Map.of(source.name, name));
        for (int i = 1; mixin.getClassLoader().getResource(source.name + "$" + i + ".class") != null; i++) {
            names.put(source.name + "$" + i, name + "$" + i);
        }
        SimpleRemapper remapper = new SimpleRemapper(names);
        ClassNode out = new ClassNode();
        source.accept(new ClassRemapper(out, remapper));
        out.fields.removeIf(f -> isShadow(f.invisibleAnnotations) || isShadow(f.visibleAnnotations));
        out.superName = Type.getInternalName(base);
        out.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER;
        out.innerClasses.clear();
        out.nestHostClass = null;
        out.nestMembers = null;
        out.fields.forEach(f -> f.access &= ~Opcodes.ACC_FINAL); // set by the initialiser method below

        MethodNode init = out.methods.stream().filter(m -> m.name.equals("<init>")).findFirst().orElseThrow();
        init.name = "mixin$init";
        init.access = Opcodes.ACC_PRIVATE;
        for (AbstractInsnNode insn : init.instructions) {
            if (insn instanceof MethodInsnNode call && call.name.equals("<init>") && call.owner.equals("java/lang/Object")) {
                init.instructions.set(call, new InsnNode(Opcodes.POP));
                break;
            }
        }
        for (Constructor<?> c : base.getDeclaredConstructors()) {
            if (Modifier.isPrivate(c.getModifiers())) continue;
            String desc = Type.getConstructorDescriptor(c);
            MethodNode m = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", desc, null, null);
            m.visitVarInsn(Opcodes.ALOAD, 0);
            int slot = 1;
            for (Type t : Type.getArgumentTypes(desc)) {
                m.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
                slot += t.getSize();
            }
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, out.superName, "<init>", desc, false);
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, name, init.name, "()V", false);
            m.visitInsn(Opcodes.RETURN);
            out.methods.add(m);
        }
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup());
            for (String inner : names.keySet()) {
                if (inner.equals(source.name)) continue;
                ClassNode node = new ClassNode();
                try (InputStream in = mixin.getClassLoader().getResourceAsStream(inner + ".class")) {
                    new ClassReader(in).accept(new ClassRemapper(node, remapper), 0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                node.nestHostClass = null;
                lookup.defineClass(bytes(node));
            }
            Class<?> applied = lookup.defineClass(bytes(out));
            APPLIED.put(name, applied);
            return applied.asSubclass(base);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isShadow(List<AnnotationNode> annotations) {
        return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Shadow;"));
    }

    private static byte[] bytes(ClassNode node) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /** A new object of the mixin merged into the base, built by the base's constructor taking these arguments. */
    public static <T> T create(Class<?> mixin, Class<T> base, Object... args) {
        for (Constructor<?> c : apply(mixin, base).getConstructors()) {
            if (c.getParameterCount() != args.length) continue;
            try {
                return base.cast(c.newInstance(args));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No constructor of " + base + " takes " + args.length + " arguments");
    }
}
