package app.compliance;

/**
 * Returned by PendingBatchBuilder.add. R carries the member's result type, so BatchResult.take can
 * return it typed.
 */
public final class BatchToken<R extends Result> {
  /** Position of the result within its batch. */
  public final int index;

  public BatchToken(int index) {
    this.index = index;
  }
}
