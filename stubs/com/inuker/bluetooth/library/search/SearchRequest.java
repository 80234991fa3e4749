/*
 * Stand-in for the unserved BluetoothKit library: the scan tasks of one search, run in order.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {
    private final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = Collections.unmodifiableList(tasks);
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Task {
        private final boolean classic;
        private final int duration;

        Task(boolean classic, int duration) {
            this.classic = classic;
            this.duration = duration;
        }

        public boolean isClassic() {
            return classic;
        }

        public int getDuration() {
            return duration;
        }
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<>();

        /** An LE scan of the given length, repeated times times. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                tasks.add(new Task(false, duration));
            }
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            tasks.add(new Task(true, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
