// Stand-in for Architectury's dev.architectury.event.Event, used only by this headless build.
package dev.architectury.event;

public interface Event<T> {
    /** An object of the listener type that calls every registered listener. */
    T invoker();

    void register(T listener);
}
