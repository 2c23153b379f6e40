// Stand-in for Architectury's dev.architectury.event.CompoundEventResult, used only by this headless build.
package dev.architectury.event;

public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(false, null, null);

    private final boolean interrupt;
    private final T object;

    private CompoundEventResult(boolean interrupt, Boolean value, T object) {
        this.interrupt = interrupt;
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }

    public static <T> CompoundEventResult<T> interruptFalse(T object) {
        return new CompoundEventResult<>(true, false, object);
    }

    /** True when later listeners must not run and this result is the answer. */
    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public T object() {
        return object;
    }
}
