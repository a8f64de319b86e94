/*
 * Exposes a held result that is itself a data buffer through the DataBuffer interface. Every
 * DataBuffer method here forwards to the object returned by getResult, after a raw cast to
 * AbstractDataBuffer. Reads, iteration, closing and release therefore all act on that one
 * underlying buffer.
 */
package app.compliance;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;

@KeepForSdk
public class ResultBuffer<T, R extends AbstractDataBuffer<T> & Result> extends ResultHolder<R> implements DataBuffer<T> {
  @KeepForSdk
  public ResultBuffer() {}

  @KeepForSdk
  public ResultBuffer(@NonNull R result) {
    super(result);
  }

  @Override
  public final void close() {
    ((AbstractDataBuffer)this.getResult()).close();
  }

  @Override
  @NonNull
  public final T get(int position) {
    // The raw cast drops the element type, so the returned value is cast back to T unchecked.
    return (T) ((AbstractDataBuffer)this.getResult()).get(position);
  }

  @Override
  public final int getCount() {
    return ((AbstractDataBuffer)this.getResult()).getCount();
  }

  @Override
  @NonNull
  public final Iterator<T> singleRefIterator() {
    return ((AbstractDataBuffer)this.getResult()).singleRefIterator();
  }

  @Override
  public final boolean isClosed() {
    return ((AbstractDataBuffer)this.getResult()).isClosed();
  }

  @Override
  @NonNull
  public final Iterator<T> iterator() {
    return ((AbstractDataBuffer)this.getResult()).iterator();
  }

  @Override
  @Nullable
  public final Bundle getMetadata() {
    return ((AbstractDataBuffer)this.getResult()).getMetadata();
  }

  @Override
  public final void release() {
    ((AbstractDataBuffer)this.getResult()).release();
  }
}
