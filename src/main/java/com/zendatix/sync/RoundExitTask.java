package com.zendatix.sync;

/**
 * Runs when a round's loop ends: clears the SyncState field that still holds that round, so the
 * status shows Stop and Start can begin new rounds.
 */
final class RoundExitTask
  implements Runnable
{
  private PeriodicTask task;

  RoundExitTask(final PeriodicTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    if (SyncState.billTask == this.task) {
      SyncState.billTask = null;
    }
    if (SyncState.stockTask == this.task) {
      SyncState.stockTask = null;
    }
    if (SyncState.saleTask == this.task) {
      SyncState.saleTask = null;
    }
  }
}
