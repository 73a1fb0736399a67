package com.quararex.recommend.util.task;

public interface CancelSignal {
    boolean isCancelled();
}
