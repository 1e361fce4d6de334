// Stand-in for Architectury's Event: a list of listeners and one invoker that calls them all.
package dev.architectury.event;

public interface Event<T> {
    void register(T listener);

    T invoker();
}
