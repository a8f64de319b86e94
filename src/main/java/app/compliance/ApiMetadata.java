/*
 * Wraps one optional ComplianceOptions reference in an immutable parcelable value. getDefault and
 * withOptions both go through the builder, which passes its single field straight to the
 * constructor, so an instance is nothing more than that nullable reference. equals, hashCode and
 * toString depend only on the reference's value. writeToParcel lays the object out as a marker int
 * followed by a SafeParcel object that holds field 1.
 */
package app.compliance;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Objects;

/**
 * Immutable value type which contains compliance parameters. This is a value type, so
 * default-initialized objects are equivalent. Parcelable.
 */
@KeepForSdk
@SafeParcelable.Class(creator = "ApiMetadataCreator")
public final class ApiMetadata extends AbstractSafeParcelable {
  /**
   * Built with no options set, so complianceOptions is null; any other ApiMetadata with null
   * options equals this one.
   */
  public static final ApiMetadata DEFAULT = builder().build();
  /** Creates a builder pre-initialized with the defaults. */
  @KeepForSdk
  @NonNull
  public static ApiMetadataBuilder builder() {
    return new ApiMetadataBuilder();
  }

  @NonNull
  public static final Parcelable.Creator<ApiMetadata> CREATOR = ApiMetadataCreator.create();

  @SafeParcelable.Field(id = 1, getter = "getComplianceOptions")
  @Nullable
  public final ComplianceOptions complianceOptions;

  @SafeParcelable.Constructor
  public ApiMetadata(@SafeParcelable.Param(id = 1) @Nullable ComplianceOptions complianceOptions) {
    this.complianceOptions = complianceOptions;
  }

  /** Returns the shared instance without compliance options. */
  @KeepForSdk
  @NonNull
  public static final ApiMetadata getDefault() {
    return DEFAULT;
  }

  /** Creates an ApiMetadata holding the specified ComplianceOptions. */
  @KeepForSdk
  @NonNull
  public static final ApiMetadata withOptions(@NonNull ComplianceOptions complianceOptions) {
    // Gives the same result as new ApiMetadata(complianceOptions); the builder adds no defaults or
    // checks.
    return builder().setComplianceOptions(complianceOptions).build();
  }

  @KeepForSdk
  public static final class ApiMetadataBuilder {
    @Nullable
    public ComplianceOptions complianceOptions;

    @KeepForSdk
    @NonNull
    public ApiMetadataBuilder setComplianceOptions(@Nullable ComplianceOptions complianceOptions) {
      this.complianceOptions = complianceOptions;
      return this;
    }

    /** Constructs an ApiMetadata from the set values. */
    @KeepForSdk
    @NonNull
    public ApiMetadata build() {
      return new ApiMetadata(complianceOptions);
    }
  }

  @Override
  public final boolean equals(@Nullable Object o) {
    if (!(o instanceof ApiMetadata)) {
      return false;
    }
    ApiMetadata other = (ApiMetadata) o;
    // Objects.equals treats two null options as equal, so two separate empty instances compare
    // equal.
    return Objects.equals(complianceOptions, other.complianceOptions);
  }

  @Override
  public final int hashCode() {
    // Yields 0 when options are null, which keeps it consistent with equals for empty instances.
    return Objects.hashCode(complianceOptions);
  }

  @Override
  @NonNull
  public final String toString() {
    return "ApiMetadata(complianceOptions=" + complianceOptions + ")";
  }

  @Override
  public final void writeToParcel(@NonNull Parcel dest, int flags) {
    // Marker written ahead of the object header.
    dest.writeInt(-204102970);
    // The returned position marks the header placeholder, and finishObjectHeader needs it to patch
    // in the final length. The two calls must therefore bracket every field write.
    int cachedPosition = SafeParcelWriter.beginObjectHeader(dest);
    // Field id 1 matches the @SafeParcelable.Field annotation; with the last argument false, a
    // null complianceOptions writes no entry for field 1.
    SafeParcelWriter.writeParcelable(dest, 1, complianceOptions, flags, false);
    SafeParcelWriter.finishObjectHeader(dest, cachedPosition);
  }
}
