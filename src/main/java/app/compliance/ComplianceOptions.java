/*
 * Carries four compliance values as an immutable parcelable value type: two product IDs, a
 * processing reason and a user-data flag. Instances come from ComplianceOptionsBuilder, whose
 * field initializers hold the defaults. toBuilder copies all four values into a fresh builder, so
 * a changed copy can be derived from an existing one. equals and hashCode cover exactly those four
 * fields, and writeToParcel writes them under ids 1 to 4, the ids the annotations declare.
 */
package app.compliance;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Bundles together compliance information. Can be attached to an {@link ApiMetadata}. This is a
 * value type, so default-initialized objects are equivalent. Parcelable.
 */
@KeepForSdk
@SafeParcelable.Class(creator = "ComplianceOptionsCreator")
public final class ComplianceOptions extends AbstractSafeParcelable {
  /**
   * These values are the ones the builder already starts with, so builder().build() equals
   * DEFAULT.
   */
  @NonNull
  public static final ComplianceOptions DEFAULT =
      builder()
          .setCallerProductId(-1)
          .setDataOwnerProductId(-1)
          .setProcessingReason(0)
          .setUserData(true)
          .build();

  @KeepForSdk
  @NonNull
  public static final ComplianceOptionsBuilder newBuilder(@NonNull Context appContext) {
    // The context argument is never read; the result is the same as calling builder().
    return ComplianceOptions.builder();
  }

  @KeepForSdk
  @NonNull
  public static ComplianceOptionsBuilder builder() {
    return new ComplianceOptionsBuilder();
  }

  @KeepForSdk
  @NonNull
  public ComplianceOptionsBuilder toBuilder() {
    // Copies all four fields, so toBuilder().build() equals this, and calling one setter afterward
    // yields a copy that differs only in that field.
    return builder()
        .setCallerProductId(callerProductId)
        .setDataOwnerProductId(dataOwnerProductId)
        .setProcessingReason(processingReason)
        .setUserData(userData);
  }

  /** Allows construction of a ComplianceOptions. Create with ComplianceOptions.builder(). */
  @KeepForSdk
  public static final class ComplianceOptionsBuilder {
    /**
     * These initializers are what build() uses for any setter that was not called.
     */
    public int callerProductId = -1;
    public int dataOwnerProductId = -1;
    public int processingReason = 0;
    public boolean userData = true;

    /** Sets the ID of the product where the request originated. */
    @KeepForSdk
    @NonNull
    public ComplianceOptionsBuilder setCallerProductId(int callerProductId) {
      // There is no range check; any int, including a negative one, is stored as given.
      this.callerProductId = callerProductId;
      return this;
    }

    /** Sets the ID of the product which owns the data. */
    @KeepForSdk
    @NonNull
    public ComplianceOptionsBuilder setDataOwnerProductId(int dataOwnerProductId) {
      this.dataOwnerProductId = dataOwnerProductId;
      return this;
    }

    @KeepForSdk
    @NonNull
    public ComplianceOptionsBuilder setUserData(boolean isUserData) {
      this.userData = isUserData;
      return this;
    }

    @KeepForSdk
    @NonNull
    public ComplianceOptionsBuilder setProcessingReason(int processingReason) {
      this.processingReason = processingReason;
      return this;
    }

    /** Constructs a ComplianceOptions from the provided values, filling in defaults if needed. */
    @KeepForSdk
    @NonNull
    public ComplianceOptions build() {
      // Passes the values in constructor parameter order; for example,
      // builder().setProcessingReason(3).build() gives (-1, -1, 3, true).
      return new ComplianceOptions(callerProductId, dataOwnerProductId, processingReason, userData);
    }
  }

  @SafeParcelable.Field(id = 1, getter = "getCallerProductId")
  public final int callerProductId;

  @SafeParcelable.Field(id = 2, getter = "getDataOwnerProductId")
  public final int dataOwnerProductId;

  @SafeParcelable.Field(id = 3, getter = "getProcessingReason")
  public final int processingReason;

  /**
   * The declared default of true is the same value the builder and DEFAULT use for userData.
   */
  @SafeParcelable.Field(id = 4, defaultValue = "true", getter = "isUserData")
  public final boolean userData;

  @SafeParcelable.Constructor
  public ComplianceOptions(
      @SafeParcelable.Param(id = 1) int callerProductId,
      @SafeParcelable.Param(id = 2) int dataOwnerProductId,
      @SafeParcelable.Param(id = 3) int processingReason,
      @SafeParcelable.Param(id = 4) boolean isUserData) {
    this.callerProductId = callerProductId;
    this.dataOwnerProductId = dataOwnerProductId;
    this.processingReason = processingReason;
    this.userData = isUserData;
  }

  @Override
  public final boolean equals(@Nullable Object object) {
    if (!(object instanceof ComplianceOptions)) {
      return false;
    }
    final ComplianceOptions other = (ComplianceOptions) object;
    // All four fields must match, and hashCode covers the same set, so equal options share a hash.
    return this.callerProductId == other.callerProductId
        && this.dataOwnerProductId == other.dataOwnerProductId
        && this.processingReason == other.processingReason
        && this.userData == other.userData;
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(callerProductId, dataOwnerProductId, processingReason, userData);
  }

  @Override
  @NonNull
  public final String toString() {
    // The userData field is labelled isUserData, after the getter named in its field annotation.
    return "ComplianceOptions{"
        + "callerProductId="
        + callerProductId
        + ", dataOwnerProductId="
        + dataOwnerProductId
        + ", processingReason="
        + processingReason
        + ", isUserData="
        + userData
        + "}";
  }

  @NonNull
  public static final Parcelable.Creator<ComplianceOptions> CREATOR =
      new ComplianceOptionsCreator();

  @Override
  public final void writeToParcel(@NonNull Parcel dest, int flags) {
    int cachedPosition = SafeParcelWriter.beginObjectHeader(dest);
    // Each id here must stay equal to the id in the matching @SafeParcelable.Field annotation and
    // constructor @Param.
    SafeParcelWriter.writeInt(dest, 1, callerProductId);
    SafeParcelWriter.writeInt(dest, 2, dataOwnerProductId);
    SafeParcelWriter.writeInt(dest, 3, processingReason);
    SafeParcelWriter.writeBoolean(dest, 4, userData);
    SafeParcelWriter.finishObjectHeader(dest, cachedPosition);
  }
}
