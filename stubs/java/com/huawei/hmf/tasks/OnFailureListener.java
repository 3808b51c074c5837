// Stand-in for Huawei hmf OnFailureListener (not served).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
