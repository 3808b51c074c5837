// Stand-in for Huawei hmf Tasks (not served): factories for completed tasks, used by the other HMS stand-ins.
package com.huawei.hmf.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
