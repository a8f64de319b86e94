/*
 * Holds the overall status of a finished batch together with its member pending results, and hands
 * back a single member's result when given the BatchToken issued for it.
 */
package app.compliance;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import java.util.concurrent.TimeUnit;

public final class BatchResult implements Result {
  public final Status status;
  public final PendingResult[] results;

  public BatchResult(Status status, PendingResult[] results) {
    this.status = status;
    this.results = results;
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  public <R extends Result> R take(@NonNull BatchToken<R> token) {
    PendingResult[] pendingResultsArray = results;
    Preconditions.checkArgument(
        token.index < pendingResultsArray.length,
        "The result token does not belong to this batch");
    // Waits zero milliseconds on the member at the token's index; the cast to R is unchecked and
    // relies on the token having been issued for that slot.
    return (R) pendingResultsArray[token.index].await(0, TimeUnit.MILLISECONDS);
  }

  @Override
  @NonNull
  public Status getStatus() {
    return status;
  }
}
