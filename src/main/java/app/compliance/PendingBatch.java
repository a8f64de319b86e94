/*
 * Combines several pending results into one pending BatchResult. The builder collects the members
 * and issues each one a BatchToken holding its position. The constructor copies the members into
 * the results array and attaches a BatchCallback to every member. Cancelling the batch also
 * cancels each member.
 */
package app.compliance;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import java.util.ArrayList;
import java.util.List;

public final class PendingBatch extends BasePendingResult<BatchResult> {
  public int pendingCount;
  public boolean cancelled;
  public boolean finished;
  public final PendingResult[] results;
  public final Object lock = new Object();

  public PendingBatch(List pendingResults, ApiClient client, ResultCallbacks listener) {
    super(client);
    results = new PendingResult[pendingResults.size()];
    pendingCount = pendingResults.size();
    // An empty batch has nothing to wait for, so it completes at once with success and an empty
    // array.
    if (pendingResults.isEmpty()) {
      setResult(new BatchResult(Status.RESULT_SUCCESS, results));
    } else {
      for (int i = 0; i < pendingResults.size(); i++) {
        PendingResult pendingResult = (PendingResult) pendingResults.get(i);
        results[i] = pendingResult;
        pendingResult.addCallback(new BatchCallback(this));
      }
    }
  }

  @Override
  public void cancel() {
    super.cancel();
    for (PendingResult pendingResult : results) {
      pendingResult.cancel();
    }
  }

  @Override
  @NonNull
  public BatchResult createFailedResult(@NonNull Status status) {
    // A failed result keeps the member array, so BatchResult.take can still reach each member by
    // its token index.
    return new BatchResult(status, results);
  }

  public static final class PendingBatchBuilder {
    public final ApiClient client;
    public final List pendingResults = new ArrayList();

    public PendingBatchBuilder(@NonNull ApiClient client) {
      this.client = client;
    }

    @ResultIgnorabilityUnspecified
    @NonNull
    public <R extends Result> BatchToken<R> add(@NonNull PendingResult<R> pendingResult) {
      // The index is the list size before the add, so the first result gets 0 and the second gets
      // 1, matching each one's slot in the results array.
      BatchToken<R> token = new BatchToken<>(pendingResults.size());
      pendingResults.add(pendingResult);
      return token;
    }

    @NonNull
    public PendingBatch build() {
      // The members are copied into an array in the constructor, so results added to this builder
      // afterward do not join the returned batch.
      return new PendingBatch(pendingResults, client, /* listener= */ null);
    }
  }
}
