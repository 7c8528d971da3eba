/*
 * Holds the counters and resume points of the category, goods, stock, bill, sale and payment
 * passes, stored key by key in progress.ini. The constructor records a first-start time once and
 * loads the rest. The setters and add methods change a field and save at once, so a restart
 * resumes from the last saved value. showSummary formats the figures for the summary label, the
 * log methods write one line per pass to the matching log, and pauseSync and resumeSync stop,
 * reset and restart the sync in that order.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.SyncConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Progress and counters of every sync pass. They are kept in progress.ini in the working
 * directory, a file of their own, so that the settings dialog, which saves setting.ini, leaves them
 * alone.
 */
public final class SyncStats
{
  /**
   * Source and target of every saved value. Each setter and add method here saves it as soon as it
   * changes.
   */
  public SyncConfig iniStore = new SyncConfig("progress.ini");
  private Label summaryLabel;
  /**
   * Records whether a sync was running when pauseSync stopped it, so resumeSync knows whether to
   * start it again.
   */
  private boolean resumeRunning;

  /**
   * First-start time in epoch milliseconds. It is written once and kept across resets.
   */
  public long initTime;
  /**
   * load never reads the Start and Last fields. Callers set them for each pass, as BillSync does
   * with changedBillStart and changedBillLast.
   */
  public long categoryStart;
  public long categoryEnd;
  public long goodsStart;
  public long goodsEnd;
  public long changedStockStart;
  public long changedStockLast;
  public long changedStockEnd;
  public long changedBillStart;
  public long changedBillLast;
  public long changedBillEnd;
  public long changedSaleStart;
  public long changedSaleLast;
  public long changedSaleEnd;
  public long changedPayStart;
  public long changedPayLast;
  public long changedPayEnd;
  public long legacyStockStart;
  public long legacyBillStart;
  public long legacySaleStart;

  /**
   * For each pass, Count is rows, BlockSize is characters and Queries is queries, as counters and
   * logProgress print them.
   */
  public int categoryCount;
  public int categoryBlockSize;
  public int categoryQueries;
  public int goodsCount;
  public int goodsBlockSize;
  public int goodsQueries;
  public int changedStockCount;
  public int changedStockBlockSize;
  public int changedStockQueries;
  public int changedBillCount;
  public int changedBillBlockSize;
  public int changedBillQueries;
  public int changedSaleCount;
  public int changedSaleBlockSize;
  public int changedSaleQueries;
  public int changedPayCount;
  public int changedPayBlockSize;
  public int changedPayQueries;
  public int legacyStockCount;
  public int legacyStockBlockSize;
  public int legacyStockQueries;
  public int legacyBillCount;
  public int legacyBillBlockSize;
  public int legacyBillQueries;
  public int legacySaleCount;
  public int legacySaleBlockSize;
  public int legacySaleQueries;
  /**
   * A value of 1 marks a backfill as complete. The bill and sale rounds run their backfill only
   * while the value is 0.
   */
  public int legacyStockCompleted;
  public int legacyBillCompleted;
  public int legacySaleCompleted;

  /**
   * Upload figures for the summary. They are not loaded from progress.ini. BillSync sets billTotal
   * and billUploaded.
   */
  public int categoryUploaded;
  public int goodsUploaded;
  public int stockUploaded;
  public int billTotal;
  public int billUploaded;
  public int saleTotal;
  public int saleUploaded;

  public SyncStats(final Label summaryLabel, final Text billLogText) {
    this.summaryLabel = summaryLabel;
    this.initTime = this.iniStore.getLong("init.time", 0L);
    // A 0 means no time is saved yet, so the current time is stored and saved before load reads
    // the rest.
    if (this.initTime == 0L) {
      this.initTime = System.currentTimeMillis();
      this.iniStore.setLong("init.time", this.initTime);
      this.iniStore.save();
    }
    this.load();
  }

  /**
   * Reads every saved value. A missing one starts its pass from the beginning: the time backfills
   * of bills and sales run down from a day ahead of now, everything else up from zero.
   */
  private void load() {
    final SyncConfig store = this.iniStore;
    // 86400000 ms is 24 h. For example, with the clock at 1000000 ms, an unsaved bill or sale
    // backfill start becomes 87400000.
    final long dayAhead = System.currentTimeMillis() + 86400000L;
    // Only End, count and backfill values are read. The Start and Last fields and the upload
    // totals keep whatever they held.
    this.categoryEnd = store.getLong("category.end", 0L);
    this.categoryCount = store.getInt("category.count", 0);
    this.categoryBlockSize = store.getInt("category.block.size", 0);
    this.categoryQueries = store.getInt("category.queries", 0);
    this.goodsEnd = store.getLong("goods.end", 0L);
    this.goodsCount = store.getInt("goods.count", 0);
    this.goodsBlockSize = store.getInt("goods.block.size", 0);
    this.goodsQueries = store.getInt("goods.queries", 0);
    this.changedStockEnd = store.getLong("changed.stock.end", 0L);
    this.changedStockCount = store.getInt("changed.stock.count", 0);
    this.changedStockBlockSize = store.getInt("changed.stock.block.size", 0);
    this.changedStockQueries = store.getInt("changed.stock.queries", 0);
    this.changedBillEnd = store.getLong("changed.bill.end", 0L);
    this.changedBillCount = store.getInt("changed.bill.count", 0);
    this.changedBillBlockSize = store.getInt("changed.bill.block.size", 0);
    this.changedBillQueries = store.getInt("changed.bill.queries", 0);
    this.changedSaleEnd = store.getLong("changed.sale.end", 0L);
    this.changedSaleCount = store.getInt("changed.sale.count", 0);
    this.changedSaleBlockSize = store.getInt("changed.sale.block.size", 0);
    this.changedSaleQueries = store.getInt("changed.sale.queries", 0);
    this.changedPayEnd = store.getLong("changed.pay.end", 0L);
    this.changedPayCount = store.getInt("changed.pay.count", 0);
    this.changedPayBlockSize = store.getInt("changed.pay.block.size", 0);
    this.changedPayQueries = store.getInt("changed.pay.queries", 0);
    this.legacyStockStart = store.getLong("legacy.stock.start", 0L);
    this.legacyStockCompleted = store.getInt("legacy.stock.completed", 0);
    this.legacyStockCount = store.getInt("legacy.stock.count", 0);
    this.legacyStockBlockSize = store.getInt("legacy.stock.block.size", 0);
    this.legacyStockQueries = store.getInt("legacy.stock.queries", 0);
    this.legacyBillStart = store.getLong("legacy.bill.start", dayAhead);
    this.legacyBillCompleted = store.getInt("legacy.bill.completed", 0);
    this.legacyBillCount = store.getInt("legacy.bill.count", 0);
    this.legacyBillBlockSize = store.getInt("legacy.bill.block.size", 0);
    this.legacyBillQueries = store.getInt("legacy.bill.queries", 0);
    this.legacySaleStart = store.getLong("legacy.sale.start", dayAhead);
    this.legacySaleCompleted = store.getInt("legacy.sale.completed", 0);
    this.legacySaleCount = store.getInt("legacy.sale.count", 0);
    this.legacySaleBlockSize = store.getInt("legacy.sale.block.size", 0);
    this.legacySaleQueries = store.getInt("legacy.sale.queries", 0);
  }

  /**
   * Each window end is saved as soon as it is set, and BillSync resumes its change window from
   * changedBillEnd.
   */
  public final void setChangedStockEnd(final long end) {
    this.changedStockEnd = end;
    this.saveEnd("changed.stock.end", end);
  }

  public final void setChangedBillEnd(final long end) {
    this.changedBillEnd = end;
    this.saveEnd("changed.bill.end", end);
  }

  public final void setChangedPayEnd(final long end) {
    this.changedPayEnd = end;
    this.saveEnd("changed.pay.end", end);
  }

  private void saveEnd(final String key, final long end) {
    this.iniStore.setLong(key, end);
    this.iniStore.save();
  }

  /**
   * Adds one block's figures to the running totals and saves all three. For example, totals of 200
   * rows, 5000 chars and 2 queries plus (100, 2600, 1) become 300, 7600 and 3.
   */
  public final void addChangedStock(final int count, final int size, final int queries) {
    this.changedStockCount += count;
    this.changedStockBlockSize += size;
    this.changedStockQueries += queries;
    this.saveCounters("changed.stock", this.changedStockCount, this.changedStockBlockSize, this.changedStockQueries);
  }

  public final void addChangedBill(final int count, final int size, final int queries) {
    this.changedBillCount += count;
    this.changedBillBlockSize += size;
    this.changedBillQueries += queries;
    this.saveCounters("changed.bill", this.changedBillCount, this.changedBillBlockSize, this.changedBillQueries);
  }

  public final void addChangedPay(final int count, final int size, final int queries) {
    this.changedPayCount += count;
    this.changedPayBlockSize += size;
    this.changedPayQueries += queries;
    this.saveCounters("changed.pay", this.changedPayCount, this.changedPayBlockSize, this.changedPayQueries);
  }

  /**
   * The keys prefix.count, prefix.block.size and prefix.queries are the names that load reads
   * back.
   */
  private void saveCounters(final String prefix, final int count, final int size, final int queries) {
    this.iniStore.setInt(prefix + ".count", count);
    this.iniStore.setInt(prefix + ".block.size", size);
    this.iniStore.setInt(prefix + ".queries", queries);
    this.iniStore.save();
  }

  /**
   * Shows the figures in the summary label. Callable from any thread: the label is set on the UI
   * thread.
   */
  public final void showSummary() {
    // counters takes queries before size, in the opposite order to the add methods. The date is
    // formatted in the default time zone.
    final String text = "First start: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.initTime)) + "\n\n"
        + "Category: " + this.categoryUploaded + "\n"
        + counters("  uploaded", this.categoryCount, this.categoryQueries, this.categoryBlockSize)
        + "Goods: " + this.goodsUploaded + "\n"
        + counters("  uploaded", this.goodsCount, this.goodsQueries, this.goodsBlockSize)
        + "Stock: " + this.stockUploaded + "\n"
        + counters("  backfill", this.legacyStockCount, this.legacyStockQueries, this.legacyStockBlockSize)
        + completed(this.legacyStockCompleted)
        + counters("  changes", this.changedStockCount, this.changedStockQueries, this.changedStockBlockSize)
        + "Bill: " + this.billTotal + ", uploaded: " + this.billUploaded + "\n"
        + counters("  backfill", this.legacyBillCount, this.legacyBillQueries, this.legacyBillBlockSize)
        + completed(this.legacyBillCompleted)
        + counters("  changes", this.changedBillCount, this.changedBillQueries, this.changedBillBlockSize)
        + "Sale: " + this.saleTotal + ", uploaded: " + this.saleUploaded + "\n"
        + counters("  backfill", this.legacySaleCount, this.legacySaleQueries, this.legacySaleBlockSize)
        + completed(this.legacySaleCompleted)
        + counters("  changes", this.changedSaleCount, this.changedSaleQueries, this.changedSaleBlockSize)
        + "Sale pay:\n"
        + counters("  changes", this.changedPayCount, this.changedPayQueries, this.changedPayBlockSize);
    // The text is built on the calling thread, and LabelTextTask skips the label if it has been
    // disposed.
    Display.getDefault().asyncExec(new LabelTextTask(this.summaryLabel, text));
  }

  /**
   * For example, counters("  uploaded", 300, 3, 7600) gives "  uploaded: 300 rows, 3 queries, 7600
   * chars".
   */
  private static String counters(final String name, final int count, final int queries, final int size) {
    return name + ": " + count + " rows, " + queries + " queries, " + size + " chars\n";
  }

  /**
   * Any value other than 1 prints no.
   */
  private static String completed(final int completed) {
    return "  backfill complete: " + (completed == 1 ? "yes" : "no") + "\n";
  }

  /**
   * Each log method writes the same totals as the summary to its pass's log. [M] marks a change
   * pass and [L] a backfill, the same names BillSync gives its syncs.
   */
  public final void logCategory() {
    logProgress(AppLogger.STOCK_LOG, "Category", this.categoryCount, this.categoryQueries, this.categoryBlockSize);
  }

  public final void logGoods() {
    logProgress(AppLogger.STOCK_LOG, "Goods", this.goodsCount, this.goodsQueries, this.goodsBlockSize);
  }

  public final void logChangedStock() {
    logProgress(AppLogger.STOCK_LOG, "Stock [M]", this.changedStockCount, this.changedStockQueries, this.changedStockBlockSize);
  }

  public final void logLegacyStock() {
    logProgress(AppLogger.STOCK_LOG, "Stock [L]", this.legacyStockCount, this.legacyStockQueries, this.legacyStockBlockSize);
  }

  public final void logChangedBill() {
    logProgress(AppLogger.BILL_LOG, "Bill [M]", this.changedBillCount, this.changedBillQueries, this.changedBillBlockSize);
  }

  public final void logLegacyBill() {
    logProgress(AppLogger.BILL_LOG, "Bill [L]", this.legacyBillCount, this.legacyBillQueries, this.legacyBillBlockSize);
  }

  public final void logChangedSale() {
    logProgress(AppLogger.SALE_LOG, "Sale [M]", this.changedSaleCount, this.changedSaleQueries, this.changedSaleBlockSize);
  }

  public final void logLegacySale() {
    logProgress(AppLogger.SALE_LOG, "Sale [L]", this.legacySaleCount, this.legacySaleQueries, this.legacySaleBlockSize);
  }

  public final void logChangedPay() {
    logProgress(AppLogger.SALE_LOG, "Sale pay", this.changedPayCount, this.changedPayQueries, this.changedPayBlockSize);
  }

  /**
   * Example output: [Bill [M]] total 300 rows, 3 queries, 7600 chars.
   */
  private static void logProgress(final int type, final String name, final int count, final int queries, final int size) {
    AppLogger.log(type, "[" + name + "] total " + count + " rows, " + queries + " queries, " + size + " chars");
  }

  /**
   * Stops a running sync; resumeSync starts it again.
   */
  public final void pauseSync() {
    // App.status is compared to running without regard to case, and toggleSync is called only on a
    // match, so a stopped sync stays stopped.
    this.resumeRunning = "running".equalsIgnoreCase(App.status);
    if (this.resumeRunning) {
      App.toggleSync();
    }
  }

  /**
   * Sets every pass back to its beginning, keeping only the first-start time, so that all data
   * uploads again.
   */
  public final void resumeSync() {
    // Clearing drops every saved key, so load falls back to its defaults: zero counters, backfills
    // not complete, and bill and sale backfill starts a day ahead.
    this.iniStore.clear();
    // initTime is written back so that the first-start time survives the reset.
    this.iniStore.setLong("init.time", this.initTime);
    this.iniStore.save();
    // load leaves the upload totals and the Start and Last fields unchanged.
    this.load();
    this.showSummary();
    // Restarts only if the last pauseSync found a running sync. The flag is false until pauseSync
    // first runs.
    if (this.resumeRunning) {
      App.toggleSync();
    }
  }
}
