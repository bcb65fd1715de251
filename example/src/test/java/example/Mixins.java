package example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Merges a mixin class into a subclass of its target, as Mixin merges it into the target itself: the
 * new class extends the given base, carries the mixin's fields, methods and interfaces, and each of its
 * constructors runs the base's and then the mixin's field initialisers. So a handler that casts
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
        ClassNode out = new ClassNode();
        source.accept(new ClassRemapper(out, new SimpleRemapper(source.name, name)));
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
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        out.accept(writer);
        try {
            Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
            APPLIED.put(name, applied);
            return applied.asSubclass(base);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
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
