// Stand-in for Embeddium's SliderControl: an integer slider with its range, step and readout.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;

public class SliderControl implements Control<Integer> {
    private final Option<Integer> option;
    private final int min;
    private final int max;
    private final int interval;
    private final ControlValueFormatter mode;

    /**
     * Nothing is checked here, while Embeddium requires max above min and a positive interval that
     * divides the range.
     */
    public SliderControl(Option<Integer> option, int min, int max, int interval, ControlValueFormatter mode) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.interval = interval;
        this.mode = mode;
    }

    @Override
    public Option<Integer> getOption() { return option; }
}
