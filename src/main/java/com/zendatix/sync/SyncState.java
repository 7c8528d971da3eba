package com.zendatix.sync;

/**
 * The running rounds and the time of each round's last error. A round's field is null while it
 * does not run.
 */
public final class SyncState {
  public static SyncStarter starter = new SyncStarter();
  public static PeriodicTask billTask;
  public static PeriodicTask stockTask;
  public static PeriodicTask saleTask;
  public static long billErrorTime;
  public static long stockErrorTime;
  public static long saleErrorTime;
}
