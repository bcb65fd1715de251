/*
 * Runs mixin code in tests without weaving it. call finds a handler by name and argument count and
 * invokes it on a given object, or with null for a static one. applied copies a mixin class into a
 * new subclass of its target with ASM, so that a handler casting this to the target works on a
 * real instance.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/** Calls a mixin's handler method the way the applied mixin would: by name, on the target or statically. */
public final class Handlers {
    private Handlers() {
    }

    /**
     * Matches on name and parameter count only, and takes the first match in getDeclaredMethods
     * order, which is unspecified, so overloads with equal counts are not told apart.
     */
    public static Object call(Class<?> owner, Object target, String name, Object... args) {
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // A runtime exception from the handler is rethrown as it is, so a test sees
                    // the handler's own exception; checked ones are wrapped.
                    if (e.getCause() instanceof RuntimeException re) throw re;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No handler " + name + " with " + args.length + " arguments in " + owner);
    }

    /**
     * The mixin's members copied into a new subclass of its target (named mixin$Applied), so that a
     * handler casting this to the target runs on an instance of it, as it does once applied.
     */
    public static Class<?> applied(Class<?> mixin, Class<?> target) {
        String from = Type.getInternalName(mixin);
        String base = Type.getInternalName(target);
        ClassWriter out = new ClassWriter(0);
        // The ClassRemapper renames the mixin to its $Applied name as classes pass on to the
        // writer; this visitor sits before it, so it still sees the mixin's own names.
        ClassVisitor rebase = new ClassVisitor(Opcodes.ASM9, new ClassRemapper(out, new SimpleRemapper(from, from + "$Applied"))) {
            private String superName;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.superName = superName;
                // The new class extends the target in place of the mixin's own superclass.
                super.visit(version, access, name, signature, base, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                return !name.equals("<init>") ? mv : new MethodVisitor(Opcodes.ASM9, mv) {
                    @Override
                    public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) {
                        // Only constructor calls to the old superclass are redirected, with the
                        // same descriptor, so the target needs a constructor with that descriptor.
                        boolean superInit = op == Opcodes.INVOKESPECIAL && n.equals("<init>") && owner.equals(superName);
                        super.visitMethodInsn(op, superInit ? base : owner, n, d, itf);
                    }
                };
            }
        };
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(from + ".class")) {
            new ClassReader(in).accept(rebase, 0);
            // The private lookup in the mixin defines the new class in the mixin's package and
            // class loader.
            return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(out.toByteArray());
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
