/*
 * Pairs a non-null Status with a boolean flag and gives value equality over both.
 */
package app.compliance;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.ShowFirstParty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Holds a status and a boolean flag. */
public class ResultWithFlag implements Result {

  /** The status this object holds. */
  public final Status status;

  /** The flag this object holds. */
  public final boolean flag;

  @KeepForSdk
  @ShowFirstParty
  public ResultWithFlag(@NonNull Status status, boolean flag) {
    // A null status fails here at construction, so equals and hashCode can call status methods
    // without null checks.
    this.status = Preconditions.checkNotNull(status, "Status must not be null");
    this.flag = flag;
  }

  /** Returns the stored flag. */
  public boolean getFlag() {
    return flag;
  }

  /** Returns the stored status. */
  @Override
  @NonNull
  public Status getStatus() {
    return status;
  }

  @Override
  public final boolean equals(@Nullable Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof ResultWithFlag)) {
      return false;
    }

    ResultWithFlag otherResult = (ResultWithFlag) obj;
    // Because equals is final and uses instanceof, a subclass instance equals a ResultWithFlag
    // that has the same status and flag.
    return status.equals(otherResult.status) && flag == otherResult.flag;
  }

  @Override
  public final int hashCode() {
    // For example, a status hashing to 0 with flag true gives 527 * 31 + 1 = 16338, and with flag
    // false it gives 16337.
    return ((527 + status.hashCode()) * 31) + (flag ? 1 : 0);
  }
}
