/*
 * Runs WorkNodes one after another in ascending priority order. The Builder keys nodes by priority
 * in a SparseArray, which keeps keys sorted, and build copies them highest first so the list end
 * holds the lowest. start takes the last node, and the next one starts only when the previous one
 * completes, so the list is consumed and the flow runs once.
 */
package com.obterex.sdk.core.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class WorkFlow {

    private final List<WorkNode> mFlowNodes;

    private WorkFlow(int size){
        mFlowNodes = new ArrayList<>(size);
    }
    public void start() {
        if (mFlowNodes.size() == 0) return;
        WorkNode childNode = mFlowNodes.remove(mFlowNodes.size() - 1);
        childNode.doWork(() -> {
            findAndExecuteNextNodeIfExist();
        });
    }

    private void findAndExecuteNextNodeIfExist() {
        if (mFlowNodes.size() == 0) return;
        WorkNode childNode = mFlowNodes.remove(mFlowNodes.size() - 1);
        childNode.doWork(() -> {
            findAndExecuteNextNodeIfExist();
        });
    }

    public static class Builder {

        private final SparseArray<WorkNode> mArray;

        public Builder(){
            mArray = new SparseArray<>();
        }
        public Builder addNode(WorkNode node){
            if (node != null) {
                // A repeated priority replaces the earlier node.
                mArray.append(node.getPriority(), node);
            }
            return this;
        }

        public WorkFlow build() {
            WorkFlow workFlow = new WorkFlow(mArray.size());
            // Example: priorities 3, 1, 2 give keys 1, 2, 3, the list [3, 2, 1] and run order 1,
            // 2, 3.
            for (int i = mArray.size() - 1; i >= 0; i--) {
                workFlow.mFlowNodes.add(mArray.valueAt(i));
            }
            return workFlow;
        }
    }
}
