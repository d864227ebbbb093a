/*
 * Pairs a LockState owner with indexes; applySiteLocks merges a session into the owner at each
 * index. getIndices returns the live list.
 */
package sum.core;

import java.util.ArrayList;

public class MethodIndexList {
private LockState owner;
 private ArrayList<Integer> indices;
 protected MethodIndexList(LockState owner) {
  this.owner = owner;
  this.indices = new ArrayList<Integer>();
 }
 protected final void addIndex(int idx) {
  indices.add(Integer.valueOf(idx));
 }
 protected final LockState getOwner() {
  return this.owner;
 }
 protected final ArrayList<Integer> getIndices() {
  return indices;
 }
}
