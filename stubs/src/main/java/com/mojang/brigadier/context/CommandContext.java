// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext, used only by this headless build.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Map;

/** A parsed command line: its source, its argument values and the nodes it went through. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final List<ParsedCommandNode<S>> nodes;

    public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments, List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.arguments = arguments;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** The value parsed for an argument; throws when the command line had no such argument. */
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        Class<?> boxed = MethodType.methodType(clazz).wrap().returnType();
        if (!boxed.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + result.getClass().getSimpleName() + ", not " + clazz);
        }
        @SuppressWarnings("unchecked")
        V value = (V) result;
        return value;
    }
}
