// Stand-in for Mixin's weaver: a Java agent that copies the configured mixins' @Inject handlers into their targets as these load.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public class MixinAgent implements ClassFileTransformer, Opcodes {
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String RETURNABLE = CALLBACK + "Returnable";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";

    /**
     * The mixins of each target class, by the target's internal name.
     */
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();

    /**
     * Reads the mixin configs that the [[mixins]] tables of each neoforge.mods.toml name; their mixin
     * classes are read, never loaded.
     */
    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        MixinAgent agent = new MixinAgent();
        for (URL toml : ModLoader.modsTomls()) {
            for (String config : ModLoader.tableValues(ModLoader.read(toml), "mixins", "config")) {
                JsonObject json = JsonParser.parseString(ModLoader.read(resource(config))).getAsJsonObject();
                // Reads only the mixins array and the package, so the client and server arrays,
                // priority and the other config keys that Mixin honours are ignored.
                for (JsonElement name : json.getAsJsonArray("mixins")) {
                    String path = (json.get("package").getAsString() + "." + name.getAsString()).replace('.', '/');
                    ClassNode mixin = read(ModLoader.readAllBytes(resource(path + ".class")));
                    for (Object target : (List<?>) annotationValue(mixin.visibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;", "value")) {
                        agent.mixins.computeIfAbsent(((Type) target).getInternalName(), key -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        instrumentation.addTransformer(agent);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> applied = mixins.get(className);
        if (applied == null) {
            return null;
        }
        try {
            ClassNode target = read(bytes);
            for (ClassNode mixin : applied) {
                apply(mixin, target);
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            // The JVM would load the class unwoven, so a mixin that cannot apply stops the game, as in Mixin.
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }

    /**
     * The value of key in the annotation of that descriptor among these, or null.
     */
    public static Object annotationValue(List<AnnotationNode> annotations, String descriptor, String key) {
        for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
            for (int i = 0; annotation.desc.equals(descriptor) && annotation.values != null && i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(key)) {
                    return annotation.values.get(i + 1);
                }
            }
        }
        return null;
    }

    private static URL resource(String name) {
        URL url = ClassLoader.getSystemResource(name);
        if (url == null) {
            throw new IllegalStateException("Mixin: " + name + " is not on the class path");
        }
        return url;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.EXPAND_FRAMES);
        return node;
    }

    /**
     * Copies the mixin's methods, its handlers and the lambdas inside them, into the target with the
     * mixin's name changed to the target's, then calls each handler at the head of its target methods.
     */
    private static void apply(ClassNode mixin, ClassNode target) {
        ClassNode copy = new ClassNode();
        mixin.accept(new ClassRemapper(copy, new SimpleRemapper(mixin.name, target.name)));
        // Only methods are merged, under their own names, and the mixin's fields and interfaces
        // are not, where Mixin merges those too and renames its handlers.
        for (MethodNode handler : copy.methods) {
            if (handler.name.equals("<init>")) {
                continue;
            }
            target.methods.add(handler);
            // The @At value is never read, so every injection goes at the head, where Mixin also
            // honours RETURN, INVOKE and other points.
            List<?> methods = (List<?>) annotationValue(handler.visibleAnnotations, INJECT, "method");
            boolean cancellable = Boolean.TRUE.equals(annotationValue(handler.visibleAnnotations, INJECT, "cancellable"));
            for (Object name : methods == null ? List.of() : methods) {
                inject(target, handler, (String) name, cancellable);
            }
        }
    }

    /**
     * At the head of the target method: makes the callback, calls the handler with it, and returns at
     * once, with the value set, when the handler cancelled.
     */
    private static void inject(ClassNode target, MethodNode handler, String name, boolean cancellable) {
        MethodNode method = target.methods.stream().filter(candidate -> candidate.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Mixin: " + handler.name + " targets " + target.name + "." + name + ", which is missing"));
        boolean isStatic = (method.access & ACC_STATIC) != 0;
        Type returnType = Type.getReturnType(method.desc);
        String callback = returnType.getSort() == Type.VOID ? CALLBACK : RETURNABLE;
        int slot = method.maxLocals;
        InsnList head = new InsnList();
        head.add(new TypeInsnNode(NEW, callback));
        head.add(new InsnNode(DUP));
        head.add(new LdcInsnNode(name));
        head.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        head.add(new MethodInsnNode(INVOKESPECIAL, callback, "<init>", "(Ljava/lang/String;Z)V"));
        head.add(new VarInsnNode(ASTORE, slot));
        List<Object> locals = new ArrayList<>();
        if (!isStatic) {
            head.add(new VarInsnNode(ALOAD, 0));
            locals.add(target.name);
        }
        // A handler takes the target's arguments before the callback, or the callback alone.
        boolean withArguments = Type.getArgumentTypes(handler.desc).length > 1;
        int local = locals.size();
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            if (withArguments) {
                head.add(new VarInsnNode(argument.getOpcode(ILOAD), local));
            }
            local += argument.getSize();
            locals.add(frameType(argument));
        }
        head.add(new VarInsnNode(ALOAD, slot));
        head.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, target.name, handler.name, handler.desc));
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            head.add(new VarInsnNode(ALOAD, slot));
            head.add(new MethodInsnNode(INVOKEVIRTUAL, callback, "isCancelled", "()Z"));
            head.add(new JumpInsnNode(IFEQ, proceed));
            if (callback.equals(RETURNABLE)) {
                head.add(new VarInsnNode(ALOAD, slot));
                head.add(new MethodInsnNode(INVOKEVIRTUAL, RETURNABLE, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(head, returnType);
            }
            head.add(new InsnNode(returnType.getOpcode(IRETURN)));
            head.add(proceed);
            head.add(new FrameNode(F_NEW, locals.size(), locals.toArray(), 0, new Object[0]));
        }
        method.instructions.insert(head);
    }

    /**
     * The value set is an object: cast to the return type, or, for a number, unboxed through Number.
     */
    private static void unbox(InsnList head, Type returnType) {
        if (returnType.getSort() >= Type.ARRAY) {
            head.add(new TypeInsnNode(CHECKCAST, returnType.getInternalName()));
        } else {
            head.add(new TypeInsnNode(CHECKCAST, "java/lang/Number"));
            head.add(new MethodInsnNode(INVOKEVIRTUAL, "java/lang/Number", returnType.getClassName() + "Value", "()" + returnType.getDescriptor()));
        }
    }

    private static Object frameType(Type type) {
        return switch (type.getSort()) {
            case Type.BOOLEAN, Type.CHAR, Type.BYTE, Type.SHORT, Type.INT -> INTEGER;
            case Type.FLOAT -> FLOAT;
            case Type.LONG -> LONG;
            case Type.DOUBLE -> DOUBLE;
            default -> type.getInternalName();
        };
    }
}
