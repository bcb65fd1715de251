// Stand-in for Architectury's EventResult: what an event listener answers; only the members this project calls.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult();
    private static final EventResult INTERRUPT_DEFAULT = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptDefault() { return INTERRUPT_DEFAULT; }
}
