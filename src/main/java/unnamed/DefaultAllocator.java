/*
 * Pools 65536-byte Allocation objects. Released ones are pushed onto a stack in
 * availableAllocations, and allocate pops them before creating new ones. allocatedCount counts
 * outstanding allocations, and trim discards pooled ones beyond what the target buffer size needs.
 * In the int-queue mode the same fields mean something else: availableCount is the index mask,
 * allocatedCount the tail and targetBufferSize the head. Only the pool methods are synchronized.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.Allocation;
import androidx.media3.exoplayer.upstream.Allocator;

import java.util.Arrays;

public final class DefaultAllocator implements Allocator {
    public int availableCount;
    public Object availableAllocations;
    public int allocatedCount;
    public int targetBufferSize;

    // Mode 1 pools allocations; any other mode backs a growable circular int queue.
    public DefaultAllocator(byte mode) {
        switch (mode) {
            case 1:
                this.availableCount = 0;
                this.availableAllocations = new Allocation[100];
                return;
            default:
                this.availableCount = 7;
                this.availableAllocations = new int[8];
                return;
        }
    }

    /**
     * Writes at the tail and wraps it with the mask, which needs a power-of-two capacity. When the
     * tail meets the head, the queue is full and is unrolled into a doubled array. Example:
     * capacity 8 with head 3 copies indices 3–7, then 0–2, into slots 0–7, leaving head 0, tail 8
     * and mask 15.
     */
    public final void pushInt(int value) {
        int[] values = (int[]) this.availableAllocations;
        int tail = this.allocatedCount;
        values[tail] = value;
        int newTail = this.allocatedCount = (tail + 1) & this.availableCount;
        int head = this.targetBufferSize;
        if (newTail == head) {
            int length = values.length;
            int headCount = length - head;
            int[] grown = new int[length << 1];
            System.arraycopy(values, head, grown, 0, headCount);
            System.arraycopy((int[]) this.availableAllocations, 0, grown, headCount, this.targetBufferSize);
            this.availableAllocations = grown;
            this.targetBufferSize = 0;
            this.allocatedCount = length;
            this.availableCount = grown.length - 1;
        }
    }

    public final synchronized void setTargetBufferSize(int targetBufferSize) {
        // Only a lower target trims the pool; raising it keeps pooled allocations.
        boolean shrinking = targetBufferSize < this.targetBufferSize;
        this.targetBufferSize = targetBufferSize;
        if (shrinking) {
            trim();
        }
    }

    @Override
    public final synchronized void release(Allocator.AllocationNode allocationNode) {
        // Returns a linked chain of allocations. The walk stops at a null next node or at a next
        // node whose allocation is null.
        while (allocationNode != null) {
            Allocation[] allocations = (Allocation[]) this.availableAllocations;
            int index = this.availableCount;
            this.availableCount = index + 1;
            Allocation allocation = allocationNode.getAllocation();
            allocation.getClass();
            allocations[index] = allocation;
            this.allocatedCount--;
            allocationNode = allocationNode.next();
        }
    }

    @Override
    public final synchronized void trim() {
        // Keeps at most ceil(target/65536) minus the number outstanding. Example: a target of
        // 200000 allows 4, so with 1 outstanding 3 stay pooled and the slots above are nulled.
        int max = Math.max(0, Util.ceilDivide(this.targetBufferSize, C.DEFAULT_BUFFER_SEGMENT_SIZE) - this.allocatedCount);
        int count = this.availableCount;
        if (max >= count) {
            return;
        }
        Arrays.fill((Allocation[]) this.availableAllocations, max, count, null);
        this.availableCount = max;
    }

    @Override
    public final synchronized void release(Allocation allocation) {
        Allocation[] allocations = (Allocation[]) this.availableAllocations;
        int index = this.availableCount;
        this.availableCount = index + 1;
        allocations[index] = allocation;
        this.allocatedCount--;
    }

    @Override
    public final synchronized Allocation allocate() {
        // The count is raised first, so the growth check below includes the allocation being
        // returned.
        this.allocatedCount++;
        int count = this.availableCount;
        if (count > 0) {
            Allocation[] allocations = (Allocation[]) this.availableAllocations;
            int lastIndex = count - 1;
            this.availableCount = lastIndex;
            Allocation allocation = allocations[lastIndex];
            allocation.getClass();
            ((Allocation[]) this.availableAllocations)[this.availableCount] = null;
            return allocation;
        }
        Allocation newAllocation = new Allocation(new byte[C.DEFAULT_BUFFER_SEGMENT_SIZE], 0);
        int allocated = this.allocatedCount;
        Allocation[] allocations = (Allocation[]) this.availableAllocations;
        // Doubling once allocatedCount exceeds the array length keeps room for every outstanding
        // allocation to be pushed back by release.
        if (allocated > allocations.length) {
            this.availableAllocations = Arrays.copyOf(allocations, allocations.length << 1);
        }
        return newAllocation;
    }

    @Override
    public final synchronized int getTotalBytesAllocated() {
        return this.allocatedCount * C.DEFAULT_BUFFER_SEGMENT_SIZE;
    }

    @Override
    public final int getIndividualAllocationLength() {
        // Matches the byte array size created in allocate.
        return C.DEFAULT_BUFFER_SEGMENT_SIZE;
    }
}
